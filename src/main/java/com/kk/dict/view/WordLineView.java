/*
 * Shows one group of up to four characters under a numbered header. Each slot shows a character
 * with its pinyin and opens DetailActivity when tapped, while tapping the header queues the
 * title's pinyin for playback. Callers fill the header with setHeader and each slot through the
 * four setPictureResources methods, and a null record empties its slot. Each slot keeps its record
 * as its view tag, which the shared item listener reads back on click. showTip and hideTip toggle
 * a hint line that starts hidden.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.PinyinUtils2;
import com.kk.dict.utils.PlaybackQueue;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.voice.VoiceDatabase;

public class WordLineView extends LinearLayout {

    /**
     * Must match the four word_line_item ids looked up in initViews, since setItem indexes the
     * arrays with 0 to 3.
     */
    private static final int ITEM_COUNT = 4;

    private Context context;
    private View headerLayout;
    private TextView numberText;
    private TextView titleText;
    private TextView tipText;
    private View[] itemViews;
    private TextView[] wordTexts;
    private TextView[] pinyinTexts;

    private WordClickListener wordClickListener;
    private String title;

    public interface WordClickListener {
        /** The voice of the header was played */
        void onVoicePlayStop();
    }

    public WordLineView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public WordLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.word_line_view, this);
        headerLayout = findViewById(R.id.word_line_header);
        numberText = (TextView) findViewById(R.id.word_line_number);
        titleText = (TextView) findViewById(R.id.word_line_title);
        tipText = (TextView) findViewById(R.id.word_line_tip);
        itemViews = new View[ITEM_COUNT];
        wordTexts = new TextView[ITEM_COUNT];
        pinyinTexts = new TextView[ITEM_COUNT];
        itemViews[0] = findViewById(R.id.word_line_item_0);
        itemViews[1] = findViewById(R.id.word_line_item_1);
        itemViews[2] = findViewById(R.id.word_line_item_2);
        itemViews[3] = findViewById(R.id.word_line_item_3);
        ItemClickListener itemClickListener = new ItemClickListener();
        for (int i = 0; i < ITEM_COUNT; i++) {
            wordTexts[i] = (TextView) itemViews[i].findViewById(R.id.word_line_item_word);
            pinyinTexts[i] = (TextView) itemViews[i].findViewById(R.id.word_line_item_pinyin);
            // Slots start INVISIBLE rather than GONE, so an empty slot still holds its place in
            // the layout.
            itemViews[i].setVisibility(View.INVISIBLE);
            // One listener serves all four slots and tells them apart by the record in the tag.
            itemViews[i].setOnClickListener(itemClickListener);
        }
        headerLayout.setOnClickListener(new HeaderClickListener());
        tipText.setVisibility(View.GONE);
    }

    public void setOnWordItemClickListener(WordClickListener listener) {
        this.wordClickListener = listener;
    }

    /** Shows the number and the title of the group in the header */
    public void setHeader(int number, String title) {
        // Kept for the header click, which converts this title to pinyin for playback.
        this.title = title;
        numberText.setText(String.valueOf(number));
        titleText.setText(title);
        TypefaceUtils.applyTypeface(context, numberText, titleText);
    }

    public void setPictureResourcesFirst(CharRecord record) {
        setItem(0, record);
    }

    public void setPictureResourcesSecond(CharRecord record) {
        setItem(1, record);
    }

    public void setPictureResourcesThird(CharRecord record) {
        setItem(2, record);
    }

    public void setPictureResourcesFourth(CharRecord record) {
        setItem(3, record);
    }

    /** Shows the hint that the pinyin of the header can be played */
    public void showTip() {
        tipText.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipText.setVisibility(View.GONE);
    }

    private void setItem(int index, CharRecord record) {
        if (record == null) {
            // Clearing the tag makes a later click on this hidden slot do nothing.
            itemViews[index].setVisibility(View.INVISIBLE);
            itemViews[index].setTag(null);
            return;
        }
        itemViews[index].setVisibility(View.VISIBLE);
        itemViews[index].setTag(record);
        wordTexts[index].setText(record.zi);
        // An empty pinyin removes its line from the layout (GONE) instead of showing blank text.
        if (TextUtils.isEmpty(record.pinyin)) {
            pinyinTexts[index].setVisibility(View.GONE);
        } else {
            pinyinTexts[index].setVisibility(View.VISIBLE);
            // A '#' in the stored pinyin is shown as a space, so "ni#hao" becomes "ni hao".
            pinyinTexts[index].setText(record.pinyin.replace("#", " "));
        }
        TypefaceUtils.applyTypeface(context, wordTexts[index], pinyinTexts[index]);
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CharRecord record = (CharRecord) v.getTag();
            // Only a record with a positive rowId opens details, because rowId is what
            // DetailActivity receives as EXTRA_ID.
            if (record == null || record.rowId <= 0) {
                return;
            }
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra(DetailActivity.EXTRA_ID, record.rowId);
            intent.putExtra(DetailActivity.EXTRA_ISADD_HISTORY, true);
            context.startActivity(intent);
        }
    }

    private class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only a non-empty title with no CJK characters is played; a title that contains any
            // stays silent.
            if (TextUtils.isEmpty(title) || CjkCharacters.containsCjk(title)) {
                return;
            }
            // Without the voice database, a short toast explains why nothing plays.
            if (!VoiceDatabase.getInstance().exists()) {
                Toast.makeText(context, R.string.word_line_voice_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            PlaybackQueue.enqueue(PinyinUtils2.convertPinyin(title));
            // The listener is told only after the pinyin was queued; the early returns above skip
            // it.
            if (wordClickListener != null) {
                wordClickListener.onVoicePlayStop();
            }
        }
    }
}
