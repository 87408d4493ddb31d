/*
 * Splash screen view that leaves only after three conditions hold: a fixed delay posted on a
 * Handler at construction, a successful update reported through setUpdateComplete, and a
 * data-ready signal through markDataReady. Each of these three entry points sets its own flag and
 * then tests all three, so whichever arrives last calls openTarget, in any order. openTarget
 * either opens the home page or routes the key given by setKeyFromDistribute to search,
 * single-character detail or an offline sense lookup, and then finishes the hosting Activity. The
 * lookups hand this view to listener objects, and the package-visible start methods open the
 * matching result pages.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.CizuResultActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.OnlineSearcher;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.utils.UnknownModuleHandler;

public class SplashView extends LinearLayout {
    /**
     * Milliseconds from construction until the timer flag delayElapsed is set.
     */
    private static final int SPLASH_DELAY_MS = 1800;
    private static final int MSG_SPLASH_DONE = 1;
    /**
     * Must be an Activity, because openTarget and gotoHome cast it to finish the page.
     */
    Context context;
    /**
     * Key to open after the splash; null or empty means go to the home page instead.
     */
    String keyFromDistribute;
    private SplashHandler splashHandler;
    /**
     * Set by the delayed message; one of the three flags that must all be true before openTarget
     * runs.
     */
    private boolean delayElapsed;
    /**
     * Set by markDataReady; never cleared once set.
     */
    private boolean dataReady;
    /**
     * Set only by a successful setUpdateComplete call; never cleared once set.
     */
    private boolean updateComplete;
    private LinearLayout updatingLayout;
    private TextView failedPromptView;
    private TextView failedReasonView;
    private ImageView bottomSpecView;

    public SplashView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both failure texts get the bold typeface again each time they are set.
     */
    public void setFailedPrompt(int resId) {
        failedPromptView.setText(resId);
        TypefaceUtils.applyBoldTypeface(context, failedPromptView);
    }

    public void setFailedReason(int resId) {
        failedReasonView.setText(resId);
        TypefaceUtils.applyBoldTypeface(context, failedReasonView);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space reserved, so the rest of the splash does
     * not shift when the indicator hides.
     */
    public void setIsUpdating(boolean updating) {
        if (updating) {
            updatingLayout.setVisibility(View.VISIBLE);
        } else {
            updatingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only a successful update sets the flag. With updateFailed true nothing changes, so
     * openTarget cannot run from any entry point until a later call reports success.
     */
    public void setUpdateComplete(boolean updateFailed) {
        if (!updateFailed) {
            this.updateComplete = true;
            // This view is not hidden on this path. Only markDataReady sets it to GONE before
            // leaving.
            if (this.delayElapsed && this.updateComplete && this.dataReady) {
                this.openTarget();
            }
        }

    }

    // Home, or the page for the key handed in from outside
    private void openTarget() {
        // An empty key behaves the same as null, so a blank key still goes home.
        if (this.keyFromDistribute == null || this.keyFromDistribute.isEmpty()) {
            this.gotoHome();
        } else {
            // The target page is started first and the splash Activity is finished after it;
            // gotoHome finishes the Activity on its own.
            this.handleDistributeKey();
            ((Activity) this.context).finish();
        }
    }

    /**
     * When all flags are already true, the splash is hidden and left. Otherwise it is made visible
     * and keeps waiting for the other signals.
     */
    public void markDataReady() {
        this.dataReady = true;
        if (this.delayElapsed && this.updateComplete && this.dataReady) {
            this.setVisibility(View.GONE);
            this.openTarget();
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        // The fit-system-windows flag goes to the inflated splash_line child and not to this
        // layout. This needs initViews to have run first, or findViewById returns nothing.
        this.findViewById(R.id.splash_line).setFitsSystemWindows(fitSystemWindows);
    }

    /**
     * The layout is inflated straight into this view (attachToRoot true) before any findViewById
     * call. The delay timer starts here, so the delay counts from construction.
     */
    private void initViews() {
        ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash, this, true);
        this.updatingLayout = (LinearLayout) this.findViewById(R.id.linear_updating);
        this.failedPromptView = (TextView) this.findViewById(R.id.text_update_failed_prompt);
        this.failedReasonView = (TextView) this.findViewById(R.id.text_update_failed_reason);
        this.bottomSpecView = (ImageView) this.findViewById(R.id.image_update_bottom_spec);
        TextView updateDataView = (TextView) this.findViewById(R.id.splash_update_data_id);
        TypefaceUtils.applyBoldTypeface(this.context, updateDataView);
        this.updateBottomSpec();
        this.splashHandler = new SplashHandler();
        this.splashHandler.sendEmptyMessageDelayed(MSG_SPLASH_DONE, SPLASH_DELAY_MS);
    }

    /**
     * The channel string picks the bottom image. A channel with no match leaves the image from the
     * layout unchanged. channel must not be null, because equals is called on it.
     */
    private void updateBottomSpec() {
        String channel = GlobalUtils.getChannel(this.context);
        if (channel.equals("360SF")) {
            this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (channel.equals("360HD")) {
            this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (channel.equals("qqSF")) {
            this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (channel.equals("wandoujiaHD")) {
            this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (!channel.equals("91SF") && !channel.equals("hiapkSF")) {
            if (channel.equals("baiduSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
            } else if (channel.equals("lenovoSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
            } else if (channel.equals("lenovoHD")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
            } else if (channel.equals("nearmeHD")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
            } else if (channel.equals("meizuSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
            } else if (channel.equals("taobaoSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
            } else if (channel.equals("taobaoHD")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
            } else if (channel.equals("huaweiSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
            } else if (channel.equals("Hzhi")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_hzhi);
            } else if (channel.equals("sougouSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
            } else if (channel.equals("xiaomiSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
            } else if (channel.equals("anzhiSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_anzhi_sf);
            } else if (channel.equals("samsungSF")) {
                this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
            }
        } else {
            this.bottomSpecView.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        }

    }

    private void gotoHome() {
        Intent intent = new Intent(this.context, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing home page in the task, so the user
        // returns to that one instead of a new copy stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
        ((Activity) this.context).finish();
    }

    public String getKeyFromDistribute() {
        return this.keyFromDistribute;
    }

    public void setKeyFromDistribute(String key) {
        this.keyFromDistribute = key;
    }

    /**
     * Any non-CJK character sends the key to search. Exactly one code point opens the character
     * detail page. Longer all-CJK text is looked up in the offline dictionary when it is ready,
     * and otherwise falls back to search. For example, a two-character CJK word with the
     * dictionary updating goes to search.
     */
    private void handleDistributeKey() {
        if (CjkCharacters.containsNonCjk(this.keyFromDistribute)) {
            this.startSearch(this.keyFromDistribute);
        } else if (GlobalUtils.getCodePointCount(this.keyFromDistribute) == 1) {
            this.startDetail(this.keyFromDistribute);
        } else if (this.isOfflineDictReady()) {
            // The numeric arguments are passed through as they stand. The result arrives later
            // through SplashDataListener, which holds this view.
            SenseLookup.getInstance().lookupSenseByText(3011, this.keyFromDistribute, 486L, new SplashDataListener(this));
        } else {
            this.startSearch(this.keyFromDistribute);
        }

    }

    private boolean isOfflineDictReady() {
        // A package that is ready but still updating counts as not ready, so lookups avoid a
        // dictionary in mid-update.
        return CikuPackageState.getInstance().isReady() && !CikuPackageState.getInstance().isUpdating();
    }

    final boolean isStudyDictReady() {
        return CizuLocalManager.getInstance().isReady() && !CizuLocalManager.getInstance().isUpdating();
    }

    private void startSearch(String input) {
        Intent intent = new Intent(this.context, SearchActivity.class);
        // SearchActivity receives the key under "default_input".
        intent.putExtra("default_input", input);
        this.context.startActivity(intent);
    }

    private void startDetail(String character) {
        Intent intent = new Intent(this.context, DetailActivity.class);
        // The detail page is keyed by the character's first code point, not by the string.
        intent.putExtra("id", GlobalUtils.getFirstCodePoint(character));
        intent.putExtra("isadd_history", true);
        this.context.startActivity(intent);
    }

    final void searchCizuOnline(String text) {
        int textSize = SettingsStore.getTextSize(this.context);
        // The user's text-size setting travels with the online query. Results arrive
        // asynchronously in SplashResultListener.
        new OnlineSearcher().search(this.context, text, textSize, new SplashResultListener(this));
    }

    /**
     * Copies every dictionary field into the intent, so the detail page needs no second lookup.
     */
    void startCizuDetail(CizuData.CizuInfo info) {
        Intent intent = new Intent(this.context, CizuDetailActivity.class);
        intent.putExtra("text", info.text);
        intent.putExtra("tongyici", info.tongyici);
        intent.putExtra("fanyici", info.fanyici);
        intent.putExtra("pinyin", info.pinyin);
        intent.putExtra("zhujie", info.zhujie);
        intent.putExtra("cizu_type", info.cizuType);
        intent.putExtra("is_add_newword", true);
        this.context.startActivity(intent);
    }

    /**
     * Only the text and type are sent, so the online detail page must fetch the content itself.
     */
    void startCizuOnlineDetail(CizuData.CizuInfo info) {
        Intent intent = new Intent(this.context, CizuOnlineDetailActivity.class);
        intent.putExtra("text", info.text);
        intent.putExtra("cizu_type", info.cizuType);
        intent.putExtra("is_add_newword", true);
        this.context.startActivity(intent);
    }

    final void startCizuResult(String input) {
        Intent intent = new Intent(this.context, CizuResultActivity.class);
        intent.putExtra("input", input);
        // The type value 3 is passed through as it stands to CizuResultActivity.
        intent.putExtra("type", 3);
        this.context.startActivity(intent);
    }

    void startSearchResultDetail(OnlineSearcher.SearchDetailResult result) {
        Intent intent = new Intent(this.context, CizuOnlineDetailActivity.class);
        intent.putExtra("text", result.text);
        // cizu_type is fixed at 1 here, unlike startCizuOnlineDetail, which copies it from the
        // info object.
        intent.putExtra("cizu_type", 1);
        intent.putExtra("is_add_newword", true);
        intent.putExtra("tongyici", result.tongyici);
        intent.putExtra("fanyici", result.fanyici);
        intent.putExtra("pinyin", result.pinyin);
        intent.putExtra("zhujie", result.zhujie);
        intent.putExtra("css", result.css);
        this.context.startActivity(intent);
    }

    /**
     * Created on the constructing thread with no Looper argument, so it binds to that thread's
     * Looper; views are built on the UI thread, so openTarget runs there.
     */
    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
                case SplashView.MSG_SPLASH_DONE:
                    SplashView.this.delayElapsed = true;
                    // The same all-three check as the other entry points, so the timer can be the
                    // last condition to arrive.
                    if (SplashView.this.delayElapsed && SplashView.this.updateComplete && SplashView.this.dataReady) {
                        SplashView.this.openTarget();
                    }
                    break;
                default:
                    // Any other message code is passed to UnknownModuleHandler.
                    UnknownModuleHandler.handleUnknown(message.what);
            }

        }

        SplashHandler() {
        }
    }
}
