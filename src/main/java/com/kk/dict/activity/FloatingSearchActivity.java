/*
 * Looks up the text passed in EXTRA_PARAMS_KEY and shows the answer in a small translucent window
 * with pinyin buttons that play pronunciations. startSearch sends a single code point to a local
 * character query and longer text to an online search when a network is available. Answers come
 * back through onResult, matched by tag, and onSearchDetail, which store them in fields and post
 * MSG_SHOW_RESULT or MSG_NO_NETWORK to the handler with the display mode in Message.obj. A phrase
 * answer without an explanation chains into a further lookup under tag 7000 or an online search.
 * showPinyinResults draws buttons and HTML from queryResult, which startSearch creates first, and
 * most taps open a fuller screen and finish this one.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.SearchHistoryTable;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.request.PhraseLookup;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.request.cizu.CizuRecords.CiyuCizuInfo;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.OnlineSearcher;
import com.kk.dict.utils.PinyinUtils2;
import com.kk.dict.utils.PlaybackQueue;
import com.kk.dict.utils.PopupUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.DetailContentMiniView;

import java.util.ArrayList;

public class FloatingSearchActivity extends BaseActivity
        implements View.OnClickListener, TaskExecutor.ResultCallback, OnlineSearcher.OnSearchDetailListener {

    public static final String EXTRA_PARAMS_KEY = "params_key";
    public static final String PREFS_NAME = "share";
    public static final String KEY_FLOATING_ENABLED = "share_floating";
    private static final int MSG_DETAIL_QUERY = 1;
    private static final int MSG_CIKU_QUERY = 2;
    private static final int MSG_SHOW_RESULT = 9;
    private static final int MSG_SHOW_EMPTY = 10;
    private static final int MSG_NO_NETWORK = 11;
    /**
     * Display modes carried in Message.obj with MSG_SHOW_RESULT and stored in QueryResult.type;
     * showPinyinResults and the touch listener treat MODE_SINGLE_WORD as one button per reading
     * and every other mode as a single combined button.
     */
    private static final int MODE_SINGLE_WORD = 100;
    private static final int MODE_CIZU = 101;
    private static final int MODE_CIZU_LOCAL = 102;


    static final String TAG = FloatingSearchActivity.class.getSimpleName();
    private Context context;

    private RelativeLayout goDetailLayout;
    private RelativeLayout editLayout;

    private RelativeLayout[] pinyinContainers;
    private Button[] pinyinButtons;
    private ImageView[] hornIcons;
    private RelativeLayout settingButton;
    private RelativeLayout closeButton;
    private TextView keyText;
    String searchKey;
    private TextView noResultText;
    private TextView pinyinNoResultText;
    private LinearLayout pinyinContainer;
    private DetailContentMiniView resultView;
    private RelativeLayout resultContainer;
    private RelativeLayout emptyLayout;
    RelativeLayout resultLayout;
    /**
     * Normalized pinyin in button order; for a single character the button's Integer tag indexes
     * into it, for a phrase the whole list is played.
     */
    private ArrayList<String> pinyinList;


    CharQuery.CharRecord detailResult;
    CizuInfo cizuResult;
    private CiyuCizuInfo ciyuResult;
    OnlineSearcher.SearchDetailResult cizuDetail;
    QueryResult queryResult;
    /**
     * Turns true only when the online search reports code -200; after that the detail button opens
     * a browser search instead of a detail screen and analytics events use the "unexplained"
     * names.
     */
    boolean browserOnly = false;

    private Handler handler = new FloatingSearchHandler(this);
    private PinyinTouchListener touchListener = new PinyinTouchListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Transparent50);
        setContentView(R.layout.floating_search_activity_layout);

        context = this;
        searchKey = getIntent().getStringExtra(EXTRA_PARAMS_KEY);
        // finish does not stop onCreate, so the else branch is what keeps views from being built
        // and searches from running for an empty key.
        if (TextUtils.isEmpty(searchKey)) {
            finish();
        } else {
            searchKey = searchKey.trim();
            initViews();
            keyText.setText(searchKey);
            startSearch(searchKey);
            if (SettingsStore.isAllowKeepRecord(context)) {
                // length() counts UTF-16 units: "好" is recorded with 2 and "你好" with 4, while a
                // single character outside the BMP has length 2 and is recorded with 4.
                if (searchKey.length() > 1) {
                    SearchHistoryTable.addSearch(context, searchKey, 4);
                } else {
                    SearchHistoryTable.addSearch(context, searchKey, 2);
                }
            }
        }
    }


    private void initViews() {
        settingButton = (RelativeLayout) findViewById(R.id.floating_setting);
        closeButton = (RelativeLayout) findViewById(R.id.floating_close);
        keyText = (TextView) findViewById(R.id.floating_search_key);
        editLayout = (RelativeLayout) findViewById(R.id.floating_window_edit);

        resultView = (DetailContentMiniView) findViewById(R.id.floating_window_result);
        goDetailLayout = (RelativeLayout) findViewById(R.id.floating_window_go_detail);
        resultContainer = (RelativeLayout) findViewById(R.id.floating_search_result_container);
        noResultText = (TextView) findViewById(R.id.floating_window_no_result);
        pinyinContainer = (LinearLayout) findViewById(R.id.floating_pinyin_container);
        pinyinNoResultText = (TextView) findViewById(R.id.floating_pinyin_no_result);
        emptyLayout = (RelativeLayout) findViewById(R.id.floating_empty);
        // Looks up the same id as resultContainer, so both fields refer to one view.
        resultLayout = (RelativeLayout) findViewById(R.id.floating_search_result_container);

        pinyinButtons = new Button[4];
        pinyinButtons[0] = (Button) findViewById(R.id.button_pinyin_0);
        pinyinButtons[1] = (Button) findViewById(R.id.button_pinyin_1);
        pinyinButtons[2] = (Button) findViewById(R.id.button_pinyin_2);
        pinyinButtons[3] = (Button) findViewById(R.id.button_pinyin_3);
        hornIcons = new ImageView[4];
        hornIcons[0] = (ImageView) findViewById(R.id.button_horn_0);
        hornIcons[1] = (ImageView) findViewById(R.id.button_horn_1);
        hornIcons[2] = (ImageView) findViewById(R.id.button_horn_2);
        hornIcons[3] = (ImageView) findViewById(R.id.button_horn_3);
        pinyinContainers = new RelativeLayout[4];
        pinyinContainers[0] = (RelativeLayout) findViewById(R.id.button_pinyin_container_0);
        pinyinContainers[1] = (RelativeLayout) findViewById(R.id.button_pinyin_container_1);
        pinyinContainers[2] = (RelativeLayout) findViewById(R.id.button_pinyin_container_2);
        pinyinContainers[3] = (RelativeLayout) findViewById(R.id.button_pinyin_container_3);

        pinyinList = new ArrayList<>();

        settingButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        goDetailLayout.setOnClickListener(this);
        resultContainer.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        keyText.setOnClickListener(this);

        // VERSION_CODES.LOLLIPOP is 21, so the layout listener is attached only from API 22
        // upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            resultLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
    }

    private void showPopup(View anchor) {
        PopupUtils.showAt(context, anchor, anchor.getWidth() / 2, new FloatingSearchNoopCallback(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    final void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Setting, edit and detail taps each record an analytics event whose name depends on
        // browserOnly before acting.
        if (v.equals(settingButton)) {
            if (browserOnly) {
                Analytics.onEvent(this, "floating_main_setting_click_unexplained");
            } else {
                Analytics.onEvent(this, "floating_main_setting_click_explained");
            }
            startActivity(new Intent(this, SettingFloatingActivity.class));
            finishActivity();
        } else if (v.equals(closeButton)) {
            finishActivity();
        } else if (v.equals(editLayout) || v.equals(keyText)) {
            if (browserOnly) {
                Analytics.onEvent(this, "floating_main_edit_click_unexplained");
            } else {
                Analytics.onEvent(this, "floating_main_edit_click_explained");
            }
            // The edit path reopens the query in SearchActivity with the key prefilled under
            // "default_input" and closes the popup.
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("default_input", searchKey);
            startActivity(intent);
            finishActivity();
        } else if (v.equals(goDetailLayout)) {
            if (browserOnly) {
                Analytics.onEvent(this, "floating_main_go_browser_unexplained");
            } else {
                Analytics.onEvent(this, "floating_main_go_detail_click_explained");
            }
            if (browserOnly) {
                // Appends searchKey to the browser URL as is, with no encoding step in this
                // method.
                GlobalUtils.openUrlInBrowser(this, "http://m.baidu.com/s?word=" + searchKey);
            } else {
                // openDetail finishes the activity itself, so this branch needs no finishActivity
                // call.
                openDetail();
            }
        } else if (v.equals(resultContainer)) {

        } else if (v.equals(emptyLayout)) {
            finishActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onResult(int tag, Object result) {
        // Callbacks do not touch views here; each result is stored in a field and a Message with
        // the mode in obj is sent, so the handler does the display work.
        Message msg = new Message();
        switch (tag) {
            case 1:
                Log.d(TAG, "onDataBack: DETAIL_DICT_QUERY_FROM_ID");
                detailResult = (CharQuery.CharRecord) result;
                msg.what = MSG_SHOW_RESULT;
                msg.obj = MODE_SINGLE_WORD;
                getHandler().sendMessage(msg);
                break;
            // Phrase info needs both text and zhujie to be shown at once; text without zhujie asks
            // PhraseLookup under tag 7000 when the secondary feature is on, otherwise it falls
            // back to the online search, as does empty text.
            case 3024:
                Log.d(TAG, "onDataBack: FLOATING_QUERY_CIKU_CIZU_INFO_FROM_CIZU_LAST");
                cizuResult = (CizuInfo) result;
                if (cizuResult.text != null && !cizuResult.text.isEmpty()) {
                    if (cizuResult.zhujie != null && !cizuResult.zhujie.isEmpty()) {
                        msg.what = MSG_SHOW_RESULT;
                        msg.obj = MODE_CIZU;
                        getHandler().sendMessage(msg);
                    } else if (GlobalUtils.isSecondaryFeatureEnabled()) {
                        PhraseLookup.getInstance().lookupPhraseByText(7000, cizuResult.text, 4L, this);
                    } else {
                        queryPhraseOnline(searchKey);
                    }
                } else {
                    queryPhraseOnline(searchKey);
                }
                break;
            // Only the 3024 branch issues this request, so cizuResult is already set; the
            // explanation found here is copied into it and an empty one still falls back to the
            // online search.
            case 7000:
                Log.d(TAG, "onDataBack: CIYUDETAIL_QUERY_CIKU_FULL_CIZU_INFO_FROM_CIYU");
                ciyuResult = (CiyuCizuInfo) result;
                cizuResult.zhujie = ciyuResult.zhujie;
                if (cizuResult.zhujie.isEmpty()) {
                    queryPhraseOnline(searchKey);
                } else {
                    msg.what = MSG_SHOW_RESULT;
                    msg.obj = MODE_CIZU;
                    getHandler().sendMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onSearchDetail(int taskId, OnlineSearcher.SearchDetailResult result) {
        Message message = new Message();
        // Only task id 200 is handled; code 200 shows the result in MODE_CIZU_LOCAL, code -200
        // switches the window to its no-result state and to browser mode, and any other code
        // changes nothing.
        if (taskId == 200) {
            Log.d(TAG, "onSearchDetailListener: cizuDetail : " + result.toString());
            if (result.code == 200) {
                cizuDetail = result;
                message.what = MSG_SHOW_RESULT;
                message.obj = MODE_CIZU_LOCAL;
                getHandler().sendMessage(message);

                ((TextView) findViewById(R.id.floating_window_check_textview)).setText(R.string.floating_go_detail_local);
            } else if (result.code == -200) {
                browserOnly = true;
                noResultText.setVisibility(View.VISIBLE);
                pinyinNoResultText.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                pinyinContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.floating_window_check_textview)).setText(R.string.floating_go_browser);
                Analytics.onEvent(this, "floating_main_resume_unexplained");
            }
        } else {
            LogUtils.logError();
        }
    }

    private void startSearch(String text) {
        // A fresh QueryResult is created before every search, so showPinyinResults never reads a
        // previous search's fields.
        queryResult = new QueryResult();
        // Counts code points rather than chars, so one supplementary character still takes the
        // local single-word path.
        if (1 == GlobalUtils.getCodePointCount(text)) {
            queryWord(text);
        } else if (NetworkUtils.isNetworkConnected(context)) {
            queryPhraseOnline(text);
        } else {
            showNoNetwork();
        }
    }

    private void queryWord(String text) {
        Log.d(TAG, "goQueryWord: key: " + text);
        if (text == null || text.isEmpty()) {
            LogUtils.logError();
            return;
        }

        CharQuery.CharRecord cr = new CharQuery.CharRecord();
        // The character's first code point is the row id sent to DataRequester under tag 1, which
        // onResult's case 1 receives.
        cr.rowId = GlobalUtils.getFirstCodePoint(text);
        DataRequester.getInstance().requestFilteredDetail(1, cr.rowId, 2082L, context, this);
    }

    private void queryPhraseOnline(String text) {
        Log.d(TAG, "goQueryPhraseOnline: key: " + text);
        Message message = new Message();
        // Without a network it posts MSG_NO_NETWORK instead of updating views, which keeps this
        // path usable from result callbacks; a new OnlineSearcher is created for each request.
        if (!NetworkUtils.isNetworkConnected(context)) {
            message.what = MSG_NO_NETWORK;
            getHandler().sendMessage(message);

        } else {
            new OnlineSearcher().searchOnline(context, text, 4, this);
        }
    }

    /**
     * Called directly from startSearch during onCreate, so it changes views at once; the check
     * text becomes INVISIBLE, which keeps its space in the layout.
     */
    private void showNoNetwork() {
        noResultText.setVisibility(View.VISIBLE);
        pinyinNoResultText.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        pinyinContainer.setVisibility(View.GONE);
        noResultText.setText(R.string.floating_search_no_net);
        TextView textView = (TextView) findViewById(R.id.floating_window_check_textview);
        textView.setVisibility(View.INVISIBLE);
    }

    final void showPinyinResults() {
        // An empty or null pinyin hides all buttons; the HTML below is loaded in every case.
        if (TextUtils.isEmpty(queryResult.pinyin)) {
            pinyinNoResultText.setVisibility(View.VISIBLE);
            pinyinContainer.setVisibility(View.GONE);
        } else if (queryResult.type == MODE_SINGLE_WORD) {
            // one button per reading, separated by '#'
            StringBuilder temp;
            String[] pinyinArray = queryResult.pinyin.split("#");
            // At most four readings are shown because there are four buttons: "hǎo#hào" gives two
            // buttons "[hǎo]" and "[hào]", tagged 0 and 1, and two pinyinList entries.
            int count = pinyinArray.length > pinyinButtons.length ? pinyinButtons.length : pinyinArray.length;
            for (int i = 0; i < count; i++) {
                temp = new StringBuilder();
                temp.append('[');
                temp.append(pinyinArray[i]);
                temp.append(']');
                pinyinButtons[i].setTag(pinyinArray[i]);
                pinyinButtons[i].setText(temp.toString());
                TypefaceUtils.applyTypeface(this, pinyinButtons[i]);
                pinyinButtons[i].setVisibility(View.VISIBLE);
                pinyinContainers[i].setTag(Integer.valueOf(i));
                pinyinContainers[i].setOnTouchListener(touchListener);
                // The Integer index set last is the tag the touch listener reads; it replaces the
                // pinyin string set just above.
                pinyinButtons[i].setTag(Integer.valueOf(i));
                pinyinButtons[i].setOnTouchListener(touchListener);
                hornIcons[i].setVisibility(View.VISIBLE);
                pinyinList.add(PinyinUtils2.normalizePinyin(pinyinArray[i]));

                ((TextView) findViewById(R.id.floating_window_check_textview)).setText(R.string.floating_go_detail_local);
            }
        } else {
            StringBuilder temp = new StringBuilder();
            temp.append('[');
            // A phrase gets one button with every '#' turned into a space, e.g. "ni#hao" shows
            // "[ni hao]".
            temp.append(queryResult.pinyin.replace("#", " "));
            temp.append(']');
            pinyinButtons[0].setTag(temp.toString());
            pinyinButtons[0].setText(temp.toString());
            TypefaceUtils.applyTypeface(this, pinyinButtons[0]);
            pinyinButtons[0].setVisibility(View.VISIBLE);
            pinyinContainers[0].setOnTouchListener(touchListener);
            pinyinContainers[0].setTag(Integer.valueOf(0));
            pinyinButtons[0].setTag(Integer.valueOf(0));
            pinyinButtons[0].setOnTouchListener(touchListener);
            hornIcons[0].setVisibility(View.VISIBLE);
            // Splits on plain spaces, then on the full-width comma, so each syllable is a separate
            // playable entry in pinyinList.
            String[] tempArray = queryResult.pinyin.split(" ");
            for (String string : tempArray) {
                //记录当前可发音的multi-pinyin
                if (string.contains("，")) {
                    for (String temp1 : string.split("，")) {
                        pinyinList.add(PinyinUtils2.normalizePinyin(temp1));
                    }
                } else {
                    pinyinList.add(PinyinUtils2.normalizePinyin(string));
                }
            }
        }

        // The fallback CSS built from the content is prefixed to it before it is loaded into the
        // mini view.
        String css = FontStyleHelper.getFallbackCss(this, queryResult.content);
        String s = css + queryResult.content;
        resultView.setWebContent(s);
        resultView.setShow(2);
    }

    /**
     * Keeps the text up to and including the first "</u></li>" and closes the list, so
     * "<ul><li><u>a</u></li><li>b</li></ul>" becomes "<ul><li><u>a</u></li></ul>"; with no marker
     * the index is -1 and the cut falls at 8 characters.
     */
    final String trimListHtml(final String str) {
        String temp = str;
        String s = "</u></li>";

        int index = temp.indexOf(s);
        temp = temp.substring(0, index + s.length()) + "</ul>";
        return temp;
    }

    /**
     * Every result message in this class is sent through this getter, so a handler set with
     * setHandler receives all later ones.
     */
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private boolean isFloatingEnabled() {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as true; only an explicit false write turns the flag off.
        return pref.getBoolean(KEY_FLOATING_ENABLED, true);
    }

    private void disableFloating() {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FLOATING_ENABLED, false);
        editor.commit();
    }

    private void showVoiceDownloadDialog() {
        boolean isDownloading = DictResourceHelper.isDownloading("voice");
        if (isDownloading) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
        } else {
            int resId;
            // Mobile data is checked before general connectivity, so a mobile connection gets the
            // mobile-data message; no connection shows a toast and returns without a dialog.
            if (NetworkUtils.isMobileDataConnected(this)) {
                resId = R.string.mobiledata_download_voice_package;
            } else if (NetworkUtils.isNetworkConnected(this)) {
                resId = R.string.wifi_download_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                return;
            }

            // Both listeners receive the dialog so they can act on it when a button is pressed.
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(resId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new FloatingSearchDismissListener(this, dialog));
            dialog.setPositiveListener(new FloatingSearchVoiceDownloadListener(this, dialog));
            dialog.show();
        }
    }

    private void showVoiceUpgradeDialog() {
        boolean isDownloading = DictResourceHelper.isDownloading("voice");
        if (isDownloading) {
            Toast.makeText(this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
        } else {
            int resId;
            // Same choice of messages as the download dialog, but with upgrade texts and different
            // listener classes.
            if (NetworkUtils.isMobileDataConnected(this)) {
                resId = R.string.mobiledata_upgrade_voice_package;
            } else if (NetworkUtils.isNetworkConnected(this)) {
                resId = R.string.wifi_upgrade_voice;
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                return;
            }

            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(resId);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new FloatingSearchCloseListener(this, dialog));
            dialog.setPositiveListener(new FloatingSearchVoiceDownloadConfirmListener(this, dialog));
            dialog.show();
        }
    }

    private class PinyinTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                // Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP
                // to this listener; the gray background marks the press.
                case MotionEvent.ACTION_DOWN: {
                    view.setBackgroundResource(R.color.gray_f6f6f6);
                }
                return true;
                case MotionEvent.ACTION_UP: {
                    if (!browserOnly) {
                        Analytics.onEvent(FloatingSearchActivity.this, "floating_main_pinyin_click_explained");
                    }
                    view.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(FloatingSearchActivity.this, "detail_voice_click");
                    // When VoiceDatabase reports it does not exist, playback is called with the
                    // context; otherwise the calls without the context are used.
                    if (!VoiceDatabase.getInstance().exists()) {
                        if (queryResult.type == MODE_SINGLE_WORD) {
                            // A single word plays only the reading whose index is the view's tag;
                            // a phrase plays the whole list in order.
                            int index = ((Integer) view.getTag()).intValue();
                            PlaybackQueue.play(context, pinyinList.get(index));
                        } else {
                            PlaybackQueue.play(context, pinyinList);
                        }
                        break;
                    }

                    if (queryResult.type == MODE_SINGLE_WORD) {
                        int index = ((Integer) view.getTag()).intValue();
                        PlaybackQueue.play(pinyinList.get(index));
                    } else {
                        PlaybackQueue.play(pinyinList);
                    }
                }

                // ACTION_UP falls through into this case, so after playback both paths return
                // false.
                default: {
                    return false;
                }
            }
            return false;
        }

    }

    private void openDetail() {
        // A key of one UTF-16 unit opens DetailActivity with its code point as "id"; anything
        // longer goes to SenseLookup under tag 3011, whose answer goes to
        // FloatingSearchResultListener rather than onResult.
        if (searchKey.length() == 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("id", GlobalUtils.getFirstCodePoint(searchKey));
            startActivity(intent);
        } else {
            SenseLookup.getInstance().lookupSenseByText(3011, searchKey,
                    486L, new FloatingSearchResultListener(this));
        }
        // The activity finishes right after the lookup is started, without waiting for its answer.
        finishActivity();
    }

    void openCizuDetail(CizuInfo cizu) {
        Intent intent = new Intent(this, CizuDetailActivity.class);
        intent.putExtra("text", cizu.text);
        intent.putExtra("tongyici", cizu.tongyici);
        intent.putExtra("fanyici", cizu.fanyici);
        intent.putExtra("pinyin", cizu.pinyin);
        intent.putExtra("zhujie", cizu.zhujie);
        intent.putExtra("cizu_type", cizu.cizuType);
        // All CizuInfo fields are passed as separate extras, with "is_add_newword" always true.
        intent.putExtra("is_add_newword", true);
        startActivity(intent);
        finishActivity();
    }

    void openCizuOnlineDetail(CizuInfo cizu) {
        // Only a cizu with non-empty text opens the online detail screen; otherwise
        // CizuDetailLauncher looks up searchKey again and this activity stays open.
        if (cizu != null && cizu.text != null && !cizu.text.isEmpty()) {
            Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
            intent.putExtra("text", cizu.text);
            intent.putExtra("cizu_type", cizu.cizuType);
            intent.putExtra("is_add_newword", true);
            startActivity(intent);
            finishActivity();
        } else {
            new CizuDetailLauncher(this, new FloatingSearchReloadCallback(this)).startLookup(searchKey, 1, false);
        }
    }

    /**
     * Holds what showPinyinResults draws: pinyin with readings separated by '#', HTML content, and
     * type, which is one of the MODE_ constants.
     */
    class QueryResult {
        public String pinyin;
        public String content;
        public int type;
        public String key;

        private QueryResult() {

        }
    }
}
