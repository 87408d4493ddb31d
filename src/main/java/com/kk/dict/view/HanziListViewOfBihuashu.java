/*
 * Shows a titled section list with a footer and a catalog label that opens a grid popup of jump
 * targets under the title. setPopupWindowItemInfos appends popup entries holding a KEY_WORD label
 * and a KEY_NUMBER row; setSections installs the rows and, 250 ms later, sizes the footer from the
 * last section. Tapping a grid entry jumps the list to its row and dismisses the popup, and the
 * dismissal switches the catalog label's background back. A footer prompt choice clears the view
 * through reset and forwards the type to OnGotoAllWordListener.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.data.table.BihuashuTable.BihuashuEntry;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.FooterViewOfListView.SeeAllListener;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HanziListViewOfBihuashu extends LinearLayout implements
        OnClickListener, SeeAllListener {

    /**
     * Keys of each popup entry map: KEY_WORD is shown as the grid label, and KEY_NUMBER is an
     * Integer row that the list jumps to.
     */
    public static final String KEY_WORD = "word";
    public static final String KEY_NUMBER = "number";
    
    private Context context;

    private PopupWindow popupWindow;

    private TextView titleText;
    private TextView closeButton;
    private TextView catalogText;

    private View headerLine;

    private ListView listView;
    private SectionAdapter sectionAdapter;
    private BaseAdapter popupAdapter;

    private FooterViewOfListView footerView;

    /**
     * Left padding set again after each background change on catalogText and closeButton, since
     * setBackgroundResource can replace a view's padding with the drawable's own.
     */
    private int paddingLeft;

    /**
     * Holds the caller's list from setSections itself, not a copy, so reset clears that same list.
     */
    private List<ResultItem> sections;
    private List<HashMap<String, Object>> popupItemInfos;

    private OnGotoAllWordListener gotoAllListener;


    public HanziListViewOfBihuashu(Context context) {
        super(context);
        this.context = context;
        this.sections = new LinkedList<ResultItem>();
        this.popupItemInfos = new LinkedList<HashMap<String, Object>>();
        initViews();
    }

    public HanziListViewOfBihuashu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.sections = new LinkedList<ResultItem>();
        this.popupItemInfos = new LinkedList<HashMap<String, Object>>();
        initViews();
    }

    /**
     * 返回所有搜索结果
     * 
     * @param listener
     */
    public void setOnGotoAllWordClickListener(OnGotoAllWordListener listener) {
        // Must be set before the footer reports a prompt choice, since onPromptTypeSelected calls
        // it with no null check.
        this.gotoAllListener = listener;
    }

    /**
     * Appends to the existing entries; only reset clears them, and the grid shows additions once
     * setSections notifies the adapter.
     */
    public void setPopupWindowItemInfos(List<HashMap<String, Object>> infos) {
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            this.popupItemInfos.add(infos.get(i));
        }
    }

    public void setTitle(int resdi) {
        titleText.setText(resdi);
        // Both setTitle overloads use the bold typeface, while the popup labels follow the stored
        // typeface setting.
        TypefaceUtils.applyBoldTypeface(context, titleText);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
        TypefaceUtils.applyBoldTypeface(context, titleText);
    }

    public void setSections(List<ResultItem> sections) {
        // Picks up entries appended by setPopupWindowItemInfos; the catalog label opens the popup
        // whether or not any exist.
        popupAdapter.notifyDataSetChanged();
        this.sections = sections;
        updateSectionList();
        listView.postDelayed(new ScrollToLastRunnable(), 250);
    }

    /**
     * Clears rows and popup entries, detaches the adapter and collapses the footer to zero height
     * until the next setSections sizes it again.
     */
    public void reset() {
        listView.setAdapter(null);
        sections.clear();
        sectionAdapter.notifyDataSetChanged();
        if (popupItemInfos != null) {
            popupItemInfos.clear();
        }
        if (popupAdapter != null) {
            popupAdapter.notifyDataSetChanged();
        }
        footerView.resetLayout();
        footerView.setLayoutParams(new AbsListView.LayoutParams(
        		LayoutParams.FILL_PARENT, 0));
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.word_list_view_bihuashu, this);
        titleText = (TextView) findViewById(R.id.bihuashu_text_header);
        listView = (ListView) findViewById(R.id.list_container);

        catalogText = (TextView) findViewById(R.id.bihuashu_word_list_catalog_text);
        TypefaceUtils.applyBoldTypeface(context, catalogText);
        sectionAdapter = new SectionAdapter(context);

        initPopupWindow();
        // catalogText and closeButton both route to onClick, which tells them apart by identity.
        catalogText.setOnClickListener(this);

        paddingLeft = this.getResources().getDimensionPixelSize(R.dimen.margin);
        
        footerView = new FooterViewOfListView(context);
        // Added before any adapter is set in updateSectionList, since ListView on older platform
        // versions accepts footers only before setAdapter.
        listView.addFooterView(footerView);
        footerView.setSeeAllWordClickListener(this);
    }

    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(
                R.layout.grade_word_list_popupwindow, null);
        GridView grid = (GridView) popupView
                .findViewById(R.id.popupwindow_gridview_id);
        closeButton = (TextView) popupView
                .findViewById(R.id.popupwindow_close_popup_textview_id);
        headerLine = popupView.findViewById(R.id.popup_header_line_id);
        popupAdapter = new PopupAdapter();
        grid.setAdapter(popupAdapter);
        grid.setOnItemClickListener(new PopupItemClickListener());
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, false);
        // With a background drawable and focus, an outside touch or the back key dismisses the
        // popup, which also runs PopupDismissListener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener());
        closeButton.setOnClickListener(this);
        closeButton.setOnTouchListener(new PopupTouchListener());
    }

    private void updateSectionList() {
        sectionAdapter.setItems(sections);
        listView.setAdapter(sectionAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(catalogText)) {
            // Opening switches the catalog label to its up background; PopupDismissListener
            // restores the down background however the popup closes.
            popupWindow.showAsDropDown(titleText);
            catalogText
                    .setBackgroundResource(R.drawable.recommend_expandablelist_group_up);
            catalogText.setPadding(paddingLeft, 0, 0, 0);
        } else if (v.equals(closeButton)) {
            popupWindow.dismiss();
        }
    }

    public interface OnGotoAllWordListener {
        void onResultSelected(int type);
    }

    @Override
    public void onPromptTypeSelected(int type) {
        // The footer's prompt choice clears this view first, then the type goes to
        // gotoAllListener.
        reset();
        gotoAllListener.onResultSelected(type);
    }

    @Override
    public void onSimilarTextSelected(String text) {

    }
    
    public int findPosition(BihuashuEntry entry) {
        // Delegates to the footer, which derives the prompt type from the entry.
        return footerView.computePromptType(entry);
    }

    private class PopupDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            catalogText
                    .setBackgroundResource(R.drawable.recommend_expandablelist_group_down_selector);
            catalogText.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    private class PopupTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false for every action so the touch still reaches the normal click handling
            // and onClick dismisses the popup. On press the close label shows its text and it and
            // the header line get backgrounds; on release the text is emptied and both backgrounds
            // go transparent.
            boolean b = false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                     {
                        closeButton
                                .setText(R.string.bihaushu_popupwindow_title_text_bushou_selete);
                        TypefaceUtils.applyBoldTypeface(context, closeButton);
                        headerLine
                                .setBackgroundResource(R.drawable.popup_header_background);
                        closeButton
                                .setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
                        closeButton
                                .setPadding(paddingLeft, 0, 0, 0);
                    }
                    b = false;
                    break;
                case MotionEvent.ACTION_UP:
                     {
                        closeButton.setText("");
                        headerLine
                                .setBackgroundResource(android.R.color.transparent);
                        closeButton
                                .setBackgroundResource(android.R.color.transparent);
                    }
                    b = false;
                    break;
            }
            return b;
        }
    }

    private class PopupAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public PopupAdapter() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return popupItemInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return popupItemInfos.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated per position; the label font is applyTypeface when
            // SettingsStore.isTypeface is true, otherwise applyRadicalTypeface.
            View view = inflater.inflate(R.layout.navigation_popupwindow_item,
                    null);
            TextView button = (TextView) view
                    .findViewById(R.id.bushouresult_poppupwindow_button_id);

            button.setText(popupItemInfos.get(position).get(KEY_WORD)
                    .toString());
            if (SettingsStore.isTypeface(context)) {
				TypefaceUtils.applyTypeface(context, button);
			} else {
				TypefaceUtils.applyRadicalTypeface(context, button);
			}
            return view;
        }
    }

    private class PopupItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // KEY_NUMBER must map to an Integer; a missing value throws on unboxing. Dismissing
            // after the jump restores the catalog label through PopupDismissListener.
            int number = (Integer) popupItemInfos.get(position).get(KEY_NUMBER);
            listView.setSelection(number);
            popupWindow.dismiss();
        }
    }

    // Sizes the footer from the height of the last section
    private class ScrollToLastRunnable implements Runnable {

        @Override
        public void run() {
            int itemHeight = 0;
            ResultItem item;
            // Sums row heights backward from the end until the first type 1 row, which adds the
            // header height and stops; with no such row every row counts. Example: a 500 high list
            // and a last section of one header (40) and two items (60 each) give 160, so the
            // footer gets 340.
            for (int i = sections.size() - 1; i >= 0; i--) {
                item = sections.get(i);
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
