/*
 * Shows the detail page for a multi-character phrase: it reads the phrase and its fields from the
 * launching Intent, then renders pinyin, synonym and antonym rows of tappable words, and HTML
 * content. When the content is absent, it is fetched asynchronously. Asynchronous lookups report
 * back through onResult, where the integer key chooses what to update: content, a prefetched
 * neighbour or the voice icon. When a word list is passed, horizontal swipes open the previous or
 * next entry, reusing neighbours that prefetchNeighbors requested at creation. Tapping the pinyin
 * plays its syllables, or first offers a voice package download or upgrade when needed.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.PhraseLookup;
import com.kk.dict.request.PinyinVoiceFetcher;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.request.cizu.CizuRecords.CiyuCizuInfo;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.stats.Analytics;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PinyinUtils2;
import com.kk.dict.utils.PlaybackQueue;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.BrightnessDialog;
import com.kk.dict.view.CizuDetailContentView;
import com.kk.dict.view.CizuHeaderView;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.FooterViewOfCizuDetail;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.ShareDialog;

import java.util.ArrayList;

/**
 * Receives lookup results through TaskExecutor.ResultCallback, render checks through
 * ContentLoadListener, and back, share, brightness and font-size events from the header through
 * HeaderActionListener.
 */
public class CizuDetailActivity extends BaseActivity implements TaskExecutor.ResultCallback,
        CizuDetailContentView.ContentLoadListener, HeaderView.HeaderActionListener {

    /**
     * view
     */
    private CizuDetailContentView contentView;// web内容展示区域
    private HeaderView headerView;
    private CizuHeaderView cizuHeaderView;// header
    private LinearLayout pinyinLayout;// pinyin
    private LinearLayout tongyiciLayout;
    private LinearLayout fanyiciLayout;

    private TextView pinyinText;// 拼音
    private LinearLayout tongyiciContainer;
    private LinearLayout fanyiciContainer;
    FooterViewOfCizuDetail footerView;

    public static final String EXTRA_TEXT = "text";
    boolean wordClicked;// 防止快速重复点击同义词、反义词，避免多次查询
    private BrightnessDialog loadingDialog;
    /**
     * Holds the font-size setting used for the last render, so onFontSizeChanged can skip
     * re-rendering when the setting has not changed.
     */
    private int displayMode;// 设置中 字体大小的值
    private boolean swipeLocked;// 锁，防止重复翻页
    /**
     * Zero means no touch-down is recorded; dispatchTouchEvent resets both coordinates to zero
     * after a page turn and on any action other than down or move.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    public static final String EXTRA_TONGYICI = "tongyici";
    public static final String EXTRA_FANYICI = "fanyici";
    public static final String EXTRA_PINYIN = "pinyin";
    public static final String EXTRA_ZHUJIE = "zhujie";
    public static final String EXTRA_CIZU_TYPE = "cizu_type";// 1  表示 释义, 2,表示古语词,3 表示成语
    public static final String EXTRA_IS_ADD_NEWWORD = "is_add_newword";// 是否添加到最近查询里，默认是添加
    CizuInfo currentItem;
    /**
     * Filled only by onResult key 3017, which answers the prefetch in prefetchNeighbors; it stays
     * null until that lookup answers, and openItemAt then falls back to a text-based lookup.
     */
    private CizuInfo nextItem;// 下一个，发送请求
    /**
     * Filled only by onResult key 3018, mirroring nextItem for the entry before currentIndex.
     */
    private CizuInfo prevItem;// 前一个，发送请求

    /**
     * Accumulates voice keys derived from the pinyin in renderContent; the same list is checked by
     * PinyinVoiceFetcher and later handed to PlaybackQueue.play.
     */
    private ArrayList<String> voiceWords;// 拼音的跟读List
    private CizuDetailLauncher wordPlayer;
    private int touchSlop;// 检查滑动
    /**
     * Replaced by an empty list in onCreate when no list extra is given, so later code can call
     * size() without a null check.
     */
    private ArrayList<String> wordList;
    public static final String EXTRA_LIST = "list";
    /**
     * Position of the shown phrase in wordList; it defaults to 0 and is sent back in the broadcast
     * on leaving.
     */
    private int currentIndex;// 当前显示的
    public static final String EXTRA_INDEX = "index";
    private int listSize;// 列表长度
    private boolean addNewWordEnabled;// 添加到最近查询里
    /**
     * 0 when neither an int nor a string extra supplied a type; then setTitleAndRecord and
     * onResume set no title, history entry or word info.
     */
    private int cizuType;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cizu);
        resources = getResources();
        // currentItem is built only from Intent extras here; its zhujie may be filled later by the
        // 7000 lookup in onResult.
        currentItem = new CizuInfo();
        // get intent data
        currentItem.text = getIntent().getStringExtra(EXTRA_TEXT);
        // 释义, 1
        // 古语词,2
        // 成语,3
        cizuType = getIntent().getIntExtra(EXTRA_CIZU_TYPE, 0);

        // The type may arrive as an int extra or as a string extra; the string form is tried only
        // when the int lookup gives the default 0, and it is parsed as a decimal integer.
        if (cizuType == 0) {
            String type = getIntent().getStringExtra(EXTRA_CIZU_TYPE);
            if (!TextUtils.isEmpty(type)) {
                cizuType = Integer.valueOf(type);
            }
        }

        addNewWordEnabled = getIntent().getBooleanExtra(EXTRA_IS_ADD_NEWWORD, true);
        wordList = getIntent().getStringArrayListExtra(EXTRA_LIST);
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);

        // An out-of-range type is only logged; the page still opens, but the title and history
        // branches that test 1, 2 or 3 do nothing.
        if (cizuType <= 0 || cizuType > 3) {
            LogUtils.log(" the params is no cizu type");
        }

        // Without phrase text there is nothing to look up, so the activity closes before any view
        // is bound.
        if (TextUtils.isEmpty(currentItem.text)) {
            finish();
            return;
        }

        currentItem.tongyici = getIntent().getStringExtra(EXTRA_TONGYICI);
        currentItem.fanyici = getIntent().getStringExtra(EXTRA_FANYICI);
        currentItem.pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
        currentItem.zhujie = getIntent().getStringExtra(EXTRA_ZHUJIE);

        headerView = (HeaderView) findViewById(R.id.cizu_detail_header_id);
        cizuHeaderView = (CizuHeaderView) findViewById(R.id.header_view);

        pinyinLayout = (LinearLayout) findViewById(R.id.linear_pinyin);
        tongyiciLayout = (LinearLayout) findViewById(R.id.linear_tongyici);
        fanyiciLayout = (LinearLayout) findViewById(R.id.linear_fanyici);

        pinyinText = (TextView) findViewById(R.id.text_pinyin);
        tongyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_tongyici_id);
        fanyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_fanyici_id);

        footerView = (FooterViewOfCizuDetail) findViewById(R.id.cizu_footerview_id);
        contentView = (CizuDetailContentView) findViewById(R.id.detail_content);

        TypefaceUtils.applyTypeface(CizuDetailActivity.this,
                (TextView) findViewById(R.id.cizu_detail_pinyin_text),
                (TextView) findViewById(R.id.cizu_detail_tongyici_text),
                (TextView) findViewById(R.id.cizu_detail_fanyici_text));

        // Registers this activity as the ContentLoadListener, so isContentRendered below is
        // consulted for this content view.
        contentView.setOnWebViewLoadFinishedListener(this);
        voiceWords = new ArrayList<String>();

        if (wordList == null) {
            wordList = new ArrayList<String>();
        }
        // listSize is captured once; the back handlers and prefetchNeighbors use it, while the
        // swipe test reads wordList.size() directly.
        listSize = wordList.size();
        // Doubling the system slop makes page turns need a longer horizontal drag; for example, a
        // scaled slop of 16 px gives a threshold of 32 px.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
        headerView.setOnBackClickListener(this);
        cizuHeaderView.setShowContent(currentItem.text);
        // Seeding displayMode here means the onFontSizeChanged call in onResume re-renders only if
        // the setting changed after creation.
        displayMode = SettingsStore.getTextSize(this);

        footerView.setFooterButtonClickListener(new FooterActionListener());
        wordPlayer = new CizuDetailLauncher(this, new CizuDetailLoadCallback(this));
        // Order matters: the content load may start an async lookup that answers through onResult,
        // while history and neighbour prefetch run independently afterwards.
        loadContent();
        setTitleAndRecord(addNewWordEnabled);
        prefetchNeighbors();
    }

    /**
     * load detail data
     */
    private void loadContent() {

        // no zhujie, shoud send request to get zhujie
        if (TextUtils.isEmpty(currentItem.zhujie)) {
            PhraseLookup phraseLookup = PhraseLookup.getInstance();
            // Key 7000 routes the answer to the 7000 case in onResult, which stores zhujie and
            // renders; until then only the header text is shown.
            phraseLookup.lookupPhraseByText(7000, currentItem.text, 4L, this);
        } else {
            // zhujie 有的情况下，也需要更新html

            renderContent();
            // Renders immediately from the Intent data, then posts a runnable 250 ms later,
            // matching the async path in onResult.
            contentView.postDelayed(new CizuDetailRefreshRunnable2(this), 250);
        }
    }

    /**
     * Writes history only when both the caller allowed it and the user setting enables recording;
     * meaning type 1 is stored with history type 1, and types 2 and 3 share history type 2.
     */
    private void setTitleAndRecord(boolean isAddHistory) {

        if (cizuType == 1) {// 释义
            headerView.setTitleText(R.string.ciyu_detail);// 释义
            if (isAddHistory && SettingsStore.isRecordHistory(CizuDetailActivity.this)) {
                // isAddHistory 释义的添加历史，type ===1
                HistoryManager.getInstance(CizuDetailActivity.this).addHistory(currentItem.text, "", 0, 1);
            }
        } else if (cizuType == 2 || cizuType == 3) {// 古语词、成语

            headerView.setTitleText(R.string.chengyu_detail);// 成语、古语词
            if (isAddHistory && SettingsStore.isRecordHistory(CizuDetailActivity.this)) {
                // isAddHistory 成语和古语词的添加历史，type =2
                HistoryManager.getInstance(CizuDetailActivity.this).addHistory(currentItem.text, "", 0, 2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // Re-applies the current font setting on every resume; onFontSizeChanged does nothing when
        // it equals displayMode.
        onFontSizeChanged(SettingsStore.getTextSize(CizuDetailActivity.this));

        // Builds the header's WordItem with type 1 for meaning and type 3 for both old-word and
        // idiom pages; it differs from the history type used in setTitleAndRecord.
        if (cizuType == 1) {// 释义
            WordItem histroyInfo = WordItem.create(currentItem.text, currentItem.pinyin, 0, 1);
            headerView.setWordInfo(histroyInfo);
        } else if (cizuType == 2 || cizuType == 3) {// 成语、古语词
            WordItem histroyInfo = WordItem.create(currentItem.text, currentItem.pinyin, 0, 3);
            headerView.setWordInfo(histroyInfo);
        }

        Analytics.onEvent(CizuDetailActivity.this, "cizu_detail_resume");// log
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the brightness dialog, if one was opened, when the activity leaves the
        // foreground.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    /**
     * 更新界面的内容
     */
    public void onResult(int key, Object data) {

        switch (key) {

            // The payload is expected to be a CiyuCizuInfo; its zhujie replaces the missing
            // content before renderContent runs.
            case 7000:// 成语\释义\古语词文本搜索后回调的结果
                CiyuCizuInfo cizuInfo = (CiyuCizuInfo) data;
                currentItem.zhujie = cizuInfo.zhujie;
                renderContent();
                contentView.postDelayed(new CizuDetailRefreshRunnable(this), 250);
                break;

            // Stores the next neighbour for openItemAt; a null payload leaves nextItem null, which
            // openItemAt treats as not prefetched.
            case 3017:
                nextItem = (CizuInfo) data;
                break;

            case 3018:
                prevItem = (CizuInfo) data;
                break;

            // 监听拼音可跟读含有跟读
            case 9000:
                // The voice fetcher reports a Boolean; only true adds the speaker icon and the
                // touch listener, so with false or no report the pinyin is not playable.
                boolean isBigVoice = (Boolean) data;
                if (isBigVoice) {
                    Drawable dr = getResources().getDrawable(R.drawable.detail_pinyin_voice);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    pinyinText.setCompoundDrawables(null, null, dr, null);
                    pinyinText.setOnTouchListener(new VoiceTouchListener());
                }
                break;

            default:
                LogUtils.log(key);
                break;

        }

    }

    /**
     * Checks run in order: an active voice download shows a toast; otherwise mobile data is tested
     * before general connectivity, so a mobile connection gets the data-usage message; with no
     * network, only a toast appears.
     */
    private void showVoiceUpgradeDialog() {
        if (DictResourceHelper.isDownloading("voice")) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
            return;
        }
        int tip;
        if (NetworkUtils.isMobileConnected(this)) {
            tip = R.string.mobiledata_upgrade_voice_package;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            tip = R.string.wifi_upgrade_voice;
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(tip);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new CizuDetailDismissListener(this, dialog));
        dialog.setPositiveListener(new CizuDetailVoiceDownloadListener(this, dialog));
        dialog.show();
    }

    /**
     * Same flow as showVoiceUpgradeDialog, but with download wording and different dialog
     * listeners.
     */
    private void showVoiceDownloadDialog() {
        if (DictResourceHelper.isDownloading("voice")) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
            return;
        }
        int tip;
        if (NetworkUtils.isMobileConnected(this)) {
            tip = R.string.mobiledata_download_voice_package;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            tip = R.string.wifi_download_voice;
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(tip);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new CizuDetailCancelListener(this, dialog));
        dialog.setPositiveListener(new CizuDetailVoiceConfirmListener(this, dialog));
        dialog.show();
    }

    /**
     * 判断webview 的内容是否正确刷新到view上
     */
    @Override
    public boolean isContentRendered(CizuDetailContentView view) {
        // Counts as rendered once the page reports finished or the view has a non-zero height,
        // whichever comes first.
        return view.isPageFinished() || (view.getHeight() != 0);
    }

    /**
     * 渲染拼音，同义词,反义词,以及成语详细内容
     */
    private void renderContent() {

        /**
         * 1拼音
         */
        if (TextUtils.isEmpty(currentItem.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            // For example, pinyin "yī#yàng" is shown as "[ yī yàng ]"; full-width and ASCII commas
            // are then turned into spaces, so each syllable becomes one voice key.
            String s = currentItem.pinyin.replace("#", " ");
            pinyinText.setText("[ " + s + " ]");
            TypefaceUtils.applyTypeface(CizuDetailActivity.this, pinyinText);
            s = s.replace("，", " ").replace(",", " ");
            String[] words = s.split(" ");
            for (String word : words) {
                voiceWords.add(PinyinUtils2.toVoiceKey(word));
            }
            // The voice check answers asynchronously under key 9000 in onResult.
            PinyinVoiceFetcher.getInstance().hasAll(9000, voiceWords, this);
            pinyinLayout.setVisibility(View.VISIBLE);
        }
        /**
         * 2同义词
         */
        if (TextUtils.isEmpty(currentItem.tongyici)) {
            tongyiciLayout.setVisibility(View.GONE);
        } else {
            // Synonyms and antonyms are '#'-separated lists; each piece becomes one underlined
            // tappable word.
            String words[] = currentItem.tongyici.split("#");
            addWordButtons(words, tongyiciContainer);
            tongyiciLayout.setVisibility(View.VISIBLE);
        }
        /**
         * 3反义词
         */
        if (TextUtils.isEmpty(currentItem.fanyici)) {
            fanyiciLayout.setVisibility(View.GONE);
        } else {
            String words[] = currentItem.fanyici.split("#");
            addWordButtons(words, fanyiciContainer);
            fanyiciLayout.setVisibility(View.VISIBLE);
        }

        /**
         * 4 详情内容
         */
        if (TextUtils.isEmpty(currentItem.zhujie)) {
            // With no content, the web area is hidden and the share item is left as it was.
            contentView.setVisibility(View.GONE);
        } else {
            // The phrase CSS is prepended to the HTML, and one quoted label is rewritten before
            // loading.
            String content = FontStyleHelper.getPhraseCss(this, currentItem.zhujie) + currentItem.zhujie;
            content = content.replace("'汉语词典'", "'外研社汉语词典'");
            contentView.setWebContent(content);
            headerView.setShareItemVisible(View.VISIBLE);
        }

    }

    /**
     * Add word buttons dynamically
     */
    private void addWordButtons(String[] words, LinearLayout container) {

        // Clearing first lets the method be called again without duplicating rows.
        container.removeAllViews();
        float widthSum = 0.0f;
        float textSize = resources.getDimension(R.dimen.text_size_16sp);
        resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int paddingHorizontal = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int buttonWidth = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = resources.getDimensionPixelSize(R.dimen.margin);
        ColorStateList stateList = resources.getColorStateList(R.drawable.text_color_onclick_selector);
        // layout params
        float maxWdth = GlobalUtils.getScreenWidth(CizuDetailActivity.this) - (margin * 2 + 4 * textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, margin / 2, 0, margin / 2);
        int buttonCount;

        LinearLayout linearLayout = new LinearLayout(this);
        // Example: with text size 48, both paddings 20, margin 30 and screen 1080, the maximum is
        // 828; each two-character word costs 136 plus a 30 spacer, so the sixth word pushes the
        // sum to 966 and starts a new row.
        for (String word : words) {
            buttonCount = GlobalUtils.getCharCount(word);
            widthSum += (buttonCount * textSize + buttonWidth + paddingHorizontal);
            if (widthSum > maxWdth) {

                // When a row holds more than one view, its trailing spacer is dropped before the
                // row is committed.
                if (linearLayout.getChildCount() > 1) {
                    // some width is spared, and we want to use it, so we delete the last trailing padding view
                    linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                }

                container.addView(linearLayout);
                linearLayout = new LinearLayout(this);
                // The new row starts with the width of the word that overflowed; its spacer is
                // added below.
                widthSum = buttonCount * textSize + buttonWidth + paddingHorizontal;
            }
            linearLayout.setLayoutParams(params2);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView button = new TextView(this);
            button.setText(word);
            button.setTextColor(stateList);
            TypefaceUtils.applyTypeface(CizuDetailActivity.this, button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setPadding(buttonWidth, 0, paddingHorizontal, 0);
            button.setOnClickListener(new WordClickListener(word));
            button.setLayoutParams(params);
            button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            linearLayout.addView(button);

            TextView space = new TextView(this);
            LinearLayout.LayoutParams sp_p = new LinearLayout.LayoutParams(margin,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            space.setLayoutParams(sp_p);
            linearLayout.addView(space);
            // The spacer width is counted too, so it affects the next overflow test.
            widthSum += margin;
        }
        container.addView(linearLayout);
    }

    private class WordClickListener implements View.OnClickListener {

        private String word;

        public WordClickListener(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            // Once a word has been tapped, further taps on any synonym or antonym are ignored.
            if (TextUtils.isEmpty(word) || wordClicked) {
                return;
            }
            wordClicked = true;
            // start lookup
            wordPlayer.startLookup(word, 1, true);
        }

    }

    @Override
    public void onBackClick() {
        // When opened from a list, tells the list screen which index and word were last shown
        // before closing; onBackPressed does the same.
        if (listSize > 0) {
            final Intent intent = new Intent("com.kk.dict.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", currentIndex);
            intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (listSize > 0) {
            final Intent intent = new Intent("com.kk.dict.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", currentIndex);
            intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
            sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onBrightnessClick() {
        // A new dialog is created on each click; onPause dismisses only the most recent one.
        loadingDialog = new BrightnessDialog(this);
        loadingDialog.showDialog();
    }

    ShareHelper shareUtil;

    @Override
    public void onShareClick() {
        Analytics.onEvent(CizuDetailActivity.this, "cizu_detail_share_click");
        // Sharing is refused with a toast when no network is available.
        if (!NetworkUtils.isNetworkAvailable(CizuDetailActivity.this)) {
            Toast.makeText(CizuDetailActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareUtil == null) {
            shareUtil = new ShareHelper(this);
        }
        String text = GlobalUtils.getShareText(currentItem.text);
        ShareDialog shareDialog = new ShareDialog(CizuDetailActivity.this, R.string.share_invite_friends);
        shareDialog.setShareListener(new CizuDetailShareListener(this, text));
        shareDialog.show();
    }

    @Override
    public void onFontSizeChanged(int newSize) {
        // Re-renders the content only when the size really changed and content exists; the footer
        // is hidden, and a runnable is posted 500 ms later.
        if (displayMode != newSize) {
            if (!TextUtils.isEmpty(currentItem.zhujie)) {
                contentView.clearContent();
                footerView.hide();
                String content = FontStyleHelper.getPhraseCss(this, currentItem.zhujie) + currentItem.zhujie;
                contentView.setWebContent(content);
                contentView.postDelayed(new CizuDetailRunnable(this), 500);
            }
            displayMode = newSize;
        }
    }

    /**
     * 预先搜索队列前后的词语
     */
    private void prefetchNeighbors() {
        // An out-of-range index is only logged; the bounds checks below decide which neighbours
        // are requested.
        if (!(currentIndex >= 0 && currentIndex < listSize) && listSize > 0) {
            LogUtils.log("mListPagerItemCurrentIndex:" + currentIndex);
        }
        if (listSize > 0) {
            if (currentIndex > 0) {
                String prevWord = wordList.get(currentIndex - 1);
                final int prevLength = GlobalUtils.getCharCount(prevWord);
                // Only multi-character neighbours are prefetched, and only when the phrase package
                // reports installed and not needing an update; single-character words open a
                // different activity.
                if (prevLength > 1 && (CikuPackageState.getInstance().isInstalled())
                        && !CikuPackageState.getInstance().needsUpdate()) {
                    SenseLookup.getInstance().lookupSenseByText(3018, prevWord, 487L, this);
                }
            }
            if (currentIndex < listSize - 1) {
                String nextWord = wordList.get(currentIndex + 1);
                final int nextLength = GlobalUtils.getCharCount(nextWord);
                if (nextLength > 1 && (CikuPackageState.getInstance().isInstalled())
                        && !CikuPackageState.getInstance().needsUpdate()) {
                    SenseLookup.getInstance().lookupSenseByText(3017, nextWord, 487L, this);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret;
        // Records the touch-down point, and on each move compares horizontal and vertical travel
        // to detect a page swipe.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // A zero start coordinate means the down was not recorded or was reset, so the
                // first move point becomes the new start.
                if (touchDownX == 0) {
                    touchDownX = event.getX();
                }
                if (touchDownY == 0) {
                    touchDownY = event.getY();
                }
                float dx = x - touchDownX;
                float dy = y - touchDownY;
                // A swipe needs mostly horizontal travel beyond touchSlop; for example, with
                // touchSlop 32, dx = -40 and dy = 10 opens the next item, while dx = 40 opens the
                // previous one.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                    if (dx < -touchSlop && currentIndex < wordList.size() - 1 && !swipeLocked) {
                        openItemAt(currentIndex + 1);
                        touchDownX = 0;
                        touchDownY = 0;
                        // Locking blocks a second page turn from the same gesture while the new
                        // activity starts; returning true keeps the move from the child views.
                        swipeLocked = true;
                        return true;
                    } else if (dx > touchSlop && currentIndex > 0 && !swipeLocked) {
                        openItemAt(currentIndex - 1);
                        touchDownX = 0;
                        touchDownY = 0;
                        swipeLocked = true;
                        return true;
                    }
                }
                break;

            default:
                touchDownX = 0;
                touchDownY = 0;
                break;
        }
        ret = super.dispatchTouchEvent(event);
        return ret;
    }

    /**
     * Single-character words open DetailActivity; longer words open this activity or the online
     * variant, depending on what was prefetched and on the local package state.
     */
    private void openItemAt(int index) {
        String word = wordList.get(index);
        int length = GlobalUtils.getCharCount(word);
        if (length == 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("list", wordList);
            intent.putExtra("index", index);
            intent.putExtra("isadd_history", addNewWordEnabled);
            intent.putExtra("id", GlobalUtils.getWordId(word));
            startActivity(intent);

            if (index > currentIndex) {
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (index < currentIndex) {
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (length > 1) {
            // A prefetched item with a non-zero id is reused: it opens locally when it has
            // content, or when the local package is installed and current so onCreate can look it
            // up; otherwise the online page opens.
            if (index > currentIndex) {// 下一个
                // an item of cizu is slide to left to next one
                if (nextItem != null && nextItem.id != 0) {

                    // cizu_type
                    // 释义, 1
                    // 古语词,2
                    // 成语,3

                    if (TextUtils.isEmpty(nextItem.zhujie)) {
                        if (CizuLocalManager.getInstance().isInstalled()
                                && !CizuLocalManager.getInstance().needsUpdate()) {
                            openDetailWithItem(index, nextItem);
                        } else {
                            openOnlineDetail(index, nextItem);
                        }
                    } else {
                        openDetailWithItem(index, nextItem);
                    }

                } else {
                    // 没有数据库ID的话，就用text查询数据
                    openOnlineDetailByText(index);
                }
                // The slide animation follows the direction: left for next, right for previous.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (index < currentIndex) {// 上一个

                if (prevItem != null && prevItem.id != 0) {
                    if (TextUtils.isEmpty(prevItem.zhujie)) {
                        if (CizuLocalManager.getInstance().isInstalled()
                                && !CizuLocalManager.getInstance().needsUpdate()) {
                            openDetailWithItem(index, prevItem);
                        } else {
                            openOnlineDetail(index, prevItem);
                        }
                    } else {
                        openDetailWithItem(index, prevItem);
                    }

                } else {
                    // 没有数据库ID的话，就用text查询数据
                    openOnlineDetailByText(index);
                }
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else {
            LogUtils.log(word + "  length:" + length);
        }
        // Posts a runnable 250 ms later on a Handler for the current thread, for every index,
        // including the logged zero-length case.
        new Handler().postDelayed(new CizuDetailFinishRunnable(this), 250);
    }

    /**
     * Passes only the list position, text and type; the online page does its own lookup.
     */
    private void openOnlineDetail(int index, CizuInfo item) {

        Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra("list", wordList);
        intent.putExtra("index", index);
        intent.putExtra("is_add_newword", addNewWordEnabled);
        intent.putExtra("text", item.text);
        intent.putExtra("cizu_type", item.cizuType);
        startActivity(intent);

    }

    /**
     * Used when no prefetched item exists, so the type is fixed at 1, meaning.
     */
    private void openOnlineDetailByText(int index) {

        Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra("list", wordList);
        intent.putExtra("index", index);
        intent.putExtra("is_add_newword", addNewWordEnabled);
        intent.putExtra("text", wordList.get(index));
        intent.putExtra("cizu_type", 1);
        startActivity(intent);

    }

    /**
     * Reopens this activity with every field of the prefetched item, so a non-empty zhujie skips
     * the network lookup in loadContent.
     */
    private void openDetailWithItem(int index, CizuInfo item) {

        Intent intent = new Intent(this, CizuDetailActivity.class);
        intent.putExtra(CizuDetailActivity.EXTRA_LIST, wordList);
        intent.putExtra(CizuDetailActivity.EXTRA_INDEX, index);
        intent.putExtra(CizuDetailActivity.EXTRA_IS_ADD_NEWWORD, addNewWordEnabled);
        intent.putExtra(CizuDetailActivity.EXTRA_TEXT, item.text);
        intent.putExtra(CizuDetailActivity.EXTRA_TONGYICI, item.tongyici);
        intent.putExtra(CizuDetailActivity.EXTRA_FANYICI, item.fanyici);
        intent.putExtra(CizuDetailActivity.EXTRA_PINYIN, item.pinyin);
        intent.putExtra(CizuDetailActivity.EXTRA_ZHUJIE, item.zhujie);
        intent.putExtra(CizuDetailActivity.EXTRA_CIZU_TYPE, item.cizuType);
        startActivity(intent);

    }

    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking the action keeps pointer index bits out of the comparison.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    // Consuming the down is required to receive the matching up event.
                    return true;

                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(android.R.color.transparent);
                    // 有发音
                    Analytics.onEvent(CizuDetailActivity.this, "detail_voice_click");
                    // Plays only when the voice database exists and is current; otherwise the
                    // download or upgrade dialog is offered first.
                    if (!VoiceDatabase.getInstance().exists()) {
                        showVoiceDownloadDialog();

                    } else if (VoiceDatabase.getInstance().needsUpdate()) {
                        showVoiceUpgradeDialog();
                    } else {
                        PlaybackQueue.play(voiceWords);
                    }
                    break;
            }
            return false;
        }
    }

    private class FooterActionListener implements FooterViewOfCizuDetail.FooterButtonClickListener {

        @Override
        public void onSearchClick() {

            // Builds a web search address from the raw phrase text and opens it.
            String url = "http://m.baidu.com/s?word=" + currentItem.text;
            GlobalUtils.openUrl(CizuDetailActivity.this, url);
        }

        @Override
        public void onBaikeClick() {
            // Opens the encyclopedia page for the phrase, passing the text as the word extra.
            Intent baikeIntent = new Intent(CizuDetailActivity.this, HudongBaikeActivity.class);
            baikeIntent.putExtra("word", currentItem.text);
            startActivity(baikeIntent);
        }

    }
}
