/*
 * Shows the entries of one study plan, chosen by an id passed in the Intent, as a scrolling list
 * and lets the user open any word from it. onCreate checks the extras and builds the views, the
 * catalog popup and a broadcast receiver. It then asks AsyncDictDatabase for the entries through a
 * callback object. The populate methods read items, so they run after it has been filled:
 * populateWordList builds header rows and single-word rows for VocabularyAdapter, and
 * populateGroupList builds rows of '#'-separated word buttons for WordListAdapter. Both put every
 * word into mWordList and record each word's position in it, so a tap can open DetailActivity or
 * CizuDetailLauncher with the whole list for paging. The first visible row is saved through
 * NewWordDao in onDestroy and restored after population.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.NewWordDao;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.Entity.WordEntity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StudyWordListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. The id and type extras are read as int first and, when that gives 0, as a
     * numeric string, so callers may send either form.
     */
    public static final String INTENT_PARAM_ID = "_id";

    /**
     * Display mode taken from the type extra: 1 shows the catalog bar that opens the header popup,
     * 2 hides it, and 3 is logged and finished. ListItemReceiver also uses it to choose how the
     * list moves.
     */
    int mDisplayType;

    private int mInfoId;

    private String mTitle;

    public static final String INTENT_PARAM_NAME = "name";

    public static final String INTENT_PARAM_TYPE = "type";

    public static final String KEY_TEXT = "text";

    public static final String KEY_LIST_VIEW_INDEX = "listViewindex";

    private Button mTitleButton;

    private LinearLayout mCatalogLine;

    private TextView mCatalogText, mPopupCloseText;

    private PopupWindow mPopupWindow;

    /** 词语列表 */
    private ArrayList<String> mWordList;

    private BaseAdapter mPopupAdapter;

    private int mMargin;

    private PopupItemClickListener mPopupItemClickListener;

    /**
     * One map per header entry found by populateWordList. KEY_TEXT holds the header text and
     * KEY_LIST_VIEW_INDEX holds its row position in items; the popup grid shows these headers and
     * jumps to their rows.
     */
    private List<HashMap<String, Object>> mHeaderList;

    private ListItemReceiver mListItemReceiver;

    private TextView mTitleText;

    /**
     * Vertical offset of the popup below the title button. A value of 0 means it has not been read
     * yet; it is then taken from the catalog line's top margin on the first catalog tap.
     */
    private int mPopupOffsetY;

    ListView mListView;

    /**
     * Plan entries in list order: type 1 is a header and type 2 is a word or a '#'-joined word
     * group. Both adapters show exactly these rows, and onDestroy checks the saved position
     * against this size.
     */
    List<WordEntity> items;

    /**
     * Collects short error codes during setup and population. If it is non-empty in onDestroy, it
     * is sent as an analytics event and logged.
     */
    String mErrorInfo;

    private CizuDetailLauncher mCizuDetailLauncher;

    private Resources mResources;

    /**
     * Filled by populateGroupList: one list per word-group row, holding the mWordList positions of
     * that row's words in split order.
     */
    List<List<Integer>> mGroupIndexList;

    /**
     * Text of the phrase whose lookup was started. While it is non-empty, further phrase taps
     * start nothing, so only one lookup is launched at a time.
     */
    String mLookupWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInfoId = getIntent().getIntExtra(INTENT_PARAM_ID, 0);
        mTitle = getIntent().getStringExtra(INTENT_PARAM_NAME);
        mDisplayType = getIntent().getIntExtra(INTENT_PARAM_TYPE, 0);
        // getIntExtra returns the default 0 when the extra is missing or is not an int, so a
        // string extra such as "12" is parsed here. A non-numeric string makes Integer.valueOf
        // throw NumberFormatException.
        if (mInfoId == 0) {
            String str = getIntent().getStringExtra(INTENT_PARAM_ID);
            if (!TextUtils.isEmpty(str)) {
                mInfoId = Integer.valueOf(str);
            }
        }
        if (mDisplayType == 0) {
            String str = getIntent().getStringExtra(INTENT_PARAM_TYPE);
            if (!TextUtils.isEmpty(str)) {
                mDisplayType = Integer.valueOf(str);
            }
        }

        // Both values must be positive. Otherwise no views are built and the activity finishes,
        // leaving mListView and mListItemReceiver null, which onDestroy checks for.
        if (mInfoId > 0 && mDisplayType > 0) {
            setContentView(R.layout.activity_study_word_list);
            mResources = getResources();

            // Button
            mTitleButton = (Button)findViewById(R.id.study_word_list_button_title);
            mCatalogLine = (LinearLayout)findViewById(R.id.study_word_list_catalog_line);
            mCatalogText = (TextView)findViewById(R.id.study_word_list_catalog_text);

            mListView = (ListView)findViewById(R.id.study_word_list_container);
            mTitleText = (TextView)findViewById(R.id.study_word_list_title_text_id);
            mTitleText.setText(mTitle);

            mCatalogText.setText(R.string.title_text_selete);

            TypefaceUtils.applyBoldTypeface(this, mTitleText, mCatalogText);

            // 根据type分区后的排版类型判断
            if (mDisplayType == 1) {
                // Only the catalog bar's visibility depends on the type here; the bar's text is
                // what opens the header popup.
                mCatalogLine.setVisibility(View.VISIBLE);
            } else if (mDisplayType == 2) {
                mCatalogLine.setVisibility(View.GONE);
            } else if (mDisplayType == 3) {
                mErrorInfo += "2、mDisplayType:" + mDisplayType;
                LogUtils.logUnexpectedState();
                finish();
            }

            items = new ArrayList<WordEntity>();

            mTitleButton.setOnClickListener(this);
            mCatalogText.setOnClickListener(this);

            mWordList = new ArrayList<String>();

            // Registered only on this setup path and unregistered in onDestroy; the field stays
            // null when setup is skipped.
            registerListReceiver();

            mMargin = getResources().getDimensionPixelSize(R.dimen.margin);

            mHeaderList = new LinkedList<HashMap<String, Object>>();

            mGroupIndexList = new ArrayList<List<Integer>>();

            initPopupWindow();

            // Built once. Both click listeners start phrase lookups through it, passing mWordList
            // and the tapped word's position.
            mCizuDetailLauncher = new CizuDetailLauncher(this, new StudyWordListClearCallback(this));

            // load data

            loadInfo(mInfoId);

        } else {
            mErrorInfo += "1、 mInfoId：" + mInfoId + "mDisplayType:" + mDisplayType;
            finish();
            return;
        }
    }

    /**
     * Requests the plan's entries for this book id asynchronously. Results arrive through
     * StudyWordListDataCallback, so items stays empty until that callback runs.
     */
    private void loadInfo(int BookId) {
        AsyncDictDatabase.getInstance(this).getPlanEntities(3023, this, BookId, new StudyWordListDataCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "material_content_list_resume");
    }

    /**
     * Builds the header/word view. Each type 1 entry becomes a popup header that points at its row
     * j. Each type 2 entry is appended to mWordList, and its index is set to its position among
     * words only. For items [header, word, word, header, word], the headers point at rows 0 and 3
     * and the words get indices 0, 1 and 2, which match their mWordList slots.
     */
    final void populateWordList() {
        int size = items.size();
        mHeaderList.clear();

        int wordIndex = 0;
        for (int j = 0; j < size; j++) {
            if (items.get(j).type == 1) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_TEXT, items.get(j).text);
                map.put(KEY_LIST_VIEW_INDEX, j);
                mHeaderList.add(map);
            } else if (items.get(j).type == 2) {
                mWordList.add(items.get(j).text);
                items.get(j).index = wordIndex;
                wordIndex++;
            }
        }

        // With no headers, the catalog tap returns without showing the popup, so this case is
        // recorded as error code 8.
        if (mHeaderList.size() == 0) {
            mErrorInfo += "8、";
            LogUtils.logUnexpectedState();
        }

        mListView.setAdapter(new VocabularyAdapter());
        // Row saved by onDestroy for this plan id under the same keys; setSelection scrolls the
        // list to it.
        int position = NewWordDao.getPosition(this, "Dict", "study_plan", mInfoId);
        mListView.setSelection(position);

    }

    /**
     * Builds the grouped view. Each type 2 entry's text is split on '#', every piece is appended
     * to mWordList, and the pieces' positions are kept as one list per entry. For 'a#b#c' followed
     * by 'd#e', the lists are [0,1,2] and [3,4], so a later tap on 'e' opens position 4. Entries
     * of other types get no list and are logged as code 9.
     */
    final void populateGroupList() {
        int size = items.size();
        mGroupIndexList.clear();

        int childIndex = 0;
        for (int i = 0; i < size; i++) {
            WordEntity newWordEntity = items.get(i);
            if (newWordEntity.type == 2) {
                final String[] texts = newWordEntity.text.split("#");

                List<Integer> list = new ArrayList<Integer>();
                for (String text : texts) {
                    list.add(childIndex);
                    mWordList.add(text);
                    childIndex++;

                }
                mGroupIndexList.add(list);
            } else {
                mErrorInfo += "9、";
                LogUtils.logError(items.get(i).text + "  mType:" + items.get(i).type);
                continue;
            }
        }

        mListView.setAdapter(new WordListAdapter());
        int position = NewWordDao.getPosition(this, "Dict", "study_plan", mInfoId);
        mListView.setSelection(position);

    }

    // 各种点击监听时间
    @Override
    public void onClick(View v) {
        if (v.equals(mTitleButton)) {
            finish();
        } else if (v.equals(mCatalogText)) {

            // Read lazily on the first tap, when the layout params exist. If the margin really is
            // 0, it is read again on each tap and gives the same result.
            if (mPopupOffsetY == 0) {
                mPopupOffsetY = ((LinearLayout.LayoutParams)mCatalogLine.getLayoutParams()).topMargin;
            }

            // No headers means an empty grid, so the popup is not shown.
            if (mHeaderList == null || mHeaderList.size() == 0) {
                return;
            }
            mPopupWindow.showAsDropDown(mTitleButton, 0, mPopupOffsetY);
            // The 'up' background marks the popup as open. The padding is set again because
            // setting a background resource can replace a view's padding with the drawable's
            // padding.
            mCatalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
            mCatalogText.setPadding(mMargin, 0, 0, 0);

        } else if (v.equals(mPopupCloseText)) {
            mPopupWindow.dismiss();
        }
    }

    /** 初始化弹窗窗口内容，该方法只会被调用一次 */
    private void initPopupWindow() {
        // The popup content is a grid of header texts. Its adapter reads mHeaderList on every call
        // rather than keeping a copy.
        mPopupItemClickListener = new PopupItemClickListener();

        // 弹窗 View
        View contentView = LayoutInflater.from(this).inflate(R.layout.grade_word_list_popupwindow, null);
        GridView gridView = (GridView)contentView.findViewById(R.id.popupwindow_gridview_id);
        mPopupAdapter = new PopupWordAdapter();
        gridView.setAdapter(mPopupAdapter);
        gridView.setOnItemClickListener(mPopupItemClickListener);
        // A transparent selector hides the grid's default pressed highlight.
        gridView.setSelector(new ColorDrawable(0));

        mPopupCloseText = (TextView)contentView.findViewById(R.id.popupwindow_close_popup_textview_id);
        mPopupHeaderLine = contentView.findViewById(R.id.popup_header_line_id);

        // Popup window
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable combined with focusable lets a touch outside the popup or the back
        // key dismiss it, and each dismissal runs PopupDismissListener.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupDismissListener());

        // 点击事件
        mPopupCloseText.setOnClickListener(this);
        // The touch listener only changes the look while the close text is pressed; the click
        // listener does the dismissing.
        mPopupCloseText.setOnTouchListener(new PopupTouchListener());
    }

    // 使用BroadcastReceiver来理解adapter滑动事件
    private void registerListReceiver() {

        // Listens for the detail list-item broadcast, which carries a list-item index in its
        // extras.
        IntentFilter listFilter = new IntentFilter();
        listFilter.addAction("com.kk.dict.action.broadcast_detail_listitem_info");

        mListItemReceiver = new ListItemReceiver();
        registerReceiver(mListItemReceiver, listFilter);
    }

    class ListItemReceiver extends BroadcastReceiver {
        final StudyWordListActivity activity = StudyWordListActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.dict.action.broadcast_detail_listitem_info")) {
                // A missing index extra defaults to 0. The move is posted to a Handler bound to
                // the current looper, so it runs after onReceive returns. Types 1 and 2 use
                // different runnables, and any other type ignores the broadcast.
                int listItemIndex = intent.getIntExtra("param_detail_listitem_index", 0);
                if (mDisplayType == 1) {
                    new Handler().post(new StudyWordListSelectRunnable(this, listItemIndex));
                } else if (mDisplayType == 2) {
                    new Handler().post(new StudyWordListScrollRunnable(this, listItemIndex));
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mListItemReceiver != null) {
            unregisterReceiver(mListItemReceiver);
        }

        if (!TextUtils.isEmpty(mErrorInfo)) {
            Analytics.onEventWithParam(this, "material_content_list_error", "error", mErrorInfo);
            LogUtils.logError(mErrorInfo);
        }

        // Saves the first visible row under the plan id so the populate methods can restore it
        // next time. An empty items list fails the bound check, so nothing is saved then.
        if (mListView != null) {
            int firstPosition = mListView.getFirstVisiblePosition();
            if (firstPosition >= 0 && firstPosition < this.items.size()) {

                // 存入上次位置到数据库
                NewWordDao.saveOrUpdatePosition(this, "Dict", "study_plan", mInfoId,
                        firstPosition);
            }
        }

        super.onDestroy();
    }

    // 字词列表点击事件，单个字跳转到字典详情展示界面，多个字交给词语查看处理
    private class WordClickListener implements View.OnClickListener {

        /**
         * Position of this word in mWordList, taken from the index that populateWordList set on
         * the entity. The detail screens page through the whole list starting from here.
         */
        private int index;

        public WordClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The row's tag holds its word text. Length is counted in code points, so a character
            // outside the Basic Multilingual Plane counts as one. One code point opens
            // DetailActivity with the full list, more than one starts a phrase lookup, and any
            // other count is only logged.
            String text = (String)v.getTag();
            if (!TextUtils.isEmpty(text)) {
                int count = GlobalUtils.getCodePointCount(text);
                if (count == 1) {
                    // 单个字，跳转至详情
                    Intent intent = new Intent(StudyWordListActivity.this, DetailActivity.class);
                    intent.putExtra("list", mWordList);
                    intent.putExtra("index", index);
                    intent.putExtra("isadd_history", true);
                    intent.putExtra("id", GlobalUtils.getFirstCodePoint(text));
                    startActivity(intent);
                } else if (count > 1) {
                    // 多个字，一次只处理一个
                    if (TextUtils.isEmpty(mLookupWord)) {
                        // The first phrase tap records its text; while mLookupWord stays
                        // non-empty, later phrase taps do nothing.
                        mLookupWord = text;
                        mCizuDetailLauncher.startLookupInList(mWordList, index, 1, true);
                    }
                } else {
                    LogUtils.logError(text);
                    return;
                }
            }
        }
    }

    // 弹出的词语列表项点击事件，点击后滚动到指定的索引项
    private class PopupItemClickListener implements AdapterView.OnItemClickListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

            // The grid position equals the header's position in mHeaderList, and the stored row
            // index is where the list jumps. For headers at rows [0, 3], tapping the second one
            // selects row 3.
            int wordIndex = (Integer)(mHeaderList.get(position).get(KEY_LIST_VIEW_INDEX));
            mListView.setSelection(wordIndex);
            mPopupWindow.dismiss();

        }
    }

    // 弹出窗的词语列表的适配器，适配数据来源与弹出词语列表
    private class PopupWordAdapter extends BaseAdapter {

        @SuppressLint("InflateParams")
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public PopupWordAdapter() {
        }

        @Override
        public int getCount() {
            return mHeaderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHeaderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            @SuppressLint("InflateParams")
            View subViewItem = inflater.inflate(R.layout.navigation_popupwindow_item, null);
            TextView bushouText = (TextView)subViewItem.findViewById(R.id.bushouresult_poppupwindow_button_id);
            bushouText.setText(mHeaderList.get(position).get(KEY_TEXT).toString());

            TypefaceUtils.applyTypeface(StudyWordListActivity.this, bushouText);

            return subViewItem;
        }
    }

    // 弹出窗关闭的事件，用于控制图标的显示
    private class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Restores the 'down' background whenever the popup closes, by any means, then
            // reapplies the left padding that the background may have reset.
            mCatalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_down_selector);
            mCatalogText.setPadding(mMargin, 0, 0, 0);
        }

    }

    private View mPopupHeaderLine;

    // 弹出的关闭按钮触摸监听，用于控制按下和抬起时的显示样式
    private class PopupTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down shows the header bar's background and label while the close text is pressed,
            // and up clears them again. Returning false leaves the event unconsumed, so the click
            // listener still receives it and dismisses the popup.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mPopupHeaderLine.setBackgroundResource(R.drawable.popup_header_background);
                    mPopupCloseText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
                    mPopupCloseText.setPadding(mMargin, 0, 0, 0);
                    mPopupCloseText.setText(R.string.title_text_selete);
                    TypefaceUtils.applyBoldTypeface(StudyWordListActivity.this, mPopupCloseText);

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mPopupCloseText.setText("");
                    mPopupHeaderLine.setBackgroundResource(android.R.color.transparent);
                    mPopupCloseText.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            }
            return false;
        }
    }

    // ================================================按情况显示的list adapter =================================

    public class VocabularyAdapter extends BaseAdapter {

        /**
         * One row per entry in items; headers and words use different layouts. A recycled view is
         * reused only when its root id matches the layout needed, and otherwise a new one is
         * inflated.
         */
        @SuppressLint("InflateParams")
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordEntity newWordEntity = items.get(position);
            View itemLayout = null;
            switch (newWordEntity.type) {
                case 1:
                    itemLayout = buildHeaderView(convertView, newWordEntity.text);
                    break;
                case 2:
                    itemLayout = buildContentView(position, convertView, newWordEntity);
                    break;
                default:
                    // Types other than 1 and 2 are logged, and no view is built for them.
                    LogUtils.logError(newWordEntity.type);
                    break;
            }

            return itemLayout;
        }

        private View buildHeaderView(View convertView, String headerText) {
            FrameLayout view;
            if (convertView == null || convertView.getId() != R.id.frame_list_header_vocabulary) {
                view = (FrameLayout)inflater.inflate(R.layout.word_list_header_vocabulary, null);
            } else {
                view = (FrameLayout)convertView;
            }

            TextView headerTextView = (TextView)view.findViewById(R.id.text_header);
            headerTextView.setText(headerText);
            TypefaceUtils.applyTypeface(StudyWordListActivity.this, headerTextView);

            view.setClickable(false);
            return view;
        }

        private View buildContentView(int groupIndex, View convertView, WordEntity newWordEntity) {
            View view;
            if (convertView == null || convertView.getId() != R.id.linear_list_content) {
                view = (LinearLayout)inflater.inflate(R.layout.vocabulary_list_item_content_view, null);
            } else {
                view = convertView;
            }
            TextView nameTextView = (TextView)view.findViewById(R.id.exam_list_content_name_text_id);
            TextView pinyinTextView = (TextView)view.findViewById(R.id.exam_list_content_pinyin_text_id);
            TextView desTextView = (TextView)view.findViewById(R.id.exam_list_content_description_text_id);

            String text = newWordEntity.text;
            nameTextView.setText(text);

            final String pinyin = newWordEntity.pinyin;
            final String des = newWordEntity.description;

            // When there is no pinyin and the name plus description is under 16 chars, the
            // description moves into the pinyin slot. For example, a 2-char word with a 10-char
            // description (12 < 16) shows it beside the word and hides the lower line. At 16 or
            // more, it stays below and the pinyin line is empty.
            if (TextUtils.isEmpty(pinyin) && ((text.length() + des.length()) < 16)) {
                // 拼音为空，cizu 加 解释 字数<16，把解释放到拼音处使左右对齐
                pinyinTextView.setText(des);
                desTextView.setText("");
                desTextView.setVisibility(View.GONE);
            } else {
                pinyinTextView.setText(pinyin);
                if (TextUtils.isEmpty(des)) {
                    desTextView.setText("");
                    desTextView.setVisibility(View.GONE);
                } else {
                    desTextView.setVisibility(View.VISIBLE);
                    desTextView.setText(des);
                }
            }

            // 对list的每个子项加上字体
            TypefaceUtils.applyTypeface(StudyWordListActivity.this, nameTextView, pinyinTextView, desTextView);

            // Tag and listener are set on every bind because a recycled view still carries the
            // previous word's. The index is the word's mWordList slot from populateWordList.
            view.setTag(text);
            // 对list的每个子项加上单击事件和页面的跳转
            View.OnClickListener listener = new WordClickListener(newWordEntity.index);
            view.setOnClickListener(listener);
            view.setClickable(true);

            return view;
        }
    }

    /**
     * Shows each entry as a description under rows of word buttons built from its '#'-separated
     * text. The row position serves as the group index into mGroupIndexList.
     */
    public class WordListAdapter extends BaseAdapter {

        @SuppressLint("InflateParams")
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int groupIndex, View convertView, ViewGroup parent) {
            WordEntity newWordEntity = items.get(groupIndex);
            View itemLayout = null;
            View view;

            // A recycled view is reused only when its root id matches this layout.
            if (convertView == null || convertView.getId() != R.id.word_linear_list_content) {
                view = (LinearLayout)inflater.inflate(R.layout.word_list_item_content_view, null);
            } else {
                view = convertView;
            }
            LinearLayout cizuLayout = (LinearLayout)view.findViewById(R.id.word_list_content_ciyu);
            TextView desTextView = (TextView)view.findViewById(R.id.word_list_content_description_text_id);
            final String[] texts = newWordEntity.text.split("#");

            List<ButtonGroup> buttonGroups = buildButtonGroups(texts);

            addButtonRows(buttonGroups, cizuLayout, groupIndex);

            String des = newWordEntity.description;
            desTextView.setText(des);

            // 对list的每个子项加上字体
            TypefaceUtils.applyTypeface(StudyWordListActivity.this, desTextView);

            itemLayout = view;

            return itemLayout;
        }

        /**
         * Column counts per button row, and the code-point limits that decide them: four columns
         * when four words each fit in 3, three when three fit in 5, two when two fit in 8, and one
         * otherwise.
         */
        private static final int SPAN_ONE = 1;
        private static final int SPAN_TWO = 2;
        private static final int SPAN_THREE = 3;

        private static final int MAX_CHARS_FOUR = 4;
        private static final int MAX_CHARS_THREE = 3;
        private static final int MAX_CHARS_FIVE = 5;
        private static final int MAX_CHARS_EIGHT = 8;

        /**
         * Packs words into rows greedily, testing the next four words and treating missing ones as
         * empty (0 code points). Lengths [2,2,2,2,1] give a 4-column row of the first four words,
         * then a 4-column row of the last word plus three empty slots. Lengths [4,4,6] fail the 3
         * and 5 tests and give a 2-column row, then a 2-column row of the 6-char word and one
         * empty slot.
         */
        private List<ButtonGroup> buildButtonGroups(final String[] texts) {
            List<ButtonGroup> buttonGroups = new ArrayList<WordListAdapter.ButtonGroup>();
            int len = texts.length;
            int i = 0;
            while (i < len) {
                String text1 = texts[i];
                String text2 = "";
                String text3 = "";
                String text4 = "";

                if ((i + 1) < len) {
                    text2 = texts[i + 1];
                }
                if ((i + 2) < len) {
                    text3 = texts[i + 2];
                }
                if ((i + 3) < len) {
                    text4 = texts[i + 3];
                }
                int len1 = GlobalUtils.getCodePointCount(text1);
                int len2 = GlobalUtils.getCodePointCount(text2);
                int len3 = GlobalUtils.getCodePointCount(text3);
                int len4 = GlobalUtils.getCodePointCount(text4);

                // 判断是否所有mode字长不超过3
                if (len1 <= MAX_CHARS_THREE && len2 <= MAX_CHARS_THREE && len3 <= MAX_CHARS_THREE && len4 <= MAX_CHARS_THREE) {
                    ButtonGroup groups = new ButtonGroup();
                    // SPAN_THREE + 1 gives the four-column row.
                    groups.count = SPAN_THREE + 1;
                    groups.texts = new String[groups.count];// 每一列显示的文字
                    groups.texts[0] = text1;
                    groups.texts[1] = text2;
                    groups.texts[2] = text3;
                    groups.texts[3] = text4;

                    buttonGroups.add(groups);

                    i += 4;
                    continue;
                }

                // 判断是否所有mode字长不超过5
                if (len1 <= MAX_CHARS_FIVE && len2 <= MAX_CHARS_FIVE && len3 <= MAX_CHARS_FIVE) {
                    ButtonGroup group = new ButtonGroup();
                    group.count = SPAN_THREE;
                    group.texts = new String[group.count];// 每一列显示的文字
                    group.texts[0] = text1;
                    group.texts[1] = text2;
                    group.texts[2] = text3;

                    buttonGroups.add(group);

                    i += 3;
                    continue;
                }

                if (len1 <= MAX_CHARS_EIGHT && len2 <= MAX_CHARS_EIGHT) {
                    ButtonGroup groups = new ButtonGroup();
                    groups.count = SPAN_TWO;
                    groups.texts = new String[groups.count];// 每一列显示的文字
                    groups.texts[0] = text1;
                    groups.texts[1] = text2;

                    buttonGroups.add(groups);
                    i += 2;
                    continue;
                }

                ButtonGroup groups = new ButtonGroup();
                groups.count = SPAN_ONE;
                groups.texts = new String[groups.count];// 每一列显示的文字
                groups.texts[0] = text1;

                buttonGroups.add(groups);
                i++;

            }
            return buttonGroups;
        }

        /**
         * One button row: count columns and their texts, where an empty string marks a blank slot.
         */
        private class ButtonGroup {
            public int count;

            public String[] texts;
        }

        /**
         * Clears the container first, since a recycled view still holds the previous entry's
         * buttons. wordOffset counts the columns of the earlier rows, so wordOffset + i is the
         * word's position in the split texts. Padding slots appear only in the last row, so real
         * words keep the positions that populateGroupList assigned.
         */
        private void addButtonRows(List<ButtonGroup> buttonGroups, LinearLayout cizuLayout, final int groupIndex) {
            final float textSize = mResources.getDimension(R.dimen.text_size_14sp);
            final int buttonTextColor = mResources.getColor(R.color.text_gray_333333);
            final int buttonHeight = mResources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_cizu_button_height);
            final int leftMargin = mResources.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
            final int rightMargin = mResources.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
            final int measureLeftMargin = mResources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
            final int measureRightMargin = mResources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);

            final int margin = mResources.getDimensionPixelSize(R.dimen.margin);

            // The same params object is set on every row; each row is as tall as a button and has
            // side and vertical margins.
            final LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            rowLayoutParams.setMargins(measureLeftMargin, margin, measureRightMargin, margin);

            // Zero width with weight 1 gives every column an equal share of the row, so blank
            // slots keep shorter rows aligned with full ones.
            final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            buttonLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);

            cizuLayout.removeAllViews();
            int wordOffset = 0;
            for (ButtonGroup group : buttonGroups) {
                LinearLayout rowLayout = new LinearLayout(StudyWordListActivity.this);
                rowLayout.setLayoutParams(rowLayoutParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < group.count; i++) {
                    String text = group.texts[i];
                    Button button = new Button(StudyWordListActivity.this);
                    button.setPadding(0, 0, 0, 0);
                    button.setLayoutParams(buttonLayoutParams);

                    if (!TextUtils.isEmpty(text)) {
                        button.setTag(text);

                        button.setText(text);
                        TypefaceUtils.applyTypeface(StudyWordListActivity.this, button);

                        button.setTextColor(buttonTextColor);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        button.setBackgroundResource(R.drawable.ciyu_button_selector);
                        button.setOnClickListener(new ButtonClickListener(groupIndex, wordOffset + i));
                    } else {
                        // Blank slots get no background and no listener, so they take up space but
                        // cannot be tapped.
                        button.setBackgroundDrawable(null);
                    }
                    button.setGravity(Gravity.CENTER);

                    rowLayout.addView(button);
                }

                cizuLayout.addView(rowLayout);
                wordOffset += group.count;
            }
        }

        /**
         * Maps the tapped button to its mWordList position through mGroupIndexList. With lists
         * [0,1,2] and [3,4], groupIndex 1 and childIndex 1 give 4. It then opens the detail screen
         * for one code point, or starts a single phrase lookup, as WordClickListener does.
         */
        private class ButtonClickListener implements View.OnClickListener {

            private int groupIndex;

            private int childIndex;

            public ButtonClickListener(int groupIndex, int childIndex) {
                this.groupIndex = groupIndex;
                this.childIndex = childIndex;
            }

            @Override
            public void onClick(View v) {
                String text = (String)v.getTag();
                if (!TextUtils.isEmpty(text)) {
                    final int index = mGroupIndexList.get(groupIndex).get(childIndex);
                    final int count = GlobalUtils.getCodePointCount(text);
                    if (count == 1) {
                        Intent intent = new Intent(StudyWordListActivity.this, DetailActivity.class);
                        intent.putExtra("list", mWordList);
                        intent.putExtra("index", index);
                        intent.putExtra("isadd_history", true);
                        intent.putExtra("id", GlobalUtils.getFirstCodePoint(text));
                        startActivity(intent);
                    } else if (count > 1) {
                        if (TextUtils.isEmpty(mLookupWord)) {
                            mLookupWord = text;
                            mCizuDetailLauncher.startLookupInList(mWordList, index, 1, true);
                        }
                    } else {
                        LogUtils.logError(text);
                        return;
                    }
                }
            }
        }
    }
}
