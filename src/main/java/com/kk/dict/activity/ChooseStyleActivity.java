/*
 * Shows the dictionary's style picker as a two-page ViewPager. Page 0 lists the user's own custom
 * styles with make and invite actions, and page 1 lists built-in image and downloadable styles.
 * onCreate must run loadStyles before initViews, because the pager adapter builds its grids from
 * skinList and allStyles. Picking or making a style hands control to HomeActivity through
 * startHomeActivity and usually finishes this screen. Uploading and sharing a custom style runs
 * through onResult, share and a local broadcast receiver, and a result of 1 opens an event page
 * whose URL comes from online config.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.provider.StyleProvider.CustomStyle;
import com.kk.dict.provider.StyleProvider.DownloadableStyle;
import com.kk.dict.provider.StyleProvider.ImageStyle;
import com.kk.dict.provider.StyleProvider.StyleRecord;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.AsyncAgent;
import com.kk.dict.utils.BitmapUtil;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.utils.share.ShareListener;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LoadingDialog;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.view.ShareMenuPopup;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChooseStyleActivity extends BaseActivity implements View.OnClickListener, AsyncAgent.Callback {

    public static final String FROM_PREVIEW_KEY = "from_preview";

    /**
     * Static, so it outlives the activity instance; initViews reads it only when the screen was
     * opened from preview, to reopen on page 0 or 1.
     */
    static int selectedPage;

    private Button backButton;
    private ViewPager stylePager;
    TextView mimeText;
    TextView previewText;

    private static final String TAG = "ChooseStyleActivity";
    ImageView mimeImage;
    ImageView previewImage;

    StylePagerAdapter pagerAdapter;

    /**
     * Custom styles (type 2) shown on page 0; allStyles holds the image and downloadable styles
     * shown on page 1.
     */
    List<StyleRecord> skinList;
    private List<StyleRecord> allStyles;

    /**
     * Page index that StyleItemClickListener uses to decide which list a grid position refers to;
     * initViews sets it when restoring a page from preview, otherwise it starts at 0.
     */
    int currentPage;
    /**
     * Inflated page view per pager position, filled by instantiateItem and read by destroyItem to
     * know which view to remove.
     */
    private HashMap<Integer, View> pageViews;
    /**
     * Decoded custom-style thumbnails keyed by file path, shared by both grid adapters and
     * recycled in onDestroy.
     */
    private HashMap<String, Bitmap> bitmapCache;

    private LoadingDialog uploadDialog;
    private boolean fromPreview;
    boolean skipShare;
    String skinName;
    String imagePath;
    private ShareResultReceiver shareResultReceiver;
    Bitmap shareBitmap;
    private ShareListener shareCallback = new ChooseStyleShareResultListener(this);

    /**
     * Event page URL from online config with "?share=1" appended, or empty or null when no config
     * value exists.
     */
    private String eventUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.choose_style);

        // A missing extra reads as false, so a normal launch opens on page 0 with no tab restore.
        fromPreview = getIntent().getBooleanExtra(FROM_PREVIEW_KEY, false);

        pagerAdapter = new StylePagerAdapter();

        // instantiateItem reads skinList and allStyles, so both lists must exist before initViews
        // attaches the adapter.
        loadStyles();
        initViews();
        // Registered here and unregistered in onDestroy, so share results are only heard while
        // this activity exists.
        registerShareReceiver();
        loadEventUrl();
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
    }

    private void loadStyles() {
        pageViews = new HashMap<Integer, View>();
        bitmapCache = new HashMap<String, Bitmap>();
        skinList = new LinkedList<StyleProvider.StyleRecord>();
        // Style types: 0 image, 1 downloadable, 2 custom
        for (StyleRecord skin : StyleProvider.getStylesByType(this, 2)) {
            String stylePath = ((CustomStyle) skin.data).stylePath;
            if (TextUtils.isEmpty(stylePath)) {
                StyleProvider.deleteStyle(this, skin.id);
            } else {
                skinList.add(skin);
            }
        }

        // Only types 0 and 1 go into allStyles; type 2 stays on page 0.
        List<StyleRecord> iamgeStyles = StyleProvider.getStylesByType(this, 0);
        List<StyleRecord> downloadStyles = StyleProvider.getStylesByType(this,
                1);

        allStyles = new LinkedList<StyleRecord>();
        allStyles.addAll(iamgeStyles);
        allStyles.addAll(downloadStyles);
        // sortStyleList replaces allStyles with a new ordered ArrayList; the combined LinkedList
        // is only its input.
        sortStyleList(allStyles);
    }

    /**
     * Reorders into three groups: image styles whose thumbnail is "skin_iamge9" or "skin_iamge10"
     * come first, in input order; every other record except the "skin_classic_iamge" image style
     * comes next; the classic record comes last. Example: [classic, A (image), skin_iamge10, B
     * (downloadable)] becomes [skin_iamge10, A, B, classic]. The result is written to allStyles
     * instead of being returned.
     */
    private void sortStyleList(List<StyleRecord> skins) {
        List<StyleRecord> orderedSkinList = new ArrayList<StyleRecord>();
        StyleRecord builtinSkin = null;

        for (StyleRecord styleRecord : skins) {
            if (styleRecord.type == 0) {
                ImageStyle style = (ImageStyle) styleRecord.data;
                if ("skin_iamge9".equals(style.thumbnail) || "skin_iamge10".equals(style.thumbnail)) {
                    orderedSkinList.add(styleRecord);
                }
            }
        }

        // The second pass skips both the promoted records and the classic one, so each record
        // appears once.
        for (StyleRecord styleRecord : skins) {
            if (styleRecord.type == 0) {
                ImageStyle style = (ImageStyle) styleRecord.data;
                if ("skin_classic_iamge".equals(style.thumbnail)) {
                    builtinSkin = styleRecord;
                    continue;
                } else if ("skin_iamge9".equals(style.thumbnail) || "skin_iamge10".equals(style.thumbnail)) {
                    continue;
                }
            }
            orderedSkinList.add(styleRecord);
        }

        // If no record had the classic thumbnail, builtinSkin is still null and a null entry is
        // appended; getView and onItemClick both check for null records.
        orderedSkinList.add(builtinSkin);
        allStyles = orderedSkinList;
    }

    private void initViews() {
        int red = getResources().getColor(R.color.red_ff3b30);
        int black = getResources().getColor(R.color.text_gray_999999);

        backButton = (Button) findViewById(R.id.back_btn);
        stylePager = (ViewPager) findViewById(R.id.style_viewpage);
        mimeImage = (ImageView) findViewById(R.id.image_mime);
        previewImage = (ImageView) findViewById(R.id.image_preview);
        mimeText = (TextView) findViewById(R.id.text_mime);
        previewText = (TextView) findViewById(R.id.text_preview);

        TextView title = (TextView) findViewById(R.id.choose_style_title);
        TypefaceUtils.applyBoldTypeface(this, title, mimeText, previewText);

        backButton.setOnClickListener(this);
        mimeText.setOnClickListener(this);
        previewText.setOnClickListener(this);

        stylePager.setAdapter(pagerAdapter);
        // The page-change listener is attached only after this block, so setCurrentItem here does
        // not notify it. That is why the tab colors, indicators and currentPage are set by hand. A
        // selectedPage other than 0 or 1 leaves the tabs untouched.
        if (fromPreview) {
            stylePager.setCurrentItem(selectedPage);
            if (selectedPage == 0) {
                mimeImage.setVisibility(View.VISIBLE);
                mimeText.setTextColor(red);
                previewText.setTextColor(black);
                previewImage.setVisibility(View.INVISIBLE);
                currentPage = 0;
            } else if (selectedPage == 1) {
                mimeImage.setVisibility(View.INVISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                mimeText.setTextColor(black);
                previewText.setTextColor(red);
                currentPage = 1;
            }
        }

        stylePager.setOnPageChangeListener(new ChooseStylePageChangeListener(this, red, black));
    }

    @Override
    protected void onDestroy() {
        // Every cached thumbnail is recycled unless it already was; the map itself is not cleared.
        for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The share thumbnail from share is released too, and nulling it keeps later checks from
        // touching a recycled bitmap.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        unregisterShareReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The tab labels only move the pager; nothing here updates the tab colors or currentPage.
        if (v.equals(backButton)) {
            onBackPressed();
        } else if (v.equals(mimeText)) {
            stylePager.setCurrentItem(0);
        } else if (v.equals(previewText)) {
            stylePager.setCurrentItem(1);
        }
    }


    @Override
    public void onResult(int requestCode, Object result) {
        // 10011 is the only request code handled, and its result is cast to a String holding the
        // uploaded image URL; any other code is logged as unexpected.
        switch (requestCode) {
        case 10011: {
            // The loading dialog from showUploadDialog is closed first, so it goes away on both
            // success and failure.
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            String imageUrl = (String) result;
            // An empty or null URL counts as a failed upload: a toast is shown and nothing is
            // shared.
            if (TextUtils.isEmpty(imageUrl)) {
                Toast.makeText(this, R.string.upload_skin_faild, Toast.LENGTH_SHORT).show();
                return;
            }

            // share gets the remote image URL, the local imagePath for its thumbnail and skinName
            // as title, read from the fields as they are when the result arrives.
            if (!skipShare) {
                share(imageUrl, imagePath, skinName);
            }
            break;
        }

        default:
            LogUtils.logUnexpected(requestCode);
            break;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if HomeActivity is already in the task, the activities
     * above it, including this one, are cleared.
     */
    void startHomeActivity(boolean makeStyle, boolean previewStyle, int styleId) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("make_style", makeStyle);
        intent.putExtra("preview_style", previewStyle);
        intent.putExtra("skin_id", styleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Asks before downloading over a non-Wi-Fi connection; the confirm listener receives styleId
     * so it can go on with that style.
     */
    private void showWifiDownloadDialog(final int styleId) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.skin_download_no_wifi);
        dialog.setCancelText(R.string.no);
        dialog.setConfirmText(R.string.yes);
        dialog.setCancelListener(new ChooseStyleDismissClickListener(this, dialog));
        dialog.setConfirmListener(new ChooseStyleSelectClickListener(this, dialog, styleId));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // When opened from preview, back also starts HomeActivity with no make or preview flag and
        // style id 0, before the normal back handling finishes this screen.
        if (fromPreview) {
            startHomeActivity(false, false, 0);
        }
        super.onBackPressed();
    }

    /**
     * Always two pages. Each instantiateItem inflates a fresh page, but the two grid adapters are
     * created once and reused, so a rebuilt page shows the same list objects with any removals
     * already applied.
     */
    class StylePagerAdapter extends PagerAdapter {

        private StyleGridAdapter myStylesAdapter;
        private StyleGridAdapter allStylesAdapter;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate its pages whenever
            // notifyDataSetChanged is called on this adapter.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.style_grid_item, null, false);
            final LinearLayout linearMake = (LinearLayout) view.findViewById(R.id.linear_make);
            RelativeLayout relativeMakeSkin = (RelativeLayout) view.findViewById(R.id.relative_make_skin);
            RelativeLayout relativeInvite = (RelativeLayout) view.findViewById(R.id.relative_invite);
            LinearLayout linearMakePrompt = (LinearLayout) view.findViewById(R.id.linear_make_prompt);

            TextView text1 = (TextView) view.findViewById(R.id.relative_make_skin_text);
            TextView text2 = (TextView) view.findViewById(R.id.style_invite_text);
            TypefaceUtils.applyBoldTypeface(ChooseStyleActivity.this, text1, text2);

            View viewSpace = (View) view.findViewById(R.id.view_space);
            GridView gridView = (GridView) view.findViewById(R.id.style_grid);
            // A transparent selector hides the grid's default press highlight; the chosen style is
            // marked by the per-item check image instead.
            gridView.setSelector(new ColorDrawable(0));
            gridView.setOnItemClickListener(new StyleItemClickListener());

            if (position == 0) {
                // With no custom styles, a prompt replaces the grid; the make and invite entries
                // are shown either way.
                if (skinList.size() > 0) {
                    linearMakePrompt.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    if (myStylesAdapter == null) {
                        myStylesAdapter = new StyleGridAdapter(skinList);
                    }
                    gridView.setAdapter(myStylesAdapter);
                } else {
                    linearMakePrompt.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
                linearMake.setVisibility(View.VISIBLE);
                relativeMakeSkin.setVisibility(View.VISIBLE);
                relativeInvite.setVisibility(View.VISIBLE);
                viewSpace.setVisibility(View.GONE);
                relativeMakeSkin.setOnClickListener(new MakeClickListener());
                relativeInvite.setOnClickListener(new InviteClickListener());
            } else if (position == 1) {
                if (allStylesAdapter == null) {
                    allStylesAdapter = new StyleGridAdapter(allStyles);
                }
                gridView.setAdapter(allStylesAdapter);
                linearMakePrompt.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                linearMake.setVisibility(View.GONE);
                relativeMakeSkin.setVisibility(View.GONE);
                relativeInvite.setVisibility(View.GONE);
                viewSpace.setVisibility(View.VISIBLE);

            }
            // Stored so destroyItem can remove this exact view later; re-instantiating the same
            // position replaces the entry.
            pageViews.put(position, view);
            container.addView(view);
            return view;
        }

    }

    /**
     * Works directly on the list it is given, so StyleRemover changes skinList or allStyles
     * themselves.
     */
    class StyleGridAdapter extends BaseAdapter {
        final ChooseStyleActivity activity = ChooseStyleActivity.this;

        private List<StyleRecord> styles;

        public StyleGridAdapter(List<StyleRecord> styles) {
            this.styles = styles;
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types by parity match getView, which inflates a left layout for even indexes
         * and a right layout for odd ones, so a recycled view only returns to a position of the
         * same parity.
         */
        @Override
        public int getItemViewType(int position) {
            return position % 2 == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int index, View view, ViewGroup container) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ChooseStyleActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (index % 2 == 0) {
                    view = inflater.inflate(R.layout.style_item, null, false);
                } else {
                    view = inflater.inflate(R.layout.style_item_right, null, false);
                }
            }

            ImageView dictStyleIcon = (ImageView) view.findViewById(R.id.book_cover);

            ImageView dictStyleIconChoosen = (ImageView) view.findViewById(R.id.book_cover_choose);

            ImageView moreBtn = (ImageView) view.findViewById(R.id.more_btn);
            // A new listener is set on each bind because recycled views move between positions and
            // must carry the current index.
            moreBtn.setOnClickListener(new ChooseStyleImageClickListener(this, moreBtn, index));

            StyleRecord record = styles.get(index);
            // Built-in and downloadable styles get their thumbnail from a drawable resource named
            // by the style's thumbnail field. The check mark shows when the style id equals the
            // main skin in SettingsStore, and the more button is hidden.
            if (record != null && record.type == 0) {
                ImageStyle style = (ImageStyle) record.data;
                dictStyleIcon.setBackgroundResource(getResources().getIdentifier(style.thumbnail, "drawable",
                        getPackageName()));
                if (SettingsStore.getMainSkin(ChooseStyleActivity.this) == record.id) {
                    dictStyleIconChoosen.setVisibility(View.VISIBLE);
                } else {
                    dictStyleIconChoosen.setVisibility(View.INVISIBLE);
                }
                moreBtn.setVisibility(View.INVISIBLE);
            } else if (record != null && record.type == 1) {
                DownloadableStyle style = (DownloadableStyle) record.data;
                dictStyleIcon.setBackgroundResource(getResources().getIdentifier(style.thumbnail, "drawable",
                        getPackageName()));
                if (SettingsStore.getMainSkin(ChooseStyleActivity.this) == record.id) {
                    dictStyleIconChoosen.setVisibility(View.VISIBLE);
                } else {
                    dictStyleIconChoosen.setVisibility(View.INVISIBLE);
                }
                moreBtn.setVisibility(View.INVISIBLE);
            } else if (record != null && record.type == 2) {
                CustomStyle style = (CustomStyle) record.data;

                Bitmap bitmap;
                // Each custom thumbnail is decoded once per path, sampled toward 360 by 640 in
                // RGB_565, and reused from bitmapCache on later binds.
                if (bitmapCache.containsKey(style.stylePath)) {
                    bitmap = bitmapCache.get(style.stylePath);
                } else {
                    bitmap = BitmapUtil.decodeSampledBitmap(style.stylePath, 360, 640, Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        bitmapCache.put(style.stylePath, bitmap);
                    } else {
                        // 布局结束后再移除，并通知列表
                        container.post(new StyleRemover(record));
                        // When the file can't be decoded and this style was the main skin, the
                        // main skin is reset to style id 2. The stored path is then cleared so the
                        // next loadStyles deletes the record.
                        if (SettingsStore.getMainSkin(ChooseStyleActivity.this) == record.id) {
                            SettingsStore.setMainSkin(ChooseStyleActivity.this, 2);
                        }
                        StyleProvider.updateStylePath(ChooseStyleActivity.this, record.id, "");
                    }
                }
                // Checked after the possible reset above, so a style whose decode just failed no
                // longer shows as chosen.
                if (SettingsStore.getMainSkin(ChooseStyleActivity.this) == record.id) {
                    dictStyleIconChoosen.setVisibility(View.VISIBLE);
                } else {
                    dictStyleIconChoosen.setVisibility(View.INVISIBLE);
                }
                moreBtn.setVisibility(View.VISIBLE);
                // After a failed decode the bitmap is null, so the icon stays empty until
                // StyleRemover takes the item out.
                dictStyleIcon.setImageBitmap(bitmap);
            }

            return view;
        }

        /**
         * Removes by object rather than by index, so the right record goes even if positions
         * shifted before the posted run; notifyDataSetChanged then redraws the grid.
         */
        private class StyleRemover implements Runnable {
            private final StyleRecord record;

            StyleRemover(StyleRecord record) {
                this.record = record;
            }

            @Override
            public void run() {
                styles.remove(record);
                notifyDataSetChanged();
            }
        }
    }

    private class StyleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list is picked by currentPage, not by which grid was clicked, so currentPage
            // must match the visible page.
            if (currentPage == 0) {
                // The bounds check guards against a position past the end of skinList, which
                // StyleRemover can shrink.
                if (skinList.size() > position) {
                    int skinId = skinList.get(position).id;
                    startHomeActivity(false, true, skinId);
                    finish();
                }

            } else if (currentPage == 1) {
                StyleRecord record = allStyles.get(position);
                if (record != null) {
                    int styleId = record.id;
                    if (record.type == 2) {
                        LogUtils.logDefault();
                        finish();
                    } else if (record.type == 0) {
                        startHomeActivity(false, true, styleId);
                        finish();
                    } else if (record.type == 1) {
                        // A downloadable style with no local path still needs downloading. With no
                        // network a toast is shown and nothing else happens; on a non-Wi-Fi
                        // connection the user is asked first; on Wi-Fi it goes straight to
                        // preview. Once downloaded, it previews with no network check.
                        DownloadableStyle style = (DownloadableStyle) record.data;
                        if (TextUtils.isEmpty(style.stylePath)) {
                            if (!NetworkUtils.isNetworkAvailable(ChooseStyleActivity.this)) {
                                Toast.makeText(ChooseStyleActivity.this, R.string.skin_download_no_network,
                                        Toast.LENGTH_SHORT).show();
                            } else if (!NetworkUtils.isWifiConnected(ChooseStyleActivity.this)) {
                                showWifiDownloadDialog(styleId);
                            } else {
                                startHomeActivity(false, true, styleId);
                                finish();
                            }
                        } else {
                            startHomeActivity(false, true, styleId);
                            finish();
                        }
                    }
                }
            }
        }
    }

    class InviteClickListener implements View.OnClickListener {
        final ChooseStyleActivity activity = ChooseStyleActivity.this;
        @Override
        public void onClick(View v) {
            // With a network, this opens a share dialog titled with the invite text; its
            // ShareHelper is built without the share result callback used in share.
            if (!NetworkUtils.isNetworkAvailable(ChooseStyleActivity.this)) {
                Toast.makeText(ChooseStyleActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            } else {
                ShareHelper shareHelper = new ShareHelper(ChooseStyleActivity.this);
                ShareDialog dialog = new ShareDialog(ChooseStyleActivity.this, R.string.share_invite_friends);
                dialog.setListener(new ChooseStyleInviteShareListener(this, shareHelper));
                dialog.show();
            }
        }
    }

    private class MakeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A blank custom style record is inserted first so HomeActivity gets a real id to edit
            // in make mode; a non-positive id means the insert failed and nothing is opened.
            CustomStyle style = new CustomStyle();
            style.name = "";
            style.stylePath = "";
            int styleId = StyleProvider.insertStyle(ChooseStyleActivity.this, 2, style);
            if (styleId > 0) {
                startHomeActivity(true, false, styleId);
            }

            // The analytics event is sent whether or not the insert succeeded.
            Analytics.onEvent(ChooseStyleActivity.this, "skin_make_click");
        }
    }

    /**
     * Positions the share popup next to rootView, with every size scaled by density/2. Example
     * with density 3: popupHeight = 222*3/2 = 333, topMargin 30, bottomMargin 60, offsetX -210,
     * deltaY 30.
     */
    final void showPopupMenu(View rootView, int index) {
        ShareMenuPopup popupMenu = new ShareMenuPopup(this);
        popupMenu.setListener(new ChooseStyleDialogListener(this, popupMenu, index));

        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        int height = GlobalUtils.getScreenHeight(this);
        float density = GlobalUtils.getDensity(this);
        int popupHeight = (int) (444 / 2 * density / 2);
        int topMargin = (int) (20 * density / 2);
        int bottomMargin = (int) (40 * density / 2);
        int offsetX = new Float(-140 * density / 2).intValue();

        int deltaY = (int) (20 * density / 2);
        // If the popup would run past the screen bottom, it is lifted. With screen height 1920 and
        // the anchor at y 1600, 30+1600+333+30 = 1993 > 1920, so the y offset is
        // 1920-1600-333-30-60 = -103. Otherwise it drops down with a -topMargin offset.
        if (deltaY + location[1] + popupHeight + topMargin > height) {
            popupMenu.showAsDropDown(rootView, offsetX, height - location[1] - popupHeight - topMargin - bottomMargin);
        } else {
            popupMenu.showAsDropDown(rootView, offsetX, -topMargin);
        }
    }

    /**
     * Kept in uploadDialog so onResult can dismiss it when the upload result comes back;
     * cancelling it runs ChooseStyleDismissCallback.
     */
    final void showUploadDialog() {
        uploadDialog = new LoadingDialog(this);
        uploadDialog.setMessage(getString(R.string.style_uplaoding));
        uploadDialog.setCancelable(true);
        uploadDialog.setCancelListener(new ChooseStyleDismissCallback(this));
        uploadDialog.show();
    }

    /**
     * Checks the network, falls back to the app name as the title, URL-encodes the title as UTF-8
     * and builds the share page URL from the uploaded image URL and that title.
     */
    private void share(String image, String thumbnail, String title) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = this.getString(R.string.app_internal_name);
        }
        String tmp = null;
        try {
            tmp = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String shareUrl = "http://share.example/share.do?id=SHARE_PAGE_ID&image=" + image
                + "&title=" + tmp;
        // The previous share thumbnail is recycled before it is replaced, so only one is held at a
        // time.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }

        // thumbnail is a local file path; the decoded bitmap stays in shareBitmap until the next
        // share or onDestroy recycles it.
        shareBitmap = BitmapUtil.decodeSampledBitmap(thumbnail, 32768, Bitmap.Config.RGB_565);
        ShareHelper shareHelper = new ShareHelper(this, shareCallback);
        String shareSubject = this.getString(R.string.app_internal_name);
        String shareContent = this.getString(R.string.share_skin_des);

        ShareDialog dialog = new ShareDialog(this, R.string.share_skin);
        dialog.setListener(new ChooseStyleShareTargetListener(this, shareHelper, shareSubject, shareContent, shareUrl));

        dialog.show();
    }

    private void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.dict.action.broadcast_share_result");
        shareResultReceiver = new ShareResultReceiver();
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareResultReceiver, intentFilter);
    }

    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.dict.action.broadcast_share_result")) {
                // A missing extra reads as 0 and is logged as unexpected. Status 1 opens the event
                // page, while 2 and 3 are only logged as cancel and error.
                int status = intent.getIntExtra("share_result", 0);
                switch (status) {
                case 1:

                    openEventPage();
                    break;
                case 2:
                    Log.i(TAG, "share cancel ");
                    break;
                case 3:

                    Log.i(TAG, "share error ");
                    break;
                default:
                    LogUtils.logUnexpected(status);
                }
            }
        }

    }

    final void openEventPage() {
        // Does nothing when no event URL was configured; otherwise opens EventActivity with the
        // URL as its "url" extra.
        if (!TextUtils.isEmpty(eventUrl)) {
            Intent intent = new Intent(this, EventActivity.class);
            intent.putExtra("url", eventUrl);
            this.startActivity(intent);
        }
    }

    private void unregisterShareReceiver() {
        // Guards against a receiver that was never created.
        if (shareResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(shareResultReceiver);
        }
    }
    
    private void loadEventUrl() {
        // The key joins the build channel with fixed parts: channel "abc" gives "event_abc_8_2".
        // The "?share=1" suffix is added only to a non-empty URL, so openEventPage's emptiness
        // check still means no event.
        String configKey = "event_" + GlobalUtils.getChannel(this) + "_8_2";
        eventUrl = OnlineConfigAgent.getInstance().getConfigParams(this, configKey);
        if (!TextUtils.isEmpty(eventUrl)) {
            eventUrl +="?share=1";
        }
    }
}
