/*
 * Shows the detail screen for one CJK character, identified by the code point passed in the
 * launching intent. onCreate checks the id, inflates three ViewPager pages (explanations, word
 * lists, other info) and starts asynchronous requests; each result comes back through onResult,
 * which dispatches on the request id to a method that fills one section. Most optional dictionary
 * sections share a pattern: a checked ToggleButton collapses the section, while an unchecked one
 * shows it and loads its HTML once, guarded by a per-section loaded flag. A local broadcast
 * receiver follows package downloads and updates each section's footer. When the screen was opened
 * with a word list, horizontal swipes open the neighbouring word instead.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.EntityRequester;
import com.kk.dict.request.EtymologyLookup;
import com.kk.dict.request.ExampleLookup;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.request.IdiomLookup;
import com.kk.dict.data.MovieStateRequester;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.data.ShuowenLookup;
import com.kk.dict.data.SongbenLookup;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.data.XiangjieLookup;
import com.kk.dict.ancient.AncientDatabase;
import com.kk.dict.ancient.AncientQuery.AncientRecord;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.RelatedWords.RelatedWord;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.dialect.DialectDatabase;
import com.kk.dict.dialect.DialectQuery.DialectRecord;
import com.kk.dict.data.kangxi.KangxiDatabase;
import com.kk.dict.data.kangxi.KangxiQuery.KangxiRecord;
import com.kk.dict.shuowen.ShuowenDatabase;
import com.kk.dict.shuowen.ShuowenTable.ShuowenRecord;
import com.kk.dict.songben.SongbenDatabase;
import com.kk.dict.songben.SongbenQuery.SongbenEntry;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.db.xiangjie.XiangjieDatabase;
import com.kk.dict.db.xiangjie.XiangjieQuery.XiangjieRow;
import com.kk.dict.db.zyzx.ZyzxDatabase;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.PinyinUtils2;
import com.kk.dict.utils.PlaybackQueue;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.BrightnessDialog;
import com.kk.dict.view.CizuContentView;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.DetailContentView;
import com.kk.dict.view.FooterViewOfDetail;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.PictureLineView;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.view.WordLineView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives asynchronous lookup results through onResult, and content-view and header callbacks
 * through the other overridden methods. Every section is driven by the same toggle listener, so
 * calling setChecked on a toggle from code also shows or hides its section.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback,
        DetailContentView.ContentLoadListener, HeaderView.HeaderActionListener, WordLineView.WordClickListener {

    /**
     * Preferences file that holds the two first-time hint flags below. Both flags read as true
     * until they are written as false.
     */
    private static final String PREFS_NAME = "share_tongyizi";
    private static final String KEY_SHOW_FIRST = "isShowFirst";
    private static final String KEY_BIG_FIRST = "isBigFirst";
    /**
     * Intent extra keys. EXTRA_ID may be passed as an int code point or as a numeric string, and
     * onCreate accepts both.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_ISADD_HISTORY = "isadd_history";
    /**
     * Tab positions are indexes into pages, which holds three views in the order explanation, word
     * list, other. TAB_CHENGYU (2) is the index used to select the third page, which holds the
     * glyph-origin, simplified/traditional, same-sound, songben, fangyan and code sections.
     */
    public static final int TAB_SHIYI = 0;
    public static final int TAB_ZUCI = 1;
    public static final int TAB_CHENGYU = 2;
    public static final int TAB_OTHER = 3;
    public static final int TAB_COUNT = 4;

    /**
     * Caps how many same-sound characters are shown per pinyin group. Each WordLineView holds
     * four, so a capped group fills exactly two lines, and a "more" button is added after it.
     */
    public static final int MAX_LINE_ITEMS = 8;

    private TextView cangjieText;

    private TextView zhengmaText;

    private TextView sijiaoCodeText;
    private TextView unicodeText;

    private LinearLayout fantiLayout;
    private Button ciyuButton;
    private Button otherButton;
    private Button shiyiButton;

    /**
     * Tab indicator under the three tab buttons. initFramePadding sizes it to a third of the
     * screen, and PageChangeListener slides it by whole widths.
     */
    private View thumbView;

    private ViewPager viewPager;
    /**
     * The three page views, created once in initViews and handed out by MyPagerAdapter.
     */
    private List<View> pages;

    private LinearLayout shiyiContainer;
    private LinearLayout otherContainer;

    /**
     * First-time hint laid over the big character. It is hidden as soon as KEY_BIG_FIRST has been
     * written as false.
     */
    private RelativeLayout bigWordFirstLayout;

    private ToggleButton zhujieToggle;
    private ToggleButton xiangjieToggle;
    private ToggleButton guhanyuToggle;
    private ToggleButton kangxiToggle;
    private ToggleButton shuowenToggle;
    private ToggleButton wysToggle;
    private ToggleButton ciyuHeaderToggle;
    private ToggleButton chengyuHeaderToggle;
    private ToggleButton ziyuanHeaderToggle;
    private ToggleButton jianfantiToggle;
    private ToggleButton tongyinToggle;
    private ToggleButton songbenToggle;
    private ToggleButton fangyanToggle;

    private ToggleButton codeToggle;

    private TextView baikeText;

    private View shuowenDot;
    private View wysDot;
    private View ciyuDot;
    private View chengyuDot;
    private View songbenDot;
    private View fangyanDot;

    private CizuContentView ciyuListView;
    private CizuContentView chengyuListView;
    private View ciyuMoreButton;
    private View chengyuMoreButton;

    private View otherView;

    private FooterViewOfDetail xiangjieFooter;
    private FooterViewOfDetail guhanyuFooter;
    private FooterViewOfDetail kangxiFooter;
    private FooterViewOfDetail shuowenFooter;
    private FooterViewOfDetail ziyuanFooter;
    private FooterViewOfDetail tongyinFooter;
    private FooterViewOfDetail songbenFooter;
    private FooterViewOfDetail fangyanFooter;

    private FooterViewOfDetail codeFooter;

    /**
     * Listener instances created in bindListeners; one instance of each is shared by every view it
     * is attached to.
     */
    private VoiceTouchListener voiceTouchListener;

    private TabClickListener tabListener;

    private SpeakTagClickListener ciyuClickListener;

    private TagClickListener chengyuClickListener;

    private ToggleCheckListener toggleListener;

    private DownloadReceiver downloadReceiver;

    // Baidu information.
    private TextView baiduSearchText;

    /**
     * The six content views of the explanation page and, below, the two of the other page.
     * onFontSizeChanged may replace any of these fields with a new view, so their identity can
     * change after onCreate.
     */
    private DetailContentView zhujieContent;
    private DetailContentView xiangjieContent;
    private DetailContentView guhanyuContent;
    private DetailContentView kangxiContent;
    private DetailContentView shuowenContent;
    private DetailContentView wysContent;

    private DetailContentView songbenContent;
    private DetailContentView fangyanContent;
    /**
     * Child positions of the matching content views inside their container, captured once in
     * initViews. onFontSizeChanged inserts each rebuilt view at the same slot so section order is
     * kept.
     */
    private int wysIndex;
    private int zhujieIndex;
    private int xiangjieIndex;
    private int guhanyuIndex;
    private int kangxiIndex;
    private int shuowenIndex;
    private int fangyanIndex;
    private int songbenIndex;

    /**
     * Containers on the other page; the tongyin, ziyuan and jianfanti builders append rows to
     * them.
     */
    private LinearLayout ziyuanLine;
    private LinearLayout jianfantiLine;

    private LinearLayout tongyinLine;
    private LinearLayout zhujieNullLayout;
    private LinearLayout codeLayout;
    private View zhujieDot;
    private View xiangjieDot;
    private View guhanyuDot;
    private View kangxiDot;

    /**
     * zhujieLoaded guards the wys HTML load, and zhujieWebLoaded guards the zhujie load. Each flag
     * is set true when its HTML is handed to the content view, and onFontSizeChanged resets it so
     * the section can be loaded again.
     */
    private boolean zhujieLoaded;
    private boolean zhujieWebLoaded;
    private boolean xiangjieWebLoaded;
    private boolean guhanyuWebLoaded;
    private boolean kangxiWebLoaded;
    private boolean shuowenWebLoaded;
    private boolean songbenWebLoaded;
    private boolean fangyanWebLoaded;

    /**
     * Created lazily on the first share click.
     */
    com.kk.dict.utils.ShareHelper shareHelper;
    /**
     * Starts as a record holding only the code point from the intent. It is replaced wholesale by
     * the record returned for request id 1, after which its text fields are filled.
     */
    CharRecord zi;
    /**
     * Empty records created in onCreate so that onFontSizeChanged and the load methods can read
     * their fields before any result arrives. Each is replaced by the matching onResult case.
     */
    private XiangjieRow xiangjieData;
    private KangxiRecord kangxiData;
    private SongbenEntry songbenData;
    private DialectRecord fangyanData;
    private ShuowenRecord shuowenData;
    private AncientRecord guhanyuData;
    private List<RelatedWord> cizuList;

    /**
     * Cached once in onCreate, before initViews and the tab setup, which read colours and
     * dimensions from it.
     */
    private Resources resources;

    // Keep current display font size.
    private int displayMode;

    /**
     * Set true before a word lookup starts. While it is true, both tag click listeners ignore
     * clicks, so a second lookup cannot start.
     */
    boolean clickBusy;

    /**
     * Selects the first page and colours its tab button. PageChangeListener starts with
     * previousPage at 0 to match.
     */
    private void resetTabSelection() {
        viewPager.setCurrentItem(0);
        shiyiButton.setTextColor(resources.getColor(
                R.color.text_red_ff3b30));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the code point must be checked before any view is built, views must
        // exist before listeners are bound, and listeners must be bound before toggle states are
        // set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail);
        resources = getResources();

        // A fresh record holds only the code point until the request with id 1 returns the full
        // record.
        zi = new CharRecord();
        zi.rowId = getIntent().getIntExtra(EXTRA_ID, 0);

        // An id of 0 means no int extra was supplied, so the same key is tried as a numeric
        // string, for example "23383". Integer.valueOf throws on non-numeric text.
        if (zi.rowId == 0) {
            String testZi = getIntent().getStringExtra(EXTRA_ID);
            if (!TextUtils.isEmpty(testZi)) {
                zi.rowId = Integer.valueOf(testZi);
            }
        }

        // Anything that is not a CJK code point, including the default 0, ends the screen before
        // the layout is used. The return is needed because the rest of onCreate reads views and
        // starts requests.
        if(!CjkCharacters.isCjkChar(zi.rowId)){
            finish();
            return;
        }

        mWordList = getIntent().getStringArrayListExtra(EXTRA_LIST);
        mListPagerItemCurrentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        historyEnabled = getIntent().getBooleanExtra(EXTRA_ISADD_HISTORY, false);

        // Whether the movie package is on the device. Together with mMovieOnline, this decides the
        // big character's background and what a tap on it does.
        mMovieInstalled = DictResourceHelper.isDownloaded("movie");

        // Asks asynchronously whether a movie exists for this character. The answer arrives as a
        // Boolean under id 36 in onResult.
        MovieStateRequester.getInstance().requestMovieState(36, zi.rowId, this);

        initViews();
        bindListeners();

        // Uses mMovieOnline's default of false until the id 36 result arrives, then runs again.
        updateWordBackground();

        // Registered before any package request starts, so download broadcasts for this screen's
        // sections are not missed.
        registerDownloadReceiver();

        initFramePadding();

        resetTabSelection();

        // Because bindListeners has already run, each setChecked here that changes a toggle's
        // state fires ToggleCheckListener, which immediately shows or hides the matching section.
        initToggleStates();

        initFooters();

        // Requests the full character record (id 1) and its related words (id 3000). The
        // same-sound request is issued later, once the record arrives.
        loadWordRelations();

        // Each call checks its package database and either requests that section's data or sets a
        // footer state that stands for the missing or outdated package.
        updateXiangjieState();
        updateKangxiState();
        updateSongbenState();
        updateFangyanState();
        updateGuhanyuState();
        updateShuowenState();
        updateZiyuanState();

        // Get current display font size.
        displayMode = SettingsStore.getTextSize(DetailActivity.this);
        // Get whether show first tip.
        isShowFirst = readShowFirst();

        xiangjieData = new XiangjieRow();
        shuowenData = new ShuowenRecord();
        kangxiData = new KangxiRecord();
        songbenData = new SongbenEntry();
        fangyanData = new DialectRecord();
        guhanyuData = new AncientRecord();

        cizuList = new ArrayList<>(0);

        gestureDetector = new GestureDetector(this, new WordGestureListener());
        // Twice the system touch slop is needed before a swipe counts as navigation. For example,
        // a system slop of 24 px gives 48 px.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;

        playerHelper = new CizuDetailLauncher(this, new DetailLoadCallback(this));

        // Without a list, mListSize stays 0, which turns off swipe navigation, neighbour prefetch
        // and the back-broadcast.
        if(mWordList == null){
            mWordList = new ArrayList<String>();
        }
        mListSize = mWordList.size();
        prefetchNeighbors();
    }

    @Override
    protected void onResume() {
        // Status bar style is set before the base onResume runs.
        super.setDarkStatusBar(false);
        super.onResume();
        // Applies a text size changed in settings while this screen was in the background.
        onFontSizeChanged(SettingsStore.getTextSize(this));
        // Reads the stored flag, so the hint stays hidden once it has been used, even when this is
        // a new instance.
        if(!readBigFirst()){
            bigWordFirstLayout.setVisibility(View.GONE);
        }
        Analytics.onEvent(DetailActivity.this, "detail_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is kept in a field so it can be dismissed when the screen leaves the
        // foreground.
        if(mBrightnessDialog !=null) {
            mBrightnessDialog.dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the big character or on its hint both go through onMovieClick. The first such
        // tap also stores the hint flag as false and hides the hint.
        if (v.equals(bigWordText) || v.equals(bigWordFirstLayout)) {
            onMovieClick();
            if(readBigFirst()){
                saveBigFirst();
                bigWordFirstLayout.setVisibility(View.GONE);
            }
            Analytics.onEvent(this, "detail_movie_click");
        } else if (v.equals(baikeText)) {
            Intent intent = new Intent(DetailActivity.this, HudongBaikeActivity.class);
            // Character.toChars turns the code point into one or two UTF-16 units, so characters
            // outside the BMP become a two-char string.
            intent.putExtra("word", String.valueOf(Character.toChars(zi.rowId)));
            startActivity(intent);
        } else if (v.equals(baiduSearchText)) {
            // The one-argument URLEncoder.encode percent-encodes the character with the platform
            // default charset.
            GlobalUtils.openUrlInBrowser(
                    DetailActivity.this,
                    "http://m.baidu.com/s?word=" + URLEncoder.encode(String.valueOf(Character.toChars(zi.rowId))));
        }  else if (v.equals(chengyuMoreButton)){

            // Opens the full chengyu list with type 2. The ciyu branch below uses type 1, the same
            // values the tag listeners pass to startLookup.
            Intent intent = new Intent(DetailActivity.this,
                    CizuResultActivity.class);
            intent.putExtra("input", String.valueOf(Character.toChars(zi.rowId)));
            intent.putExtra("type", 2);
            startActivity(intent);

        } else if (v.equals(ciyuMoreButton)){

            Intent intent = new Intent(DetailActivity.this,
                    CizuResultActivity.class);
            intent.putExtra("input", String.valueOf(Character.toChars(zi.rowId)));
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for a non-CJK id, because registration had not
        // happened yet.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).
                    unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Each case id matches the id passed to the request that produced it, so adding a request
     * means adding a case here. The casts rely on each requester returning the documented type for
     * its id.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int id, Object result) {
        switch (id) {
            case 36:
                // A non-Boolean result leaves mMovieOnline unchanged. Either way, the hint is
                // hidden when no movie is online or the hint was already used.
                if(result instanceof Boolean){
                    mMovieOnline = (Boolean) result;
                    updateWordBackground();
                }
                if (!mMovieOnline || !readBigFirst()) {
                    bigWordFirstLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                zi = (CharRecord) result;
                // A record whose rowId is 0 means the lookup found no character, so the screen
                // closes.
                if (zi.rowId == 0) {
                    LogUtils.logError();
                    finish();
                } else {
                    // The header shows the character and its full pinyin string.
                    WordItem headerWord = WordItem.create(
                            String.valueOf(Character.toChars(zi.rowId)), zi.pinyin, 0,
                            4);
                    headerView.setWordInfo(headerWord);
                    // Same-sound characters are requested only now, because the request needs the
                    // loaded record. The result arrives as id 7 and is handled by addTongyinzi.
                    DataRequester
                            .getInstance()
                            .requestGroupedWords(
                                    7,
                                    zi,
                                    9,
                                    51L,
                                    this);
                    // Load content.
                    bindWordInfo();
                    loadZhujieSection(zi);
                    loadWysSection(zi);
                    // History is recorded only when the caller asked for it and the user setting
                    // allows it.
                    if (historyEnabled && SettingsStore.isRecordHistory(DetailActivity.this)) {
                        HistoryManager.getInstance(DetailActivity.this).addHistory(zi.zi, zi.pinyin, zi.zipin, 4);
                    }
                }
                break;
            case 1000:
                xiangjieData = (XiangjieRow) result;
                onXiangjieLoaded();
                break;
            case 6000:
                kangxiData = (KangxiRecord) result;
                onKangxiLoaded();
                break;
            case 8000:
                addZiyuanZixing((List<Entity.EntityGroup>) result);
                break;
            case 5000:
                shuowenData = (ShuowenRecord) result;
                onShuowenLoaded();
                break;
            case 7:
                addTongyinzi((LinkedHashMap<String, List<CharRecord>>) result);
                break;
            case 11000:
                guhanyuData = (AncientRecord) result;
                onGuhanyuLoaded();
                break;
            // Cached word info for the previous and next list entries, prefetched by
            // prefetchNeighbors and read by openWordAt.
            case 3013:
                prevCizuInfo = (CizuInfo) result;
                break;
            case 3014:
                nextCizuInfo = (CizuInfo) result;
                break;
            case 3000:
                // Replaces the empty placeholder list from onCreate.
                cizuList = (List<RelatedWord>) result;
                bindCizu();
                break;
            case 15000:
                fangyanData = (DialectRecord) result;
                onFangyanLoaded();
                break;
            case 14000:
                songbenData = (SongbenEntry) result;
                onSongbenLoaded();
                break;
            default:
                LogUtils.logWarning(id);
                break;
        }
    }

    /**
     * Builds one block per pinyin key, in the map's insertion order. Each block is a numbered
     * header line followed by rows of up to four characters, capped at MAX_LINE_ITEMS. A block
     * with 10 characters gets lines of 4 and 4 plus a "more" button; a block with 5 gets lines of
     * 4 and 1 plus a spacer.
     */
    private void addTongyinzi(
            LinkedHashMap<String, List<CharRecord>> tongyizis) {
        // A null or empty map moves the footer to state 6, for which initFooters set the
        // empty-content prompt.
        if (tongyizis == null || tongyizis.size() <= 0) {
            // Tongyizi is null.
            tongyinFooter.setState(6);
            return;
        }
        // Counts only blocks that are drawn, because empty groups are skipped before a header is
        // numbered.
        int count = 1;
        for (String key : tongyizis.keySet()) {
            WordLineView line = null;
            List<CharRecord> records = tongyizis.get(key);
            if (records == null || records.size() <= 0) {
                continue;
            }
            int min = records.size();
            if (records.size() > MAX_LINE_ITEMS) {
                min = MAX_LINE_ITEMS;
            }
            // i is advanced inside the body, after each item is placed. A new line starts whenever
            // the previous line took four items; only the first line of a block carries the
            // header.
            for (int i = 0; i < min;) {
                if (i == 0) {
                    line = new WordLineView(DetailActivity.this);
                    line.setOnWordItemClickListener(this);
                    line.setHeader(count++, key);
                    // first time
                    if (isShowFirst) {
                        line.showTip();
                        isShowFirst = false;
                        firstTongyiziLine = line;
                    }
                } else {
                    line = new WordLineView(DetailActivity.this);
                    line.setOnWordItemClickListener(this);
                }
                // The line is added to the container before it is filled, so an exception while
                // filling still leaves it on screen.
                tongyinLine.addView(line);
                line.setPictureResourcesFirst(records.get(i++));
                if (i >= min) {
                    break;
                }
                line.setPictureResourcesSecond(records.get(i++));
                if (i >= min) {
                    break;
                }
                line.setPictureResourcesThird(records.get(i++));
                if (i >= min) {
                    break;
                }
                line.setPictureResourcesFourth(records.get(i++));
            }
            if (records.size() > MAX_LINE_ITEMS) {
                // The button opens the pinyin result screen for this key. When PinyinUtils gives
                // no key, the block gets neither a button nor a spacer.
                String allKey = PinyinUtils.getPinyinKey(key);
                if (!TextUtils.isEmpty(allKey)) {
                    View view = getLayoutInflater().inflate(R.layout.more_all_button, null);
                    TextView moreText = (TextView) view.findViewById(R.id.more_all_button_text);
                    TypefaceUtils.applyTypeface(DetailActivity.this, moreText);
                    view.setOnClickListener(new PinyinClickListener(
                            allKey, key));
                    tongyinLine.addView(view);
                }
            } else {
                // Spacer as tall as the block's bottom padding dimension, taking the place of the
                // "more" button.
                int height = resources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_other_block_paddingbottom);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
                TextView view = new TextView(DetailActivity.this);
                view.setLayoutParams(params);
                tongyinLine.addView(view);
            }
        }
    }

    private WordLineView firstTongyiziLine;
    // Keep isFirst state.
    private boolean isShowFirst;
    /**
     * Defaults to true, so the tip shows until it has been stored as false.
     */
    private boolean readShowFirst() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_SHOW_FIRST, true);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    private void changeFirst(boolean isFirst) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SHOW_FIRST, isFirst);
        editor.commit();
    }

    /**
     * Renders glyph-origin groups as rows of up to four pictures. A null or empty list moves the
     * footer to state 6.
     */
    private void addZiyuanZixing(List<Entity.EntityGroup> entitys) {
        if (entitys == null || entitys.size() <= 0) {
            // Ziyuanzixing is null.
            ziyuanFooter.setState(6);
            return;
        }

        // Group titles are compared with these localized strings to decide the row style, so the
        // data must use the same wording as the resources.
        final String STYLE_B = resources.getString(R.string.detail_ziyuanyanbian);
        final String STYLE_A = resources.getString(R.string.detail_zixingduibi);
        final String YITZ = resources.getString(R.string.detail_yitizi);

        int size = entitys.size();
        int count = 1;
        for (int i = 0; i < size; i++) {
            Entity.EntityGroup entityGroup = entitys.get(i);
            PictureLineView pictureLine = new PictureLineView(
                    DetailActivity.this);
            // The number is taken for every group, including groups that end up with no items.
            pictureLine.setFirstItem("" + (count++),
                    entitys.get(i).title);
            List<Entity.EntityItem> entityItems = entitys.get(i).items;
            int max = entityItems.size();
            // j is advanced inside the body. For the three recognised titles, the first row reuses
            // the line created above, after marking its style; for any other title, every row, the
            // first included, is a new PictureLineView. A group with 6 items gives rows of 4 and
            // 2; an empty group adds no row.
            for (int j = 0; j < max;) {
                // Need B style
                if (entityGroup.title.equals(STYLE_B) && j == 0) {
                    pictureLine.markStyleB();
                    ziyuanLine.addView(pictureLine);
                } else if (entityGroup.title.equals(STYLE_A) && j == 0) {
                    // Need A style
                    pictureLine.markStyleA();

                    ziyuanLine.addView(pictureLine);
                } else if (entityGroup.title.equals(YITZ) && j == 0) {
                    // Yitizi
                    ziyuanLine.addView(pictureLine);
                } else {
                    pictureLine = new PictureLineView(DetailActivity.this);
                    ziyuanLine.addView(pictureLine);
                }

                // First
                Entity.EntityItem entityItem = entityItems.get(j++);
                // For the variant-character group, the item's text is cleared on the entity object
                // itself before it is passed, so only the note is drawn.
                if (entityGroup.title.equals(YITZ)) {
                    entityItem.text = "";
                }
                pictureLine.setFirstItem(entityItem.text, entityItem.note);
                if (j >= max) {
                    break;
                }
                // Second
                entityItem = entityItems.get(j++);
                if (entityGroup.title.equals(YITZ)) {
                    entityItem.text = "";
                }
                pictureLine
                        .setSecondItem(entityItem.text, entityItem.note);
                if (j >= max) {
                    break;
                }
                // Third
                entityItem = entityItems.get(j++);
                if (entityGroup.title.equals(YITZ)) {
                    entityItem.text = "";
                }
                pictureLine
                        .setThirdItem(entityItem.text, entityItem.note);
                if (j >= max) {
                    break;
                }
                // Fourth
                entityItem = entityItems.get(j++);
                if (entityGroup.title.equals(YITZ)) {
                    entityItem.text = "";
                }
                pictureLine.setFourthItem(entityItem.text,
                        entityItem.note);

            }

        }

        // One spacer after all groups, sized like the tongyin spacer.
        int height = resources.getDimensionPixelSize(R.dimen.dimens_hanzi_detail_other_block_paddingbottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
        TextView view = new TextView(this);
        view.setLayoutParams(params);
        ziyuanLine.addView(view);
    }

    /**
     * Looks up every view and builds the three pages. It needs only zi.rowId, since the rest of
     * the record is loaded later.
     */
    private void initViews() {
        headerView = (HeaderView) this.findViewById(R.id.detail_header_id);
        bigWordFirstLayout = (RelativeLayout)findViewById(R.id.text_big_word_first);
        headerView.setShareItemVisible(0);
        this.headerView.setTitleText(R.string.detail_page);
        // Big word.
        bigWordText = (TextView) this.findViewById(R.id.text_big_word);
        // Shows the character straight from the intent's code point, before its record has loaded.
        bigWordText.setText(String.valueOf(Character.toChars(zi.rowId)));
        TypefaceUtils.applyTypeface(DetailActivity.this, bigWordText);

        // Pinyin.
        pinyinButtons = new Button[8];
        pinyinButtons[0] = (Button) this
                .findViewById(R.id.button_pinyin_0);
        pinyinButtons[1] = (Button) this
                .findViewById(R.id.button_pinyin_1);
        pinyinButtons[2] = (Button) this
                .findViewById(R.id.button_pinyin_2);
        pinyinButtons[3] = (Button) this
                .findViewById(R.id.button_pinyin_3);
        pinyinButtons[4] = (Button) this
                .findViewById(R.id.button_pinyin_4);
        pinyinButtons[5] = (Button) this
                .findViewById(R.id.button_pinyin_5);
        pinyinButtons[6] = (Button) this
                .findViewById(R.id.button_pinyin_6);
        pinyinButtons[7] = (Button) this
                .findViewById(R.id.button_pinyin_7);

        bushouText = (TextView) this.findViewById(R.id.text_bushou);
        jiegouText = (TextView) this.findViewById(R.id.text_jiegou);

        bihuaText = (TextView) this.findViewById(R.id.text_bihua);
        buwaiText = (TextView) this.findViewById(R.id.text_buwai);
        wubiText = (TextView) this.findViewById(R.id.text_wubi);

        fantiText = (TextView) this.findViewById(R.id.text_fanti);
        // A missing view is reported to analytics without stopping. The following call then
        // throws, and the catch reports the exception instead of crashing.
        if(null == fantiText){
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(
                    ste.getFileName() + ":" + ste.getLineNumber(),
                    "",
                    "error_report_activity",
                    "error_report_activity_key_null");
        }
        try{
            fantiText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }catch(Exception e){
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(
                    ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString(),
                    "error_report_activity",
                    "error_report_activity_key_null");
        }
        fantiLabelText = (TextView) this.findViewById(R.id.detail_fanti_text);
        fantiLayout = (LinearLayout) this.findViewById(R.id.linear_fanti);

        ciyuButton = (Button) this.findViewById(R.id.button_ciyu);
        otherButton = (Button) this.findViewById(R.id.button_other);
        shiyiButton = (Button) this.findViewById(R.id.button_shiyi);
        thumbView = (View)findViewById(R.id.detail_thumb_id);

        viewPager = (ViewPager) this.findViewById(R.id.detail_viewpager_id);
        // The order in which pages are added fixes the tab indexes: explanation 0, word list 1,
        // other 2.
        pages = new LinkedList<View>();
        // PAGER 1: Shiyi page.
        View pageShiyi = this.getLayoutInflater().inflate(
                R.layout.detail_shiyi, null);
        shiyiContainer = (LinearLayout)pageShiyi
                .findViewById(R.id.detail_shiyi_linear_content);
        // Header togglebuttons.
        zhujieToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_zhujie_id);
        xiangjieToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_xiangjie_id);
        guhanyuToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_guhanyu_id);
        kangxiToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_kangxi_id);
        shuowenToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_shuowen_id);
        wysToggle = (ToggleButton) pageShiyi
                .findViewById(R.id.togglebutton_header_wys_id);

        // Header dots
        zhujieDot = pageShiyi
                .findViewById(R.id.line_dot_zhujie_id);
        zhujieNullLayout = (LinearLayout) pageShiyi
                .findViewById(R.id.detail_shiyi_zhujie_content_null);

        xiangjieDot = pageShiyi
                .findViewById(R.id.line_dot_xiangjie_id);
        guhanyuDot = pageShiyi
                .findViewById(R.id.line_dot_guhanyu_id);
        kangxiDot = pageShiyi
                .findViewById(R.id.line_dot_kangxi_id);
        shuowenDot = pageShiyi
                .findViewById(R.id.line_dot_shuowen_id);
        wysDot = pageShiyi.findViewById(R.id.line_dot_wys_id);

        // Baidu information.
        baikeText = (TextView) pageShiyi
                .findViewById(R.id.text_header_baidubaike_id);
        baiduSearchText = (TextView) pageShiyi
                .findViewById(R.id.text_header_baidusearch_id);

        // Header contents.
        zhujieContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_zhujie_id);
        xiangjieContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_xiangjie);
        guhanyuContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_guhanyu);
        kangxiContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_kangxi);
        shuowenContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_shuowen);
        wysContent = (DetailContentView) pageShiyi
                .findViewById(R.id.detail_wys_id);

        xiangjieFooter = (FooterViewOfDetail) pageShiyi
                .findViewById(R.id.frame_padding_xiangjie_id);
        guhanyuFooter = (FooterViewOfDetail) pageShiyi
                .findViewById(R.id.frame_padding_guhanyu_id);
        kangxiFooter = (FooterViewOfDetail) pageShiyi
                .findViewById(R.id.frame_padding_kangxi_id);
        shuowenFooter = (FooterViewOfDetail) pageShiyi
                .findViewById(R.id.frame_padding_shuowen_id);
        // Captured after inflation, before any view is replaced. onFontSizeChanged relies on these
        // positions staying valid.
        zhujieIndex = this.shiyiContainer.indexOfChild(zhujieContent);
        xiangjieIndex = this.shiyiContainer.indexOfChild(xiangjieContent);
        guhanyuIndex = this.shiyiContainer.indexOfChild(guhanyuContent);
        kangxiIndex = this.shiyiContainer.indexOfChild(kangxiContent);
        shuowenIndex = this.shiyiContainer.indexOfChild(shuowenContent);
        wysIndex = this.shiyiContainer.indexOfChild(wysContent);

        pages.add(pageShiyi);

        // PAGER 2: Ciyu page.
        View pageCiyu = this.getLayoutInflater().inflate(R.layout.detail_ciyu,
                null);
        ciyuListView = (CizuContentView) pageCiyu
                .findViewById(R.id.cizu_ciyu);
        ciyuMoreButton = (View)pageCiyu.findViewById(R.id.detail_ciyu_more_ciyu_button_id);
        chengyuListView = (CizuContentView) pageCiyu
                .findViewById(R.id.cizu_chengyu);
        chengyuMoreButton = (View)pageCiyu.findViewById(R.id.detail_chengyu_more_chengyu_button_id);
        ciyuHeaderToggle = (ToggleButton) pageCiyu
                .findViewById(R.id.detail_ciyu_togglebutton_header_ciyu_id);
        chengyuHeaderToggle = (ToggleButton) pageCiyu
                .findViewById(R.id.detail_ciyu_togglebutton_header_chengyu_id);
        ciyuDot = pageCiyu
                .findViewById(R.id.detail_ciyu_line_dot_ciyu_id);
        chengyuDot = pageCiyu
                .findViewById(R.id.detail_ciyu_line_dot_chengyu_id);

        pages.add(pageCiyu);

        // PAGER 3: Other page.
        otherView = this.getLayoutInflater().inflate(R.layout.detail_other,
                null);
        otherContainer = (LinearLayout)otherView
                .findViewById(R.id.detail_other_linear_content);
        ziyuanLine = (LinearLayout) otherView
                .findViewById(R.id.detail_other_ziyuanzixing_line_id);
        jianfantiLine = (LinearLayout) otherView
                .findViewById(R.id.detail_other_jianfanti_line_id);
        tongyinLine = (LinearLayout) otherView
                .findViewById(R.id.detail_other_tongyinzi_line_id);
        // Headers.
        ziyuanHeaderToggle = (ToggleButton) otherView
                .findViewById(R.id.detail_other_togglebutton_header_ziyuanzixing_id);
        jianfantiToggle = (ToggleButton) otherView
                .findViewById(R.id.detail_other_togglebutton_header_jianfanti_id);
        tongyinToggle = (ToggleButton) otherView
                .findViewById(R.id.detail_other_togglebutton_header_tongyinzi_id);

        ziyuanFooter = (FooterViewOfDetail) otherView.findViewById(R.id.frame_padding_ziyuanzixing_id);
        tongyinFooter = (FooterViewOfDetail) otherView.findViewById(R.id.frame_padding_tongyinzi_id);

        songbenToggle = (ToggleButton) otherView.findViewById(R.id.togglebutton_header_songben_id);
        fangyanToggle = (ToggleButton) otherView.findViewById(R.id.togglebutton_header_fangyan_id);

        songbenDot = otherView.findViewById(R.id.line_dot_songben_id);
        fangyanDot = otherView.findViewById(R.id.line_dot_fangyan_id);

        songbenContent = (DetailContentView)otherView.findViewById(R.id.detail_songben);
        fangyanContent = (DetailContentView)otherView.findViewById(R.id.detail_fangyan);
        songbenFooter = (FooterViewOfDetail)otherView.findViewById(R.id.frame_padding_songben_id);
        fangyanFooter = (FooterViewOfDetail)otherView.findViewById(R.id.frame_padding_fangyan_id);
        fangyanIndex = this.otherContainer.indexOfChild(fangyanContent);
        songbenIndex = this.otherContainer.indexOfChild(songbenContent);

        codeToggle = (ToggleButton) otherView.findViewById(R.id.togglebutton_header_code_id);
        codeLayout = (LinearLayout) otherView.findViewById(R.id.detail_other_code);
        codeFooter = (FooterViewOfDetail) otherView.findViewById(R.id.frame_padding_code_id);

        unicodeText = (TextView) otherView.findViewById(R.id.detail_other_code_unicode);

        zhengmaText = (TextView) otherView.findViewById(R.id.detail_other_code_zhengma);
        cangjieText = (TextView) otherView.findViewById(R.id.detail_other_code_cangjie);
        sijiaoCodeText = (TextView) otherView.findViewById(R.id.detail_other_code_sijiao);

        // END View pager and pages.
        pages.add(otherView);
        // The adapter is set only after all three pages are in the list, because getCount reads
        // pages.size().
        viewPager.setAdapter(new MyPagerAdapter());

        TypefaceUtils.applyBoldTypeface(this, ciyuButton, otherButton, shiyiButton);
        TypefaceUtils.applyTypeface(this, zhujieToggle, xiangjieToggle, guhanyuToggle,
                kangxiToggle, shuowenToggle, wysToggle,
                baikeText, baiduSearchText, // baidu information.
                ciyuHeaderToggle, chengyuHeaderToggle, // ciyu page headers
                ziyuanHeaderToggle, tongyinToggle, songbenToggle, fangyanToggle,
                fantiLabelText, jianfantiToggle,
                (TextView) this.findViewById(R.id.detail_bushou_text),
                (TextView) this.findViewById(R.id.detail_bihua_text),
                (TextView) this.findViewById(R.id.detail_jiegou_text),
                (TextView) this.findViewById(R.id.detail_buwai_text),
                (TextView) this.findViewById(R.id.detail_wubi_text),
                (TextView) pageShiyi.findViewById(R.id.detail_zhujie_content_null_text_content),
                (TextView) pageCiyu.findViewById(R.id.detail_ciyu_more_text),
                (TextView) pageCiyu.findViewById(R.id.detail_ciyu_more_chengyu_text)
        );
    }

    /**
     * Each footer is told the package name it stands for, the same names used in download
     * broadcasts and by DictResourceHelper. A 0 marks a prompt the section does not have.
     */
    private void initFooters() {
        xiangjieFooter.setNeedDownloadFunctionPackageType("xiangjie");
        xiangjieFooter.setPromptResources(
                R.string.mobiledata_download_xiangjie_package,
                R.string.mobiledata_upgrade_xiangjie_package,
                R.string.xiangjie_function_package_download_prompt,
                R.string.download_xiangjie_prompt,
                R.string.upgrade_xiangjie_prompt, 0);
        guhanyuFooter.setNeedDownloadFunctionPackageType("guhanyu");
        guhanyuFooter.setPromptResources(
                R.string.mobiledata_download_guhanyu_package,
                R.string.mobiledata_upgrade_guhanyu_package,
                R.string.guhanyu_function_package_download_prompt,
                R.string.download_guhanyu_prompt,
                R.string.upgrade_guhanyu_prompt, 0);
        kangxiFooter.setNeedDownloadFunctionPackageType("kangxi");
        kangxiFooter.setPromptResources(
                R.string.mobiledata_download_kangxi_package,
                R.string.mobiledata_upgrade_kangxi_package,
                R.string.kangxi_function_package_download_prompt,
                0,
                R.string.upgrade_kangxi_prompt, 0);
        shuowenFooter.setNeedDownloadFunctionPackageType("shuowen");
        shuowenFooter.setPromptResources(
                R.string.mobiledata_download_shuowen_package,
                R.string.mobiledata_upgrade_shuowen_package,
                R.string.shuowen_function_package_download_prompt,
                0,
                R.string.upgrade_shuowen_prompt, 0);
        ziyuanFooter.setNeedDownloadFunctionPackageType("zyzx");
        ziyuanFooter.setPromptResources(
                R.string.mobiledata_download_ziyuanzixing_package,
                R.string.mobiledata_upgrade_ziyuanzixing_package,
                R.string.ziyuanzixing_function_package_download_prompt,
                R.string.download_ziyuanzixing_prompt,
                R.string.upgrade_ziyuanzixing_prompt,
                R.string.nullcontent_ziyuanzixing_prompt
        );

        // Same-sound characters need no package, so only the empty-content prompt is set, matching
        // the state 6 used by addTongyinzi.
        tongyinFooter.setPromptResources(0, 0, 0, 0, 0,
                R.string.nullcontent_tongyinzi_prompt);

        songbenFooter.setNeedDownloadFunctionPackageType("songben");
        songbenFooter.setPromptResources(
                R.string.mobiledata_download_songben_package,
                R.string.mobiledata_upgrade_songben_package,
                R.string.songben_function_package_download_prompt,
                R.string.download_songben_prompt,
                R.string.upgrade_songben_prompt,
                0);

        fangyanFooter.setNeedDownloadFunctionPackageType("fangyan");
        fangyanFooter.setPromptResources(
                R.string.mobiledata_download_fangyan_package,
                R.string.mobiledata_upgrade_fangyan_package,
                R.string.fangyan_function_package_download_prompt,
                R.string.download_fangyan_prompt,
                R.string.upgrade_fangyan_prompt,
                0);
    }

    /**
     * One tab indicator per tab. For example, a 1080 px screen gives a 360 px indicator, and
     * PageChangeListener moves it in steps of its own width.
     */
    private void initFramePadding() {
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams)thumbView.getLayoutParams();
        thumbParams.width = GlobalUtils.getScreenWidth(this)/3;
        thumbView.setLayoutParams(thumbParams);
    }

    /**
     * True when the view has content, or has already been laid out with a non-zero height.
     */
    private boolean hasContentHeight(DetailContentView content) {
        return content.hasContent() || content.getHeight() != 0;
    }

    /**
     * Checks whether the given content view may be shown; a collapsed
     * section always allows it.
     */
    @Override
    public boolean canShowContent(DetailContentView contentView) {
        // A collapsed section, with its toggle checked, falls through to true. An expanded one may
        // show only when hasContentHeight holds.
        if (contentView.equals(zhujieContent)) {
            if (!zhujieToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(xiangjieContent)) {
            if (!xiangjieToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(guhanyuContent)) {
            if (!guhanyuToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(kangxiContent)) {
            if (!kangxiToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(songbenContent)) {
            if (!songbenToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(fangyanContent)) {
            if (!fangyanToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(shuowenContent)) {
            if (!shuowenToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        } else if (contentView.equals(wysContent)) {
            if (!wysToggle.isChecked()) {
                return hasContentHeight(contentView);
            }
        }
        return true;
    }

    /**
     * All toggles share one ToggleCheckListener, so any setChecked call from code also updates
     * visibility through it.
     */
    private void bindListeners() {
        voiceTouchListener = new VoiceTouchListener();
        tabListener = new TabClickListener();
        ciyuClickListener = new SpeakTagClickListener();
        chengyuClickListener = new TagClickListener();
        toggleListener = new ToggleCheckListener();

        headerView.setOnBackClickListener(this);
        bigWordText.setOnClickListener(this);
        // The long-click listener is built at field initialisation with a reference to this
        // activity.
        bigWordText.setOnLongClickListener(bigWordLongClickListener);

        bigWordFirstLayout.setOnClickListener(this);

        // A touch listener is used instead of a click listener, so the pressed background can be
        // set on down and cleared on up.
        for (Button button : pinyinButtons) {
            button.setOnTouchListener(voiceTouchListener);
        }

        shiyiButton.setOnClickListener(tabListener);
        ciyuButton.setOnClickListener(tabListener);
        otherButton.setOnClickListener(tabListener);

        ciyuMoreButton.setOnClickListener(this);
        chengyuMoreButton.setOnClickListener(this);

        zhujieToggle.setOnCheckedChangeListener(toggleListener);
        wysToggle.setOnCheckedChangeListener(toggleListener);
        kangxiToggle.setOnCheckedChangeListener(toggleListener);
        songbenToggle.setOnCheckedChangeListener(toggleListener);
        fangyanToggle.setOnCheckedChangeListener(toggleListener);
        shuowenToggle.setOnCheckedChangeListener(toggleListener);
        xiangjieToggle.setOnCheckedChangeListener(toggleListener);
        guhanyuToggle.setOnCheckedChangeListener(toggleListener);
        ciyuHeaderToggle.setOnCheckedChangeListener(toggleListener);
        chengyuHeaderToggle.setOnCheckedChangeListener(toggleListener);
        ziyuanHeaderToggle.setOnCheckedChangeListener(toggleListener);
        jianfantiToggle.setOnCheckedChangeListener(toggleListener);
        tongyinToggle.setOnCheckedChangeListener(toggleListener);

        codeToggle.setOnCheckedChangeListener(toggleListener);

        baikeText.setOnClickListener(this);
        baiduSearchText.setOnClickListener(this);

        ciyuListView.setOnButtonClickListener(ciyuClickListener);
        chengyuListView.setOnButtonClickListener(chengyuClickListener);

        // The ViewPager touch listener handles word navigation on the first and third pages; the
        // activity's gesture detector handles touches the views do not consume.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnTouchListener(new ViewPagerTouchListener());

    }

    private void updateWordBackground(){
        // Plain background while the movie package is queued, or when it is installed but no movie
        // exists online. The play selector shows when it is installed with a movie online, and
        // also when it is not installed, where a tap offers a download.
        if(DictResourceHelper.isQueued("movie")){
            bigWordText.setBackgroundResource(R.drawable.detail_word_bg);
        }else{
            if(mMovieInstalled){
                if(!mMovieOnline){
                    bigWordText.setBackgroundResource(R.drawable.detail_word_bg);
                }else{
                    bigWordText
                            .setBackgroundResource(R.drawable.detail_word_play_selector);
                }
            }else{
                bigWordText.setBackgroundResource(R.drawable.detail_word_play_selector);
            }
        }
    }

    /**
     * Local broadcasts stay inside this process. The five actions cover download start, progress,
     * pause and finish, and delete finished.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.kk.dict.action.broadcast_download_start");
        intentFilter
                .addAction("com.kk.dict.action.broadcast_download_step");
        intentFilter
                .addAction("com.kk.dict.action.broadcast_download_paused");
        intentFilter
                .addAction("com.kk.dict.action.broadcast_download_finished");
        intentFilter
                .addAction("com.kk.dict.action.broadcast_delete_finished");
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(DetailActivity.this)
                .registerReceiver(downloadReceiver,
                        intentFilter);
    }

    private void loadWordRelations() {
        // The full record comes back as id 1. The numeric flags are passed as the requester
        // expects them.
        DataRequester.getInstance().requestFilteredDetail(
                1,
                zi.rowId,
                32758L,
                this,
                this);

        // The same-sound footer is put in state 1 now, before its request is made in onResult.
        tongyinFooter.setState(1);
        String queryZi = String.valueOf(Character.toChars(zi.rowId));
        DataRequester
                .getInstance()
                .requestRelated(
                        3000, queryZi,
                        6L, this);
    }

    /**
     * Three outcomes: a current database starts the lookup (result id 1000) with footer state 1,
     * an outdated one gives state 4, and a missing one gives state 2. The same pattern is used for
     * guhanyu, songben, fangyan and ziyuan.
     */
    private void updateXiangjieState() {
        if (XiangjieDatabase.getInstance().isDatabaseExists()) {
            if(!XiangjieDatabase.getInstance().needsUpgrade()){
                // Load xiangjie data from db.
                XiangjieLookup.getInstance().lookupXiangjieById(
                        1000, zi.rowId,
                        5L, this);
                xiangjieFooter.setState(1);
            }else{
                xiangjieFooter.setState(4);
            }
        } else {
            xiangjieFooter
                    .setState(2);
        }
        // Set the initialize state of content vies, they will be changed if
        // some data is loaded.
        xiangjieContent.setShow(1);
    }


    private void updateGuhanyuState() {
        if (AncientDatabase.getInstance().databaseExists()) {
            if(!AncientDatabase.getInstance().needsRebuild()){
                // Load guhanyu data from db.
                EtymologyLookup.getInstance().lookupEtymologyById(
                        11000, zi.rowId,
                        5L, this);
                guhanyuFooter.setState(1);
            }else{
                guhanyuFooter.setState(4);
            }
        } else {
            guhanyuFooter
                    .setState(2);
        }
        // Set the initialize state of content vies, they will be changed if
        // some data is loaded.
        guhanyuContent.setShow(1);
    }

    /**
     * Same three outcomes as the other sections, with the check inverted. There is no content view
     * here; the result arrives as id 8000 and goes to addZiyuanZixing.
     */
    private void updateZiyuanState() {
        if (ZyzxDatabase.getInstance().isDatabaseExists()) {
            if(ZyzxDatabase.getInstance().needsUpgrade()){
                ziyuanFooter.setState(4);
            }else{
                EntityRequester.getInstance().requestEntities(8000, zi.rowId, 29L, this);
                ziyuanFooter.setState(1);
            }
        } else {
            ziyuanFooter.setState(2);
        }
    }

    /**
     * Differs from the other sections: with no database at all, the section is collapsed and its
     * toggle and dot hidden instead of showing a footer prompt. With an outdated database, the
     * toggle is made visible and its current checked state applied.
     */
    private void updateKangxiState() {
        if (KangxiDatabase.getInstance().isDatabaseExists()) {
            if(!KangxiDatabase.getInstance().needsUpgrade()){
                // Load kangxi data from db.
                IdiomLookup.getInstance()
                        .lookupIdiomById(
                                6000, zi.rowId,
                                5L, this);
                kangxiFooter.setState(1);
            }else{
                kangxiFooter.setState(4);
                kangxiToggle.setVisibility(View.VISIBLE);
                updateToggleVisibility(kangxiToggle);
            }
        } else {
            kangxiToggle.setVisibility(View.GONE);
            // Collapsing fires the toggle listener, which hides the content and footer; the footer
            // state is still set to 1.
            kangxiToggle.setChecked(true);
            kangxiFooter.setState(1);
            kangxiDot.setVisibility(View.GONE);
        }
        kangxiContent.setShow(1);
    }

    private void updateSongbenState() {
        if (SongbenDatabase.getInstance().exists()) {
            if(!SongbenDatabase.getInstance().needsUpdate()){
                SongbenLookup.getInstance().lookupSongbenById(
                        14000, zi.rowId,
                        5L, this);
                songbenFooter.setState(1);
            }else{
                songbenFooter.setState(4);
            }
        }else {
            songbenFooter.setState(2);
        }
        songbenContent.setShow(1);
    }

    private void updateFangyanState() {
        if (DialectDatabase.getInstance().databaseExists()){
            if(!DialectDatabase.getInstance().needsRebuild()){
                ExampleLookup.getInstance().lookupExampleById(
                        15000, zi.rowId,
                        5L, this);
                fangyanFooter.setState(1);
            }else{
                fangyanFooter.setState(4);
            }
        }else {
            fangyanFooter.setState(2);
        }
        fangyanContent.setShow(1);
    }

    /**
     * Same shape as updateKangxiState: an absent database hides and collapses the section, an
     * outdated one gives footer state 4.
     */
    private void updateShuowenState() {
        if (ShuowenDatabase.getInstance().exists()) {
            if(!ShuowenDatabase.getInstance().needsUpgrade()){
                ShuowenLookup.getInstance().lookupShuowenById(
                        5000, zi.rowId,
                        5L, this);
                shuowenFooter.setState(1);
            }else{
                shuowenFooter.setState(4);
                shuowenToggle.setVisibility(View.VISIBLE);
                updateToggleVisibility(shuowenToggle);
            }
        } else {
            shuowenToggle.setVisibility(View.GONE);
            shuowenToggle.setChecked(true);
            shuowenFooter.setState(1);
            shuowenDot.setVisibility(View.GONE);
        }
        shuowenContent.setShow(1);
    }

    /**
     * Fills the header fields from the loaded record. It must run after the id 1 result, because
     * it reads zi's text fields.
     */
    private void bindWordInfo() {

        // PinYin
        if (!TextUtils.isEmpty(zi.pinyin)) {
            // For example, "hang#xing" makes buttons 0 and 1 show "[hang]" and "[xing]". The raw
            // reading is kept as the tag for VoiceTouchListener.
            String[] pinyins = zi.pinyin.split("#");
            for (int i = 0; i < pinyins.length; i++) {
                String pinyin = "[" + pinyins[i] + "]";
                pinyinButtons[i].setTag(pinyins[i]);
                pinyinButtons[i].setText(pinyin);
                TypefaceUtils.applyTypeface(DetailActivity.this, pinyinButtons[i]);
                pinyinButtons[i].setVisibility(View.VISIBLE);
            }
        }
        // Bushou & jiegou
        bushouText.setText(zi.bushou);
        jiegouText.setText(getJiegouName(zi.jiegou));
        wubiText.setText(zi.wubi);

        // The first code point in uppercase hex, with no prefix. For example, 23383 is shown as
        // 5B57.
        unicodeText.setText(String.format("%X", GlobalUtils.getFirstCodePoint(zi.zi)));
        zhengmaText.setText(zi.zhengma);
        sijiaoCodeText.setText(zi.sijiao);
        cangjieText.setText(zi.cangjie);

        // A radical that begins with a word character gets the radical typeface; anything else
        // uses the normal one.
        if(GlobalUtils.startsWithWordChar(zi.bushou)){
            TypefaceUtils.applyRadicalTypeface(this, bushouText);
        }else{
            TypefaceUtils.applyTypeface(this, bushouText);
        }
        TypefaceUtils.applyTypeface(this, jiegouText, wubiText);

        // Fanti & Jianti
		if (TextUtils.isEmpty(zi.fzi)) {
			if (TextUtils.isEmpty(zi.jtz)) {
                fantiLayout.setVisibility(View.INVISIBLE);
                jianfantiToggle.setVisibility(View.GONE);
            } else {
                fantiLayout.setVisibility(View.VISIBLE);
				// Jianti.
                if (GlobalUtils.getCodePointCount(zi.jtz) == 1) {
                    fantiLabelText.setText(R.string.detail_jianti);
                    fantiText.setText(zi.jtz);
                    TypefaceUtils.applyTypeface(this, fantiText, fantiLabelText);
                    fantiText.setOnClickListener(new FanjianClickListener(FanjianClickListener.ACTION_OPEN_DETAIL, zi.jtz));
                    jianfantiToggle.setVisibility(View.GONE);
                } else {
                    fantiText.setText(R.string.detail_look_jianfanti);
                    fantiText.setVisibility(View.VISIBLE);
                    fantiLabelText.setVisibility(View.GONE);
                    TypefaceUtils.applyTypeface(this, fantiLabelText);
                    fantiText.setOnClickListener(new FanjianClickListener(FanjianClickListener.ACTION_LOOK_JIANFANTI));
                    addJianfanti(zi.jtz, "");
                }
            }
		} else {
            if (TextUtils.isEmpty(zi.jtz)) {
                fantiLayout.setVisibility(View.VISIBLE);
                // Fanti.
                if (GlobalUtils.getCodePointCount(zi.fzi) == 1) {
                    fantiLabelText.setText(R.string.detail_fanti);
                    fantiText.setText(zi.fzi);
                    TypefaceUtils.applyTypeface(this, fantiText, fantiLabelText);
                    fantiText.setOnClickListener(new FanjianClickListener(FanjianClickListener.ACTION_OPEN_DETAIL, zi.fzi));
                    jianfantiToggle.setVisibility(View.GONE);
                } else {
                    fantiText.setText(R.string.detail_look_jianfanti);
                    fantiText.setVisibility(View.VISIBLE);
                    fantiLabelText.setVisibility(View.GONE);
                    TypefaceUtils.applyTypeface(this, fantiLabelText);
                    fantiText.setOnClickListener(new FanjianClickListener(FanjianClickListener.ACTION_LOOK_JIANFANTI));
                    addJianfanti("", zi.fzi);
                }
            } else {
                fantiLayout.setVisibility(View.VISIBLE);
                fantiText.setText(R.string.detail_look_jianfanti);
                fantiText.setVisibility(View.VISIBLE);
                fantiLabelText.setVisibility(View.GONE);
                TypefaceUtils.applyTypeface(this, fantiLabelText);
                fantiText.setOnClickListener(new FanjianClickListener(FanjianClickListener.ACTION_LOOK_JIANFANTI));
                addJianfanti(zi.jtz, zi.fzi);
            }
        }
        
        // Bihua & buwai
        String bihuaFormat = resources
                .getString(R.string.bihua);
        // The same format string is used for total strokes and strokes outside the radical.
        bihuaText.setText(String.format(bihuaFormat, zi.zongbihua));
        buwaiText.setText(String.format(bihuaFormat, zi.buwaibihua));
        TypefaceUtils.applyTypeface(this, bihuaText, buwaiText);
    }

    /**
     * Registers this activity for load callbacks before any content is set.
     */
    private void loadZhujieSection(CharRecord zi) {
        zhujieContent.setOnWebViewLoadFinishedListener(this);
		// An empty explanation shows the null-content layout in place of the web view.
		if (TextUtils.isEmpty(zi.zhujie)) {
            zhujieToggle.setVisibility(View.VISIBLE);
            zhujieContent.setShow(1);
            zhujieNullLayout.setVisibility(View.VISIBLE);
        } else {
            zhujieToggle.setVisibility(View.VISIBLE);
            // Emptied so that showing the layout on expand adds nothing when real content exists.
            zhujieNullLayout.removeAllViews();
            loadZhujieWebContent();
        }
        // Applies the current toggle state, which may load the HTML now or leave it for when the
        // section is expanded.
        updateToggleVisibility(zhujieToggle);
    }

    private void loadWysSection(CharRecord zi) {
        wysContent.setOnWebViewLoadFinishedListener(this);
        // Without wys text, that section is collapsed, and zhujie, xiangjie and guhanyu are
        // expanded where visible so the page is not left empty. Each setChecked(false) fires the
        // listener, which loads that section's HTML.
        if (TextUtils.isEmpty(zi.wys)) {
            wysToggle.setVisibility(View.GONE);
            wysToggle.setChecked(true);
            wysContent.setShow(1);
            if(zhujieToggle.getVisibility() == View.VISIBLE){
                zhujieToggle.setChecked(false);
            }
            if(xiangjieToggle.getVisibility() == View.VISIBLE){
                xiangjieToggle.setChecked(false);
            }
            if(guhanyuToggle.getVisibility() == View.VISIBLE){
                guhanyuToggle.setChecked(false);
            }
        } else {
            loadWysWebContent();
        }
        updateToggleVisibility(wysToggle);
    }

    /**
     * Adds a numbered line for the traditional forms (header 1) and then one for the simplified
     * forms (header 2), each from a '#'-separated list.
     */
    private void addJianfanti(String jianti, String fanti) {
        // Fanti line first.
        if (!TextUtils.isEmpty(fanti)) {
            String[] fantis = fanti.split("#");
            if (fantis.length > 0) {
                WordLineView fantiLine = new WordLineView(
                        DetailActivity.this);
                fantiLine.setOnWordItemClickListener(this);
                fantiLine.setHeader(1,
                        getResources().getString(R.string.detail_other_look_fanti));
                // The cases fall through, so three forms fill third, second and first in that
                // order. More than three forms are only logged, which leaves a line that has a
                // header but no items.
                switch (fantis.length) {
                    case 3:
                        CharRecord third = new CharRecord();
                        // Each entry becomes a minimal record with its first code point as rowId,
                        // enough for the word line to show and open it.
                        third.rowId = GlobalUtils.getFirstCodePoint(fantis[2]);
                        third.zi = fantis[2];
                        fantiLine.setPictureResourcesThird(third);
                    case 2:
                        CharRecord second = new CharRecord();
                        second.rowId = GlobalUtils.getFirstCodePoint(fantis[1]);
                        second.zi = fantis[1];
                        fantiLine.setPictureResourcesSecond(second);
                    case 1:
                        CharRecord first = new CharRecord();
                        first.rowId = GlobalUtils.getFirstCodePoint(fantis[0]);
                        first.zi = fantis[0];
                        fantiLine.setPictureResourcesFirst(first);
                        break;
                    default:
                        LogUtils.logWarning(fanti);
                        break;
                }
                jianfantiLine.addView(fantiLine);
            }
        }

        // Jianti line.
        if (!TextUtils.isEmpty(jianti)) {
            String[] jiantis = jianti.split("#");
            if (jiantis.length > 0) {
                WordLineView jiantiLine = new WordLineView(
                        DetailActivity.this);
                jiantiLine.setOnWordItemClickListener(this);
                jiantiLine.setHeader(2,
                        getResources().getString(R.string.detail_other_look_jianti));
                switch (jiantis.length) {
                    case 3:
                        CharRecord third = new CharRecord();
                        third.rowId = GlobalUtils.getFirstCodePoint(jiantis[2]);
                        third.zi = jiantis[2];
                        jiantiLine.setPictureResourcesThird(third);
                    case 2:
                        CharRecord second = new CharRecord();
                        second.rowId = GlobalUtils.getFirstCodePoint(jiantis[1]);
                        second.zi = jiantis[1];
                        jiantiLine.setPictureResourcesSecond(second);
                    case 1:
                        CharRecord first = new CharRecord();
                        first.rowId = GlobalUtils.getFirstCodePoint(jiantis[0]);
                        first.zi = jiantis[0];
                        jiantiLine.setPictureResourcesFirst(first);
                        break;
                    default:
                        LogUtils.logWarning(jianti);
                        break;
                }
                jianfantiLine.addView(jiantiLine);
            }
        }

        // Applies the toggle's current state to the finished rows.
        updateToggleVisibility(jianfantiToggle);
    }

    /**
     * An entryId of 0 means no entry exists, so the section is hidden and collapsed. Otherwise the
     * toggle is shown and the HTML loads if the section is expanded. The five other *Loaded
     * methods follow the same steps on their own records.
     */
    private void onXiangjieLoaded() {
        // Set up event.
        xiangjieContent.setOnWebViewLoadFinishedListener(this);
        if (xiangjieData.entryId == 0) {
            xiangjieToggle.setVisibility(View.GONE);
            xiangjieToggle.setChecked(true);
            xiangjieContent.setShow(1);
        } else {
            xiangjieToggle.setVisibility(View.VISIBLE);
            xiangjieFooter.setState(1);
            loadXiangjieWebContent();
        }
        updateToggleVisibility(xiangjieToggle);
    }

    private void onGuhanyuLoaded() {
        // Set up event.
        guhanyuContent.setOnWebViewLoadFinishedListener(this);
        if (guhanyuData.id == 0) {
            guhanyuToggle.setVisibility(View.GONE);
            guhanyuToggle.setChecked(true);
            guhanyuContent.setShow(1);
        } else {
            guhanyuToggle.setVisibility(View.VISIBLE);
            guhanyuFooter.setState(1);
            loadGuhanyuWebContent();
        }
        updateToggleVisibility(guhanyuToggle);
    }

    private void onKangxiLoaded() {
        // Set up event.
        kangxiContent.setOnWebViewLoadFinishedListener(this);
        // This record uses count as its empty marker instead of an id.
        if (kangxiData.count == 0) {
            kangxiToggle.setVisibility(View.GONE);
            kangxiToggle.setChecked(true);
            kangxiContent.setShow(1);
        }else{
            kangxiToggle.setVisibility(View.VISIBLE);
            kangxiFooter.setState(1);
            loadKangxiWebContent();
        }
        updateToggleVisibility(kangxiToggle);
    }

    private void onSongbenLoaded() {
        // Set up event.
        songbenContent.setOnWebViewLoadFinishedListener(this);
        if (songbenData.rowId == 0) {
            songbenToggle.setVisibility(View.GONE);
            songbenToggle.setChecked(true);
            songbenContent.setShow(1);
        } else {
            songbenToggle.setVisibility(View.VISIBLE);
            songbenFooter.setState(1);
            loadSongbenWebContent();
        }
        updateToggleVisibility(songbenToggle);
    }

    private void onFangyanLoaded() {
        // Set up event.
        fangyanContent.setOnWebViewLoadFinishedListener(this);
        if (fangyanData.id== 0) {
            fangyanToggle.setVisibility(View.GONE);
            fangyanToggle.setChecked(true);
            fangyanContent.setShow(1);
        } else {
            fangyanToggle.setVisibility(View.VISIBLE);
            fangyanFooter.setState(1);
            loadFangyanWebContent();
        }
        updateToggleVisibility(fangyanToggle);
    }

    private void onShuowenLoaded() {
        // Set up event.
        shuowenContent.setOnWebViewLoadFinishedListener(this);
        if (shuowenData.id == 0) {
            shuowenToggle.setVisibility(View.GONE);
            shuowenToggle.setChecked(true);
            shuowenContent.setShow(1);
        } else {
            shuowenToggle.setVisibility(View.VISIBLE);
            shuowenFooter.setState(1);
            loadShuowenWebContent();
        }
        updateToggleVisibility(shuowenToggle);
    }

    /**
     * Loads only once, only when there is text, and only while the section is expanded. A
     * collapsed section loads later, when updateToggleVisibility expands it. The flag is set
     * before loading, so toggling again does not reload.
     */
    private void loadWysWebContent(){
        if (!zhujieLoaded && !TextUtils.isEmpty(zi.wys)) {
            if (!wysToggle.isChecked()) {
                zhujieLoaded = true;
                // Async wys loading.
                String htmlShow = FontStyleHelper
                        .getPrimaryCss(
                                DetailActivity.this,
                                zi.wys)
                        + zi.wys;
                // Moves the content view to state 2, the state used whenever HTML has been set.
                wysContent.setWebContent(htmlShow);
                wysContent.setShow(2);
            }
        }
    }

    private void loadZhujieWebContent() {
        if (!zhujieWebLoaded && !TextUtils.isEmpty(zi.zhujie)) {
            if (!zhujieToggle.isChecked()) {
                zhujieWebLoaded = true;
                // Async zhujie loading.
                String htmlShow = FontStyleHelper
                        .getPrimaryCss(
                                DetailActivity.this,
                                zi.zhujie)
                        + zi.zhujie;
                zhujieContent.setWebContent(htmlShow);
                zhujieContent.setShow(2);
            }
        }
    }

    private void loadXiangjieWebContent() {
        if (!xiangjieWebLoaded
                && !TextUtils.isEmpty(xiangjieData.annotation)) {
            if (!xiangjieToggle.isChecked()) {
                xiangjieWebLoaded = true;
                // Async xiangjie loading.
                String htmlShow = FontStyleHelper
                        .getMaterialCss(
                                DetailActivity.this,
                                xiangjieData.annotation)
                        + xiangjieData.annotation;
                xiangjieContent.setWebContent(htmlShow);
                xiangjieContent.setShow(2);
            }
        }
    }

    private void loadGuhanyuWebContent() {
        if (!guhanyuWebLoaded
                && !TextUtils.isEmpty(guhanyuData.note)) {
            if (!guhanyuToggle.isChecked()) {
                guhanyuWebLoaded = true;
                // Async guhanyu loading.
                String htmlShow = FontStyleHelper
                        .getSynonymCss(
                                DetailActivity.this,
                                guhanyuData.note)
                        + guhanyuData.note;
                guhanyuContent.setWebContent(htmlShow);
                guhanyuContent.setShow(2);
            }
        }
    }

    private void loadKangxiWebContent() {
        if (!kangxiWebLoaded && !TextUtils.isEmpty(kangxiData.explain)) {
            if (!kangxiToggle.isChecked()) {
                kangxiWebLoaded = true;
                // Async kangxi loading.
                String htmlShow = FontStyleHelper
                        .getSenseCss(DetailActivity.this,
                                kangxiData.explain)
                        + kangxiData.explain;
                kangxiContent.setWebContent(htmlShow);
                kangxiContent.setShow(2);
            }
        }
    }

    private void loadShuowenWebContent() {
        if (!shuowenWebLoaded && !TextUtils.isEmpty(shuowenData.note)) {
            if (!shuowenToggle.isChecked()) {
                shuowenWebLoaded = true;
                // Async shuowen loading.
                String htmlShow = FontStyleHelper
                        .getEtymologyCss(DetailActivity.this,
                                shuowenData.note)
                        + shuowenData.note;
                shuowenContent.setWebContent(htmlShow);
                shuowenContent.setShow(2);
            }
        }
    }

    private void loadSongbenWebContent() {
        if (!songbenWebLoaded && !TextUtils.isEmpty(songbenData.annotation)) {
            if (!songbenToggle.isChecked()) {
                songbenWebLoaded = true;
                // Async songben loading.
                String htmlShow = FontStyleHelper.getExampleCss(DetailActivity.this, songbenData.annotation) + songbenData.annotation;
                songbenContent.setWebContent(htmlShow);
                songbenContent.setShow(2);
            }
        }
    }

    private void loadFangyanWebContent() {
        if (!fangyanWebLoaded && !TextUtils.isEmpty(fangyanData.note)) {
            if (!fangyanToggle.isChecked()) {
                fangyanWebLoaded = true;
                // Async fangyan loading.
                String htmlShow = FontStyleHelper.getIdiomCss(DetailActivity.this, fangyanData.note) + fangyanData.note;
                fangyanContent.setWebContent(htmlShow);
                fangyanContent.setShow(2);
            }
        }

    }

    /**
     * For each related-word group, sorts the words and splits them into ciyu and chengyu. Both
     * lists get one group per kept source group, possibly empty, so their positions stay aligned.
     * An empty list leaves the views as they are.
     */
    private void bindCizu() {
        if(cizuList.size() > 0){
            List<CizuContentView.CizuGroup> ciyuInfos = new ArrayList<CizuContentView.CizuGroup>();
            List<CizuContentView.CizuGroup> chengyuInfos = new ArrayList<CizuContentView.CizuGroup>();
            for(RelatedWord word : cizuList){
                if(word.words == null || word.words.size() <= 0){
                    continue;
                }
                Collections.sort(word.words, new DetailStringComparator(this));
                CizuContentView.CizuGroup ciyu = new CizuContentView.CizuGroup();
                CizuContentView.CizuGroup chengyu = new CizuContentView.CizuGroup();
                chengyu.items = new ArrayList<String>();
                ciyu.items = new ArrayList<String>();
                // Entries starting with "@" are chengyu.
                for(String text: word.words){
                    // Entries marked with '@' are chengyu and are kept only when the marked string
                    // is longer than four code points. For example, "@一心一意" has five and is kept
                    // as "一心一意"; "@一心" is dropped.
                    if(text.startsWith("@")){
                        if(GlobalUtils.getCodePointCount (text) > 4){
                            chengyu.items.add(text.substring(1));
                        }
                    }else{
                        ciyu.items.add(text);
                    }
                }
                ciyuInfos.add(ciyu);
                chengyuInfos.add(chengyu);
            }
            ciyuListView.setCiInfo(ciyuInfos);
            chengyuListView.setCiInfo(chengyuInfos);
            Analytics.onEvent(this, "detail_zuci_has_zuci");
        }
    }

    /**
     * Does nothing while the movie package is queued. When installed and a movie is online, the
     * stroke screen opens; when installed with no movie, a toast is shown, which in debug builds
     * includes the code point.
     */
    private void onMovieClick(){
        if(!DictResourceHelper.isQueued("movie")) {
            if(mMovieInstalled){
                if(mMovieOnline){
                    Intent intent = new Intent(DetailActivity.this,
                            BiShunActivity.class);
                    intent.putExtra("id", zi.rowId);
                    startActivity(intent);
                    Analytics.onEvent(DetailActivity.this, "detail_movie_play");
                }else{
                    if(LogUtils.isDebug()){
                        Toast.makeText(DetailActivity.this, String.format(getResources().getString(R.string.without_movie_unicode),
                                GlobalUtils.getFirstCodePoint(zi.zi)), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(DetailActivity.this, R.string.without_movie, Toast.LENGTH_SHORT).show();
                    }
                    Analytics.onEvent(DetailActivity.this, "detail_movie_without_prompt");
                }
            }else{
                // When not installed, a download already running only gets a toast. Otherwise the
                // confirm message depends on the network: mobile data is checked first, then any
                // connection; with none, a toast is shown and no dialog.
                if(DictResourceHelper.isDownloading("movie")){
                    Toast.makeText(DetailActivity.this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).
                            show();
                }else{
                    //download
                    int messageStringId = 0;
                    if(NetworkUtils.isMobileNetwork(DetailActivity.this)){
                        messageStringId = R.string.mobiledata_download_movie;
                    }else if(NetworkUtils.isNetworkAvailable(DetailActivity.this)){
                        messageStringId = R.string.wifi_download_movie;
                    }else{
                        Toast.makeText(DetailActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).
                                show();
                        return;
                    }
                    final ConfirmDialog confirm = new ConfirmDialog(DetailActivity.this);
                    confirm.setMessage(messageStringId);
                    confirm.setNegativeText(R.string.no);
                    confirm.setPositiveText(R.string.yes);
                    confirm.setNegativeListener(new DetailDismissListener(this, confirm));
                    confirm.setPositiveListener(new DetailMovieDownloadListener(this, confirm));
                    confirm.show();
                }
            }
        }
    }

    /**
     * Same network checks as the movie download. Confirming starts the voice download through
     * DetailVoiceDownloadListener.
     */
    private void downloadVoice() {
        if(DictResourceHelper.isDownloading("voice")){
            Toast.makeText(DetailActivity.this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).
                    show();
        }else{
            //download
            int messageStringId = 0;
            if(NetworkUtils.isMobileNetwork(DetailActivity.this)){
                messageStringId = R.string.mobiledata_download_voice_package;
            }else if(NetworkUtils.isNetworkAvailable(DetailActivity.this)){
                messageStringId = R.string.wifi_download_voice;
            }else{
                Toast.makeText(DetailActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).
                        show();
                return;
            }
            final ConfirmDialog confirm = new ConfirmDialog(DetailActivity.this);
            confirm.setMessage(messageStringId);
            confirm.setNegativeText(R.string.no);
            confirm.setPositiveText(R.string.yes);
            confirm.setNegativeListener(new DetailCancelListener(this, confirm));
            confirm.setPositiveListener(new DetailVoiceDownloadListener(this, confirm));
            confirm.show();
        }
    }

    /**
     * Differs from downloadVoice only in its messages and its negative listener; the positive
     * listener is the same class.
     */
    private void upgradeVoice() {
        if(DictResourceHelper.isDownloading("voice")){
            Toast.makeText(DetailActivity.this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).
                    show();
        }else{
            //download
            int messageStringId = 0;
            if(NetworkUtils.isMobileNetwork(DetailActivity.this)){
                messageStringId = R.string.mobiledata_upgrade_voice_package;
            }else if(NetworkUtils.isNetworkAvailable(DetailActivity.this)){
                messageStringId = R.string.wifi_upgrade_voice;
            }else{
                Toast.makeText(DetailActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).
                        show();
                return;
            }
            final ConfirmDialog confirm = new ConfirmDialog(DetailActivity.this);
            confirm.setMessage(messageStringId);
            confirm.setNegativeText(R.string.no);
            confirm.setPositiveText(R.string.yes);
            confirm.setNegativeListener(new DetailCloseListener(this, confirm));
            confirm.setPositiveListener(new DetailVoiceDownloadListener(this, confirm));
            confirm.show();
        }
    }

    /**
     * Maps structure ids 1 to 9 to resource strings. Any other id is logged and returns "", which
     * leaves the structure field blank.
     */
    private String getJiegouName(int id) {
        String jiegou = "";

        switch (id) {
            case 1:
                jiegou = this.getResources().getString(R.string.jiegou_single);
                break;
            case 2:
                jiegou = this.getResources().getString(R.string.jiegou_up_down);
                break;
            case 3:
                jiegou = this.getResources().getString(
                        R.string.jiegou_up_middle_down);
                break;
            case 4:
                jiegou = this.getResources().getString(
                        R.string.jiegou_left_right);
                break;
            case 5:
                jiegou = this.getResources().getString(
                        R.string.jiegou_left_and_right);
                break;
            case 6:
                jiegou = this.getResources().getString(
                        R.string.jiegou_half_rounded);
                break;
            case 7:
                jiegou = this.getResources().getString(
                        R.string.jiegou_all_rounded);
                break;
            case 8:
                jiegou = this.getResources().getString(R.string.jiegou_nest);
                break;
            case 9:
                jiegou = this.getResources().getString(R.string.jiegou_grade);
                break;
            default:
                LogUtils.logWarning(id);
                break;
        }
        return jiegou;
    }

    /**
     * A checked toggle means collapsed. wys, ciyu and chengyu start expanded; every other section
     * starts collapsed until loaded data or a download expands it.
     */
    private void initToggleStates() {
        wysToggle.setChecked(false);
        zhujieToggle.setChecked(true);
        xiangjieToggle.setChecked(true);
        guhanyuToggle.setChecked(true);
        kangxiToggle.setChecked(true);
        songbenToggle.setChecked(true);
        fangyanToggle.setChecked(true);
        shuowenToggle.setChecked(true);
        ciyuHeaderToggle.setChecked(false);
        chengyuHeaderToggle.setChecked(false);
        ziyuanHeaderToggle.setChecked(true);
        jianfantiToggle.setChecked(true);
        tongyinToggle.setChecked(true);
        codeToggle.setChecked(true);

        // For code points GlobalUtils counts as rare, both web links are hidden. A toast is shown
        // when the special typeface setting is off.
        if(GlobalUtils.isRareCodePoint(zi.rowId)){
            baiduSearchText.setVisibility(View.GONE);
            baikeText.setVisibility(View.GONE);
            if(!SettingsStore.isTypeface(DetailActivity.this)){
                Toast.makeText(DetailActivity.this, R.string.rare_word_toast_text, Toast.LENGTH_SHORT).
                        show();
            }
        }
    }

    /**
     * Matches the toggle by equality against each known field; an unknown toggle changes nothing.
     * Checked hides the section's views. Unchecked shows them and, for web sections, starts the
     * one-time HTML load.
     */
    private void updateToggleVisibility(ToggleButton toggle) {
        if (toggle.isChecked()) {
            if (toggle.equals(zhujieToggle)) {
                zhujieContent.setVisibility(View.GONE);
                zhujieDot
                        .setVisibility(View.GONE);
                zhujieNullLayout.setVisibility(View.GONE);
            } else if (toggle.equals(xiangjieToggle)) {
                xiangjieContent.setVisibility(View.GONE);
                xiangjieDot.setVisibility(
                        View.GONE);
                xiangjieFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(guhanyuToggle)) {
                guhanyuContent.setVisibility(View.GONE);
                guhanyuDot.setVisibility(
                        View.GONE);
                guhanyuFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(kangxiToggle)) {
                kangxiContent.setVisibility(View.GONE);
                kangxiDot
                        .setVisibility(View.GONE);
                kangxiFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(songbenToggle)) {
                songbenContent.setVisibility(View.GONE);
                songbenDot.setVisibility(View.GONE);
                songbenFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(fangyanToggle)) {
                fangyanContent.setVisibility(View.GONE);
                fangyanDot.setVisibility(View.GONE);
                fangyanFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(shuowenToggle)) {
                shuowenContent.setVisibility(View.GONE);
                shuowenDot.setVisibility(
                        View.GONE);
                shuowenFooter
                        .setVisibility(View.GONE);
            } else if (toggle.equals(wysToggle)) {
                wysContent.setVisibility(View.GONE);
                wysDot.setVisibility(
                        View.GONE);
            }  else if (toggle.equals(ciyuHeaderToggle)) {
                ciyuMoreButton.setVisibility(View.GONE);
                ciyuListView.setVisibility(View.GONE);
                ciyuDot.setVisibility(View.GONE);
            }
            else if (toggle.equals(chengyuHeaderToggle)) {
                chengyuMoreButton.setVisibility(View.GONE);
                chengyuListView.setVisibility(View.GONE);
                chengyuDot.setVisibility(View.GONE);
            } else if (toggle.equals(ziyuanHeaderToggle)) {
                ziyuanLine.setVisibility(View.GONE);
                ziyuanFooter.setVisibility(View.GONE);
            } else if (toggle.equals(tongyinToggle)) {
                tongyinLine.setVisibility(View.GONE);
                tongyinFooter.setVisibility(View.GONE);
            } else if (toggle.equals(jianfantiToggle)) {
                jianfantiLine.setVisibility(View.GONE);
            }else if(toggle.equals(codeToggle)){
                codeLayout.setVisibility(View.GONE);
                codeFooter.setVisibility(View.GONE);
            }
        } else {
            // Shi yi.
            if (toggle.equals(zhujieToggle)) {
                zhujieContent.setVisibility(View.VISIBLE);
                zhujieDot
                        .setVisibility(View.VISIBLE);
                // Made visible even when real content exists, because loadZhujieSection has
                // already emptied the layout in that case.
                zhujieNullLayout.setVisibility(View.VISIBLE);
                loadZhujieWebContent();
            } else if (toggle.equals(xiangjieToggle)) {
                xiangjieContent.setVisibility(View.VISIBLE);
                xiangjieDot.setVisibility(View.VISIBLE);
                xiangjieFooter.setVisibility(View.VISIBLE);
                loadXiangjieWebContent();
            } else if (toggle.equals(guhanyuToggle)) {
                guhanyuContent.setVisibility(View.VISIBLE);
                guhanyuDot.setVisibility(View.VISIBLE);
                guhanyuFooter
                        .setVisibility(View.VISIBLE);
                loadGuhanyuWebContent();
            } else if (toggle.equals(kangxiToggle)) {
                kangxiContent.setVisibility(View.VISIBLE);
                kangxiDot
                        .setVisibility(View.VISIBLE);
                kangxiFooter
                        .setVisibility(View.VISIBLE);
                loadKangxiWebContent();
            } else if (toggle.equals(songbenToggle)) {
                songbenContent.setVisibility(View.VISIBLE);
                songbenDot
                        .setVisibility(View.VISIBLE);
                songbenFooter
                        .setVisibility(View.VISIBLE);
                loadSongbenWebContent();
            } else if (toggle.equals(fangyanToggle)) {
                fangyanContent.setVisibility(View.VISIBLE);
                fangyanDot
                        .setVisibility(View.VISIBLE);
                fangyanFooter
                        .setVisibility(View.VISIBLE);
                loadFangyanWebContent();
            }

            else if (toggle.equals(shuowenToggle)) {
                shuowenContent.setVisibility(View.VISIBLE);
                shuowenDot
                        .setVisibility(View.VISIBLE);
                shuowenFooter
                        .setVisibility(View.VISIBLE);
                loadShuowenWebContent();
            } else if (toggle.equals(wysToggle)) {
                wysContent.setVisibility(View.VISIBLE);
                wysDot.setVisibility(View.VISIBLE);
                loadWysWebContent();
            }
            else if (toggle.equals(ciyuHeaderToggle)) {
                ciyuMoreButton.setVisibility(View.VISIBLE);
                ciyuListView.setVisibility(View.VISIBLE);
                ciyuDot.setVisibility(View.VISIBLE);
            } else if (toggle.equals(chengyuHeaderToggle)) {
                chengyuMoreButton.setVisibility(View.VISIBLE);
                chengyuListView.setVisibility(View.VISIBLE);
                chengyuDot.setVisibility(View.VISIBLE);
            } else if (toggle.equals(ziyuanHeaderToggle)) {
                ziyuanLine.setVisibility(View.VISIBLE);
                ziyuanFooter.setVisibility(View.VISIBLE);
            } else if (toggle.equals(tongyinToggle)) {
                tongyinLine.setVisibility(View.VISIBLE);
                tongyinFooter.setVisibility(View.VISIBLE);
            } else if (toggle.equals(jianfantiToggle)) {
                jianfantiLine.setVisibility(View.VISIBLE);
            } else if (toggle.equals(codeToggle)) {
                codeLayout.setVisibility(View.VISIBLE);
                codeFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // UI Event listeners.
    // ///////////////////////////////////////////////////////////////////////////////////

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string picks the branch; the extras read in each branch are the ones that
            // action's sender puts in.
            String action = intent.getAction();
            boolean result;
            String funcName;
            if(action.equals("com.kk.dict.action.broadcast_delete_finished")){
                // Only a successful delete of the movie package triggers a new install check and a
                // new movie-state request.
                result = intent.getBooleanExtra("param_delete_result", false);
                if(result && intent.getStringExtra("param_delete_param").equals("movie")){
                    //Movie delete
                    mMovieInstalled = DictResourceHelper.isDownloaded("movie");
                    MovieStateRequester.getInstance().requestMovieState(36, zi.rowId, DetailActivity.this);
                }
            }else if(action.equals("com.kk.dict.action.broadcast_download_start")){
                // The background flag defaults to true, so a broadcast without it is treated as a
                // background download and ignored. Only foreground downloads drive the footers.
                if(!intent.getBooleanExtra("param_download_background", true)){
                    //it is not background download
                    funcName = intent.getStringExtra("param_download_resname");
                    if(funcName.equals("xiangjie")){
                        xiangjieFooter.setProgress(0);
                        xiangjieFooter.setState(7);
                    }else if(funcName.equals("guhanyu")){
                        guhanyuFooter.setProgress(0);
                        guhanyuFooter.setState(7);
                    }else if(funcName.equals("kangxi")){
                        kangxiFooter.setProgress(0);
                        kangxiFooter.setState(7);
                    }
                    else if(funcName.equals("songben")){
                        songbenFooter.setProgress(0);
                        songbenFooter.setState(7);
                    }else if(funcName.equals("fangyan")) {
                        fangyanFooter.setProgress(0);
                        fangyanFooter.setState(7);
                    }
                    else if(funcName.equals("shuowen")){
                        shuowenFooter.setProgress(0);
                        shuowenFooter.setState(7);
                    }else if(funcName.equals("zyzx")){
                        ziyuanFooter.setProgress(0);
                        ziyuanFooter.setState(7);
                    }
                }
            }else if(action.equals("com.kk.dict.action.broadcast_download_step")){
                if(!intent.getBooleanExtra("param_download_background", true)){
                    //it is not background download
                    int process = intent.getIntExtra("param_download_step", 0);
                    funcName = intent.getStringExtra("param_download_resname");
                    if(funcName.equals("xiangjie")){
                        xiangjieFooter.setProgress(process);
                        xiangjieFooter.setState(7);
                    }else if(funcName.equals("guhanyu")){
                        guhanyuFooter.setProgress(process);
                        guhanyuFooter.setState(7);
                    }else if(funcName.equals("kangxi")){
                        kangxiFooter.setProgress(process);
                        kangxiFooter.setState(7);
                    }
                    else if(funcName.equals("songben")){
                        songbenFooter.setProgress(process);
                        songbenFooter.setState(7);
                    }else if(funcName.equals("fangyan")){
                        fangyanFooter.setProgress(process);
                        fangyanFooter.setState(7);
                    }
                    else if(funcName.equals("shuowen")){
                        shuowenFooter.setProgress(process);
                        shuowenFooter.setState(7);
                    }else if(funcName.equals("zyzx")){
                        ziyuanFooter.setProgress(process);
                        ziyuanFooter.setState(7);
                    }
                }
            }else if(action.equals("com.kk.dict.action.broadcast_download_paused")){
                if(!intent.getBooleanExtra("param_download_background", true)){
                    //it is not background download
                    funcName = intent.getStringExtra("param_download_resname");
                    // A paused download resets progress and returns the footer to state 4 when an
                    // older database exists, otherwise to state 2, the same states the update
                    // methods use.
                    if(funcName.equals("xiangjie")){
                        xiangjieFooter.setProgress(0);
                        if(XiangjieDatabase.getInstance().isDatabaseExists()){
                            xiangjieFooter.setState(4);
                        }else{
                            xiangjieFooter.setState(2);
                        }
                    }else if(funcName.equals("guhanyu")){
                        guhanyuFooter.setProgress(0);
                        if(AncientDatabase.getInstance().databaseExists()){
                            guhanyuFooter.setState(4);
                        }else {
                            guhanyuFooter.setState(2);
                        }
                    }else if(funcName.equals("kangxi")){
                        kangxiFooter.setProgress(0);
                        if(KangxiDatabase.getInstance().isDatabaseExists()) {
                            kangxiFooter.setState(4);
                        }else {
                            kangxiFooter.setState(2);
                        }
                    }
                    else if(funcName.equals("songben")){
                        songbenFooter.setProgress(0);
                        if(SongbenDatabase.getInstance().exists()){
                            songbenFooter.setState(4);
                        }else{
                            songbenFooter.setState(2);
                        }
                    }else if(funcName.equals("fangyan")){
                        fangyanFooter.setProgress(0);
                        if(DialectDatabase.getInstance().databaseExists()){
                            fangyanFooter.setState(4);
                        } else {
                            fangyanFooter.setState(2);
                        }
                    }
                    else if(funcName.equals("shuowen")){
                        shuowenFooter.setProgress(0);
                        if(ShuowenDatabase.getInstance().exists()) {
                            shuowenFooter.setState(4);
                        }else{
                            shuowenFooter.setState(2);
                        }
                    }else if(funcName.equals("zyzx")){
                        ziyuanFooter.setProgress(0);
                        if(ZyzxDatabase.getInstance().isDatabaseExists()) {
                            ziyuanFooter.setState(4);
                        }else{
                            ziyuanFooter.setState(2);
                        }
                    }
                }
            }else if(action.equals("com.kk.dict.action.broadcast_download_finished")){
                result = intent.getBooleanExtra("param_download_result", false);
                funcName = intent.getStringExtra("param_download_resname");
                // On success reload the section, otherwise reset the footer.
                if(funcName.equals("xiangjie")){
                    if(result){
                        xiangjieToggle.setChecked(false);
                        updateXiangjieState();
                    }else{
                        xiangjieFooter.setProgress(0);
                        if(XiangjieDatabase.getInstance().isDatabaseExists()) {
                            xiangjieFooter.setState(4);
                        }else {
                            xiangjieFooter.setState(2);
                        }
                    }
                }
                else if(funcName.equals("guhanyu")){
                    if(result){
                        guhanyuToggle.setChecked(false);
                        updateGuhanyuState();
                    }else{
                        guhanyuFooter.setProgress(0);
                        if(AncientDatabase.getInstance().databaseExists()) {
                            guhanyuFooter.setState(4);
                        }else {
                            guhanyuFooter.setState(2);
                        }
                    }
                }
                else if(funcName.equals("kangxi")){
                    if(result){
                        kangxiToggle.setChecked(false);
                        updateKangxiState();
                    }else{
                        // With no database, the kangxi and shuowen footers are left in their
                        // current state after a failure.
                        kangxiFooter.setProgress(0);
                        if(KangxiDatabase.getInstance().isDatabaseExists()) {
                            kangxiFooter.setState(4);
                        }
                    }
                }
                else if(funcName.equals("songben")){
                    if(result){
                        songbenToggle.setChecked(false);
                        updateSongbenState();
                    }else{
                        songbenFooter.setProgress(0);
                        if(SongbenDatabase.getInstance().exists()) {
                            songbenFooter.setState(4);
                        }else {
                            songbenFooter.setState(2);
                        }
                    }
                }
                else if(funcName.equals("fangyan")){
                    if(result){
                        fangyanToggle.setChecked(false);
                        updateFangyanState();
                    }else{
                        fangyanFooter.setProgress(0);
                        if(DialectDatabase.getInstance().databaseExists()) {
                            fangyanFooter.setState(4);
                        } else {
                            fangyanFooter.setState(2);
                        }
                    }
                }
                else if(funcName.equals("shuowen")){
                    if(result){
                        shuowenToggle.setChecked(false);
                        updateShuowenState();
                    }else{
                        shuowenFooter.setProgress(0);
                        if(ShuowenDatabase.getInstance().exists()) {
                            shuowenFooter.setState(4);
                        }
                    }
                }
                else if(funcName.equals("zyzx")){
                    if(result){
                        ziyuanHeaderToggle.setChecked(false);
                        updateZiyuanState();
                    }else{
                        ziyuanFooter.setProgress(0);
                        if(ZyzxDatabase.getInstance().isDatabaseExists()) {
                            ziyuanFooter.setState(4);
                        }else{
                            ziyuanFooter.setState(2);
                        }
                    }
                }else if(funcName.equals("movie") && result){
                    mMovieInstalled = DictResourceHelper.isDownloaded("movie");
                    MovieStateRequester.getInstance().requestMovieState(36, zi.rowId, DetailActivity.this);
                }
            }
        }

    }

    @Override
    public void onBrightnessClick() {
        // A new dialog on each click. The field keeps the latest one so onPause can dismiss it.
        mBrightnessDialog = new BrightnessDialog(this);
        mBrightnessDialog.showDialog();
    }

    @Override
    public void onBackClick() {
        // With a list, the current index and word are broadcast so whichever screen receives this
        // action can sync its position. This is a global broadcast, not the local manager used for
        // downloads.
        if(mListSize > 0){
            Intent data = new Intent("com.kk.dict.action.broadcast_detail_listitem_info");
            data.putExtra("param_detail_listitem_index", mListPagerItemCurrentIndex);
            data.putExtra("param_detail_listitem_words", mWordList.get(mListPagerItemCurrentIndex));
            sendBroadcast(data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same broadcast as onBackClick, for the system back key.
        if(mListSize > 0){
            Intent data = new Intent("com.kk.dict.action.broadcast_detail_listitem_info");
            data.putExtra("param_detail_listitem_index", mListPagerItemCurrentIndex);
            data.putExtra("param_detail_listitem_words", mWordList.get(mListPagerItemCurrentIndex));
            sendBroadcast(data);
        }
        super.onBackPressed();
    }

    @Override
    public void onShareClick() {
        Analytics.onEvent(DetailActivity.this, "detail_share_click");
        // Sharing needs a network; without one, only a toast is shown.
        if(!NetworkUtils.isNetworkAvailable(this)){
            Toast.makeText(DetailActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).
                    show();
            return;
        }
        if (shareHelper == null) {
            shareHelper = new ShareHelper(DetailActivity.this);
        }
        // Start share.
        String dataString = GlobalUtils.buildWebDictUrl(String.valueOf(Character.toChars(zi.rowId)));
        ShareDialog dialog = new ShareDialog(DetailActivity.this, R.string.share_invite_friends);
        dialog.setShareSelectCallback(new DetailShareListener(this, dataString));
        dialog.show();
    }

    @Override
    public void onFontSizeChanged(int textSize) {
        // For each section that has already loaded, the old content view is removed and a new one
        // is inserted at its saved index and loaded again. Sections that never loaded are left
        // alone and pick up the new size when they load.
        if (this.displayMode != textSize) {
            this.displayMode = textSize;
            // Wys
            if (!TextUtils.isEmpty(zi.wys)) {
                // The flag is set when HTML is handed over, not when rendering finishes. Resetting
                // it lets loadWysWebContent run again.
                if(zhujieLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(wysContent);
                    wysContent = new DetailContentView(DetailActivity.this);
                    wysContent.setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(wysContent, wysIndex);
                    
                    zhujieLoaded = false;
                    
                    // A collapsed section only has its new view hidden; its HTML waits until it is
                    // expanded.
                    if(wysToggle.isChecked()){
                        updateToggleVisibility(wysToggle);
                    }else{
                        loadWysWebContent();
                    }
                }
            }
            // Zhujie.
            if (!TextUtils.isEmpty(zi.zhujie)) {
                if(zhujieWebLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(zhujieContent);
                    zhujieContent = new DetailContentView(DetailActivity.this);
                    zhujieContent.setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(zhujieContent, zhujieIndex);
                    
                    zhujieWebLoaded = false;
                    
                    if(zhujieToggle.isChecked()){
                        updateToggleVisibility(zhujieToggle);
                    }else{
                        loadZhujieWebContent();
                    }
                }
            }
            // Xiangjie.
            if (!TextUtils.isEmpty(xiangjieData.annotation)) {
                if(xiangjieWebLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(xiangjieContent);
                    xiangjieContent = new DetailContentView(
                            DetailActivity.this);
                    xiangjieContent
                            .setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(xiangjieContent,
                            xiangjieIndex);
                    
                    xiangjieWebLoaded = false;
                    
                    if(xiangjieToggle.isChecked()){
                        updateToggleVisibility(xiangjieToggle);
                    }else{
                        loadXiangjieWebContent();
                    }
                }
            }
            // Guhanyu.
            if (!TextUtils.isEmpty(guhanyuData.note)) {
                if(guhanyuWebLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(guhanyuContent);
                    guhanyuContent = new DetailContentView(
                            DetailActivity.this);
                    guhanyuContent
                            .setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(guhanyuContent,
                            guhanyuIndex);
                    
                    guhanyuWebLoaded = false;
                    
                    if(guhanyuToggle.isChecked()){
                        updateToggleVisibility(guhanyuToggle);
                    }else{
                        loadGuhanyuWebContent();
                    }
                }
            }
            // Kangxi.
            if (!TextUtils.isEmpty(kangxiData.explain)) {
                if(kangxiWebLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(kangxiContent);
                    kangxiContent = new DetailContentView(
                            DetailActivity.this);
                    kangxiContent
                            .setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(kangxiContent,
                            kangxiIndex);
                    
                    kangxiWebLoaded = false;
                    
                    if(kangxiToggle.isChecked()){
                        updateToggleVisibility(kangxiToggle);
                    }else{
                        loadKangxiWebContent();
                    }
                }
            }

            //Songben.
            if (!TextUtils.isEmpty(songbenData.annotation)) {
                // The two sections on the other page are rebuilt inside otherContainer, using
                // indexes captured from that container.
                if(songbenWebLoaded){
                    //only mean for load success, not begin load
                    otherContainer.removeView(songbenContent);
                    songbenContent = new DetailContentView(
                            DetailActivity.this);
                    songbenContent
                            .setOnWebViewLoadFinishedListener(this);
                    otherContainer.addView(songbenContent,
                            songbenIndex);
                    
                    songbenWebLoaded = false;
                    
                    if(songbenToggle.isChecked()){
                        updateToggleVisibility(songbenToggle);
                    }else{
                        loadSongbenWebContent();
                    }
                }
            }

            //Fangyan.
            if (!TextUtils.isEmpty(fangyanData.note)) {
                if(fangyanWebLoaded){
                    //only mean for load success, not begin load
                    otherContainer.removeView(fangyanContent);
                    fangyanContent = new DetailContentView(
                            DetailActivity.this);
                    fangyanContent
                            .setOnWebViewLoadFinishedListener(this);
                    otherContainer.addView(fangyanContent,
                            fangyanIndex);
                    
                    fangyanWebLoaded = false;
                    
                    if(fangyanToggle.isChecked()){
                        updateToggleVisibility(fangyanToggle);
                    }else{
                        loadFangyanWebContent();
                    }
                }
            }

            // Shuowen.
            if (!TextUtils.isEmpty(shuowenData.note)) {
                if(shuowenWebLoaded){
                    //only mean for load success, not begin load
                    shiyiContainer.removeView(shuowenContent);
                    shuowenContent = new DetailContentView(
                            DetailActivity.this);
                    shuowenContent
                            .setOnWebViewLoadFinishedListener(this);
                    shiyiContainer.addView(shuowenContent,
                            shuowenIndex);
                    
                    shuowenWebLoaded = false;
                    
                    if(shuowenToggle.isChecked()){
                        updateToggleVisibility(shuowenToggle);
                    }else{
                        loadShuowenWebContent();
                    }
                }
            }
        }
    }

    private TextView fantiLabelText;
    private TextView buwaiText;

    private TextView wubiText;

    private TextView fantiText;

    TextView bushouText;

    private TextView jiegouText;

    TextView bigWordText;
    private Button[] pinyinButtons;
    private TextView bihuaText;
    /**
     * Created at field initialisation, before onCreate runs, with a reference to this activity.
     */
    private View.OnLongClickListener bigWordLongClickListener = new DetailLongClickListener(this);
    private HeaderView headerView;
    /**
     * Stores the tip flag as false, so the same-sound tip is not shown on later screens, and hides
     * it on the line that shows it now.
     */
    @Override
    public void onVoicePlayStop() {
        //do not show the tip
        changeFirst(false);
        if(firstTongyiziLine!=null){
            firstTongyiziLine.hideTip();
        }
    }

    /**
     * The finishing flag makes this run once per screen, so extra scroll events during the
     * transition cannot open several screens. A single-character word opens another DetailActivity
     * that carries the same list and flags; the push animation follows the direction.
     */
    private void openWordAt(int pagerItemIndex){
        if(!mDetailActivityFinishing){
            mDetailActivityFinishing = true;
            String nextWord = mWordList.get(pagerItemIndex);
            int count = GlobalUtils.getCodePointCount(nextWord);
            if(count == 1){
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra(EXTRA_LIST, mWordList);
                intent.putExtra(EXTRA_INDEX, pagerItemIndex);
                intent.putExtra(EXTRA_ISADD_HISTORY, historyEnabled);
                intent.putExtra(EXTRA_ID, GlobalUtils.getFirstCodePoint(nextWord));
                startActivity(intent);
                if (pagerItemIndex > mListPagerItemCurrentIndex) {
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (pagerItemIndex < mListPagerItemCurrentIndex) {
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }else if(count > 1){
                if (pagerItemIndex > mListPagerItemCurrentIndex) {
                    if (nextCizuInfo != null && nextCizuInfo.id != 0) {
                        if(TextUtils.isEmpty(nextCizuInfo.zhujie)){
                            if(CizuLocalManager.getInstance().isDatabaseExists() &&
                                    !CizuLocalManager.getInstance().needsUpgrade()){
                                openCizuDetail(pagerItemIndex, nextCizuInfo);
                            }else{
                                openCizuOnline(pagerItemIndex, nextCizuInfo);
                            }
                        }else {
                            openCizuDetail(pagerItemIndex, nextCizuInfo);
                        }
                    }else{
                        openCizuOnlineList(pagerItemIndex);
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (pagerItemIndex < mListPagerItemCurrentIndex) {
                    if (prevCizuInfo != null && prevCizuInfo.id != 0) {
                        if(TextUtils.isEmpty(prevCizuInfo.zhujie)){
                            if(CizuLocalManager.getInstance().isDatabaseExists() &&
                                    !CizuLocalManager.getInstance().needsUpgrade()){
                                openCizuDetail(pagerItemIndex, prevCizuInfo);
                            }else{
                                openCizuOnline(pagerItemIndex, prevCizuInfo);
                            }
                        }else {
                            openCizuDetail(pagerItemIndex, prevCizuInfo);
                        }
                    }else{
                        openCizuOnlineList(pagerItemIndex);
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    LogUtils.logWarning(nextWord + "  length:"+count);
                }
            }

            // DetailFinishRunnable runs 250 ms later, leaving time for the new screen to start.
            new Handler().postDelayed(new DetailFinishRunnable(this), 250L);
        }
    }

    /**
     * Only the raw word is known here, so it is sent with type 1.
     */
    private void openCizuOnlineList(int index){
        Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra("list", mWordList);
        intent.putExtra("index", index);
        intent.putExtra("is_add_newword", historyEnabled);
        intent.putExtra("text", mWordList.get(index));
        intent.putExtra("cizu_type", 1);
        startActivity(intent);
    }

    private void openCizuOnline(int index, CizuInfo cizuInfo){
        Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra("list", mWordList);
        intent.putExtra("index", index);
        intent.putExtra("is_add_newword", historyEnabled);
        intent.putExtra("text", cizuInfo.text);
        intent.putExtra("cizu_type", cizuInfo.cizuType);
        startActivity(intent);

    }

    /**
     * Passes every field of the prefetched info, so the detail screen can show it without another
     * lookup.
     */
    private void openCizuDetail(int index, CizuInfo cizuInfo) {
        Intent intent = new Intent(this, CizuDetailActivity.class);
        intent.putExtra("list", mWordList);
        intent.putExtra("index", index);
        intent.putExtra("is_add_newword", historyEnabled);
        intent.putExtra("text", cizuInfo.text);
        intent.putExtra("tongyici", cizuInfo.tongyici);
        intent.putExtra("fanyici", cizuInfo.fanyici);
        intent.putExtra("pinyin", cizuInfo.pinyin);
        intent.putExtra("zhujie", cizuInfo.zhujie);
        intent.putExtra("cizu_type", cizuInfo.cizuType);
        startActivity(intent);
    }

    /**
     * Prefetches the cizu info of the previous and next words in the list.
     */
    private void prefetchNeighbors(){
        // An out-of-range index is only logged.
        if((mListPagerItemCurrentIndex < 0 || mListPagerItemCurrentIndex >= mListSize) && mListSize > 0){
            LogUtils.logWarning("mListPagerItemCurrentIndex:"+mListPagerItemCurrentIndex);
        }
        if(mListSize > 0){
            // Previous word.
            if(mListPagerItemCurrentIndex > 0){
                String prevWord = mWordList.get(mListPagerItemCurrentIndex - 1);
                int count = GlobalUtils.getCodePointCount(prevWord);
                if(count > 1 && CikuPackageState.getInstance().isDatabaseExists() &&
                        !CikuPackageState.getInstance().needsUpgrade()){
                    SenseLookup.getInstance().lookupSenseByText(3013,
                            prevWord,
                            487L, this);
                }
            }
            // Next word.
            if(mListPagerItemCurrentIndex < mListSize -1){
                String nextWord = mWordList.get(mListPagerItemCurrentIndex + 1);
                int count = GlobalUtils.getCodePointCount(nextWord);
                if(count > 1 && CikuPackageState.getInstance().isDatabaseExists() &&
                        !CikuPackageState.getInstance().needsUpgrade()){
                    SenseLookup.getInstance().lookupSenseByText(3014, nextWord,
                            487L, this);
                }
            }
        }
    }

    private ArrayList<String> mWordList;
    private int mListSize;
    private int mListPagerItemCurrentIndex;
    private boolean historyEnabled;
    /**
     * Stays false until the id 36 result says a movie exists online.
     */
    private boolean mMovieOnline = false;
    private boolean mMovieInstalled;
    private GestureDetector gestureDetector;
    private BrightnessDialog mBrightnessDialog;
    private CizuInfo prevCizuInfo;
    private CizuInfo nextCizuInfo;
    private boolean mDetailActivityFinishing;
    private int touchSlop;
    private CizuDetailLauncher playerHelper;

    /**
     * GestureDetector reports distanceX as previous x minus current x, so it is positive while the
     * finger moves left. The listener adds these up to decide when a swipe counts.
     */
    private class WordGestureListener extends GestureDetector.SimpleOnGestureListener{
        private float mMotionDownX;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isScrolledOnce = false;
            // Only mainly horizontal moves count. A change of direction resets the sum, so going
            // back and forth does not build up distance.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if ((mMotionDownX > 0 && distanceX < 0) || (mMotionDownX < 0 && distanceX > 0)) {
                    mMotionDownX = 0;
                }
                mMotionDownX += distanceX;
                // For example, with touchSlop 48, three leftward moves of 20 px give 60, which
                // opens the next word. A sum below -48 opens the previous one. The sum is reset
                // after each navigation.
                if (mMotionDownX > touchSlop && mListPagerItemCurrentIndex < mWordList.size() -1) {
                    isScrolledOnce = true;
                    openWordAt(mListPagerItemCurrentIndex +1);
                    mMotionDownX = 0;
                } else if (mMotionDownX < -touchSlop && mListPagerItemCurrentIndex > 0 ) {
                    isScrolledOnce = true;
                    openWordAt(mListPagerItemCurrentIndex -1);
                    mMotionDownX = 0;
                }
            }

            return isScrolledOnce ? true : super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * With a list, touches the views do not consume all go to the gesture detector, and its result
     * is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mListSize > 0){
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Defaults to true; saveBigFirst is the only writer shown, and it always stores false.
     */
    private boolean readBigFirst() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_BIG_FIRST, true);
    }

    private void saveBigFirst() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_BIG_FIRST, false);
        editor.commit();
    }

    /**
     * Returning true on ACTION_DOWN is what makes the view receive the following ACTION_UP.
     */
    private class VoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.color.gray_f6f6f6);
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(DetailActivity.this, "detail_voice_click");
                    // Tries the voice package in order: missing starts a download, outdated an
                    // upgrade, otherwise the button's raw reading is converted and queued for
                    // playback.
                    if(!VoiceDatabase.getInstance().exists()){
                        downloadVoice();
                    }else if(VoiceDatabase.getInstance().needsUpdate()){
                        upgradeVoice();
                    }else{
                        PlaybackQueue.enqueue(PinyinUtils2.convertPinyin((String)view.getTag()));
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    private class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton,
                                     boolean flag) {
            ToggleButton toggle = (ToggleButton) compoundButton;
            updateToggleVisibility(toggle);
        }
    }

    /**
     * Navigates between list words from inside the pager, except on the word-list page. A
     * rightward drag on the first page opens the previous word, and a leftward drag on the third
     * page opens the next one.
     */
    private class ViewPagerTouchListener implements View.OnTouchListener{

        private float mMotionDownX = 0;
        private float mMotionDownY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isScrolledOnce = false;
            if(mListSize > 0){
                int index = viewPager.getCurrentItem();
                if(index != TAB_ZUCI) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float nowX = event.getX();
                            float nowY = event.getY();
                            // The origin is taken on the first MOVE, because ACTION_DOWN does
                            // nothing here. A value of 0 means unset, so a touch at exactly x = 0
                            // is taken again on the next move.
                            if (mMotionDownX == 0f) {
                                mMotionDownX = event.getX();
                            }
                            if (mMotionDownY == 0f) {
                                mMotionDownY = event.getY();
                            }
                            float xOffset = nowX - mMotionDownX;
                            float yOffset = nowY - mMotionDownY;
                            if (Math.abs(xOffset) > Math.abs(yOffset)) {
                                if(index == TAB_SHIYI && xOffset > touchSlop && mListPagerItemCurrentIndex > 0){
                                    isScrolledOnce = true;
                                    openWordAt(mListPagerItemCurrentIndex - 1);
                                    mMotionDownY = 0;
                                    mMotionDownX = 0;
                                }else if(index == TAB_CHENGYU && xOffset < -touchSlop && mListPagerItemCurrentIndex < mWordList.size() - 1){
                                    isScrolledOnce = true;
                                    openWordAt(mListPagerItemCurrentIndex + 1);
                                    mMotionDownY = 0;
                                    mMotionDownX = 0;
                                }
                            }
                            break;
                        // UP, CANCEL and any other non-move action clear the origin for the next
                        // gesture.
                        default:
                            //! reset mMotionDownX and mMotionDownY
                            mMotionDownX = 0;
                            mMotionDownY = 0;
                            break;
                    }
                }
            }
            // Returns true only after navigating; otherwise the ViewPager gets the event and pages
            // as usual.
            return isScrolledOnce;
        }
    }

    private class SpeakTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag holds the word to look up. An empty tag is ignored, as is any click while a
            // lookup is running.
            String tag = (String)v.getTag();
            if(TextUtils.isEmpty(tag) || clickBusy){
                return;
            }
            clickBusy = true;
            playerHelper.startLookup(tag, 1, true);
        }
    }

    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            if(TextUtils.isEmpty(tag) || clickBusy){
                return;
            }
            clickBusy = true;
            playerHelper.startLookup(tag, 2, true);
        }
    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.equals(shiyiButton)) {
                viewPager.setCurrentItem(TAB_SHIYI);
            } else if (view.equals(ciyuButton)) {
                viewPager.setCurrentItem(TAB_ZUCI);
                Analytics.onEvent(DetailActivity.this, "detail_zuci_click");
            } else if (view.equals(otherButton)){
                // The third tab selects index TAB_CHENGYU, which is the other page.
                viewPager.setCurrentItem(TAB_CHENGYU);
                Analytics.onEvent(DetailActivity.this, "detail_chengyu_click");
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int previousPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(
                int position,
                float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves the indicator from the old page to the new one in multiples of its own width.
            // For example, going from 0 to 2 moves it two widths, two thirds of the screen.
            // setFillAfter keeps it at the end position.
            AnimationSet as = new AnimationSet(true);
            TranslateAnimation scaleAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, previousPage,
                    TranslateAnimation.RELATIVE_TO_SELF, position,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            scaleAnim.setDuration(100);
            as.addAnimation(scaleAnim);
            as.setFillAfter(true);
            thumbView.startAnimation(as);

            // Array order must match the page order, since both previousPage and position index
            // it.
            Button[] buttons = {shiyiButton, ciyuButton, otherButton};
            buttons[previousPage].setTextColor(resources.getColor(R.color.text_gray_333333));
            buttons[position].setTextColor(resources.getColor(R.color.text_red_ff3b30));
            previousPage = position;

        }
    }

    /**
     * Serves the three prebuilt views. Each page object is its view, which is why isViewFromObject
     * compares identity. It uses the older View-container overloads of PagerAdapter.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1));
            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    private class PinyinClickListener implements View.OnClickListener {

        /**
         * py is the key from PinyinUtils.getPinyinKey, and pinyin is the group key shown as the
         * block header.
         */
        private String py;
        private String pinyin;

        public PinyinClickListener(String py, String pinyin) {
            this.py = py;
            this.pinyin = pinyin;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DetailActivity.this, PinyinResultActivity.class);
            intent.putExtra("py", py);
            intent.putExtra("pinyin", pinyin);
            startActivity(intent);
        }
    }

    private class FanjianClickListener implements View.OnClickListener{

        /**
         * ACTION_LOOK_JIANFANTI jumps to the third page and expands the list. ACTION_OPEN_DETAIL
         * opens the given character on a new screen.
         */
        public static final int ACTION_LOOK_JIANFANTI = 1;
        public static final int ACTION_OPEN_DETAIL = 2;
        private int action;
        private String text;

        public FanjianClickListener(int action){
            this.action = action;
        }

        public FanjianClickListener(int action, String text){
            this.action = action;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            if(action == ACTION_LOOK_JIANFANTI){
                // Selecting the third page and expanding the jianfanti toggle brings the forms
                // built by addJianfanti into view.
                viewPager.setCurrentItem(TAB_CHENGYU);
                if(jianfantiToggle.isChecked()){
                    jianfantiToggle.setChecked(false);
                    updateToggleVisibility(jianfantiToggle);
                }
                Analytics.onEvent(DetailActivity.this, "detail_look_jianfanti_click");
            }else if(action == ACTION_OPEN_DETAIL){
                // The new screen gets no word list, so swipe navigation is off there. History
                // recording is requested.
                Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                intent.putExtra(EXTRA_ID, GlobalUtils.getFirstCodePoint(text));
                intent.putExtra(EXTRA_ISADD_HISTORY, true);
                startActivity(intent);
                Analytics.onEvent(DetailActivity.this, "detail_jianfanti_goto_detaile_click");
            }
        }

    }
}
