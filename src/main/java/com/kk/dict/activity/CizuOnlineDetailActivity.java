/*
 * Shows an online lookup of one Chinese phrase: onCreate reads the word, type and optional word
 * list from the intent, records history and calls startSearch, whose result comes back to
 * RefreshTask. RefreshTask then calls showResult and renderContent, or shows a not-found or
 * failure message. renderContent fills the pinyin line, tappable synonym and antonym rows, and the
 * web content with its terms link. It also asks for voice availability, and a true reply in
 * onResult makes the pinyin tappable for playback or a voice-package dialog. Horizontal swipes
 * over the page open the neighbouring entry of the word list, and leaving the page broadcasts the
 * current list index back to the list.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.request.PinyinVoiceFetcher;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.OnlineSearcher;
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
import com.kk.dict.voice.VoiceDatabase;

import java.util.ArrayList;

/**
 * The three interfaces bring in voice-availability replies (onResult), render checks for the web
 * content (isContentRendered), and the header's back, brightness, share and font-size actions.
 */
public class CizuOnlineDetailActivity extends BaseActivity implements TaskExecutor.ResultCallback,
        CizuDetailContentView.ContentLoadListener, HeaderView.HeaderActionListener {

    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_CIZU_TYPE = "cizu_type"; // 1 释义, 2 古语词, 3 成语
    public static final String EXTRA_IS_ADD_NEWWORD = "is_add_newword";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_INDEX = "index";

    /**
     * Passed to PinyinVoiceFetcher.hasAll and matched in onResult, so that this reply is told
     * apart from other keys, which are only logged.
     */
    private static final int REQUEST_VOICE = 9000;

    private HeaderView headerView;
    private CizuHeaderView cizuHeaderView;
    private View loadingLine;
    private TextView emptyText;
    private LinearLayout pinyinLayout;
    private LinearLayout tongyiciLayout;
    private LinearLayout fanyiciLayout;
    private TextView pinyinText;
    private LinearLayout tongyiciContainer;
    private LinearLayout fanyiciContainer;
    private CizuDetailContentView contentView;
    private TextView termsText;
    FooterViewOfCizuDetail footerView;

    CizuInfo currentItem;
    ShareHelper shareUtil;
    /**
     * Set by WordClickListener before a lookup starts and reset in onResume when the page comes
     * back to the front.
     */
    boolean searching; // 防止快速重复点击同义词、反义词，避免多次查询

    private int cizuType;
    private boolean addNewWordEnabled;
    /**
     * The list this page was opened from, never null after onCreate. When it is empty, swipes open
     * nothing and no index is broadcast.
     */
    private ArrayList<String> wordList;
    /**
     * Position of this word in wordList. It is bounds-checked before every use, so a missing or
     * stale index only disables swipe and broadcast.
     */
    private int currentIndex;
    /**
     * The text-size setting the content was last rendered with. onFontSizeChanged re-renders only
     * when the setting differs from it.
     */
    private int displayMode;
    /**
     * Voice keys built from the pinyin syllables in reading order. They are refilled on each
     * render and played as a queue.
     */
    private ArrayList<String> voiceWords;
    private CizuDetailLauncher wordPlayer;
    private BrightnessDialog brightnessDialog;
    private Resources resources;

    /**
     * Set in onCreate to twice the platform touch slop.
     */
    private int touchSlop;
    private float touchDownX;
    private float touchDownY;
    /**
     * Once a swipe has opened a neighbouring word, this stays set, so later move events on this
     * page open nothing more.
     */
    private boolean swipeLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentItem = new CizuInfo();
        currentItem.text = getIntent().getStringExtra(EXTRA_TEXT);
        // An empty word ends the page before setContentView, so no view field is set. Anything
        // that runs after this point must null-check, as onDestroy does.
        if (TextUtils.isEmpty(currentItem.text)) {
            finish();
            return;
        }
        currentItem.tags = "";
        // An int extra wins. When it is absent or 0, a string extra such as "3" is parsed instead,
        // so both kinds of caller work.
        cizuType = getIntent().getIntExtra(EXTRA_CIZU_TYPE, 0);
        if (cizuType == 0) {
            String type = getIntent().getStringExtra(EXTRA_CIZU_TYPE);
            if (!TextUtils.isEmpty(type)) {
                cizuType = Integer.valueOf(type);
            }
        }
        // Any value outside 1..3, for example 0 or 7, falls back to 1, which is the 释义 type.
        if (cizuType <= 0 || cizuType > 3) {
            cizuType = 1;
        }
        currentItem.cizuType = cizuType;
        // Defaults to true when the caller does not pass it. It gates history recording and is
        // handed on when a swipe opens a neighbour.
        addNewWordEnabled = getIntent().getBooleanExtra(EXTRA_IS_ADD_NEWWORD, true);
        wordList = getIntent().getStringArrayListExtra(EXTRA_LIST);
        if (wordList == null) {
            wordList = new ArrayList<String>();
        }
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);

        setContentView(R.layout.activity_cizu_online_detail);
        resources = getResources();
        headerView = (HeaderView) findViewById(R.id.cizu_online_header);
        cizuHeaderView = (CizuHeaderView) findViewById(R.id.cizu_online_word_header);
        loadingLine = findViewById(R.id.cizu_online_loading_line);
        emptyText = (TextView) findViewById(R.id.cizu_online_empty_text);
        pinyinLayout = (LinearLayout) findViewById(R.id.cizu_online_pinyin_line);
        tongyiciLayout = (LinearLayout) findViewById(R.id.cizu_online_tongyici_line);
        fanyiciLayout = (LinearLayout) findViewById(R.id.cizu_online_fanyici_line);
        pinyinText = (TextView) findViewById(R.id.cizu_online_pinyin_text);
        tongyiciContainer = (LinearLayout) findViewById(R.id.cizu_online_tongyici_container);
        fanyiciContainer = (LinearLayout) findViewById(R.id.cizu_online_fanyici_container);
        contentView = (CizuDetailContentView) findViewById(R.id.cizu_online_content);
        termsText = (TextView) findViewById(R.id.cizu_online_terms);
        footerView = (FooterViewOfCizuDetail) findViewById(R.id.cizu_online_footer);
        TypefaceUtils.applyTypeface(this, (TextView) findViewById(R.id.cizu_online_pinyin_label),
                (TextView) findViewById(R.id.cizu_online_tongyici_label),
                (TextView) findViewById(R.id.cizu_online_fanyici_label),
                (TextView) findViewById(R.id.cizu_online_loading_text), emptyText, termsText);

        headerView.setOnBackClickListener(this);
        // Type 1 gets the ciyu title; types 2 and 3 share the chengyu title.
        headerView.setTitleText(cizuType == 1 ? R.string.ciyu_detail : R.string.chengyu_detail);
        // Share stays hidden until renderContent has content to share.
        headerView.setShareItemVisible(View.GONE);
        cizuHeaderView.setShowContent(currentItem.text);
        contentView.setOnWebViewLoadFinishedListener(this);
        footerView.setFooterButtonClickListener(new FooterActionListener());
        // Paired with the unregister in onDestroy.
        footerView.registerDownloadReceiver();
        voiceWords = new ArrayList<String>();
        displayMode = SettingsStore.getTextSize(this);
        // Doubling the slop means a swipe must travel twice the platform's scroll threshold before
        // it switches words. This keeps scrolling inside the content from flipping pages.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 2;
        // Used both by synonym and antonym taps and by swipes onto multi-character words.
        wordPlayer = new CizuDetailLauncher(this, new CizuOnlineDetailLoadCallback(this));

        // History is written before the search, so a word is recorded even when the lookup later
        // fails.
        recordHistory();
        startSearch();
    }

    /**
     * Runs once per page from onCreate. It is skipped when the caller disabled adding or the user
     * turned history off.
     */
    private void recordHistory() {
        if (addNewWordEnabled && SettingsStore.isRecordHistory(this)) {
            // 释义的历史类型为 1，成语和古语词为 2
            HistoryManager.getInstance(this).addHistory(currentItem.text, "", 0, cizuType == 1 ? 1 : 2);
        }
    }

    private void startSearch() {
        emptyText.setVisibility(View.GONE);
        // When offline, no request is sent. The footer gets the same updateState(true, true) as
        // the failure paths in RefreshTask.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingLine.setVisibility(View.GONE);
            showMessage(getString(R.string.network_disabled));
            footerView.updateState(true, true);
            return;
        }
        loadingLine.setVisibility(View.VISIBLE);
        // The current displayMode goes with the request. The reply arrives in
        // RefreshTask.onSearchDetail.
        new OnlineSearcher().search(this, currentItem.text, displayMode, new RefreshTask(this));
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // Re-renders if the text size was changed on another screen. On the first resume
        // displayMode already equals the setting, so nothing happens.
        onFontSizeChanged(SettingsStore.getTextSize(this));
        // The header uses type 1 for 释义 and 3 for the other two types, unlike history's 2. Pinyin
        // may still be empty here, and showResult sets the header again once the search returns.
        WordItem wordInfo = WordItem.create(currentItem.text, currentItem.pinyin, 0, cizuType == 1 ? 1 : 3);
        headerView.setWordInfo(wordInfo);
        searching = false;
        Analytics.onEvent(this, "ciyu_online_detail_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an open brightness dialog so it does not outlive the paused page.
        if (brightnessDialog != null) {
            brightnessDialog.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // footerView is null when onCreate returned early on an empty word.
        if (footerView != null) {
            footerView.unregisterDownloadReceiver();
        }
        super.onDestroy();
    }

    /**
     * A static nested class holding the activity explicitly, so the callback reaches its views
     * through that reference.
     */
    static class RefreshTask implements OnlineSearcher.OnSearchDetailListener {
        final CizuOnlineDetailActivity activity;

        RefreshTask(CizuOnlineDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSearchDetail(int state, OnlineSearcher.SearchDetailResult result) {
            // A reply that arrives after the page started finishing is dropped without touching
            // views.
            if (activity.isFinishing()) {
                return;
            }
            activity.loadingLine.setVisibility(View.GONE);
            // There are three outcomes. State 200 with CODE_FOUND renders the entry. State 200
            // with any other code shows not-found. Any other state shows the generic failure
            // message.
            if (state == 200 && result.code == OnlineSearcher.CODE_FOUND) {
                activity.showResult(result);
                activity.contentView.postDelayed(new CizuOnlineDetailRefreshTaskRunnable(this), 250);
            } else if (state == 200) {
                activity.showNotFound();
                activity.footerView.updateState(true, true);
            } else {
                activity.showMessage(activity.getString(R.string.cizu_online_search_failed));
                activity.footerView.updateState(true, true);
            }
        }
    }

    private void showResult(OnlineSearcher.SearchDetailResult result) {
        currentItem.pinyin = result.pinyin;
        currentItem.tongyici = result.tongyici;
        currentItem.fanyici = result.fanyici;
        // Without zhujie, the header and content strings are joined instead; for example
        // "<h1>词</h1>" and "<p>…</p>" become one HTML block.
        currentItem.zhujie = TextUtils.isEmpty(result.zhujie) ? result.header + result.content : result.zhujie;
        renderContent();
        headerView.setWordInfo(WordItem.create(currentItem.text, currentItem.pinyin, 0, cizuType == 1 ? 1 : 3));
    }

    private void showNotFound() {
        Analytics.onEvent(this, "ciyu_detail_result_empty_resume");
        SpannableStringBuilder text = new SpannableStringBuilder(
                String.format(getString(R.string.cizu_online_not_found), currentItem.text));
        // The download link is appended only while the full phrase package is missing. The span
        // covers just that appended text, not the not-found sentence.
        if (!DictResourceHelper.isDownloaded("ciku_full")) {
            int start = text.length();
            text.append(getString(R.string.cizu_online_download_package));
            text.setSpan(new CizuOnlinePackageSpan(this), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        emptyText.setText(text);
        // Needed so that taps on the ClickableSpan reach it.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setVisibility(View.VISIBLE);
    }

    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    // 渲染拼音，同义词,反义词,以及详细内容
    private void renderContent() {
        if (TextUtils.isEmpty(currentItem.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            // Syllables arrive separated by '#'; for example "yī#fān#fēng#shùn" is shown as "[ yī
            // fān fēng shùn ]".
            String s = currentItem.pinyin.replace("#", " ");
            pinyinText.setText("[ " + s + " ]");
            TypefaceUtils.applyTypeface(this, pinyinText);
            // Full-width and ASCII commas become spaces so they never end up as voice keys. Empty
            // pieces left by doubled spaces are skipped below.
            s = s.replace("，", " ").replace(",", " ");
            // Cleared first so a second render does not queue the syllables twice.
            voiceWords.clear();
            for (String word : s.split(" ")) {
                if (!TextUtils.isEmpty(word)) {
                    voiceWords.add(PinyinUtils2.toVoiceKey(word));
                }
            }
            // The answer comes back asynchronously through onResult with REQUEST_VOICE.
            PinyinVoiceFetcher.getInstance().hasAll(REQUEST_VOICE, voiceWords, this);
            pinyinLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(currentItem.tongyici)) {
            tongyiciLayout.setVisibility(View.GONE);
        } else {
            // Synonyms are '#'-separated, and each one becomes a tappable button.
            addWordButtons(currentItem.tongyici.split("#"), tongyiciContainer);
            tongyiciLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(currentItem.fanyici)) {
            fanyiciLayout.setVisibility(View.GONE);
        } else {
            addWordButtons(currentItem.fanyici.split("#"), fanyiciContainer);
            fanyiciLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(currentItem.zhujie)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setWebContent(FontStyleHelper.getPhraseCss(this, currentItem.zhujie) + currentItem.zhujie);
            // Share becomes available only when there is content to share.
            headerView.setShareItemVisible(View.VISIBLE);
            // The source prefix stays plain; only the appended terms text gets the clickable span.
            SpannableStringBuilder terms = new SpannableStringBuilder(getString(R.string.cizu_online_source));
            int start = terms.length();
            terms.append(getString(R.string.cizu_online_terms));
            terms.setSpan(new CizuOnlineDetailTermsSpan(this), start, terms.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsText.setText(terms);
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
            termsText.setVisibility(View.VISIBLE);
        }
    }

    // Adds the words as underlined buttons, as many a line as fit
    private void addWordButtons(String[] words, LinearLayout container) {
        // Cleared so that re-rendering replaces the rows instead of adding to them.
        container.removeAllViews();
        float textSize = resources.getDimension(R.dimen.text_size_16sp);
        int padding = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = resources.getDimensionPixelSize(R.dimen.margin);
        ColorStateList stateList = resources.getColorStateList(R.drawable.text_color_onclick_selector);
        // This is the usable row width: the screen minus two margins and four text-size widths.
        // For example, with a 1080 px screen, a 30 px margin and 48 px text, the result is 1080 -
        // (60 + 192) = 828 px.
        float maxWidth = GlobalUtils.getScreenWidth(this) - (margin * 2 + 4 * textSize);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.setMargins(0, margin / 2, 0, margin / 2);
        float widthSum = 0;
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(lineParams);
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            // This estimate matches the padding set below (padding on the left, padding + margin
            // on the right). For example, a 2-character word with 48 px text and padding 10 is 96
            // + 20 + 30 = 146 px.
            float width = GlobalUtils.getCharCount(word) * textSize + padding * 2 + margin;
            // A row wraps only once it already holds a button, so a word wider than the row still
            // gets a row to itself instead of leaving an empty row.
            if (widthSum + width > maxWidth && line.getChildCount() > 0) {
                container.addView(line);
                line = new LinearLayout(this);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setLayoutParams(lineParams);
                widthSum = 0;
            }
            TextView button = new TextView(this);
            button.setText(word);
            button.setTextColor(stateList);
            TypefaceUtils.applyTypeface(this, button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setPadding(padding, 0, padding + margin, 0);
            button.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            button.setOnClickListener(new WordClickListener(word));
            line.addView(button);
            widthSum += width;
        }
        // The last row is added after the loop, even when every word was empty.
        container.addView(line);
    }

    private class WordClickListener implements View.OnClickListener {
        private final String word;

        WordClickListener(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View v) {
            // An empty word, or a lookup already in flight, ignores the tap.
            if (TextUtils.isEmpty(word) || searching) {
                return;
            }
            // The flag is set before the lookup starts, so a quick second tap on any synonym or
            // antonym is ignored.
            searching = true;
            wordPlayer.startLookup(word, 1, true);
        }
    }

    @Override
    public void onResult(int key, Object data) {
        switch (key) {
        case REQUEST_VOICE:
            // Only a true reply adds the speaker icon and touch handler; otherwise the pinyin
            // stays plain text.
            if ((Boolean) data) {
                Drawable dr = resources.getDrawable(R.drawable.detail_pinyin_voice);
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // first or the icon would have zero size.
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

    @Override
    public boolean isContentRendered(CizuDetailContentView view) {
        // The content counts as rendered once the page reports it has finished, or once the view
        // has been laid out with a non-zero height.
        return view.isPageFinished() || (view.getHeight() != 0);
    }

    @Override
    public void onBackClick() {
        // The index is broadcast before finishing, just as on the system back key below.
        sendListIndex();
        finish();
    }

    @Override
    public void onBackPressed() {
        sendListIndex();
        super.onBackPressed();
    }

    // Tells the list that opened the page which of its words is shown now
    private void sendListIndex() {
        // When there is no list, its size is 0, so nothing is broadcast. An out-of-range index is
        // skipped the same way.
        if (currentIndex >= 0 && currentIndex < wordList.size()) {
            Intent intent = new Intent("com.kk.dict.action.broadcast_detail_listitem_info");
            intent.putExtra("param_detail_listitem_index", currentIndex);
            intent.putExtra("param_detail_listitem_words", wordList.get(currentIndex));
            sendBroadcast(intent);
        }
    }

    @Override
    public void onBrightnessClick() {
        brightnessDialog = new BrightnessDialog(this);
        brightnessDialog.showDialog();
    }

    @Override
    public void onShareClick() {
        Analytics.onEvent(this, "cizu_online_detail_share_click");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // Created once and kept, so that onActivityResult can forward share results to the same
        // helper.
        if (shareUtil == null) {
            shareUtil = new ShareHelper(this);
        }
        ShareDialog shareDialog = new ShareDialog(this, R.string.share_invite_friends);
        shareDialog.setShareListener(new CizuOnlineDetailShareListener(this, GlobalUtils.getShareText(currentItem.text)));
        shareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after share has been used at least once.
        if (shareUtil != null) {
            shareUtil.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFontSizeChanged(int newSize) {
        // An unchanged size does nothing. A changed size always updates displayMode, even when
        // there is no content to redraw.
        if (displayMode != newSize) {
            displayMode = newSize;
            if (!TextUtils.isEmpty(currentItem.zhujie)) {
                // The old page is cleared and the footer hidden before the content is reloaded
                // with CSS for the new size. The runnable is posted after 500 ms.
                contentView.clearContent();
                footerView.hide();
                contentView.setWebContent(FontStyleHelper.getPhraseCss(this, currentItem.zhujie) + currentItem.zhujie);
                contentView.postDelayed(new CizuOnlineDetailRefreshRunnable(this), 500);
            }
        }
    }

    /**
     * The swipe is caught at activity level, before any child view, so it works over the web
     * content too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - touchDownX;
            float dy = event.getY() - touchDownY;
            // A move counts as a swipe only when it is mostly horizontal and beyond the slop. For
            // example, with a slop of 32, dx = -40 and dy = 10 opens the next word.
            if (!swipeLocked && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
                // A leftward drag opens the next entry and a rightward drag the previous one. At
                // either end of the list, the event falls through to the views unchanged.
                if (dx < -touchSlop && currentIndex < wordList.size() - 1) {
                    swipeLocked = true;
                    openItemAt(currentIndex + 1);
                    // Returning true consumes this move event, so the children never see it.
                    return true;
                } else if (dx > touchSlop && currentIndex > 0) {
                    swipeLocked = true;
                    openItemAt(currentIndex - 1);
                    return true;
                }
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    // Swiping opens the next or previous word of the list the page was opened from
    private void openItemAt(int index) {
        String word = wordList.get(index);
        int length = GlobalUtils.getCharCount(word);
        // A single character opens DetailActivity keyed by its first code point. Longer words go
        // through wordPlayer with the whole list.
        if (length == 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra(DetailActivity.EXTRA_LIST, wordList);
            intent.putExtra(DetailActivity.EXTRA_INDEX, index);
            intent.putExtra(DetailActivity.EXTRA_ISADD_HISTORY, addNewWordEnabled);
            intent.putExtra(DetailActivity.EXTRA_ID, GlobalUtils.getFirstCodePoint(word));
            startActivity(intent);
        } else if (length > 1) {
            wordPlayer.startLookupInList(wordList, index, 1, addNewWordEnabled);
        } else {
            LogUtils.log(word + "  length:" + length);
            // An empty entry opens nothing, so no transition is applied and nothing is posted.
            return;
        }
        // The slide direction follows the swipe: left for the next word, right for the previous
        // one.
        if (index > currentIndex) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        new Handler().postDelayed(new CizuOnlineDetailFinishRunnable(this), 250);
    }

    private void showVoiceDownloadDialog(boolean upgrade) {
        // While the voice package is already downloading, only a toast is shown, never a second
        // dialog.
        if (DictResourceHelper.isDownloading("voice")) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
            return;
        }
        int tip;
        // Mobile data is checked first so its prompt can be used. Any other available network gets
        // the wifi wording. With no network at all, only a toast is shown.
        if (NetworkUtils.isMobileConnected(this)) {
            tip = upgrade ? R.string.mobiledata_upgrade_voice_package : R.string.mobiledata_download_voice_package;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            tip = upgrade ? R.string.wifi_upgrade_voice : R.string.wifi_download_voice;
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(tip);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        // upgrade selects the listener pair as well as the wording.
        if (upgrade) {
            dialog.setNegativeListener(new CizuOnlineDetailDismissListener(this, dialog));
            dialog.setPositiveListener(new CizuOnlineDetailVoiceDownloadListener(this, dialog));
        } else {
            dialog.setNegativeListener(new CizuOnlineDetailCancelListener(this, dialog));
            dialog.setPositiveListener(new CizuOnlineDetailVoiceConfirmListener(this, dialog));
        }
        dialog.show();
    }

    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking strips the pointer index, so the comparison also holds for multi-touch
            // encodings.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(R.color.gray_f6f6f6);
                // Returning true on down keeps the gesture coming to this view, so the up event
                // below arrives.
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(android.R.color.transparent);
                Analytics.onEvent(CizuOnlineDetailActivity.this, "detail_voice_click");
                // A missing voice database offers a download, an outdated one offers an upgrade,
                // and only a current one plays the syllables in order.
                if (!VoiceDatabase.getInstance().exists()) {
                    showVoiceDownloadDialog(false);
                } else if (VoiceDatabase.getInstance().needsUpdate()) {
                    showVoiceDownloadDialog(true);
                } else {
                    PlaybackQueue.play(voiceWords);
                }
                break;
            default:
                break;
            }
            return false;
        }
    }

    private class FooterActionListener implements FooterViewOfCizuDetail.FooterButtonClickListener {

        @Override
        public void onSearchClick() {
            Analytics.onEvent(CizuOnlineDetailActivity.this, "cizu_online_baidu_search");
            // Opens a web search query for the current word in the browser.
            GlobalUtils.openUrl(CizuOnlineDetailActivity.this, "http://m.baidu.com/s?word=" + currentItem.text);
        }

        @Override
        public void onBaikeClick() {
            Analytics.onEvent(CizuOnlineDetailActivity.this, "cizu_online_hudong_click");
            // Hands the current word to the encyclopedia page through its word extra.
            Intent intent = new Intent(CizuOnlineDetailActivity.this, HudongBaikeActivity.class);
            intent.putExtra(HudongBaikeActivity.wordExtraKey, currentItem.text);
            startActivity(intent);
        }
    }
}
