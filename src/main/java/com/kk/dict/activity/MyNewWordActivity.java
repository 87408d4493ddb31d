/*
 * Shows the words stored under one label as a sectioned list. The user can open a word, switch
 * between two sort orders, or enter an edit mode with check boxes to delete several words.
 * onCreate reads the label id from the intent, wires the views and listeners, and adds a
 * DataManager listener; onResume then asks DataManager for the items of a FavoriteItem built from
 * that label, tagged with SOURCE_KEY. buildDisplayList turns allItems into displayItems, inserting
 * a header row wherever the section name changes, and WordAdapter renders those rows. The sort
 * choice is read from SettingsStore on create and written back on destroy, and a broadcast
 * receiver scrolls the list to an index carried by a detail broadcast.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.sync.DataListener;
import com.kk.sync.DataManager;
import com.kk.sync.Item;
import com.kk.dict.R;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.user.sync.FavoriteItem;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.PinyinHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyNewWordActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Says which label's items to request; built in onCreate from labelId, passed to requestItems
     * on every resume, and checked in onStop to decide whether history is synced.
     */
    FavoriteItem wordSource;
    
    /**
     * Intent extra key for the label id; a missing or empty value makes onCreate log and return
     * before any view is wired.
     */
    public static final String LABEL_ID_KEY = "lable_id";
    
    private String labelId;
    
    /**
     * Base for the DataManager keys below, so the three keys differ from each other by offsets of
     * 0, 1 and 2.
     */
    private static final int ACTIVITY_HASH = MyNewWordActivity.class.hashCode();
    
    /**
     * Tags the requestItems call in refreshSource.
     */
    static final int SOURCE_KEY = ACTIVITY_HASH + 0;
    
    /**
     * Tags the updateItem call made when an item is marked pending.
     */
    static final int ITEM_MARK_KEY = ACTIVITY_HASH + 1;
    
    /**
     * Tags the updateItems call in notifySelectionChanged.
     */
    static final int SELECTION_KEY = ACTIVITY_HASH + 2;
    
    ListView listView;
    
    private View deleteBar;
    
    private View sortBar;
    
    TextView deleteButton;
    
    TextView sortButton;
    
    /**
     * Items ticked in edit mode; when empty, the delete controls are disabled and a delete click
     * does nothing. Cleared on every sort change, since the rebuilt rows start unchecked.
     */
    ArrayList<Item> selectedItems;
    
    /**
     * Full item set; buildDisplayList sorts it in place, so its order follows the last sort
     * applied.
     */
    ArrayList<Item> allItems;
    
    /**
     * Rows backing WordAdapter: header rows (viewType 1) mixed with word rows (viewType 2), each
     * row's position being its own index here.
     */
    List<ListItem> displayItems;
    
    /**
     * Set on each handled tap in ItemClickListener; while it is set, further taps are ignored.
     */
    boolean itemBusy;
    
    /**
     * Used by buildDisplayList when sortByPinyin is true.
     */
    private WordItem.WordTimeComparator pinyinComparator;
    
    /**
     * Used by buildDisplayList when sortByPinyin is false.
     */
    private WordItem.WordNameComparator timeComparator;
    
    private Button backButton;
    
    private TextView editButton;
    private TextView syncText;
    
    private TextView titleView;
    
    private ProgressBar progressBar;
    
    /**
     * Chooses the comparator and the header source; loaded from the SettingsStore sort type (0
     * gives true, any other value false) and saved back as 0 or 1 in onDestroy.
     */
    private boolean sortByPinyin;
    
    /**
     * Switches every row between browse rendering (arrow shown, row enabled) and select rendering
     * (check box shown, row disabled).
     */
    private boolean editMode; // not in edit mode by default
    
    WordAdapter wordAdapter;
    
    /**
     * Word names in display order with no headers; index i holds the word whose row has listIndex
     * i, so the list and an index can be handed on together.
     */
    private ArrayList<String> wordNames;
    
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ListIndexReceiver listIndexReceiver;
    
    boolean initialized = true;
    
    /**
     * Set only after onCreate passes the label check; onDestroy uses that to decide whether to
     * remove it and clear the lists.
     */
    private DataListener dataListener = null;
    
    private CizuDetailLauncher wordPlayer;
    
    /**
     * Last item passed to ItemLongClickListener.setPendingItem.
     */
    WordItem pendingItem = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.my_new_word);
        
        Intent intent = getIntent();
        labelId = intent.getStringExtra(LABEL_ID_KEY);
        
        // With no label there is nothing to request, so the layout stays without listeners,
        // adapter or DataManager listener.
        if (TextUtils.isEmpty(labelId)) {
            LogUtils.logInvalid(labelId);
            return;
        } else {
            backButton = (Button)findViewById(R.id.button_title);
            titleView =(TextView)findViewById(R.id.my_new_word_title);
            syncText = (TextView)findViewById(R.id.my_new_word_synchronization);
            editButton = (TextView)findViewById(R.id.my_new_word_edit);
            progressBar = (ProgressBar)findViewById(R.id.my_new_word_synchronizationing);
            listView = (ListView)findViewById(R.id.my_new_word_listview_id);
            deleteBar = (View)findViewById(R.id.my_new_word_delete_button_line);
            sortBar = (View)findViewById(R.id.my_new_word_sort_button_line);
            deleteButton = (TextView)findViewById(R.id.my_new_word_delete_button);
            sortButton = (TextView)findViewById(R.id.my_new_word_sort_button);
            
            // The lists must exist before the adapter is attached, because getCount reads
            // displayItems.size().
            displayItems = new LinkedList<ListItem>();
            selectedItems = new ArrayList<Item>();
            allItems = new ArrayList<Item>();
            wordNames = new ArrayList<String>();
            
            backButton.setOnClickListener(this);
            syncText.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteBar.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            sortBar.setOnClickListener(this);
            sortButton.setOnClickListener(this);
            
            // Added as a footer, so it scrolls below the last word row and is not counted by
            // WordAdapter.
            View watermarkView = getLayoutInflater().inflate(R.layout.watermark, null);
            listView.addFooterView(watermarkView);
            
            wordAdapter = new WordAdapter();
            listView.setAdapter(wordAdapter);
            
            registerListIndexReceiver();
            
            // editMode still has its default false here, so the else branch sets the initial
            // browse layout.
            if (editMode) {
                editButton.setText(R.string.cancel);
                deleteBar.setVisibility(View.VISIBLE);
                sortBar.setVisibility(View.GONE);
                updateDeleteButtons();
            } else {
                editButton.setText(R.string.edit);
                deleteBar.setVisibility(View.GONE);
                sortBar.setVisibility(View.VISIBLE);
            }
            
            // Sort type 0 maps to sortByPinyin true; a stored 1, for example, gives false and the
            // time label and icon on the sort button.
            int sortBy =  SettingsStore.getSortType(this);
            if(sortBy == 0) {
                sortByPinyin = true;
            } else {
                sortByPinyin = false;
            }
            
            if (sortByPinyin) {
                sortButton.setText(R.string.sort_pinyin);
                Drawable drawable = getResources().getDrawable(R.drawable.my_new_word_sort_pinyin_button_image);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortButton.setCompoundDrawables(drawable, null, null, null);
            } else {
                sortButton.setText(R.string.sort_time);
                Drawable drawable = getResources().getDrawable(R.drawable.my_new_word_sort_date_button_image);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortButton.setCompoundDrawables(drawable, null, null, null);
            }
            
            // wordPlayer handles the lookups that ItemClickListener starts for word types other
            // than 4.
            wordPlayer = new CizuDetailLauncher(this, new MyNewWordSyncCallback(this));
            
            deleteBar.setOnTouchListener(new MyNewWordListTouchListener(this));
            sortBar.setOnTouchListener(new MyNewWordButtonTouchListener(this));
            
            // Only the label "history" gets the other title.
            if (isHistoryLabel()) {
                titleView.setText(R.string.lookup_with_new_word);
            } else {
                titleView.setText(R.string.lookup_with_my_new_word);
            }
            TypefaceUtils.applyBoldTypeface(this, editButton, sortButton, titleView, deleteButton);
            // Both comparators are created here and used only later, by buildDisplayList.
            pinyinComparator = new WordItem.WordTimeComparator(false);
            timeComparator = new WordItem.WordNameComparator(true);
            
            // registerDataListener is the last step and is reached only when labelId is non-empty.
            wordSource = new FavoriteItem(labelId);
            
            registerDataListener();
        }
    }
    
    /**
     * True only when the label id equals "history"; a null id compares unequal.
     */
    private boolean isHistoryLabel() {
        return TextUtils.equals("history", labelId);
    }
    
    /**
     * Adds the listener to the shared DataManager; onDestroy removes this same instance.
     */
    private void registerDataListener() {
        dataListener = new MyNewWordSyncListener(this);
        DataManager.getInstance(this).addListener(dataListener);
    }
    
    /**
     * Runs on every resume, so the items are requested again each time the activity comes back to
     * the foreground.
     */
    private void refreshSource() {
        DataManager.getInstance(this).requestItems(SOURCE_KEY, wordSource);
    }
    
    @Override
    protected void onResume() {
        // The status bar option is set before super.onResume runs.
        super.setDarkStatusBar(false);
        super.onResume();
        
        refreshSource();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if ((v.equals(deleteBar) || v.equals(deleteButton))) {
            // Nothing selected, so no dialog is shown.
            if (selectedItems == null || selectedItems.size() == 0) {
                return;
            }
            confirmDelete();
        } else if (v.equals(sortBar) || v.equals(sortButton)) {
            // Flips the order and the button's label and icon, then rebuilds the rows from
            // allItems; the selection is cleared because the new rows start unchecked.
            if (sortByPinyin) {
                sortButton.setText(R.string.sort_time);
                Drawable drawable = getResources().getDrawable(R.drawable.my_new_word_sort_date_button_image);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortButton.setCompoundDrawables(drawable, null, null, null);
                sortByPinyin = false;
            } else {
                sortButton.setText(R.string.sort_pinyin);
                Drawable drawable = getResources().getDrawable(R.drawable.my_new_word_sort_pinyin_button_image);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortButton.setCompoundDrawables(drawable, null, null, null);
                sortByPinyin = true;
            }
            TypefaceUtils.applyBoldTypeface(this, sortButton);
            
            buildDisplayList(allItems);
            
            selectedItems.clear();
            wordAdapter.notifyDataSetChanged();
        } else if (v.equals(editButton)) {
            // Toggling only swaps the bottom bars and redraws the rows; entering edit mode also
            // syncs the delete buttons' enabled state with the selection.
            if (editMode) {
                editMode = false;
                editButton.setText(R.string.edit);
                deleteBar.setVisibility(View.GONE);
                sortBar.setVisibility(View.VISIBLE);
            } else {
                editMode = true;
                editButton.setText(R.string.cancel);
                deleteBar.setVisibility(View.VISIBLE);
                sortBar.setVisibility(View.GONE);
                updateDeleteButtons();
            }
            TypefaceUtils.applyBoldTypeface(this, editButton);
            wordAdapter.notifyDataSetChanged();
        } else if (v.equals(syncText)) {
            
        }
    }
    
    /**
     * Asks yes/no before deleting the selected items; both listeners receive the dialog so they
     * can act on it.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.delete_my_new_word_item_longclick_more);
        dialog.setCancelText(R.string.no);
        dialog.setConfirmText(R.string.yes);
        dialog.setCancelListener(new MyNewWordCancelListener(this, dialog));
        dialog.setConfirmListener(new MyNewWordClearListener(this, dialog));
        dialog.show();
    }
    
    private void onSortHook() {
    }
    
    private void onEditHook() {
    }
    
    /**
     * Sends the current selection to DataManager under SELECTION_KEY, passing selectedItems
     * itself.
     */
    final void notifySelectionChanged() {
        DataManager.getInstance(this).updateItems(SELECTION_KEY, selectedItems);
    }
    
    /**
     * Enables both delete controls only when at least one item is selected.
     */
    final void updateDeleteButtons() {
        if (selectedItems == null || selectedItems.size() == 0) {
            deleteButton.setEnabled(false);
            deleteBar.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            deleteBar.setEnabled(true);
        }
    }
    
    /**
     * Shows at most one toast for the whole list, on the first item whose name is a single rare
     * character, and does nothing when SettingsStore.isTypeface is true. Every item must be a
     * WordItem or the cast throws.
     */
    void showRareWordHint(List<Item> itemList) {
        if (SettingsStore.isTypeface(MyNewWordActivity.this)) {
            return;
        }
        
        for (Item item : itemList) {
            WordItem wItem = (WordItem)item;
            String word = wItem.name;
            
            if (GlobalUtils.getCharCount(word) == 1 && GlobalUtils.isRareChar(word)) {
                Toast.makeText(this, R.string.rare_word_toast_text, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
    /**
     * Sorts items in place, then walks them, adding a header row whenever the section name differs
     * from the previous one, followed by the word row. Example: three words with headers A, A, B
     * give rows [header A, word 0, word 1, header B, word 2], with positions 0 to 4 and listIndex
     * 0 to 2. A null list leaves the current rows untouched.
     */
    void buildDisplayList(ArrayList<Item> items) {
        if (items == null) {
            return;
        }
        
        displayItems.clear();
        wordNames.clear();
        // With sortByPinyin the header comes from the item's time, otherwise from the pinyin
        // header of its name.
        if (sortByPinyin) {
            Collections.sort(items, pinyinComparator);
        } else {
            Collections.sort(items, timeComparator);
        }
        
        int listIndex = 0;
        PinyinHelper pHelper = PinyinHelper.getInstance();
        String lastDividerName = "";
        String curDividerName = "";
        
        // parse each item(with a type of WordItem) to build display item
        // add item to display list with type of divider if necessary
        // add item to display list with relative information such as listIndex
        for (Item item : items) {
            WordItem wordItem = (WordItem)item;
            curDividerName = "";
            if (sortByPinyin) {
                curDividerName = GlobalUtils.formatTimeHeader(wordItem.time, this);
            } else {
                curDividerName = pHelper.getPinyinHeader(wordItem.name);
            }
            
            if (!TextUtils.equals(lastDividerName, curDividerName)) {
                lastDividerName = curDividerName;
                // The size is read before the add, so position equals the row's index in
                // displayItems.
                ListItem divider = new ListItem(displayItems.size(), 1, curDividerName);
                displayItems.add(divider);
            }
            // wordNames grows in step with listIndex, so wordNames.get(listIndex) is always this
            // row's word.
            wordNames.add(wordItem.name);
            ListItem realItem = new ListItem(displayItems.size(), 2, wordItem, listIndex++);
            displayItems.add(realItem);
        }
    }
    
    /**
     * A long press on a word row asks whether to delete that word; the pressed view, which carries
     * its ListItem tag, goes to the confirm listener. Returning true consumes the press.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        
        private ItemLongClickListener() {
        }
        
        @Override
        public boolean onLongClick(final View v) {
            ConfirmDialog dialog = new ConfirmDialog(MyNewWordActivity.this);
            dialog.setMessage(R.string.delete_my_new_word_item_longclick);
            dialog.setCancelText(R.string.no);
            dialog.setConfirmText(R.string.yes);
            dialog.setCancelListener(new MyNewWordDismissListener(this, dialog));
            
            dialog.setConfirmListener(new MyNewWordDeleteListener(this, v , dialog));
            dialog.show();
            return true;
        }
        
        private void onPressHook(ListItem item) {
        }
        
        private void onReleaseHook(ListItem item) {
        }
        
        /**
         * Reports the item to DataManager under ITEM_MARK_KEY and keeps it in pendingItem.
         */
        final void setPendingItem(ListItem item) {
            DataManager.getInstance(MyNewWordActivity.this).updateItem(ITEM_MARK_KEY, item.item);
            pendingItem = item.item;
        }
    }
    
    /**
     * Opens the tapped word: type 4 goes to DetailActivity with the whole name list and the row's
     * index, and types 1, 2 and 3 go through wordPlayer.
     */
    private class ItemClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            if (itemBusy) {
                return;
            }
            itemBusy = true;
            
            // The tag is set in createContentView, so only word rows carry this listener.
            ListItem deweyItem = (ListItem)v.getTag();
            
            if (deweyItem.item.type == 4) {
                Intent intent = new Intent(MyNewWordActivity.this, DetailActivity.class);
                intent.putExtra("id", GlobalUtils.getWordId(deweyItem.item.name));
                intent.putExtra("list", wordNames);
                intent.putExtra("index", deweyItem.listIndex);
                intent.putExtra("isadd_history", false);
                startActivity(intent);
                itemBusy = false;
            } else {
                // Type 1 uses lookup mode 1 and types 2 and 3 use mode 2; any other type starts
                // nothing.
                if (deweyItem.item.type == 1) {
                    
                    wordPlayer.startLookupInList(wordNames, deweyItem.listIndex,
                            1, false);
                } else if (deweyItem.item.type == 2
                        || deweyItem.item.type == 3) {
                    
                    wordPlayer.startLookupInList(wordNames, deweyItem.listIndex,
                            2, false);
                }
            }
        }
    }
    
    /**
     * Renders displayItems, choosing the header or word layout by viewType and reusing a recycled
     * view only when its root id matches that layout.
     */
    class WordAdapter extends BaseAdapter {
        final MyNewWordActivity activity = MyNewWordActivity.this;
        LayoutInflater inflater;
        
        /**
         * When true, word rows never show the rare-character prompt.
         */
        boolean rareHintEnabled;
        
        /**
         * Checks the font in order: available, installed, downloading, complete. Only the
         * downloading path can set rareHintEnabled, and only when the font is not queued and
         * SettingsStore.isTypeface is true; every other path leaves it false.
         */
        public WordAdapter() {
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            boolean useLocalResource = FontResourceHelper
                    .isFontAvailable("typeface_kkdict");
            
            if (useLocalResource) {
                return;
            }
            
            boolean forceUpdate = FontResourceHelper
                    .isFontInstalled("typeface_kkdict");
            
            if (forceUpdate) {
                return;
            }
            
            boolean downloading = FontResourceHelper
                    .isDownloading("typeface_kkdict");
            
            if (downloading) {
                boolean sentFailed = FontResourceHelper
                        .isFontQueued("typeface_kkdict");
                
                if (!sentFailed) {
                    if (SettingsStore.isTypeface(MyNewWordActivity.this)) {
                        rareHintEnabled = true;
                    }
                }
            } else {
                boolean downloaded = FontResourceHelper.isFontComplete(MyNewWordActivity.this,
                        "typeface_kkdict");
                
                if (!downloaded) {
                    return;
                }
            }
        }
        
        @Override
        public int getCount() {
            return displayItems.size();
        }
        
        @Override
        public Object getItem(int position) {
            return getListItem(position);
        }
        
        /**
         * Returns null for a position outside displayItems, and getView then returns a null view.
         */
        public ListItem getListItem(int position) {
            if (position < 0 || position >= displayItems.size()) {
                return null;
            }
            
            ListItem displayItem = displayItems.get(position);
            return displayItem;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Unknown view types are logged and give a null view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            
            ListItem listItem = getListItem(position);
            if (listItem == null) {
                return view;
            }
            
            switch (listItem.viewType) {
                case 1:
                    view = createHeaderView(convertView, listItem, position);
                    break;
                case 2:
                    view = createContentView(convertView, listItem, position);
                    break;
                
                default:
                    LogUtils.logInvalidType(listItem.viewType);
                    break;
            }
            
            return view;
        }
        
        /* 表头view处理 */
        
       
            /**
             * 创建表头view functional：创建表头view parameters：view:前一个view，
             * listItem：当前view对应的 listItem数据 position ：当前listView中的索引
             */
            private View createHeaderView(View convertView, ListItem listItem, int position) {
                FrameLayout view = null;
                // Reuses convertView only when it is a header root; a recycled word row has a
                // different id and is not reused.
                if (convertView != null && convertView.getId() == R.id.frame_list_header_mynew_word) {
                    view = (FrameLayout)convertView;
                } else {
                    view = (FrameLayout)inflater.inflate(R.layout.word_list_header_mynew_word,
                        null);

                }
                CheckBox cKBox = (CheckBox)view.findViewById(R.id.mynew_word_list_header_checkbox);
                TextView headerText = (TextView)view.findViewById(R.id.text_header_mynew_word);

                int margin = getResources().getDimensionPixelSize(R.dimen.margin);
                // Only the first row gets top padding, which adds space above the list.
                if (position == 0) {
                    view.setPadding(0, margin, 0, 0);
                } else {
                    view.setPadding(0, 0, 0, 0);
                }

                if (listItem.checked) {
                    cKBox.setChecked(true);
                } else {
                    cKBox.setChecked(false);
                }

                if (editMode) {
                    cKBox.setVisibility(View.VISIBLE);
                } else {
                    cKBox.setVisibility(View.GONE);
                }

                // A new listener on each bind carries this row and position, so a recycled check
                // box never acts on an earlier row.
                cKBox.setOnClickListener(new MyNewWordCheckListener(this, listItem,position));

                headerText.setText(listItem.headerText);
                TypefaceUtils.applyTypeface(MyNewWordActivity.this, headerText);
                view.setClickable(false);
                return view;
            }

            // content listView 内容
            /**
             * 创建表内容view functional：创建表内容view parameters：view:前一个view，
             * listItem：当前view对应的 listItem数据 position ：当前listView中的索引
             */
            private View createContentView(View view, ListItem listItem, int position) {
                View pView = null;
                if (view != null && view.getId() == R.id.mynew_word_linear_list_content) {
                    pView = view;
                } else {
                    pView = (LinearLayout)inflater.inflate(R.layout.mynew_word_list_item_content_view, null);
                }

                TextView textView = (TextView)pView.findViewById(R.id.mynew_word_list_content_name_text_id);
                TextView pinyinText = (TextView)pView.findViewById(R.id.mynew_word_list_content_pinyin_text_id);
                TextView discripText = (TextView)pView.findViewById(R.id.mynew_word_list_content_description_text_id);

                CheckBox checkBox = (CheckBox)pView.findViewById(R.id.mynew_word_list_content_checkbox);
                ImageView goNext = (ImageView)pView.findViewById(R.id.mynew_word_list_content_gonext_image_id);

                if (listItem.checked) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // The tag lets ItemClickListener and the long-click dialog find this row's
                // ListItem.
                pView.setTag(listItem);
                pView.setOnClickListener(new ItemClickListener());
                pView.setOnLongClickListener(new ItemLongClickListener());
                // In edit mode the row is disabled so it does not respond to taps, the check box
                // takes input and the arrow is hidden.
                if (editMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    goNext.setVisibility(View.GONE);
                    pView.setEnabled(false);
                } else {
                    checkBox.setVisibility(View.GONE);
                    goNext.setVisibility(View.VISIBLE);
                    pView.setEnabled(true);
                }

                String ltWord = listItem.item.name;
                int gt = GlobalUtils.getCharCount(ltWord);

                // A single rare character shows the rare prompt in the pinyin slot with smaller
                // text and a wider left margin, unless rareHintEnabled suppresses it.
                boolean rareWord = gt == 1
                        && GlobalUtils.isRareChar(ltWord);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pinyinText.getLayoutParams();
                if (rareHintEnabled || !rareWord) {
                    // Both branches set text, size and margin, so a recycled view never keeps the
                    // other branch's values.
                    pinyinText.setText("");
                    pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.text_size_14sp));
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin);
                } else {
                    pinyinText.setText(R.string.my_new_word_item_rare_prompt);
                    pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimensionPixelSize(R.dimen.text_size_10sp));
                    params.leftMargin = getResources().getDimensionPixelSize(
                            R.dimen.mynew_word_list_content_pinyin_margin);
                }

                checkBox.setOnClickListener(new MyNewWordCheckAllListener(this, listItem,position));
                textView.setText(listItem.item.name);
                
                // A null or empty description hides the description line.
                if (TextUtils.isEmpty(listItem.item.description)) {
                    discripText.setText("");
                    discripText.setVisibility(View.GONE);
                } else {
                    discripText.setText(listItem.item.description);
                    discripText.setVisibility(View.VISIBLE);
                }
                
                TypefaceUtils.applyTypeface(MyNewWordActivity.this, textView, discripText);
                
                return pView;
            }
    }
    
    /**
     * For the history source, asks HistoryManager to sync each time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (wordSource != null && wordSource.isHistory()) {
            HistoryManager.getInstance(this).sync();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (listIndexReceiver != null) {
            unregisterReceiver(listIndexReceiver);
        }
        
        // Saves the sort choice as 0 when sortByPinyin is true, otherwise 1, for the next
        // onCreate.
        if(sortByPinyin) {
            SettingsStore.setSortType(this, 0);
        } else {
            SettingsStore.setSortType(this, 1);
        }
        
        super.onDestroy();
        
        // The lists are cleared and the adapter notified only when dataListener was set, that is,
        // when onCreate got past the label check.
        if (dataListener != null) {
            DataManager.getInstance(this).removeListener(dataListener);
            
            allItems.clear();
            selectedItems.clear();
            displayItems.clear();
            wordAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Keeps the list position in step with the item currently shown in
     * {@link com.kk.dict.activity.DetailActivity}.
     */
    private void registerListIndexReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.action.broadcast_detail_listitem_info");
        listIndexReceiver = new ListIndexReceiver();
        registerReceiver(listIndexReceiver, filter);
    }
    
    /**
     * Scrolls to the broadcast index plus the list's header count; a missing extra gives index 0.
     */
    private class ListIndexReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.dict.action.broadcast_detail_listitem_info")) {
                int index_ = intent.getIntExtra("param_detail_listitem_index", 0);
                
                listView.setSelection(index_ + listView.getHeaderViewsCount());
            }
        }
    }
    
    /**
     * One row of displayItems: a header (viewType 1, headerText set) or a word (viewType 2, item
     * and listIndex set). checked keeps the tick state across view recycling.
     */
    public static class ListItem {
        /**
         * Index of this row in displayItems when the list was built.
         */
        public int position;
        
        public int viewType;
        
        public String headerText;
        
        public WordItem item;
        
        /**
         * Index of this word in wordNames; left at 0 for header rows.
         */
        public int listIndex;
        
        public boolean checked; // 是否在多选编辑状态下选中
        
        public ListItem(int position, int viewType, String headerText) {
            super();
            this.position = position;
            this.viewType = viewType;
            this.headerText = headerText;
        }
        
        public ListItem(int position, int viewType, WordItem item, int listIndex) {
            super();
            this.position = position;
            this.viewType = viewType;
            this.listIndex = listIndex;
            this.item = item;
        }
        
    }
    
}
