/*
 * Radical lookup screen: a grid of stroke-count keys, in rows of five, each row followed by an
 * expandable panel listing the radicals with that stroke count. Tapping a key opens its row's
 * panel and closes the others; tapping a radical hides the grid and queries the database in the
 * background for that radical's characters, which HanziSectionBuilder groups into sections for
 * HanziListView. Back, or the title button, returns from the result list to the grid, and from the
 * grid closes the screen. The static scroll bounds are set here for BushouScrollRunnable, which is
 * posted after a panel opens.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ExpandButtonView;
import com.kk.dict.view.HanziListView;
import com.kk.kkads.ads.banner.AdBannerLoader;

import java.util.ArrayList;
import java.util.List;

public class BushouActivity extends BaseActivity implements View.OnClickListener,
        HanziListView.OnGotoAllWordClickListener {

    /** Bottom of the visible list on the screen: an opened row reaching below it is scrolled up */
    static int SCROLL_THRESHOLD;
    /** Top of the list on the screen */
    static int SCROLL_BASE;

    /**
     * Row index is key index / KEYS_PER_ROW, e.g. key 7 sits in row 1 and opens
     * expandViews.get(1).
     */
    private static final int KEYS_PER_ROW = 5;
    /**
     * Only these character fields are asked of the database for a radical query.
     */
    private static final long QUERY_FLAGS = CharQuery.flagId | CharQuery.flagZi | CharQuery.flagZipin
            | CharQuery.flagPinyin | CharQuery.flagZongbihua | CharQuery.flagBuwaibihua;

    /** Stroke counts of the radicals and the radicals of each count */
    private static final int[] STROKES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 17 };
    /**
     * RADICALS[i] holds the radicals with STROKES[i] strokes, so both arrays must keep the same
     * length and order, because a key's index selects from both.
     */
    private static final String[] RADICALS = {
            "一丨丿丶乙",
            "二十厂匚卜冂八人亻勹儿匕几亠冫冖讠凵卩阝刀力又厶廴",
            "干工土士扌艹寸廾大尢弋小口囗山巾彳彡犭夕夂饣丬广门氵忄宀辶彐尸己弓子女纟马幺巛",
            "王韦木支犬歹车牙戈比瓦止攴日贝水见牛手气毛长片斤爪父月氏欠风殳文方火斗灬户礻心毋",
            "示甘石龙业目田罒皿钅生矢禾白瓜鸟疒立穴衤疋皮癶矛",
            "耒老耳臣西而页至虍虫肉缶舌竹臼自血舟色齐衣羊米聿艮羽糸",
            "麦走赤豆酉辰豕里足邑身釆谷豸角言辛",
            "青雨非齿隹阜金鱼",
            "音革面韭骨香鬼食首",
            "髟鬲高黄",
            "麻鹿",
            "黑黍",
            "鼓鼠",
            "鼻",
            "龠" };

    private Button titleButton;
    private TextView titleText;
    ScrollView scrollView;
    private HanziListView hanziList;
    private ViewGroup bannerContainer;
    private AdBannerLoader adBanner;

    /**
     * Keys in STROKES order; each key's tag holds its own index.
     */
    private List<Button> strokeKeys;
    /**
     * One panel per key row, parallel to keyRows and rowTops.
     */
    private List<ExpandButtonView> expandViews;
    private List<LinearLayout> keyRows;
    /**
     * Cached on-screen tops of the key rows; 0 means not yet measured.
     */
    private int[] rowTops;
    /**
     * Index of the key whose panel is open, or -1 for none.
     */
    private int currentKey = -1;

    /**
     * Radical of the latest query; results for any other radical are dropped.
     */
    private String currentRadical;
    /**
     * Characters of currentRadical, null until its query returns.
     */
    private List<CharRecord> radicalChars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bushou);
        titleButton = (Button) findViewById(R.id.bushou_button_title);
        titleText = (TextView) findViewById(R.id.bushou_title);
        scrollView = (ScrollView) findViewById(R.id.bushou_scrollview);
        hanziList = (HanziListView) findViewById(R.id.bushou_result_list);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        TypefaceUtils.applyBoldTypeface(this, titleText);

        // The threshold is the full screen height.
        SCROLL_THRESHOLD = GlobalUtils.getScreenHeight(this);
        initKeys((LinearLayout) findViewById(R.id.bushou_key_container));
        setupAds();
        titleButton.setOnClickListener(this);
        hanziList.setOnGotoAllWordClickListener(this);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // The resume event names whichever mode is on screen, the result list or the radical grid.
        if (hanziList.getVisibility() == View.VISIBLE) {
            Analytics.onEvent(this, "bushou_result_resume");
        } else {
            Analytics.onEvent(this, "bushou_bushou_resume");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // While results are shown, back returns to the grid instead of closing the screen.
        if (hanziList.getVisibility() == View.VISIBLE) {
            showRadicals();
        } else {
            finish();
        }
    }

    /**
     * The loader refreshes itself every 30 units of its own interval and is released in onDestroy.
     */
    private void setupAds() {
        adBanner = new AdBannerLoader(this, bannerContainer, "zidian", "YOUR_APP_ID", "YOUR_AD_KEY",
                "YOUR_PLACEMENT_ID", GlobalUtils.getChannel(this));
        adBanner.setRefreshInterval(30);
        adBanner.setAutoRefresh(true);
        adBanner.setAdListener(new BushouAdCallback(this));
        adBanner.setReportTag("ads_bushou");
        adBanner.load();
    }

    // Rows of stroke count keys, each row followed by the panel its keys open
    private void initKeys(LinearLayout container) {
        // A new row and its panel are created whenever i is a multiple of five, so the 15 keys
        // give rows at keys 0, 5 and 10. Each panel is added right after its row, so it sits below
        // that row's keys.
        strokeKeys = new ArrayList<Button>();
        expandViews = new ArrayList<ExpandButtonView>();
        keyRows = new ArrayList<LinearLayout>();
        StrokeKeyListener keyListener = new StrokeKeyListener();
        RadicalClickListener radicalListener = new RadicalClickListener();
        String keyFormat = getString(R.string.bihua);
        LinearLayout row = null;
        for (int i = 0; i < STROKES.length; i++) {
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                keyRows.add(row);
                ExpandButtonView expandView = new ExpandButtonView(this);
                expandView.setOnClickListener(radicalListener);
                container.addView(expandView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                expandViews.add(expandView);
            }
            Button key = new Button(this);
            key.setText(String.format(keyFormat, STROKES[i]));
            // The index in the tag is how StrokeKeyListener finds the key's row and radicals.
            key.setTag(Integer.valueOf(i));
            key.setOnClickListener(keyListener);
            TypefaceUtils.applyTypeface(this, key);
            // Zero width with weight 1 makes all keys in a row equally wide.
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            strokeKeys.add(key);
        }
        // Only when the last row is partial: with a remainder r, spacers are added for i = r to 4,
        // that is 5 - r of them. With 15 keys the remainder is 0, so none are added.
        for (int i = STROKES.length % KEYS_PER_ROW; i > 0 && i < KEYS_PER_ROW; i++) {
            // keep the keys of the last row as wide as the others
            row.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        }
        // Sized only after all rows exist, one slot per row.
        rowTops = new int[keyRows.size()];
    }

    /**
     * Splits a key's radical string by code point rather than by char, so a radical outside the
     * basic plane stays one element. For key 0 the result has five one-radical strings.
     */
    static String[] radicalsOf(int keyIndex) {
        String radicals = RADICALS[keyIndex];
        String[] result = new String[radicals.codePointCount(0, radicals.length())];
        int offset = 0;
        for (int i = 0; i < result.length; i++) {
            int next = radicals.offsetByCodePoints(offset, 1);
            result[i] = radicals.substring(offset, next);
            offset = next;
        }
        return result;
    }

    /**
     * The row is measured on the first click, once the layout is on screen. A row whose real top
     * is 0 is measured again on each call.
     */
    private int getRowTop(int rowIndex) {
        if (rowTops[rowIndex] == 0) {
            int[] location = new int[2];
            keyRows.get(rowIndex).getLocationOnScreen(location);
            rowTops[rowIndex] = location[1];
        }
        return rowTops[rowIndex];
    }

    /**
     * Selects only the key at keyIndex; -1 deselects every key.
     */
    private void selectKey(int keyIndex) {
        for (int i = 0; i < strokeKeys.size(); i++) {
            strokeKeys.get(i).setSelected(i == keyIndex);
        }
    }

    /**
     * A second tap on the key whose panel is open closes it and clears the selection. Any other
     * tap closes the other panels, selects the key and opens its row's panel with that key's
     * radicals.
     */
    private class StrokeKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int keyIndex = ((Integer) v.getTag()).intValue();
            int rowIndex = keyIndex / KEYS_PER_ROW;
            ExpandButtonView expandView = expandViews.get(rowIndex);
            if (keyIndex == currentKey && expandView.isExpanded()) {
                expandView.collapse();
                selectKey(-1);
                currentKey = -1;
                return;
            }
            // At most one panel is open at a time.
            for (ExpandButtonView other : expandViews) {
                if (other != expandView) {
                    other.collapse();
                }
            }
            currentKey = keyIndex;
            selectKey(keyIndex);
            // The grid is scrolled back to the top before the open panel's position is handled.
            scrollView.smoothScrollTo(0, 0);
            int rowTop = getRowTop(rowIndex);
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            // SCROLL_BASE is the scroll view's current top on screen.
            SCROLL_BASE = location[1];
            expandView.expand(v, radicalsOf(keyIndex));
            // Posting defers the scroll step until after this click has been handled and expand
            // has been requested.
            scrollView.post(new BushouScrollRunnable(BushouActivity.this, expandView, rowTop));
        }
    }

    /**
     * Only views tagged with a radical string start a lookup; other clicks on a panel are ignored.
     */
    private class RadicalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                showRadical((String) tag);
            }
        }
    }

    /**
     * Only switches views; the result list keeps its content until the next radical is chosen.
     */
    private void showRadicals() {
        hanziList.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        titleText.setText(R.string.bushou_title);
        TypefaceUtils.applyBoldTypeface(this, titleText);
        Analytics.onEvent(this, "bushou_bushou_resume");
    }

    @SuppressLint("NewApi")
    private void showRadical(String radical) {
        // Setting currentRadical first lets an older query still running see that it is stale.
        currentRadical = radical;
        // Clearing the data makes onResultSelected ignore clicks until the new query returns.
        radicalChars = null;
        scrollView.setVisibility(View.GONE);
        hanziList.setVisibility(View.VISIBLE);
        hanziList.reset();
        // A one-char radical is put into the R.string.bushou_bu format; a longer string is used as
        // the title unchanged.
        String title = radical.length() > 1 ? radical : String.format(getString(R.string.bushou_bu), radical);
        titleText.setText(title);
        hanziList.setTitle(title);
        Analytics.onEvent(this, "bushou_result_resume");
        RadicalQueryTask task = new RadicalQueryTask(radical);
        // Above API 10 the task goes to the thread pool so it does not wait behind other tasks on
        // the default serial executor.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Keeps the characters that pass the minimum that HanziSectionBuilder.minZipinOf gives for the
     * section type, then rebuilds the type buttons, the popup stroke infos and the sections from
     * them.
     */
    private void showChars(int promptType) {
        List<CharRecord> records = HanziSectionBuilder.filter(radicalChars,
                HanziSectionBuilder.minZipinOf(promptType));
        HanziSectionBuilder sections = new HanziSectionBuilder(this, records, true);
        hanziList.setTypeButtons(titleText.getText().toString(), sections.typeButtons);
        hanziList.setBuwaiBihuashuInfos(sections.popupInfos);
        hanziList.setSections(sections.items);
    }

    @Override
    public void onResultSelected(int type) {
        // No action until the query for the current radical has returned.
        if (radicalChars != null) {
            showChars(type);
        }
    }

    private class RadicalQueryTask extends AsyncTask<Object, Object, List<CharRecord>> {
        private final String radical;

        RadicalQueryTask(String radical) {
            this.radical = radical;
        }

        @Override
        protected List<CharRecord> doInBackground(Object... params) {
            return DictDatabase.getInstance().queryCharsByBushou(radical, 0, QUERY_FLAGS);
        }

        @Override
        protected void onPostExecute(List<CharRecord> result) {
            // A result that arrives after the screen is finishing, or after another radical was
            // chosen, is discarded.
            if (isFinishing() || !radical.equals(currentRadical)) {
                return;
            }
            // A null result becomes an empty list, so later steps never see null.
            radicalChars = result == null ? new ArrayList<CharRecord>() : result;
            // The starting section type comes from the list's search over the characters joined in
            // frequency order.
            int promptType = hanziList.findSectionPosition(HanziSectionBuilder.joinByFrequency(radicalChars));
            showChars(promptType);
        }
    }
}
