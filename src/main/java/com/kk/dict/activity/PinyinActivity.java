/*
 * Shows 23 pinyin initials, each as a frame and a button tagged with the same key, grouped into
 * five rows (a–e, f–k, l–p, q–w, x–z), each with its own ExpandButtonView. Tapping an initial
 * highlights it, collapses the other rows, expands its own row with the syllables from
 * PinyinUtils.getSyllables and scrolls to that row; tapping it again while open collapses every
 * row. Clicking an expand view opens PinyinResultActivity for the pinyin in its tag. The chosen
 * initial and the measured row tops live in static fields, so onResume can reopen the last row.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ExpandButtonView;
import com.kk.kkads.ads.banner.AdBannerLoader;
import com.kk.dict.utils.GlobalUtils;

public class PinyinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed in step with syllableButtons: entry i of both arrays belongs to initial i of
     * PinyinUtils.initials. updateSelection relies on this pairing to highlight both views
     * together.
     */
    private FrameLayout[] syllableFrames;

    private Button titleButton;

    private SyllableClickListener syllableClickListener;

    /**
     * Static, so it outlives this activity instance. It holds the key of the last expanded
     * initial; null or empty means no row is restored on resume.
     */
    private static String currentSyllable;

    ScrollView scrollView;

    private PinyinResultLauncher resultLauncher;

    private Button[] syllableButtons;

    private ExpandButtonView expandViewAbcde;
    private ExpandButtonView expandViewFghjk;
    private ExpandButtonView expandViewLmnop;
    private ExpandButtonView expandViewQrstw;
    private ExpandButtonView expandViewXyz;

    private LinearLayout linearLayoutAbcde;
    private LinearLayout linearLayoutFghjk;
    private LinearLayout linearLayoutLmnop;
    private LinearLayout linearLayoutQrstw;
    private LinearLayout linearLayoutXyz;

    private ViewGroup bannerContainer;
    private AdBannerLoader bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinyin);
        resultLauncher = new PinyinResultLauncher();
        syllableClickListener = new SyllableClickListener();
        titleButton = (Button) findViewById(R.id.button_title);
        TypefaceUtils.applyBoldTypeface(this,(TextView) findViewById(R.id.pinyin_title));
        scrollView = (ScrollView) findViewById(R.id.pinyin_syllable_scrollview_id);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        loadBannerAd();
        titleButton.setOnClickListener(this);
        initSyllableViews();
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // 这里是用上次选中的位置自动
        if (!TextUtils.isEmpty(currentSyllable)) {
            // The stored key is turned back into its array index through
            // PinyinUtils.syllableIndexes. The matching button is then selected and its row
            // reopened with reExpand, using the row tops measured by an earlier click.
            Integer pos = PinyinUtils.syllableIndexes.get(currentSyllable);
            Button btn = syllableButtons[pos];
            updateSelection(btn);
            expandRowFor(btn);
        }
        Analytics.onEvent(this, "pinyin_syllable_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The last initial is kept only while a row is still open, as when the user left for a
        // result screen from an expanded row. Otherwise it is cleared, so the next onResume skips
        // the restore.
        if (!isAnyExpandViewOpen()) {
            currentSyllable = "";
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(titleButton)){
            finish();
        }
    }

    private void initSyllableViews(){
        // The 23 slots follow the layout ids a–h, j–t, w and x–z, with no entry for i, u or v. The
        // loop below reads labels from PinyinUtils.initials by the same index, so that list must
        // hold at least 23 items in matching order.
        syllableFrames = new FrameLayout[23];
        // 设置查找的引用
        syllableFrames[0] = (FrameLayout) findViewById(R.id.frame_syllable_a);
        syllableFrames[1] = (FrameLayout) findViewById(R.id.frame_syllable_b);
        syllableFrames[2] = (FrameLayout) findViewById(R.id.frame_syllable_c);
        syllableFrames[3] = (FrameLayout) findViewById(R.id.frame_syllable_d);
        syllableFrames[4] = (FrameLayout) findViewById(R.id.frame_syllable_e);
        syllableFrames[5] = (FrameLayout) findViewById(R.id.frame_syllable_f);
        syllableFrames[6] = (FrameLayout) findViewById(R.id.frame_syllable_g);
        syllableFrames[7] = (FrameLayout) findViewById(R.id.frame_syllable_h);
        syllableFrames[8] = (FrameLayout) findViewById(R.id.frame_syllable_j);
        syllableFrames[9] = (FrameLayout) findViewById(R.id.frame_syllable_k);
        syllableFrames[10] = (FrameLayout) findViewById(R.id.frame_syllable_l);
        syllableFrames[11] = (FrameLayout) findViewById(R.id.frame_syllable_m);
        syllableFrames[12] = (FrameLayout) findViewById(R.id.frame_syllable_n);
        syllableFrames[13] = (FrameLayout) findViewById(R.id.frame_syllable_o);
        syllableFrames[14] = (FrameLayout) findViewById(R.id.frame_syllable_p);
        syllableFrames[15] = (FrameLayout) findViewById(R.id.frame_syllable_q);
        syllableFrames[16] = (FrameLayout) findViewById(R.id.frame_syllable_r);
        syllableFrames[17] = (FrameLayout) findViewById(R.id.frame_syllable_s);
        syllableFrames[18] = (FrameLayout) findViewById(R.id.frame_syllable_t);
        syllableFrames[19] = (FrameLayout) findViewById(R.id.frame_syllable_w);
        syllableFrames[20] = (FrameLayout) findViewById(R.id.frame_syllable_x);
        syllableFrames[21] = (FrameLayout) findViewById(R.id.frame_syllable_y);
        syllableFrames[22] = (FrameLayout) findViewById(R.id.frame_syllable_z);

        syllableButtons = new Button[23];
        syllableButtons[0] = (Button) findViewById(R.id.button_syllable_a);
        syllableButtons[1] = (Button) findViewById(R.id.button_syllable_b);
        syllableButtons[2] = (Button) findViewById(R.id.button_syllable_c);
        syllableButtons[3] = (Button) findViewById(R.id.button_syllable_d);
        syllableButtons[4] = (Button) findViewById(R.id.button_syllable_e);
        syllableButtons[5] = (Button) findViewById(R.id.button_syllable_f);
        syllableButtons[6] = (Button) findViewById(R.id.button_syllable_g);
        syllableButtons[7] = (Button) findViewById(R.id.button_syllable_h);
        syllableButtons[8] = (Button) findViewById(R.id.button_syllable_j);
        syllableButtons[9] = (Button) findViewById(R.id.button_syllable_k);
        syllableButtons[10] = (Button) findViewById(R.id.button_syllable_l);
        syllableButtons[11] = (Button) findViewById(R.id.button_syllable_m);
        syllableButtons[12] = (Button) findViewById(R.id.button_syllable_n);
        syllableButtons[13] = (Button) findViewById(R.id.button_syllable_o);
        syllableButtons[14] = (Button) findViewById(R.id.button_syllable_p);
        syllableButtons[15] = (Button) findViewById(R.id.button_syllable_q);
        syllableButtons[16] = (Button) findViewById(R.id.button_syllable_r);
        syllableButtons[17] = (Button) findViewById(R.id.button_syllable_s);
        syllableButtons[18] = (Button) findViewById(R.id.button_syllable_t);
        syllableButtons[19] = (Button) findViewById(R.id.button_syllable_w);
        syllableButtons[20] = (Button) findViewById(R.id.button_syllable_x);
        syllableButtons[21] = (Button) findViewById(R.id.button_syllable_y);
        syllableButtons[22] = (Button) findViewById(R.id.button_syllable_z);

        expandViewAbcde = (ExpandButtonView) findViewById(R.id.expand_view_abcde);
        expandViewFghjk = (ExpandButtonView) findViewById(R.id.expand_view_fghjk);
        expandViewLmnop = (ExpandButtonView) findViewById(R.id.expand_view_lmnop);
        expandViewQrstw = (ExpandButtonView) findViewById(R.id.expand_view_qrstw);
        expandViewXyz = (ExpandButtonView) findViewById(R.id.expand_view_xyz);

        linearLayoutAbcde = (LinearLayout) findViewById(R.id.pinyin_syllable_linearlayout_abcde);
        linearLayoutFghjk = (LinearLayout) findViewById(R.id.pinyin_syllable_linearlayout_fghjk);
        linearLayoutLmnop = (LinearLayout) findViewById(R.id.pinyin_syllable_linearlayout_lmnop);
        linearLayoutQrstw = (LinearLayout) findViewById(R.id.pinyin_syllable_linearlayout_qrstw);
        linearLayoutXyz = (LinearLayout) findViewById(R.id.pinyin_syllable_linearlayout_xyz);
        // 初始化参数
        for(int i = 0; i < syllableFrames.length; i++){
            FrameLayout frame = syllableFrames[i];
            frame.setTag(PinyinUtils.initials.get(i).key);
            frame.setOnClickListener(syllableClickListener);
            Button btn = syllableButtons[i];
            btn.setText(PinyinUtils.initials.get(i).key);
            TypefaceUtils.applyTypeface(this, btn);
            btn.setTag(PinyinUtils.initials.get(i).key);
            btn.setOnClickListener(syllableClickListener);
        }
        // The expand views get a separate listener, so clicks on them open results instead of
        // changing the selected initial.
        expandViewAbcde.setOnClickListener(resultLauncher);
        expandViewFghjk.setOnClickListener(resultLauncher);
        expandViewLmnop.setOnClickListener(resultLauncher);
        expandViewQrstw.setOnClickListener(resultLauncher);
        expandViewXyz.setOnClickListener(resultLauncher);
    }

    /**
     * Screen Y positions of the five row layouts, where 0 means not yet measured. Because they are
     * static, once measured they are reused by every later instance and by expandRowFor.
     */
    static int abcdeTop;
    private static int fghjkTop;
    private static int lmnopTop;
    private static int qrstwTop;
    private static int xyzTop;
    /**
     * Handles taps on every initial frame and button. The view's tag is the initial's key, and the
     * key's first character picks the row.
     */
    private class SyllableClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Selection is updated first, so even the collapse path below marks the tapped pair
            // selected before it deselects the tapped view.
            updateSelection(v);
            String key = (String)v.getTag();
            if (isAnyExpandViewOpen()) {
                // Tapping the same initial while a row is open works as a toggle: the tapped view
                // is deselected and all rows collapse, while currentSyllable keeps its value until
                // onStop clears it.
                if (key.equals(currentSyllable)) {
                    if (v instanceof Button) {
                        for (Button button : syllableButtons) {
                            if (button.equals(v)) {
                                button.setSelected(false);
                            }
                        }
                    }
                    if (v instanceof FrameLayout) {
                        for (FrameLayout frame : syllableFrames) {
                            if (frame.equals(v)) {
                                frame.setSelected(false);
                            }
                        }
                    }
                    collapseOtherExpandViews(null);
                    return;
                }
            }
            // 当此次点击的key不是前一次的时候，重置列表
            currentSyllable = key;
            // 回到顶部
            scrollView.smoothScrollTo(0, 0);
            // The tops come from getLocationOnScreen, which depends on the current scroll offset.
            // Each getter measures only while its cached value is 0, so the tops are read on the
            // first tap and then reused.
            abcdeTop = getAbcdeTop();
            fghjkTop = getFghjkTop();
            lmnopTop = getLmnopTop();
            qrstwTop = getQrstwTop();
            xyzTop = getXyzTop();
            // 刷新这一列表
            ExpandButtonView expandButtonView = expandViewAbcde;
            int targetTop = abcdeTop;
            // The syllable list is looked up once for the new key and passed to whichever row
            // expands. The abcde row and abcdeTop are the defaults, so the first branch only
            // collapses and expands.
            String[] array = PinyinUtils.getSyllables(currentSyllable);
            char firstChar = key.charAt(0);
            // Rows are chosen by character range: a key starting with 'g' lands in f–k, and one
            // starting with 's' lands in q–w. Any first character outside a–w, including x, y and
            // z, falls through to the last row.
            if (firstChar >= 'a' && firstChar <= 'e') {
                collapseOtherExpandViews(expandViewAbcde);
                expandViewAbcde.expand(v, array);
            } else if (firstChar >= 'f' && firstChar <= 'k') {
                collapseOtherExpandViews(expandViewFghjk);
                expandViewFghjk.expand(v, array);
                expandButtonView = expandViewFghjk;
                targetTop = fghjkTop;
            } else if (firstChar >= 'l' && firstChar <= 'p') {
                collapseOtherExpandViews(expandViewLmnop);
                expandViewLmnop.expand(v, array);
                expandButtonView = expandViewLmnop;
                targetTop = lmnopTop;
            } else if (firstChar >= 'q' && firstChar <= 'w') {
                collapseOtherExpandViews(expandViewQrstw);
                expandViewQrstw.expand(v, array);
                expandButtonView = expandViewQrstw;
                targetTop = qrstwTop;
            } else {
                collapseOtherExpandViews(expandViewXyz);
                expandViewXyz.expand(v, array);
                expandButtonView = expandViewXyz;
                targetTop = xyzTop;
            }
            // Scrolls to the expanded row using that row's stored top, for example fghjkTop for a
            // key starting with 'g'.
            scrollToRow(expandButtonView, targetTop);
        }
    }

    /**
     * Marks both the frame and the button at the tapped view's index as selected and clears every
     * other pair. A view of any other type is ignored, leaving the current selection unchanged.
     */
    private void updateSelection(View readyToUpdate){
        // 被选中之后会改变背景图片
        if((readyToUpdate instanceof Button) || (readyToUpdate instanceof FrameLayout)){
            for(int i = 0; i < syllableFrames.length; i++){
                FrameLayout frame = syllableFrames[i];
                Button button = syllableButtons[i];
                if(!frame.equals(readyToUpdate) && ! button.equals(readyToUpdate)){
                    frame.setSelected(false);
                    button.setSelected(false);
                } else {
                    frame.setSelected(true);
                    button.setSelected(true);
                }
            }
        }
    }

    private boolean isAnyExpandViewOpen() {
        return (expandViewAbcde.isExpanded() || expandViewFghjk.isExpanded() || expandViewLmnop.isExpanded()
                || expandViewQrstw.isExpanded() || expandViewXyz.isExpanded());
    }

    /**
     * With null, every row collapses; otherwise every row except excludeView collapses. The click
     * and restore paths then expand the target, so exactly one row stays open.
     */
    private void collapseOtherExpandViews(ExpandButtonView excludeView) {
        if (excludeView == null) {
            expandViewAbcde.collapse();
            expandViewFghjk.collapse();
            expandViewLmnop.collapse();
            expandViewQrstw.collapse();
            expandViewXyz.collapse();
        } else {
            if (!expandViewAbcde.equals(excludeView)) {
                expandViewAbcde.collapse();
            }
            if (!expandViewFghjk.equals(excludeView)) {
                expandViewFghjk.collapse();
            }
            if (!expandViewLmnop.equals(excludeView)) {
                expandViewLmnop.collapse();
            }
            if (!expandViewQrstw.equals(excludeView)) {
                expandViewQrstw.collapse();
            }
            if (!expandViewXyz.equals(excludeView)) {
                expandViewXyz.collapse();
            }
        }
    }

    private class PinyinResultLauncher implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The clicked expand view's tag is passed as the pinyin key. No EXTRA_PINYIN is set
            // here, so the result screen starts with no preselected tone.
            String pinyin = (String) v.getTag();
            // 启动搜索
            Intent launcher = new Intent(PinyinActivity.this, PinyinResultActivity.class);
            launcher.putExtra(PinyinResultActivity.EXTRA_PY, pinyin);
            PinyinActivity.this.startActivity(launcher);
        }
    }

    /**
     * Posting to the scroll view's queue makes the scroll run after the current click or resume
     * handling has returned, not in the middle of it.
     */
    private void scrollToRow(ExpandButtonView expandView, int rowTop) {
        scrollView.post(new RowScrollRunnable(this, expandView, rowTop));
    }

    /**
     * Measures the row's on-screen Y once and caches it in the static field. A row that actually
     * sits at Y 0 would be measured again on every call; the four getters below follow the same
     * rule.
     */
    private int getAbcdeTop() {
        if (abcdeTop == 0) {
            int[] loc = new int[2];
            linearLayoutAbcde.getLocationOnScreen(loc);
            abcdeTop = loc[1];
        }
        return abcdeTop;
    }

    private int getFghjkTop() {
        if (fghjkTop == 0) {
            int[] loc = new int[2];
            linearLayoutFghjk.getLocationOnScreen(loc);
            fghjkTop = loc[1];
        }
        return fghjkTop;
    }

    private int getLmnopTop() {
        if (lmnopTop == 0) {
            int[] loc = new int[2];
            linearLayoutLmnop.getLocationOnScreen(loc);
            lmnopTop = loc[1];
        }
        return lmnopTop;
    }

    private int getQrstwTop() {
        if (qrstwTop == 0) {
            int[] loc = new int[2];
            linearLayoutQrstw.getLocationOnScreen(loc);
            qrstwTop = loc[1];
        }
        return qrstwTop;
    }

    private int getXyzTop() {
        if (xyzTop == 0) {
            int[] loc = new int[2];
            linearLayoutXyz.getLocationOnScreen(loc);
            xyzTop = loc[1];
        }
        return xyzTop;
    }

    /**
     * Reopens the row for currentSyllable using the same range choice as the click path, but with
     * reExpand, and it reads the cached tops directly. currentSyllable is non-empty only after a
     * click has filled those tops. Callers must ensure it is non-empty, since charAt(0) would
     * throw otherwise.
     */
    private void expandRowFor(View view) {
        ExpandButtonView expandButtonView = expandViewAbcde;
        int targetTop = abcdeTop;
        String[] array = PinyinUtils.getSyllables(currentSyllable);
        char firstChar = currentSyllable.charAt(0);
        if (firstChar >= 'a' && firstChar <= 'e') {
            collapseOtherExpandViews(expandViewAbcde);
            expandViewAbcde.reExpand(view, array);
        } else if (firstChar >= 'f' && firstChar <= 'k') {
            collapseOtherExpandViews(expandViewFghjk);
            expandViewFghjk.reExpand(view, array);
            expandButtonView = expandViewFghjk;
            targetTop = fghjkTop;
        } else if (firstChar >= 'l' && firstChar <= 'p') {
            collapseOtherExpandViews(expandViewLmnop);
            expandViewLmnop.reExpand(view, array);
            expandButtonView = expandViewLmnop;
            targetTop = lmnopTop;
        } else if (firstChar >= 'q' && firstChar <= 'w') {
            collapseOtherExpandViews(expandViewQrstw);
            expandViewQrstw.reExpand(view, array);
            expandButtonView = expandViewQrstw;
            targetTop = qrstwTop;
        } else {
            collapseOtherExpandViews(expandViewXyz);
            expandViewXyz.reExpand(view, array);
            expandButtonView = expandViewXyz;
            targetTop = xyzTop;
        }
        scrollToRow(expandButtonView, targetTop);
    }

    /**
     * Back simply finishes the screen, the same as the title button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The banner fills bannerContainer, reports to BannerAdCallback and refreshes automatically
     * with an interval of 30.
     */
    private void loadBannerAd() {
        bannerAd = new AdBannerLoader(this, bannerContainer,
                "zidian",
                "YOUR_AD_APP_ID",
                "YOUR_AD_APP_KEY",
                "YOUR_AD_POS_ID",
                GlobalUtils.getChannel(this));
        bannerAd.setRefreshInterval(30);
        bannerAd.setAutoRefresh(true);
        bannerAd.setAdListener(new BannerAdCallback(this));
        bannerAd.setStatTag("ads_pinyin");
        bannerAd.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bannerAd is null only when onCreate did not reach loadBannerAd, so the check avoids a
        // crash in that case.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
