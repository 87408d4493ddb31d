/*
 * Wraps a fullscreen Dialog where a user writes a moment: a comment plus a sign. Either
 * constructor only builds the window, and show() binds every view, restores the last saved sign
 * and enters the original mode, so show() must run before any other call. Quote mode asks
 * DataRequester for the word's records, and onResult fills an empty comment from the first record.
 * Submit saves the sign to SharedPreferences and hands comment and sign to EditCallback.onSubmit;
 * back calls onBack. CommentWatcher and EditFocusListener hold this dialog and reach back into
 * commentEdit, commentIndicator and the keyboard helpers.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.DataRequester;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TextConverter;
import com.kk.dict.view.model.CardInfo;

import java.util.ArrayList;

public class MomentEditDialog implements DialogInterface.OnCancelListener, View.OnClickListener,
        TaskExecutor.ResultCallback {

    /**
     * Preferences file and key for the last sign typed, written by submit() and read by
     * loadLastSigned(), so a sign carries over between dialogs.
     */
    private static final String PREF_NAME = "pre_signed";
    private static final String KEY_LAST_SIGNED = "last_signed";
    private Dialog dialog;

    private Context context;

    private EditCallback callback;

    private TextView titleView;
    private EditText signEdit;
    /**
     * Package-private because CommentWatcher reads its layout line count and resets its text.
     */
    EditText commentEdit;
    private ImageView originalButton, quoteButton;
    private RelativeLayout backContainer, doneContainer, quoteContainer;
    private LinearLayout commentContainer;

    /**
     * Both helpers only store this dialog at construction, so they can be built before any view
     * exists; show() attaches them to the edit fields.
     */
    private View.OnFocusChangeListener focusListener = new EditFocusListener(this);

    private TextWatcher commentWatcher = new CommentWatcher(this);

    /**
     * Starting values for the two fields, taken from CardInfo or the setters. onResult may fill
     * comment; typing in the field does not update it.
     */
    private String sign, comment;

    private InputMethodManager inputMethodManager;

    private String wordId;

    private String lastSigned;

    private String signText;

    private String commentText;

    /**
     * Builds the dialog window only; all view fields stay null until show() runs.
     */
    public MomentEditDialog(Context context, String wordId) {
        this.context = context;
        this.wordId = wordId;
        dialog = new Dialog(this.context, R.style.Dialog_Float_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.moment_float_dialog);

        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Same as the word-id constructor, but it also takes the starting comment and sign from an
     * existing card.
     */
    public MomentEditDialog(Context context, CardInfo info) {
        this.context = context;
        wordId = info.getWordId();
        comment = info.getComment();
        sign = info.getSign();
        dialog = new Dialog(this.context, R.style.Dialog_Float_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.moment_float_dialog);

        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCancel(DialogInterface d) {
    }

    @Override
    public void onClick(View v) {

        if (v.equals(originalButton)) {
            Analytics.onEvent(context, "momnet_edit_original");
            hideOptions();
            showOriginalMode();
        } else if (v.equals(quoteButton)) {
            Analytics.onEvent(context, "moments_edit_quote");
            hideOptions();
            showQuoteMode();
        } else if (v.equals(backContainer)) {
            cancel();
        } else if (v.equals(doneContainer)) {
            submit();
        } else if (v.equals(quoteContainer)) {
            openWordDetail();
        }
    }

    @Override
    public void onResult(int type, Object result) {

        switch (type) {
            case 50:
                // Tests the comment field, not the edit text, so a null or empty starting comment
                // is replaced even if the user has typed since. Once set, comment is non-empty, so
                // later results change nothing. The cast and get(0) expect a non-empty list of
                // CharRecord.
                if (comment == null || comment.isEmpty()) {
                    ArrayList<CharRecord> list = (ArrayList<CharRecord>) result;
                    String cardComment = list.get(0).zhujie;
                    String clean = TextConverter.convert(cardComment);
                    String parsedComment = GlobalUtils.stripHtml(clean, 60).toString();
                    comment = parsedComment;
                    commentEdit.setText(comment);
                }
                break;
        }
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before dismiss() or any click, since it binds every view. The quote button,
     * comment area, quote area and sign field all start hidden.
     */
    public void show() {

        originalButton = (ImageView) dialog.findViewById(R.id.moment_dialog_original);
        originalButton.setOnClickListener(this);
        quoteButton = (ImageView) dialog.findViewById(R.id.moment_dialog_quote);
        quoteButton.setOnClickListener(this);
        quoteButton.setVisibility(View.INVISIBLE);
        backContainer = (RelativeLayout) dialog.findViewById(R.id.moment_dialog_back_container);
        backContainer.setOnClickListener(this);
        doneContainer = (RelativeLayout) dialog.findViewById(R.id.moment_dialog_done_container);
        doneContainer.setOnClickListener(this);
        titleView = (TextView) dialog.findViewById(R.id.moment_dialog_title);
        signEdit = (EditText) dialog.findViewById(R.id.moment_dialog_sign);
        signEdit.setOnFocusChangeListener(focusListener);
        commentEdit = (EditText) dialog.findViewById(R.id.moment_dialog_comment_edit);
        commentEdit.setOnFocusChangeListener(focusListener);
        commentEdit.addTextChangedListener(commentWatcher);
        commentIndicator = (TextView) dialog.findViewById(R.id.moment_dialog_comment_indicator);
        commentContainer = (LinearLayout) dialog.findViewById(R.id.moment_dialog_comment_container);
        commentContainer.setVisibility(View.INVISIBLE);
        quoteContainer = (RelativeLayout) dialog.findViewById(R.id.moment_dialog_quote_container);
        quoteContainer.setOnClickListener(this);
        quoteContainer.setVisibility(View.INVISIBLE);

        signEdit.setVisibility(View.INVISIBLE);

        if (comment != null) {
            commentEdit.setText(comment);
        }

        // A non-empty saved sign wins over a sign from CardInfo or setSign. For example, with "A"
        // saved and setSign("B") called, the field shows "A". The empty default keeps the given
        // sign.
        lastSigned = loadLastSigned();

        if (!"".equals(lastSigned)) {
            sign = lastSigned;
        }

        if (sign != null) {
            signEdit.setText(sign);
        }

        dialog.show();


        // After the window is shown, both option buttons are hidden and original mode makes the
        // comment area and sign field visible.
        hideOptions();

        showOriginalMode();
    }

    /**
     * Reads commentEdit's window token, so it needs show() to have run first.
     */
    public void dismiss() {
        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        dialog.dismiss();
    }

    /**
     * Hides both mode buttons, so once a mode is chosen it cannot be switched from these buttons.
     */
    private void hideOptions() {
        originalButton.setVisibility(View.INVISIBLE);
        quoteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Original mode shows the sign field; submit() uses that visibility to know it should send the
     * typed sign.
     */
    private void showOriginalMode() {
        commentContainer.setVisibility(View.VISIBLE);
        signEdit.setVisibility(View.VISIBLE);
        quoteContainer.setVisibility(View.INVISIBLE);

        titleView.setText(context.getResources().getString(R.string.moment_dialog_original_title));
    }

    /**
     * Quote mode hides the sign field and shows the quote area, which opens the word's detail page
     * when clicked.
     */
    private void showQuoteMode() {

        // The lookup runs only when a word id exists; its result arrives later in onResult.
        if (wordId != null) {
            DataRequester.getInstance().requestWordList(50, wordId,
                    2048L, this);
        }
        commentContainer.setVisibility(View.VISIBLE);
        signEdit.setVisibility(View.INVISIBLE);
        quoteContainer.setVisibility(View.VISIBLE);

        titleView.setText(context.getResources().getString(R.string.moment_dialog_quote_title));
    }

    /**
     * Package-private so CommentWatcher can write the line-count text; bound in show().
     */
    TextView commentIndicator;

    private void submit() {
        // The sign is saved before the comment is checked, so a rejected submit still updates the
        // stored sign.
        commentText = commentEdit.getText().toString();
        lastSigned = signEdit.getText().toString();
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_SIGNED, lastSigned);
        editor.commit();

        // A visible sign field means original mode, which needs a non-empty comment and sends the
        // typed sign.
        if (signEdit.getVisibility() == View.VISIBLE) {
            signText = signEdit.getText().toString();
            if (commentText.isEmpty()) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.moment_dialog_without_name_toast),
                        Toast.LENGTH_SHORT).show();
                // Returns without dismissing, so the user can add a comment and try again.
                return;
            }

            if (callback != null) {
                callback.onSubmit(commentText, signText);
            }
        } else {
            if (callback != null) {
                // Quote mode does not use the typed sign and sends a fixed sign string from
                // resources instead.
                callback.onSubmit(commentText, context.getResources().getString(R.string.moment_dialog_sign));
            }
        }

        // Runs even with no callback set, so the typed values are lost unless setCallback was
        // called.
        dialog.dismiss();
    }

    /**
     * Reports the back action to the callback before closing; nothing is saved.
     */
    private void cancel() {
        if (callback != null) {
            callback.onBack();
        }

        dialog.dismiss();
    }

    /**
     * A null or empty word id shows a toast instead of opening the detail page.
     */
    private void openWordDetail() {
        if (wordId == null || wordId.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.moment_dialog_without_word_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, DetailActivity.class);
        // Only the first code point of the word id is passed as the "id" extra.
        intent.putExtra("id", GlobalUtils.getFirstCodePoint(wordId));
        context.startActivity(intent);
    }

    private String loadLastSigned() {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_LAST_SIGNED, "");
    }

    void showKeyboard(View v) {
        // Sets the window's soft-input mode as well as requesting the keyboard for the focused
        // view; hideKeyboard reverses both steps.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    void hideKeyboard(View v) {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Both setters only change the starting values, so they take effect only if called before
     * show().
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Receives the dialog's outcome: onSubmit with the final comment and sign, or onBack when the
     * user leaves.
     */
    public interface EditCallback {

        void onSubmit(String comment, String sign);

        void onBack();
    }
}
