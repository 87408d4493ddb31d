/*
 * Shows the characters of one pinyin as a sectioned list, with up to five tone buttons above it
 * and a footer for more results and similar pinyins. setPinyinGroups stores the tone groups, each
 * holding the row where its section starts. Tapping a tone button jumps the list to that row, and
 * scrolling selects the button of the section at the top, so both work through the same start
 * rows. setItems passes the rows to the SectionAdapter, and a delayed task then sizes the footer
 * from the last section. When the footer reports a choice of prompt type, the list is emptied
 * before the FooterButtonListener hears of it.
 */
package com.kk.dict.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.PinyinResult;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.FooterViewOfListView.SeeAllListener;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.LinkedList;
import java.util.List;

public class PinyinListView extends LinearLayout implements OnScrollListener,
        SeeAllListener {

    /**
     * Exactly five buttons are matched to ids in initViews; groups past the fifth are ignored.
     */
    private static final int TONE_COUNT = 5;

    private Context context;

    private TextView titleText;
    private Button[] toneButtons;
    private ListView listView;
    private SectionAdapter sectionAdapter;
    private FooterViewOfListView footerView;

    /**
     * The rows on show. initViews and reset set it to an empty list, and setItems replaces it with
     * the caller's list.
     */
    private List<ResultItem> items;
    /**
     * Null until setPinyinGroups is called, which onScroll checks for.
     */
    private PinyinGroup[] groups;

    private FooterButtonListener footerListener;
    private ToneClickListener toneClickListener;

    public static class PinyinGroup {
        public String pinyin;
        /**
         * Index in items of the first row of this tone's section. It becomes the button tag and is
         * compared with the first visible row while scrolling.
         */
        public int position;

        public PinyinGroup(String pinyin) {
            this.pinyin = pinyin;
        }
    }

    public interface FooterButtonListener {
        /** The footer asks for the list of the given prompt type */
        void onFooterButtonClick(int selected);

        /** A similar pinyin in the footer was clicked */
        void onSimilarPinyinClick(String pinyin);
    }

    public PinyinListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PinyinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setOnFooterViewButtonClickListener(FooterButtonListener listener) {
        this.footerListener = listener;
    }

    public void setPinyin(String pinyin) {
        titleText.setText(pinyin);
        TypefaceUtils.applyBoldTypeface(context, titleText);
    }

    public void setSimilarPinyins(String[] pinyins) {
        footerView.clearSimilarTexts();
        // The old similar pinyins are cleared first, so the new ones replace them instead of
        // adding to them.
        footerView.setFooterSimilarTexts(pinyins);
    }

    /**
     * Decides from the counts of the result which "more characters" prompt the
     * footer shows; returns that prompt type.
     */
    public int applyPinyinResult(PinyinResult result) {
        return footerView.computePromptType(result);
    }

    public void setPinyinGroups(String pinyin, PinyinGroup[] groups) {
        setPinyinGroups(pinyin, groups, null);
    }

    /** Fills the tone buttons; the one of selectedPinyin (or the first) is selected */
    public void setPinyinGroups(String pinyin, PinyinGroup[] groups, String selectedPinyin) {
        this.groups = groups;
        setPinyin(pinyin);
        // With no selectedPinyin, the first usable button is selected. Example: groups "mā", "má"
        // with null selects button 0 only, and with "má" selects button 1 only. A selectedPinyin
        // that matches no group selects none.
        boolean hasSelected = false;
        for (int i = 0; i < toneButtons.length; i++) {
            Button button = toneButtons[i];
            PinyinGroup group = (groups != null && i < groups.length) ? groups[i] : null;
            if (group == null || TextUtils.isEmpty(group.pinyin)) {
                button.setText("");
                button.setTag(null);
                button.setEnabled(false);
                button.setSelected(false);
                // Unused buttons are hidden and disabled, so they cannot be tapped, and onScroll
                // and the click listener leave their selected state alone.
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(group.pinyin);
                TypefaceUtils.applyTypeface(context, button);
                // The tag holds the start row of the section, and the click listener unboxes it to
                // scroll there.
                button.setTag(Integer.valueOf(group.position));
                button.setEnabled(true);
                boolean select;
                if (TextUtils.isEmpty(selectedPinyin)) {
                    select = !hasSelected;
                } else {
                    select = group.pinyin.equals(selectedPinyin);
                }
                button.setSelected(select);
                hasSelected = hasSelected || select;
            }
        }
    }

    public void setItems(List<ResultItem> items) {
        setItems(items, 0);
    }

    /** Shows the rows and scrolls to the row at scrollPosition */
    public void setItems(List<ResultItem> items, int scrollPosition) {
        this.items = items;
        sectionAdapter.setItems(items);
        // Setting the adapter again rebuilds the list from the top; only after that can
        // setSelection move it.
        listView.setAdapter(sectionAdapter);
        // A scrollPosition of 0 or past the last row leaves the list at the top. items is read for
        // its size here, so it must not be null.
        if (scrollPosition > 0 && scrollPosition < items.size()) {
            listView.setSelection(scrollPosition);
        }
        // The footer is sized 250 ms later, because listView.getHeight is 0 until the list has
        // been laid out.
        listView.postDelayed(new FooterSizeRunnable(), 250);
    }

    /**
     * Detaches the adapter, empties the rows and gives the footer a height of 0, so the list shows
     * blank until new items arrive through setItems.
     */
    private void reset() {
        listView.setAdapter(null);
        items = new LinkedList<ResultItem>();
        sectionAdapter.setItems(items);
        footerView.resetLayout();
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT, 0));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (groups == null || items == null || items.size() == 0) {
            return;
        }
        // the tone of the first visible row is the last section starting above it
        int current = -1;
        // Every group is checked and the last match wins, which relies on positions rising from
        // group to group. Example: starts at 0, 6 and 15 with firstVisibleItem 8 give current = 1.
        for (int i = 0; i < groups.length && i < toneButtons.length; i++) {
            if (groups[i] != null && !TextUtils.isEmpty(groups[i].pinyin)
                    && groups[i].position <= firstVisibleItem) {
                current = i;
            }
        }
        // No section starts at or above the top row, so the buttons keep their current state.
        if (current < 0) {
            return;
        }
        for (int i = 0; i < toneButtons.length; i++) {
            // Only enabled buttons change, so empty, disabled slots stay unselected.
            if (toneButtons[i].isEnabled()) {
                toneButtons[i].setSelected(i == current);
            }
        }
    }

    @Override
    public void onPromptTypeSelected(int promptType) {
        reset();
        if (footerListener != null) {
            footerListener.onFooterButtonClick(promptType);
        }
    }

    @Override
    public void onSimilarTextSelected(String similarText) {
        if (footerListener != null) {
            footerListener.onSimilarPinyinClick(similarText);
        }
    }

    private void initViews() {
        toneClickListener = new ToneClickListener();
        items = new LinkedList<ResultItem>();
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pinyin_list_view, this);
        titleText = (TextView) findViewById(R.id.pinyin_list_title);
        listView = (ListView) findViewById(R.id.pinyin_list_container);

        toneButtons = new Button[TONE_COUNT];
        toneButtons[0] = (Button) findViewById(R.id.pinyin_list_tone_0);
        toneButtons[1] = (Button) findViewById(R.id.pinyin_list_tone_1);
        toneButtons[2] = (Button) findViewById(R.id.pinyin_list_tone_2);
        toneButtons[3] = (Button) findViewById(R.id.pinyin_list_tone_3);
        toneButtons[4] = (Button) findViewById(R.id.pinyin_list_tone_4);
        for (Button button : toneButtons) {
            button.setOnClickListener(toneClickListener);
        }

        sectionAdapter = new SectionAdapter(context);
        footerView = new FooterViewOfListView(context);
        listView.addFooterView(footerView);
        footerView.setSeeAllWordClickListener(this);
        listView.setOnScrollListener(this);
    }

    private class ToneClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            for (Button button : toneButtons) {
                // The tapped button is selected and the list jumps to its start row, and the other
                // enabled buttons are deselected. Only enabled buttons, which all have a tag, can
                // be tapped.
                if (view.equals(button)) {
                    button.setSelected(true);
                    listView.setSelection(((Integer) button.getTag()).intValue());
                } else if (button.isEnabled()) {
                    button.setSelected(false);
                }
            }
        }
    }

    private class FooterSizeRunnable implements Runnable {

        @Override
        public void run() {
            // Adds up the row heights from the last row back to and including the nearest section
            // header (type 1). Example: a header of 40 px and three rows of 60 px give 220, so a
            // list 800 px high passes 580 to the footer. With no header row, every row is counted.
            int itemHeight = 0;
            ResultItem item;
            for (int i = items.size() - 1; i >= 0; i--) {
                item = items.get(i);
                if (item.type == 1) {
                    itemHeight += sectionAdapter.getHeaderHeight();
                    break;
                } else {
                    itemHeight += sectionAdapter.getItemHeight();
                }
            }
            int footerHeight = listView.getHeight() - itemHeight;
            footerView.updatePromptLayout(footerHeight);
        }
    }
}
