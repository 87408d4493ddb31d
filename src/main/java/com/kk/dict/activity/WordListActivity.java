/*
 * Shows the word list of one catalog entry, named by intent extras, in one of two layouts: a mixed
 * list of section headers and word rows with a section-jump popup, or rows of word buttons packed
 * into small grids. onCreate checks the extras and then sends async requests. Their answers come
 * back through onResult (catalog text, request ids 13001 and 13002) and FavoriteCallback (study
 * plan and favorite state), and collection state is queried through DataManager. The loaded
 * entries in words drive both adapters, while wordTexts gathers every word in display order so a
 * tap can open a detail screen with the whole list and a position. A shared busy flag allows one
 * add or remove request at a time, and onDestroy stores the first visible row so the next visit
 * opens at the same place.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.kk.sync.DataListener;
import com.kk.sync.DataManager;
import com.kk.dict.R;
import com.kk.dict.request.CatalogLookup;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.NewWordDao;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.sync.BookEntry;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 材料内容列表主界面
 */
public class WordListActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback {

    /**
     * Intent extra keys read in onCreate; EXTRA_ID, EXTRA_TYPE and EXTRA_TY are accepted either as
     * int extras or as numeric strings.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TABLE = "table";
    public static final String EXTRA_ID = "_id";
    public static final String EXTRA_TY = "ty";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DESC = "desc";
    public static final String EXTRA_DETAIL_DB = "detaildb";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_NAVBAR_NAME = "navbar_name";

    /**
     * Keys of each navItems map: the header text shown in the popup grid and the position of that
     * header in the main list.
     */
    public static final String KEY_TEXT = "text";
    public static final String KEY_LIST_VIEW_INDEX = "listViewindex";

    /**
     * Numbered diagnostic notes appended along the failure paths; onDestroy reports them only when
     * the text is non-empty.
     */
    private String errorLog;

    ListView listView;
    private Resources resources;
    private TextView titleText;
    private Button titleButton;
    private LinearLayout catalogLine;
    private TextView catalogText;
    private PopupWindow popupWindow;
    private TextView closePopupText;
    private View popupHeaderLine;
    private BaseAdapter navAdapter;

    private int infoId;
    private String dataName;
    private String tableName;
    private String displayName;
    private String desc;
    private String detailDb;
    private String navbarName;
    private int displayType;
    /**
     * Flat list of all words in the order they appear, handed to DetailActivity or the cizu
     * launcher with an index into it; builders append to it.
     */
    private ArrayList<String> wordTexts;
    private CizuDetailLauncher cizuLauncher;

    private int popupPaddingLeft;
    private ListItemReceiver receiver;
    /**
     * One inner list per type-2 entry, holding the wordTexts indices of that entry's "#"-separated
     * pieces; CiyuButtonClickListener looks it up by list position and piece offset.
     */
    List<List<Integer>> ciyuIndexGroups;
    List<Entity.WordEntity> words;
    /**
     * Popup navigation targets, one map per type-1 header, in list order; NavGridAdapter and
     * NavItemClickListener both read it by the same position.
     */
    private List<HashMap<String, Object>> navItems;
    private NavItemClickListener navItemClickListener;

    //收藏按钮
    Button collectButton;
    Button cancelCollectButton;
    FavoriteCallback favoriteCallback;
    /**
     * Ids taken from successful favorite and plan results; they are stored here for later use by
     * other handlers.
     */
    private int favoriteId;
    //学习计划按钮
    private TextView addPlanButton;
    private TextView removePlanButton;
    int planId;
    private int typeCode;

    /**
     * Set when an add or remove request goes out and cleared when its result arrives (or at once
     * if the request is refused), so repeated taps do not send duplicate requests.
     */
    boolean busy;

    /**
     * Request ids derived from this activity's hashCode in onCreate so DataManager replies can be
     * matched to this instance and to the kind of request.
     */
    int collectRequestId;
    int cancelRequestId;
    private BookEntry bookEntry;
    int dataListenerId;
    private DataListener dataListener;
    /**
     * Top margin of the catalog line, read once on the first catalog tap; zero means not read yet.
     */
    private int catalogMarginTop;

    /**
     * Word whose multi-character lookup is under way; a new lookup is started only while this is
     * empty.
     */
    String pendingTag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each numeric extra is first read as an int; getIntExtra returns the default 0 when the
        // extra is missing or was stored as a String, and only then is the string form parsed.
        // Example: "_id" sent as the string "42" gives 0 here and then 42 below. A non-numeric
        // string makes Integer.valueOf throw NumberFormatException.
        infoId = getIntent().getIntExtra(EXTRA_ID, 0);
        dataName = getIntent().getStringExtra(EXTRA_DATA);
        tableName = getIntent().getStringExtra(EXTRA_TABLE);

        displayName = getIntent().getStringExtra(EXTRA_NAME);
        desc = getIntent().getStringExtra(EXTRA_DESC);
        detailDb = getIntent().getStringExtra(EXTRA_DETAIL_DB);
        navbarName = getIntent().getStringExtra(EXTRA_NAVBAR_NAME);
        displayType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (infoId == 0) {
            String str = getIntent().getStringExtra(EXTRA_ID);
            if (!TextUtils.isEmpty(str)) {
                infoId = Integer.valueOf(str);
            }
        }
        if (displayType == 0) {
            String str = getIntent().getStringExtra(EXTRA_TYPE);
            if (!TextUtils.isEmpty(str)) {
                displayType = Integer.valueOf(str);
            }
        }
        typeCode = getIntent().getIntExtra(EXTRA_TY, 0);
        if (typeCode == 0) {
            String str = getIntent().getStringExtra(EXTRA_TY);
            if (!TextUtils.isEmpty(str)){
                typeCode = Integer.valueOf(str);
            }
        }

        // Entry id, data name, table name and display type are all required; without any of them
        // the screen closes before the layout is set, so no view field is assigned on this path.
        if (infoId <= 0 || TextUtils.isEmpty(dataName) || TextUtils.isEmpty(tableName) || displayType <= 0) {
            errorLog += "1、" + " mInfoId：" + infoId + " mDataName:" + dataName + " mTableName:" + tableName
                    + " mDisplayType:" + displayType;
            finish();
            return;
        }
        // The description is fetched from the catalog only when the caller did not pass one; that
        // answer arrives later in onResult case 13002.
        if (TextUtils.isEmpty(desc)) {
            loadDescription(dataName, tableName, infoId);
        }

        setContentView(R.layout.activity_list_vocabulary);
        resources = getResources();

        titleButton = (Button) findViewById(R.id.vocabulay_list_button_title);
        collectButton =(Button)findViewById(R.id.vocabulay_list_header_collection_button_id);
        cancelCollectButton = (Button)findViewById(R.id.vocabulay_list_header_cancel_collection_button_id);
        addPlanButton = (TextView)findViewById(R.id.vocabulay_list_header_add_plan_button_id);
        removePlanButton = (TextView)findViewById(R.id.vocabulay_list_header_remove_plan_button_id);

        catalogLine = (LinearLayout) findViewById(R.id.vocabulay_list_catalog_line);
        catalogText = (TextView) findViewById(R.id.vocabulay_list_catalog_text);
        listView = (ListView) findViewById(R.id.vocabulay_list_container);
        titleText = (TextView) findViewById(R.id.vocabulay_list_title_text_id);

        titleText.setText(displayName);
        catalogText.setText(R.string.title_text_selete);
        TypefaceUtils.applyBoldTypeface(this, titleText, catalogText);

        // Type 1 shows the catalog line that opens the section popup; type 2 hides it because the
        // phrase grid has no sections.
        if (displayType == 1) {
            catalogLine.setVisibility(View.VISIBLE);
        } else if (displayType == 2) {
            catalogLine.setVisibility(View.GONE);
        } else if (displayType == 3) {
            errorLog += "2、" + "mDisplayType:" + displayType;
            LogUtils.logFailure();
            finish();
        }

        // Collections are created before any request is sent, because the async answers fill them
        // and the adapters read them.
        words = new ArrayList<Entity.WordEntity>();
        titleButton.setOnClickListener(this);
        catalogText.setOnClickListener(this);

        cancelCollectButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        removePlanButton.setOnClickListener(this);
        addPlanButton.setOnClickListener(this);
        favoriteCallback = new FavoriteCallback();

        wordTexts = new ArrayList<String>();
        registerItemReceiver();
        popupPaddingLeft = getResources().getDimensionPixelSize(R.dimen.margin);
        navItems = new LinkedList<HashMap<String, Object>>();
        ciyuIndexGroups = new ArrayList<List<Integer>>();

        // The popup must exist before results arrive, since buildNavigation's data is what the
        // popup grid shows when the catalog text is tapped.
        initPopup();
        cizuLauncher = new CizuDetailLauncher(this, new WordListClearCallback(this));

        // Study plan state comes back in FavoriteCallback case 54, and the word list comes back in
        // onResult case 13001; the two requests are independent.
        loadPlanInfo(dataName,tableName,infoId);

        loadDataText(dataName, tableName, infoId);

        // Three consecutive ids from one hash: listener registration uses id, adding to the
        // collection id+1, removing id+2. Addition wraps around on int overflow, so the three stay
        // distinct.
        int id = hashCode();
        dataListenerId = id + 0;
        collectRequestId = id + 1;
        cancelRequestId = id + 2;

        // The listener is registered before queryCollection so the reply to that query can be
        // delivered to it.
        registerDataListener();
        bookEntry = BookEntry.create(dataName, tableName, infoId, displayName, desc, typeCode, displayType);
        DataManager.getInstance(this).queryCollection(dataListenerId, bookEntry);
    }

    /**
     * Creates the DataManager listener that receives collection replies; nothing in this file
     * removes it again.
     */
    private void registerDataListener() {
        dataListener = new WordListCollectionCallback(this);
        DataManager.getInstance(this).addListener(dataListener);


    }

    /**
     * Requests the entry's word list from the catalog for id 13001; only the data name "datum" is
     * handled, and a table the account cannot use closes the screen.
     */
    private void loadDataText(String dataName, String tableName, int infoId) {
        if (infoId <= 0 || TextUtils.isEmpty(dataName) || TextUtils.isEmpty(tableName)) {
            errorLog += "3、" + "dataName:" + dataName + " tableName:" + tableName;
            return;
        }
        if (dataName.equals("datum")) {
            if (AccountManager2.getInstance().isTableAvailable(tableName)) {
                // The callback is this activity, so the list reaches onResult with id 13001; the
                // -1L argument is passed through as given.
                CatalogLookup.getInstance().loadCatalogTextList(13001, tableName, infoId, -1L, this);
            } else {
                errorLog += "4、" + " table bu ke yong。";
                LogUtils.logFailure();
                finish();
            }
        } else {
            errorLog += "5、" + "dataName：" + dataName;
            LogUtils.logError(dataName);
        }
    }

    // 加载学习计划信息
    private void loadPlanInfo (String dataName, String tableName, int infoId) {
        if (infoId <= 0 || TextUtils.isEmpty(dataName) || TextUtils.isEmpty(tableName)) {
            errorLog += "11、" + "dataName:" + dataName + " tableName:" + tableName;
            return;
        }
        AsyncDictDatabase.getInstance(this).queryStudyPlanInfo(54, this, infoId, dataName, tableName, favoriteCallback);
    }

    /**
     * Same checks and table test as loadDataText, but asks for the entry's description text (id
     * 13002); here an unusable table is only logged and the screen stays open.
     */
    private void loadDescription(String dataName, String tableName, int infoId) {
        if (infoId <= 0 || TextUtils.isEmpty(dataName) || TextUtils.isEmpty(tableName)) {
            LogUtils.logFailure();
            return;
        }
        if (dataName.equals("datum")) {
            if (AccountManager2.getInstance().isTableAvailable(tableName)) {
                CatalogLookup.getInstance().loadCatalogTextAt(13002, tableName, infoId, this);
            } else {
                LogUtils.logError(tableName);
            }
        } else {
            LogUtils.logError(dataName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onEvent(this, "material_content_list_resume");
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
            case 13001:
                words = (List<Entity.WordEntity>) result;
                if (words == null || words.size() <= 0) {
                    errorLog += "6、" + " meiyou chaxun dao shuju。";
                    LogUtils.logFailure();
                    break;
                }
                // The display type picks how the same entries are shown: headers plus rows for 1,
                // packed phrase buttons for 2.
                if (displayType == 1) {
                    buildNavigation();
                } else if (displayType == 2) {
                    buildCiyuList();
                } else {
                    errorLog += "7、" + "mDisplayType：" + displayType;
                    LogUtils.logFailure();
                }
                break;

            case 13002:
                // The fetched description is passed on with request id 1 to check for a favorite
                // under that name; no callback is given, so no answer comes back to this code.
                String des = (String) result;
                AsyncDictDatabase.getInstance(this).checkFavoriteNamed(1, this, infoId, des, null);
                break;

            default:
                LogUtils.logErrorCode(id);
        }

    }

    /**
     * Splits the entries by type. Each type-1 entry becomes a popup target that records its own
     * list position, and each type-2 entry is appended to wordTexts with textIndex set to its
     * place there. Example: types [1,2,2,1,2] give targets at positions 0 and 3 and textIndex 0,
     * 1, 2 for positions 1, 2 and 4.
     */
    private void buildNavigation() {
        int size = words.size();
        int count = 0;
        navItems.clear();
        for (int i = 0; i < size; i++) {
            if (words.get(i).type == 1) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_TEXT, words.get(i).word);
                map.put(KEY_LIST_VIEW_INDEX, i);
                navItems.add(map);
            } else if (words.get(i).type == 2) {
                wordTexts.add(words.get(i).word);
                words.get(i).textIndex = count;
                count++;

            }
        }
        // A list with no headers still shows; only the popup has nothing in it, and onClick then
        // does not open it.
        if (navItems.size() == 0) {
            errorLog += "8、";
            LogUtils.logError("no exist Navigation content info");
        }
        MixedListAdapter adapter = new MixedListAdapter();
        listView.setAdapter(adapter);
        // Restores the first visible row stored by onDestroy on an earlier visit to the same
        // entry.
        int position = NewWordDao.getPosition(this, dataName, tableName, infoId);
        listView.setSelection(position);
    }

    /**
     * Each type-2 entry holds several words joined by "#". Every piece goes into wordTexts, and
     * its index is kept in one group per entry. Example: "a#b#c" then "d#e" gives groups
     * [[0,1,2],[3,4]] and five texts. An entry of any other type adds no group, and then the group
     * positions no longer match list positions.
     */
    private void buildCiyuList() {
        int size = words.size();
        ciyuIndexGroups.clear();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (words.get(i).type == 2) {
                String[] items = words.get(i).word.split("#");

                List<Integer> list = new ArrayList<Integer>();
                for (String item : items) {
                    list.add(count);
                    wordTexts.add(item);
                    count++;
                }
                ciyuIndexGroups.add(list);
            } else {
                errorLog += "9、";
                LogUtils.logError(words.get(i).word + "  mType:" + words.get(i).type);
            }
        }
        CiyuListAdapter adapter = new CiyuListAdapter();
        listView.setAdapter(adapter);
        int position = NewWordDao.getPosition(this, dataName, tableName, infoId);
        listView.setSelection(position);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity because one listener serves the title, catalog, popup
        // close, collection and study plan buttons.
        if (view.equals(titleButton)) {
            finish();
        } else if (view.equals(catalogText)) {
            // The margin is read lazily on the first tap, after layout, and reused as the popup's
            // vertical offset so the popup lines up with the catalog line.
            if (catalogMarginTop == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) catalogLine.getLayoutParams();
                catalogMarginTop = params.topMargin;
            }
            if (navItems == null || navItems.size() == 0) {
                return;
            }
            // The popup drops below the title button, and the catalog text switches to its
            // up-arrow background; PopupDismissListener switches it back. The padding is set again
            // because setting a background resource can reset padding.
            popupWindow.showAsDropDown(titleButton, 0, catalogMarginTop);
            catalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
            catalogText.setPadding(popupPaddingLeft, 0, 0, 0);
        } else if (view.equals(closePopupText)) {
            popupWindow.dismiss();
        } else if(view.equals(cancelCollectButton)){

            // The guard lets one request run at a time; a negative return means DataManager did
            // not accept the request, so the flag is cleared at once instead of waiting for a
            // reply.
            if (!busy) {
                busy = true;
                if (DataManager.getInstance(this).removeCollection(cancelRequestId, bookEntry) < 0) {
                    busy = false;
                }
            }
        } else if (view.equals(collectButton)) {

            if (!busy) {
                busy = true;
                if (DataManager.getInstance(this).addCollection(collectRequestId, bookEntry) < 0) {
                    busy = false;
                }
            }
        } else if (view.equals(removePlanButton)){
            // Removing a plan first asks for confirmation; busy is not set here but left to the
            // dialog's confirm path.
            if(!busy){
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.delete_study_plan_dialog_text);
                dialog.setCancelText(R.string.no);
                dialog.setConfirmText(R.string.yes);
                dialog.setCancelListener(new WordListDismissClickListener(this, dialog));
                dialog.setConfirmListener(new WordListAddCollectionClickListener(this, dialog));
                dialog.show();
            }
        } else if (view.equals(addPlanButton)){
            // The plan record is built from the same extras the screen was opened with; the result
            // comes back under id 52 in FavoriteCallback, which clears busy.
            if(!busy){
                busy = true;
                StudyPlanTable.StudyPlanInfo info = new StudyPlanTable.StudyPlanInfo(infoId,desc,dataName,displayType,
                        displayName,tableName,typeCode,navbarName,detailDb);
                AsyncDictDatabase.getInstance(this).addStudyPlanInfo(52, this, info, favoriteCallback);
            }
        }
    }

    /**
     * Builds the section popup once: a grid of header names backed by navItems and a close strip
     * at the top. A transparent selector hides the grid's default press highlight.
     */
    private void initPopup() {
        navItemClickListener = new NavItemClickListener();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.grade_word_list_popupwindow, null);
        GridView gridView = (GridView) view.findViewById(R.id.popupwindow_gridview_id);
        navAdapter = new NavGridAdapter();
        gridView.setAdapter(navAdapter);
        gridView.setOnItemClickListener(navItemClickListener);
        Drawable drawable = new ColorDrawable(0x00000000);
        gridView.setSelector(drawable);

        closePopupText = (TextView) view.findViewById(R.id.popupwindow_close_popup_textview_id);
        popupHeaderLine = view.findViewById(R.id.popup_header_line_id);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with setFocusable(true) lets the popup close on touches
        // outside it and on the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener());
        closePopupText.setOnClickListener(this);
        closePopupText.setOnTouchListener(new CloseTouchListener());
    }

    /**
     * Listens for a row index broadcast from other screens, so the list can scroll to the word
     * being shown there.
     */
    private void registerItemReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.action.broadcast_detail_listitem_info");
        receiver = new ListItemReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (!TextUtils.isEmpty(errorLog)) {
            Analytics.onEventWithParam(this, "material_content_list_error", "error", errorLog);
            LogUtils.logError(errorLog);
        }
        // The first visible row is saved only when it is a valid position in words, so a list that
        // never loaded does not overwrite the stored position.
        if(listView!= null){
            int indexPosition = listView.getFirstVisiblePosition();
            if(words != null && indexPosition >= 0 && indexPosition < words.size()){
                NewWordDao.saveOrUpdatePosition(this, dataName, tableName, infoId, indexPosition);
            }
        }
        super.onDestroy();
    }

    /**
     * Handles index broadcasts and scrolls the list. The scroll is posted to a Handler, so it runs
     * after the current message instead of inside onReceive. Which Runnable is used depends on the
     * layout, because indices mean different things in the two modes.
     */
    class ListItemReceiver extends BroadcastReceiver {
        final WordListActivity wordListActivity = WordListActivity.this;

        private ListItemReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.action.broadcast_detail_listitem_info")) {
                int index = intent.getIntExtra("param_detail_listitem_index", 0);
                if (displayType == 1) {
                    new Handler().post(new WordListScrollToWordRunnable(this, index));
                } else if (displayType == 2) {
                    new Handler().post(new WordListScrollToSectionRunnable(this, index));
                }
            }
        }
    }

    /**
     * Receives results from the local database for the favorite and study plan requests, matched
     * by request id. Each case shows exactly one of the paired add/remove buttons. The cases for
     * finished requests (29, 32, 52, 51) also clear busy and show a toast on success.
     */
    class FavoriteCallback implements AsyncDictBase.DataCallback {

        private FavoriteCallback() {
        }

        @Override
        public void onResult(int id, Object result) {
            switch (id) {
                case 29:
                    busy = false;
                    // A positive result is taken as the new favorite id and shows the remove
                    // button; zero or below shows the add button again.
                    int result1 = (Integer)result;
                    if(result1 > 0){
                        favoriteId = result1;
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                        Toast.makeText(WordListActivity.this, R.string.add_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    } else {
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);

                    }
                    break;
                case 53:
                    // A null record means no favorite exists; otherwise its id is kept and the
                    // remove button is shown.
                    FavoriteInfo info = (FavoriteInfo)result;
                    if(info == null){
                        cancelCollectButton.setVisibility(View.GONE);
                        collectButton.setVisibility(View.VISIBLE);
                    } else {
                        favoriteId = info.id;
                        cancelCollectButton.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.GONE);
                    }
                    break;
                case 32:
                    busy = false;
                    boolean result2 = (Boolean)result;
                    if(result2){
                        collectButton.setVisibility(View.VISIBLE);
                        cancelCollectButton.setVisibility(View.GONE);
                        Toast.makeText(WordListActivity.this, R.string.cancel_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    }else {
                        collectButton.setVisibility(View.GONE);
                        cancelCollectButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case 54:
                    StudyPlanTable.StudyPlanInfo queryResult1 = (StudyPlanTable.StudyPlanInfo) result;
                    if(queryResult1 == null) {  //不在学习计划中
                        addPlanButton.setVisibility(View.VISIBLE);
                        removePlanButton.setVisibility(View.GONE);
                    } else {
                        planId = queryResult1.id;
                        addPlanButton.setVisibility(View.GONE);
                        removePlanButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 52:
                    busy = false;
                    // Positive means the plan was added and the value is its id. Exactly -1 shows
                    // the add button again; any other non-positive value leaves both buttons
                    // unchanged.
                    int result3 = (Integer)result;
                    if(result3 > 0){
                        planId = result3;
                        addPlanButton.setVisibility(View.GONE);
                        removePlanButton.setVisibility(View.VISIBLE);
                        Toast.makeText(WordListActivity.this, R.string.add_plan_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    }else if(result3 == -1){
                        addPlanButton.setVisibility(View.VISIBLE);
                        removePlanButton.setVisibility(View.GONE);
                    }
                    break;
                case 51:
                    busy = false;
                    // True means the plan was removed, so the add button returns; false keeps the
                    // remove button showing.
                    boolean result4 = (Boolean)result;
                    if(result4){
                        addPlanButton.setVisibility(View.VISIBLE);
                        removePlanButton.setVisibility(View.GONE);
                        Toast.makeText(WordListActivity.this, R.string.remove_plan_recommend_toast_text, Toast.LENGTH_SHORT).show();
                    }else {
                        addPlanButton.setVisibility(View.GONE);
                        removePlanButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    LogUtils.logErrorCode(id);
                    break;
            }
        }
    }

    /**
     * Restores the catalog text's down-arrow background when the popup closes, whether by the
     * close strip, a grid pick or an outside touch.
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            catalogText.setBackgroundResource(R.drawable.recommend_expandablelist_group_down_selector);
            catalogText.setPadding(popupPaddingLeft, 0, 0, 0);
        }

    }

    /**
     * Click handler for a row in the mixed list; it carries the row's textIndex, its position in
     * wordTexts.
     */
    private class CiyuClickListener implements View.OnClickListener {

        private int wordIndex;

        public CiyuClickListener(int index) {
            wordIndex = index;
        }

        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            if (!TextUtils.isEmpty(tag)) {
                // Counts code points rather than chars, so a single character outside the Basic
                // Multilingual Plane still counts as one. One code point opens DetailActivity with
                // the full list and that code point as id; longer words go to the cizu launcher;
                // an empty tag does nothing.
                int length = GlobalUtils.getCodePointCount(tag);
                if (length == 1) {
                    Intent intent = new Intent(WordListActivity.this, DetailActivity.class);
                    intent.putExtra("list", wordTexts);
                    intent.putExtra("index", wordIndex);
                    intent.putExtra("isadd_history", true);
                    intent.putExtra("id", GlobalUtils.getFirstCodePoint(tag));
                    startActivity(intent);
                } else if (length > 1) {
                    if(TextUtils.isEmpty(pendingTag)){
                        pendingTag = tag;
                        cizuLauncher.startLookupInList(wordTexts, wordIndex, 1, true);
                    }
                } else {
                    LogUtils.logError(tag);
                }
            }
        }

    }

    /**
     * Restyles the popup's close strip while it is pressed and clears it on release. It returns
     * false so the touch still reaches the click listener that dismisses the popup.
     */
    private class CloseTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    popupHeaderLine.setBackgroundResource(R.drawable.popup_header_background);
                    closePopupText.setBackgroundResource(R.drawable.recommend_expandablelist_group_up_selector);
                    closePopupText.setPadding(popupPaddingLeft, 0, 0, 0);
                    closePopupText.setText(R.string.title_text_selete);
                    TypefaceUtils.applyBoldTypeface(WordListActivity.this, closePopupText);
                    break;
                case MotionEvent.ACTION_UP:
                    closePopupText.setText("");
                    popupHeaderLine.setBackgroundResource(android.R.color.transparent);
                    closePopupText.setBackgroundResource(android.R.color.transparent);
                    break;
            }
            return false;
        }

    }

    /**
     * Feeds the popup grid from navItems, one cell per header. A new cell is inflated on every
     * call, without reuse.
     */
    private class NavGridAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public NavGridAdapter() {
            super();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return navItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.navigation_popupwindow_item, null);
            TextView textView = (TextView) view.findViewById(R.id.bushouresult_poppupwindow_button_id);
            textView.setText(navItems.get(position).get(KEY_TEXT).toString());
            TypefaceUtils.applyTypeface(WordListActivity.this, textView);
            return view;
        }

    }

    /**
     * Jumps the main list to the chosen header, using the list position stored in buildNavigation,
     * then closes the popup.
     */
    private class NavItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int listViewindex = (Integer) navItems.get(position).get(KEY_LIST_VIEW_INDEX);
            listView.setSelection(listViewindex);
            popupWindow.dismiss();
        }

    }

    /**
     * Adapter for the mixed layout. Each entry of words is one row, either a header (type 1) or a
     * word row (type 2).
     */
    public class MixedListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public MixedListAdapter() {
            super();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View first = null;
            Entity.WordEntity entry = words.get(position);
            switch (entry.type) {
                case 1:
                    first = buildHeader(convertView, entry.word);
                    break;
                case 2:
                    first = buildContent(position, convertView, entry);
                    break;
                default:
                    LogUtils.logErrorCode(entry.type);
                    break;
            }
            return first;
        }

        /**
         * Header and content rows use different layouts, so a recycled view is reused only when
         * its root id matches the header layout; otherwise a new one is inflated.
         */
        private View buildHeader(View convertView, String text) {
            FrameLayout headerView;
            if (convertView == null || convertView.getId() != R.id.frame_list_header_vocabulary) {
                headerView = (FrameLayout) inflater.inflate(R.layout.word_list_header_vocabulary, null);
            } else {
                headerView = (FrameLayout) convertView;
            }
            TextView textView = (TextView) headerView.findViewById(R.id.text_header);
            textView.setText(text);
            TypefaceUtils.applyTypeface(WordListActivity.this, textView);
            headerView.setClickable(false);

            return headerView;
        }

        /**
         * Fills a word row. The word is stored as the view tag, which CiyuClickListener reads, and
         * the listener gets the row's textIndex from buildNavigation.
         */
        private View buildContent(int position, View convertView, Entity.WordEntity entry) {
            View contentView;
            if (convertView == null || convertView.getId() != R.id.linear_list_content) {
                contentView = (LinearLayout) inflater.inflate(R.layout.vocabulary_list_item_content_view, null);
            } else {
                contentView = convertView;
            }

            TextView name = (TextView) contentView.findViewById(R.id.exam_list_content_name_text_id);
            TextView pinyin = (TextView) contentView.findViewById(R.id.exam_list_content_pinyin_text_id);
            TextView description = (TextView) contentView.findViewById(R.id.exam_list_content_description_text_id);

            name.setText(entry.word);
            // With no pinyin and a short entry, the description moves up into the pinyin line and
            // the description line is hidden. Example: a 4-char word with a 10-char description
            // gives 14, which is under 16, so it moves up; 6 + 10 = 16 keeps the normal layout.
            if (TextUtils.isEmpty(entry.pinyin) && entry.word.length() + entry.description.length() < 16) {
                pinyin.setText(entry.description);
                description.setText("");
                description.setVisibility(View.GONE);
            } else {
                pinyin.setText(entry.pinyin);
                if (TextUtils.isEmpty(entry.description)) {
                    description.setText("");
                    description.setVisibility(View.GONE);
                } else {
                    description.setVisibility(View.VISIBLE);
                    description.setText(entry.description);
                }
            }

            TypefaceUtils.applyTypeface(WordListActivity.this, name, pinyin, description);

            contentView.setTag(entry.word);
            contentView.setOnClickListener(new CiyuClickListener(entry.textIndex));
            contentView.setClickable(true);
            return contentView;
        }
    }

    /**
     * Adapter for the phrase layout. Each entry's "#"-separated words are packed into rows of
     * four, three, two or one equal-width buttons.
     */
    public class CiyuListAdapter extends BaseAdapter {

        /**
         * Row widths and the largest word length, in code points, that still fits each width: up
         * to 3 allows four per row, up to 5 three, up to 8 two; anything longer sits alone.
         */
        private static final int SIZE_FOUR = 4;
        private static final int SIZE_THREE = 3;
        private static final int SIZE_TWO = 2;
        private static final int SIZE_ONE = 1;
        private static final int MAX_LEN_FOUR = 3;
        private static final int MAX_LEN_THREE = 5;
        private static final int MAX_LEN_TWO = 8;

        LayoutInflater inflater;

        public CiyuListAdapter() {
            super();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Entity.WordEntity entry = words.get(position);
            View contentView;
            if (convertView == null || convertView.getId() != R.id.word_linear_list_content) {
                contentView = (LinearLayout) inflater.inflate(R.layout.word_list_item_content_view, null);
            } else {
                contentView = convertView;
            }
            LinearLayout ciyuContainer = (LinearLayout) contentView.findViewById(R.id.word_list_content_ciyu);
            TextView description = (TextView) contentView.findViewById(R.id.word_list_content_description_text_id);

            // The split must match the one in buildCiyuList, because a button's offset is used to
            // index that entry's group there.
            String[] items = entry.word.split("#");
            List<CiyuGroup> groups = buildGroups(items);
            fillGroups(groups, ciyuContainer, position);

            description.setText(entry.description);
            TypefaceUtils.applyTypeface(WordListActivity.this, description);

            return contentView;
        }

        /**
         * Packs words greedily from the front, trying the widest row first. Slots past the end are
         * empty strings of length 0, which pass every limit. Example: ["天空","大海","山","河","长江黄河流"]
         * gives a row of four, then the 5-long word fails the four-row limit but fits a row of
         * three, padded with two empty slots.
         */
        private List<CiyuGroup> buildGroups(String[] items) {
            List<CiyuGroup> groups = new ArrayList<CiyuGroup>();
            int length = items.length;
            int index = 0;

            while (index < length) {
                String word1 = items[index];
                String word2 = "";
                String word3 = "";
                String word4 = "";
                if (index + 1 < length) {
                    word2 = items[index + 1];
                }
                if (index + 2 < length) {
                    word3 = items[index + 2];
                }
                if (index + 3 < length) {
                    word4 = items[index + 3];
                }
                int length1 = GlobalUtils.getCodePointCount(word1);
                int length2 = GlobalUtils.getCodePointCount(word2);
                int length3 = GlobalUtils.getCodePointCount(word3);
                int length4 = GlobalUtils.getCodePointCount(word4);
                CiyuGroup group;
                if (length1 <= MAX_LEN_FOUR && length2 <= MAX_LEN_FOUR
                        && length3 <= MAX_LEN_FOUR && length4 <= MAX_LEN_FOUR) {
                    group = new CiyuGroup();
                    group.count = SIZE_FOUR;
                    group.texts = new String[SIZE_FOUR];
                    group.texts[0] = word1;
                    group.texts[1] = word2;
                    group.texts[2] = word3;
                    group.texts[3] = word4;
                    groups.add(group);
                    index = index + 4;
                } else if (length1 <= MAX_LEN_THREE && length2 <= MAX_LEN_THREE && length3 <= MAX_LEN_THREE) {
                    group = new CiyuGroup();
                    group.count = SIZE_THREE;
                    group.texts = new String[SIZE_THREE];
                    group.texts[0] = word1;
                    group.texts[1] = word2;
                    group.texts[2] = word3;
                    groups.add(group);
                    index = index + 3;
                } else if (length1 <= MAX_LEN_TWO && length2 <= MAX_LEN_TWO) {
                    group = new CiyuGroup();
                    group.count = SIZE_TWO;
                    group.texts = new String[SIZE_TWO];
                    group.texts[0] = word1;
                    group.texts[1] = word2;
                    groups.add(group);
                    index = index + 2;
                } else {
                    group = new CiyuGroup();
                    group.count = SIZE_ONE;
                    group.texts = new String[SIZE_ONE];
                    group.texts[0] = word1;
                    groups.add(group);
                    ++index;
                }
            }

            return groups;
        }

        /**
         * Rebuilds the row's buttons from scratch each time, since a recycled view may hold
         * another entry's buttons. All buttons share one params object with weight 1 and width 0,
         * so each row splits its width evenly.
         */
        private void fillGroups(List<CiyuGroup> groups, final LinearLayout ciyuContainer, final int position) {
            float mWordFontSize = resources.getDimension(R.dimen.text_size_14sp);
            int textColor = resources.getColor(R.color.text_gray_333333);
            int ciyuButtonHeight = resources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_cizu_button_height);
            int ciyuButtonLeftMargin = resources.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
            int ciyuButtonRightMargin = resources.getDimensionPixelSize(R.dimen.dimens_ciyu_list_button_margin);
            int ciyuButtonPaddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
            int ciyuButtonPaddingRight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
            int ciyuContainerMargin = resources.getDimensionPixelSize(R.dimen.margin);

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ciyuButtonHeight);
            containerParams.setMargins(ciyuButtonPaddingLeft, ciyuContainerMargin, ciyuButtonPaddingRight, ciyuContainerMargin);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            buttonParams.setMargins(ciyuButtonLeftMargin, 0, ciyuButtonRightMargin, 0);

            ciyuContainer.removeAllViews();
            int wordOffset = 0;

            for (CiyuGroup group : groups) {

                final LinearLayout containerItem = new LinearLayout(WordListActivity.this);
                containerItem.setLayoutParams(containerParams);

                containerItem.setOrientation(LinearLayout.HORIZONTAL);

                // Padding slots still get a button, with no background and no listener, so short
                // final rows keep the same button widths as full rows.
                for (int i = 0; i < group.count; i++) {
                    String text = group.texts[i];
                    Button button = new Button(WordListActivity.this);
                    button.setPadding(0, 0, 0, 0);
                    button.setLayoutParams(buttonParams);
                    if (!TextUtils.isEmpty(text)) {
                        button.setTag(text);
                        button.setText(text);
                        TypefaceUtils.applyTypeface(WordListActivity.this, button);
                        button.setTextColor(textColor);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWordFontSize);
                        button.setBackgroundResource(R.drawable.ciyu_button_selector);
                        // wordOffset plus i equals the word's index in the split array, because
                        // padding only appears in the last row. That index together with the list
                        // position finds the word's wordTexts index in ciyuIndexGroups.
                        button.setOnClickListener(new CiyuButtonClickListener(position, wordOffset + i));
                    } else {
                        button.setBackgroundDrawable(null);
                    }
                    button.setGravity(Gravity.CENTER);
                    containerItem.addView(button);

                }
                ciyuContainer.addView(containerItem);
                // Advances by the full row width, padding included; this is only correct because
                // no row follows a padded one.
                wordOffset += group.count;
            }
        }

        /**
         * One packed row: count slots, some of which may be empty padding strings.
         */
        private class CiyuGroup {
            public String[] texts;
            public int count;
        }

        /**
         * Tap handler for one phrase button. Despite its parameter names, groupIndex is the list
         * position and wordIndex is the word's offset within that entry.
         */
        private class CiyuButtonClickListener implements View.OnClickListener {

            private int wordIndex;
            private int groupIndex;

            public CiyuButtonClickListener(int groupIndex, int wordIndex) {
                this.groupIndex = groupIndex;
                this.wordIndex = wordIndex;
            }

            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if (!TextUtils.isEmpty(tag)) {

                    // Turns the entry position and word offset into the word's index in wordTexts,
                    // so the detail screen or cizu launcher opens on the right item of the flat
                    // list.
                    int listIndex = ciyuIndexGroups.get(groupIndex).get(wordIndex);
                    int codePointCount = GlobalUtils.getCodePointCount(tag);
                    if (codePointCount == 1) {
                        Intent intent = new Intent(WordListActivity.this, DetailActivity.class);
                        intent.putExtra("list", wordTexts);
                        intent.putExtra("index", listIndex);
                        intent.putExtra("isadd_history", true);
                        intent.putExtra("id", GlobalUtils.getFirstCodePoint(tag));
                        startActivity(intent);
                    } else if (codePointCount > 1) {
                        if(TextUtils.isEmpty(pendingTag)){
                            pendingTag = tag;
                            cizuLauncher.startLookupInList(wordTexts, listIndex, 1, true);
                        }
                    } else {
                        LogUtils.logError(tag);
                    }
                }
            }

        }
    }


}
