/*
 * Edits a new one-character card (a moment) and stores it as a local draft. The moment object
 * holds the draft state. The text watcher, the pinyin lookup result, the comment dialog callback
 * and the pinyin switch each update it, then call refreshViews to redraw from it. Typing a single
 * character that passes the regex clears the old pinyin and starts a lookup whose result comes
 * back to onResult as TASK_PINYIN. The first record's pinyin string is split on '#' into
 * pinyinOptions, which the switch cycles through. Saving needs a word with looked-up pinyin and a
 * non-empty comment; it writes a MomentDao.Moment through AsyncDictDatabase and finishes with a
 * result once REQUEST_SAVE returns.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.MomentDao;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.MomentEditDialog;
import com.kk.dict.view.model.CardInfo;

import java.util.ArrayList;

public class MomentEditActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback,
        AsyncDictBase.DataCallback, MomentEditDialog.EditCallback {

    /**
     * Ids matched in onResult: the pinyin lookup and the database save both report back through
     * the same callback.
     */
    private static final int TASK_PINYIN = 50;
    private static final int REQUEST_SAVE = 67;

    ImageView pinyinSwitch;

    private Button backButton;
    private Button saveButton;
    private TextView wordText;
    private TextView wordHint;
    private TextView timeText;
    private TextView pinyinText;
    private LinearLayout commentAdd;
    private TextView commentText;
    private TextView signatureText;
    private TextView typeText;
    private EditText wordEdit;
    private FrameLayout wordGroup;
    private FrameLayout commentGroup;

    private InputMethodManager inputMethodManager;

    /**
     * The state that refreshViews draws from. pinyinOptions and pinyinIndex sit beside it, and
     * saveLocal takes the pinyin from them rather than from moment.
     */
    private CardInfo moment;
    private String[] pinyinOptions;
    /**
     * Index into pinyinOptions. It is reset to 0 on each lookup result and advanced modulo the
     * option count by the switch.
     */
    private int pinyinIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_edit_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Set once here and shown as the card's date; saveLocal stamps its own creation and update
        // times.
        moment = new CardInfo();
        moment.setTime(System.currentTimeMillis());
        moment.setType(MomentEditOnlineActivity.TYPE_DRAFT);

        initViews();
        refreshViews();
    }

    private void initViews() {
        wordGroup = (FrameLayout) findViewById(R.id.moment_edit_word_container);
        backButton = (Button) findViewById(R.id.moment_edit_back);
        saveButton = (Button) findViewById(R.id.moment_edit_save);
        timeText = (TextView) findViewById(R.id.moment_edit_time);
        pinyinText = (TextView) findViewById(R.id.moment_edit_pinyin);
        pinyinSwitch = (ImageView) findViewById(R.id.moment_edit_pinyin_switch);
        wordEdit = (EditText) findViewById(R.id.moment_edit_word);
        wordText = (TextView) findViewById(R.id.moment_edit_word_result);
        wordHint = (TextView) findViewById(R.id.moment_edit_word_indicator);
        commentGroup = (FrameLayout) findViewById(R.id.moment_edit_add_comment);
        commentAdd = (LinearLayout) findViewById(R.id.moment_edit_comment_add);
        commentText = (TextView) findViewById(R.id.moment_edit_comment);
        signatureText = (TextView) findViewById(R.id.moment_edit_signed);
        typeText = (TextView) findViewById(R.id.moment_edit_type);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pinyinSwitch.setOnClickListener(this);
        wordHint.setOnClickListener(this);
        wordText.setOnClickListener(this);
        commentGroup.setOnClickListener(this);
        // On each finger lift, toggles between the edit field and the result view depending on
        // whether the field has focus. Returning false leaves the container's own touch handling
        // to run.
        wordGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setWordMode(!wordEdit.hasFocus());
                }
                return false;
            }
        });

        // Both stay hidden until a lookup supplies pinyin; from then on refreshViews decides.
        pinyinText.setVisibility(View.INVISIBLE);
        pinyinSwitch.setVisibility(View.INVISIBLE);
        // a card on this phone is a draft: it is never published from here
        typeText.setText(R.string.moment_type_draft);

        // Filters run in array order, and LengthFilter(1) keeps the field to at most one
        // character.
        wordEdit.setFilters(new InputFilter[] {
                new MomentEditChineseInputFilter(this), new InputFilter.LengthFilter(1)
        });
        wordEdit.setOnFocusChangeListener(new MomentEditFocusListener(this));
        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString();
                // Every edit replaces the word and drops the old pinyin, so a reading never stays
                // with a different character. Saving stays blocked until a new lookup fills
                // pinyinOptions.
                moment.setWord(word);
                pinyinOptions = null;
                moment.setPinyin("");
                // matches() needs the whole text to be one character in this range. An empty field
                // or any other character skips the lookup and leaves pinyinOptions null.
                if (word.matches("[\\u4e00-\\u9fa5]")) {
                    // a single Chinese character: look up its pinyin
                    DataRequester.getInstance().requestWordList(TASK_PINYIN, word, 2080L, MomentEditActivity.this);
                }
                refreshViews();
            }
        });

        // The card date shows only month and day.
        timeText.setText(GlobalUtils.formatDateWithPattern(moment.getTime(), "M月d日"));
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "moment_edit_resume");
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            // Nothing has been written at this point, so backing out leaves no record.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view.equals(saveButton)) {
            Analytics.onEvent(this, "moments_edit_save");
            saveLocal();
        } else if (view.equals(pinyinSwitch)) {
            // Cycles only when there is more than one reading. For example, with 3 options at
            // index 2, (2 + 1) % 3 gives 0, back to the first.
            if (pinyinOptions != null && pinyinOptions.length > 1) {
                pinyinIndex = (pinyinIndex + 1) % pinyinOptions.length;
                moment.setPinyin(pinyinOptions[pinyinIndex]);
                pinyinText.setText(moment.getPinyin());
            }
        } else if (view.equals(wordHint) || view.equals(wordText)) {
            setWordMode(true);
        } else if (view.equals(commentGroup)) {
            MomentEditDialog dialog = new MomentEditDialog(this, moment);
            dialog.setCallback(this);
            dialog.show();
        }
    }

    @Override
    public void onResult(int taskId, Object result) {
        switch (taskId) {
            case TASK_PINYIN:
                // A null result, an empty list or a null pinyin leaves pinyinOptions null.
                // refreshViews still runs, so the pinyin stays hidden. For example, "x#y" splits
                // into two options, and the switch then appears.
                if (result != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<CharQuery.CharRecord> list = (ArrayList<CharQuery.CharRecord>) result;
                    if (list.size() > 0 && list.get(0).pinyin != null) {
                        pinyinOptions = list.get(0).pinyin.split("#");
                        pinyinIndex = 0;
                        moment.setPinyin(pinyinOptions[pinyinIndex]);
                    }
                }
                refreshViews();
                break;
            case REQUEST_SAVE:
                Intent intent = new Intent();
                intent.putExtra("mode", MomentEditOnlineActivity.TYPE_DRAFT);
                // OK when the database call returned a non-null result, otherwise canceled. The
                // "mode" extra is attached either way, and the activity finishes in both cases.
                setResult(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmit(String comment, String signature) {
        moment.setComment(comment);
        moment.setSignature(signature);
        refreshViews();
    }

    @Override
    public void onBack() {
        // the comment stays as it was
    }

    private void saveLocal() {
        // A null pinyinOptions covers both cases: no lookup has run yet, or the lookup found no
        // pinyin.
        if (TextUtils.isEmpty(moment.getWord()) || pinyinOptions == null) {
            Toast.makeText(this, R.string.moment_edit_toast_for_word, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(moment.getComment())) {
            Toast.makeText(this, R.string.moment_edit_toast_for_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        MomentDao.Moment record = new MomentDao.Moment();
        record.word = moment.getWord();
        // The reading currently chosen by the switch, the same one shown in pinyinText.
        record.pinyin = pinyinOptions[pinyinIndex];
        // A signature is appended to the comment after FIELD_SEPARATOR; without one, the comment
        // is stored alone.
        if (TextUtils.isEmpty(moment.getSignature())) {
            record.comment = moment.getComment();
        } else {
            record.comment = moment.getComment() + MomentEditOnlineActivity.FIELD_SEPARATOR + moment.getSignature();
        }
        record.type = MomentEditOnlineActivity.TYPE_DRAFT;
        record.timeCreate = System.currentTimeMillis();
        // A new record starts with equal creation and update times.
        record.timeUpdate = record.timeCreate;
        // The save is asynchronous; the activity stays open until REQUEST_SAVE arrives in
        // onResult.
        AsyncDictDatabase.getInstance(this).getItemUri(REQUEST_SAVE, getApplicationContext(), record, this);
    }

    private void refreshViews() {
        // While the edit field is visible, the word display is left alone, so a refresh during
        // typing does not hide the field.
        if (wordEdit.getVisibility() != View.VISIBLE) {
            showWordResult();
        }
        if (!TextUtils.isEmpty(moment.getComment())) {
            commentText.setText(moment.getComment());
            commentAdd.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);
        } else {
            commentAdd.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(moment.getSignature())) {
            // The signature is shown between two COMMENT_SEPARATORs, each set off by a space.
            signatureText.setText(MomentEditOnlineActivity.COMMENT_SEPARATOR + " " + moment.getSignature() + " "
                    + MomentEditOnlineActivity.COMMENT_SEPARATOR);
        } else {
            signatureText.setText("");
        }
        if (TextUtils.isEmpty(moment.getPinyin())) {
            pinyinText.setVisibility(View.INVISIBLE);
        } else {
            pinyinText.setText(moment.getPinyin());
            pinyinText.setVisibility(View.VISIBLE);
        }
        // The switch appears only when there are at least two readings to cycle through.
        pinyinSwitch.setVisibility(pinyinOptions != null && pinyinOptions.length > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showWordResult() {
        wordEdit.setVisibility(View.GONE);
        if (TextUtils.isEmpty(moment.getWord())) {
            wordText.setVisibility(View.GONE);
            wordHint.setVisibility(View.VISIBLE);
        } else {
            wordText.setText(moment.getWord());
            wordText.setVisibility(View.VISIBLE);
            wordHint.setVisibility(View.GONE);
        }
    }

    /**
     * True shows the edit field and focuses it; false hides the keyboard and shows the word or the
     * hint.
     */
    private void setWordMode(boolean isWordMode) {
        if (isWordMode) {
            wordHint.setVisibility(View.GONE);
            wordText.setVisibility(View.GONE);
            wordEdit.setVisibility(View.VISIBLE);
            wordEdit.requestFocus();
        } else {
            hideKeyboard();
            showWordResult();
        }
    }

    final void showKeyboard() {
        // The window is set to keep the soft keyboard visible, and then the keyboard is requested
        // for wordEdit.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputMethodManager.showSoftInput(wordEdit, InputMethodManager.SHOW_FORCED);
    }

    final void hideKeyboard() {
        // Clearing focus first means the next finger lift on the word area finds no focus and
        // switches back to edit mode.
        wordEdit.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(wordEdit.getWindowToken(), 0);
    }
}
