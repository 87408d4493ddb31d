/*
 * Shows a titled, sectioned result list with four jump buttons above it, a grid popup of extra
 * jump targets, and a FooterViewOfListView at its end. Callers fill it in order:
 * setBuwaiBihuashuInfos appends popup entries, setTypeButtons labels the buttons with their target
 * rows, and setSections installs the rows, enables the more button only if popup entries exist,
 * and posts a task that sizes the footer. Scrolling keeps the button matching the top row
 * selected, while button or grid taps jump the list to a stored row. A footer prompt choice clears
 * everything through reset and forwards the type to OnGotoAllWordClickListener.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.BushouActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.chardb.LookupResult;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.FooterViewOfListView.SeeAllListener;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HanziListView extends LinearLayout implements OnClickListener,
        OnScrollListener, SeeAllListener {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Keys read from each popup entry map: KEY_TEXT gives the grid label, and KEY_LIST_VIEW_INDEX
     * gives an Integer row that the list jumps to.
     */
    public static final String KEY_TEXT = "text";
    public static final String KEY_LIST_VIEW_INDEX = "listViewindex";

    private Context context;

    PopupWindow popupWindow;

    private LinearLayout detailLayout;
    private TextView titleText;
    private TextView closeButton;
    private Button moreButton;

    private Button[] typeButtons;
    private ListView listView;
    private SectionAdapter sectionAdapter;
    private BaseAdapter popupAdapter;
    
    private FooterViewOfListView footerView;

    /**
     * Rows of the list; setSections stores the caller's list itself here, not a copy, so a later
     * reset clears that same list.
     */
    private List<ResultItem> sectionItems;
    private List<HashMap<String, Object>> popupItemInfos;

    private PopupItemClickListener popupItemClickListener;

    private TypeClickListener typeClickListener;

    private OnGotoAllWordClickListener gotoAllListener;
    

    public HanziListView(Context context) {
        super(context);
        this.context = context;
        this.sectionItems = new LinkedList<ResultItem>();
        this.popupItemInfos = new LinkedList<HashMap<String, Object>>();
        // Both lists are created before initViews, because the grid adapter set up there counts
        // popupItemInfos as soon as it is attached.
        initViews();
    }

    public HanziListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.sectionItems = new LinkedList<ResultItem>();
        this.popupItemInfos = new LinkedList<HashMap<String, Object>>();
        initViews();
    }

    /**
	 * 返回所有搜索结果
	 * 
	 * @param listener
	 */
	public void setOnGotoAllWordClickListener(
			OnGotoAllWordClickListener listener) {
		// Must be set before the footer reports a prompt choice, since onPromptTypeSelected calls
		// it with no null check.
		this.gotoAllListener = listener;
	}

    /**
     * Appends rather than replaces, so entries build up until reset clears them; the grid and the
     * more button only reflect them once setSections runs.
     */
    public void setBuwaiBihuashuInfos(List<HashMap<String, Object>> infos) {
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            this.popupItemInfos.add(infos.get(i));
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The size check skips positions past the section rows, such as the footer, which has no
        // ResultItem. Example: if rows 0 to 5 carry buttonIndex 0 and rows 6 to 9 carry
        // buttonIndex 1, a top row of 7 selects button 1 and deselects button 0.
        if (sectionItems.size() > 0 && sectionItems.size() > firstVisibleItem) {
            ResultItem item = sectionItems.get(firstVisibleItem);
            Button button;
            for (int i = 0; i < typeButtons.length; i++) {
                button = typeButtons[i];
                // Disabled buttons are left as they are, so an empty slot is not marked selected
                // here.
                if (button.isEnabled()) {
                    if (i == item.buttonIndex) {
                        button.setSelected(true);
                    } else {
                        button.setSelected(false);
                    }
                }
            }
        }
    }

    public void setTitleVisibility(int visibility) {
        this.titleText.setVisibility(visibility);
    }

    /**
     * The typeface follows the stored setting: applyBoldTypeface when SettingsStore.isTypeface is
     * true, otherwise applyRadicalTypeface.
     */
    public void setTitle(String text) {
        this.titleText.setText(text);
        if(SettingsStore.isTypeface(context)){
        	TypefaceUtils.applyBoldTypeface(context, titleText);
        }else{
        	TypefaceUtils.applyRadicalTypeface(context, titleText);
        }
    }

    /**
     * infos must hold at least four entries, one per button; a null entry disables its button with
     * the none background. The tag keeps infos[i].tag as the list row TypeClickListener jumps to.
     * Only the first non-null entry starts selected: for {null, A, B, null}, buttons 0 and 3 are
     * disabled, 1 is selected and 2 is not.
     */
    public void setTypeButtons(String title, TypeButtonInfo[] infos) {
    	this.titleText.setText(title);
    	if(SettingsStore.isTypeface(context)){
        	TypefaceUtils.applyBoldTypeface(context, titleText);
    	}else{
        	TypefaceUtils.applyRadicalTypeface(context, titleText);
        }
        Button button;
        boolean hasSelected = false;
        for (int i = 0; i < 4; i++) {
            button = typeButtons[i];
            if (infos[i] == null) {
                button.setBackgroundResource(R.drawable.pinyin_detail_none_bg);
                button.setEnabled(false);
                button.setSelected(false);
            } else {
                button.setText(infos[i].text);
                TypefaceUtils.applyTypeface(context, button);
                button.setTag(Integer.valueOf(infos[i].tag));
                button.setBackgroundResource(R.drawable.lookup_button_selector);
                button.setEnabled(true);
                if (!hasSelected) {
                    button.setSelected(true);
                    hasSelected = true;
                } else {
                    button.setSelected(false);
                }
            }
        }
    }

    public void setSections(List<ResultItem> sections) {
        // The more button is enabled only if setBuwaiBihuashuInfos has already supplied entries,
        // so those must be added before this call.
        if(this.popupItemInfos.size()==0){
            this.moreButton.setBackgroundResource(R.drawable.pinyin_detail_none_bg);
            this.moreButton.setEnabled(false);
        }else{
            this.moreButton.setBackgroundResource(R.drawable.popupwindow_button_open_selector);
            this.moreButton.setEnabled(true);
        }
        // Refreshes the grid with entries appended since the last notify.
        popupAdapter.notifyDataSetChanged();
        this.sectionItems = sections;
        updateSectionList();
        // The footer is sized 250 ms later, after the new adapter is in place, so
        // ScrollToLastRunnable reads the list height at that time.
        listView.postDelayed(new ScrollToLastRunnable(), 250);
    }

	/**
	 * Returns the view to its empty state: buttons blank and disabled, adapter detached, rows and
	 * popup entries cleared, and the footer collapsed to zero height until the next setSections
	 * sizes it again.
	 */
	public void reset() {
        Button b;
        for (int i = 0; i < typeButtons.length; i++) {
            b = typeButtons[i];
            b.setText("");
            b.setSelected(false);
            b.setEnabled(false);
            b.setBackgroundResource(R.drawable.lookup_button_selector);
        }
        listView.setAdapter(null);
        sectionItems.clear();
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

    /**
     * Inflates the layout into this view and wires a fixed set of four type buttons, the count
     * that setTypeButtons also loops over.
     */
    private void initViews() {
        typeClickListener = new TypeClickListener();
        popupItemClickListener = new PopupItemClickListener();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.word_list_view_bushou, this);
        titleText = (TextView) findViewById(R.id.text_pinyin);
        detailLayout = (LinearLayout) findViewById(R.id.linear_bihua_detail);
        listView = (ListView) findViewById(R.id.list_container);

        typeButtons = new Button[4];
        typeButtons[0] = (Button) findViewById(R.id.button_bushou_bihuashu_type_0);
        typeButtons[1] = (Button) findViewById(R.id.button_bushou_bihuashu_type_1);
        typeButtons[2] = (Button) findViewById(R.id.button_bushou_bihuashu_type_2);
        typeButtons[3] = (Button) findViewById(R.id.button_bushou_bihuashu_type_3);

        moreButton = (Button) findViewById(R.id.button_bushou_bihuashu_more);

        sectionAdapter = new SectionAdapter(context);

        listView.setOnScrollListener(this);
        for (int i = 0; i < 4; i++) {
            typeButtons[i].setOnClickListener(typeClickListener);
        }
        
        footerView = new FooterViewOfListView(context);

        // The footer is added before any adapter is set in updateSectionList; ListView on older
        // platform versions accepts footers only before setAdapter.
        listView.addFooterView(footerView);

        footerView.setSeeAllWordClickListener(this);
        
        // Runs last because it attaches a listener to moreButton, which is looked up above.
        initPopupWindow();
    }

    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.bushouresult_popupwindow,
                null);
        
        GridView grid = (GridView) popupView
                .findViewById(R.id.popupwindow_gridview_id);
        popupAdapter = new PopupAdapter();
        grid.setAdapter(popupAdapter);

        grid.setOnItemClickListener(popupItemClickListener);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        closeButton = (TextView) popupView
                .findViewById(R.id.popupwindow_close_popup_textview_id);
        TypefaceUtils.applyTypeface(context, closeButton);
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT,false);
        // A background drawable together with focus lets an outside touch or the back key dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        closeButton.setOnClickListener(this);
        
        moreButton.setOnClickListener(this);
    }

    private void updateSectionList() {
        // Attaching the adapter anew makes the list rebind every row from the current
        // sectionItems.
        sectionAdapter.setItems(sectionItems);
        listView.setAdapter(sectionAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only closeButton and moreButton route here; type buttons and grid items have their own
        // listeners.
        if (v.equals(closeButton)) {
            popupWindow.dismiss();
        } else if (v.equals(moreButton)) {
            popupWindow.showAsDropDown(titleText);
            reportPopupClick();
        }
    }

    private void reportPopupClick() {
        // Compares the context's exact runtime class, so a subclass of either activity, or any
        // other host, logs no event.
        if (context.getClass().equals(BushouActivity.class)) {
            Analytics.onEvent(context, "bushou_result_count_click");
        } else if (context.getClass().equals(HanziSearchResultActivity.class)) {
            Analytics.onEvent(context, "searchresult_hanzi_result_count_click");
        }
    }

    public interface OnGotoAllWordClickListener {
        void onResultSelected(int type);
    }

    @Override
    public void onPromptTypeSelected(int type) {
        // Called by the footer when a prompt type is picked: the view is cleared first, then the
        // type goes to gotoAllListener.
        reset();
        gotoAllListener.onResultSelected(type);
    }

    @Override
    public void onSimilarTextSelected(String simText) {
        
    } 

    public static class TypeButtonInfo {
        public String text;
        public int tag;
    }

    public void setPopupWindowHeaderText(int resid){
        this.closeButton.setText(resid);
        TypefaceUtils.applyTypeface(this.context, closeButton);
    }
    public int findPinyinPosition(LookupResult info) {
		// Both lookups delegate to the footer, which works out the prompt type from the given
		// result or text.
		return footerView.computePromptType(info);
	}

	public int findSectionPosition(String text) {
		return footerView.updatePromptTypeFromText(text);
	}


    private class TypeClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            Button b;
            for (int i = 0; i < typeButtons.length; i++) {
                b = typeButtons[i];
                if (view.equals(b)) {
                    b.setSelected(true);
                    // Jumps to the row stored in the tag by setTypeButtons; the other enabled
                    // buttons are deselected.
                    listView.setSelection(((Integer) b.getTag()).intValue());
                } else {
                    if (b.isEnabled()) {
                        b.setSelected(false);
                    }
                }
            }
            // Type-button taps are logged under the same event as the more button.
            reportPopupClick();
        }
    }
    
    class PopupItemClickListener implements OnItemClickListener {

        private PopupItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // The entry's KEY_LIST_VIEW_INDEX value must be an Integer; a missing value throws on
            // unboxing. The popup stays open after the jump until closed by the close button or an
            // outside touch.
            int listViewindex = (Integer) popupItemInfos.get(position).get(
                    KEY_LIST_VIEW_INDEX);
            listView.setSelection(listViewindex);
            reportPopupClick();
            detailLayout.post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    // Sizes the footer from the height of the last section
    private class ScrollToLastRunnable implements Runnable {

        @Override
        public void run() {
            int itemHeight = 0;
            ResultItem item;
            // Walks back from the last row, adding one item height per row until a row of type 1
            // adds the header height and ends the sum; with no such row every row counts. Example:
            // header 30, item 50, a last section of three items and a 600 high list give 180, so
            // the footer gets 420 and the last section can scroll up to the top.
            for (int i = sectionItems.size() - 1; i >= 0; i--) {
                item = sectionItems.get(i);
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
    
    private class PopupAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public PopupAdapter() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Backed directly by popupItemInfos, so the grid picks up changes only after
            // notifyDataSetChanged.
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
            // A fresh item view is inflated for each position; its label is the KEY_TEXT value's
            // toString, always in the bold typeface.
            View view = inflater.inflate(R.layout.navigation_popupwindow_item,
                    null);
            TextView button = (TextView) view
                    .findViewById(R.id.bushouresult_poppupwindow_button_id);

            button.setText(popupItemInfos.get(position).get(KEY_TEXT)
                    .toString());
            TypefaceUtils.applyBoldTypeface(context, button);
            return view;
        }
    }
}
