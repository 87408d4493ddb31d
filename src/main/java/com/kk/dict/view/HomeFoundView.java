/*
 * Builds a home screen with a banner carousel, a row of study-material covers, a row of web games
 * and a short news list, and sends each tap to an activity, a game page or a download broadcast.
 * The news feed and the banner are fetched on two background threads, which post their results
 * through a Handler that holds the view weakly. That Handler runs showNewsList and showBanner on
 * the thread that built the view. Material categories arrive separately through onResult. If the
 * banner fetch comes back empty, a connectivity receiver is registered so that reconnecting reruns
 * both fetches while the news list is still hidden. Owners call release and
 * unregisterNetworkReceiver to stop scrolling and to drop queued messages and the receiver.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.R;
import com.kk.dict.activity.EventActivity;
import com.kk.dict.activity.GameActivity;
import com.kk.dict.activity.InfoTabActivity;
import com.kk.dict.activity.LeyuanActivity;
import com.kk.dict.activity.MaterialAllActivity;
import com.kk.dict.activity.MaterialListActivity;
import com.kk.dict.activity.NewsDetailActivity;
import com.kk.dict.activity.SubjectActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.request.DataManager;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.material.cover.MaterialCategory;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.model.BannerResponse;
import com.kk.dict.user.model.BannerResponse.BannerItem;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.user.model.NewsApi;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own listener for four sources: taps on fixed rows (onClick), news rows
 * (onItemClick), the category result (onResult) and banner pages (onAdClick).
 */
public class HomeFoundView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TaskExecutor.ResultCallback, AutoScrollViewPager.OnPageItemClickListener {
    
    /**
     * Milliseconds between automatic banner page changes; showBanner applies it each time pages
     * are rebuilt.
     */
    private static final int   AUTO_SCROLL_INTERVAL       = 5000;
    /**
     * Upper bound handed to the banner pager through setMaxImages before each new set of pages is
     * installed.
     */
    private static final int   MAX_IMAGE_COUNT            = 10;
    /**
     * Set by initView and cast to Activity for screen metrics, so the view must be created with an
     * Activity context or the casts throw ClassCastException.
     */
    Context                    context;
    private PullRefreshListViewNews newsList;
    private LayoutInflater     inflater;
    private TextView           clearAwayGameText;
    private TextView           dekaronGameText;
    private TextView           magic18GameText;
    private TextView           hitMoleGameText;
    private TextView           flappyWordGameText;
    private RelativeLayout     hanyuWordLine;
    private RelativeLayout     poemLine;
    private RelativeLayout     englishLine;
    private View               studyLine, gameLine;
    private AutoScrollViewPager  bannerPager;
    /**
     * Stays null until showNewsList receives a non-empty feed; InfoAdapter and onItemClick both
     * read this list directly rather than a copy.
     */
    private List<HomeFeed.HomeFeedItem> newsItems;
    private LinearLayout studyContainer;
    private View               newsHeadView;
    /**
     * Created lazily by BanDataThread only after an empty banner result; the null check there
     * keeps a second empty result from registering another receiver.
     */
    private NetworkReceiver networkReceiver;
    public static final int HOME_FOUND_CODE_A = 0x53;
    public static final int HOME_FOUND_CODE_B = 0x66;
    
    /**
     * Message codes that ViewHandler uses to choose between showBanner and showNewsList.
     */
    private static final int   MSG_BANNER_LOADED          = 1;
    private static final int   MSG_LIST_LOADED            = 2;
    /**
     * Built during construction, so it is bound to the looper of the constructing thread; the weak
     * reference inside lets queued messages outlive the view without keeping it alive.
     */
    private final ViewHandler  handler                    = new ViewHandler(this);
    

    /**
     * Filtered copy of the last non-empty banner response, keeping only link types 1 to 5; while
     * it is null or empty, onAdClick falls back to fixed positions 0 to 2.
     */
    BannerResponse bannerData;

    /**
     * The code-only constructor only wires up views; it starts no fetches and requests no
     * categories, so banner, news and covers stay empty unless the caller triggers loading some
     * other way.
     */
    public HomeFoundView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Used when the view is inflated from XML; it wires the views, then starts the news and banner
     * threads, then asks for material categories, all before the view is attached.
     */
    public HomeFoundView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        getListData();
        getBanData();
        registerDataListener();
    }

    /**
     * Inflation must come first because every findViewById below looks up children that the
     * inflate call attaches to this layout.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.home_found, this);
        bannerPager = (AutoScrollViewPager) HomeFoundView.this.findViewById(R.id.pager_auto_scroll);
        newsList = (PullRefreshListViewNews) HomeFoundView.this.findViewById(R.id.news_list);
        // The news list and its header start hidden; only showNewsList makes them visible, and
        // NetworkReceiver uses that visibility to decide whether to refetch.
        newsList.setVisibility(View.GONE);
        newsHeadView = HomeFoundView.this.findViewById(R.id.news_head);
        newsHeadView.setOnClickListener(this);
        newsHeadView.setVisibility(View.GONE);
        newsList.setOnItemClickListener(HomeFoundView.this);
        

        clearAwayGameText = (TextView) findViewById(R.id.home_found_game_clear_away);
        dekaronGameText = (TextView) findViewById(R.id.home_found_game_clear_away_dekaron);
        magic18GameText = (TextView) findViewById(R.id.home_found_game_magic18);
        hitMoleGameText = (TextView) findViewById(R.id.home_found_game_hitmole);
        flappyWordGameText = (TextView) findViewById(R.id.home_found_game_flappy_word);
        hanyuWordLine = (RelativeLayout) findViewById(R.id.home_found_hanyu_cishu_line_id);
        poemLine = (RelativeLayout) findViewById(R.id.home_found_gushiji_line_id);
        studyContainer = (LinearLayout)HomeFoundView.this.findViewById(R.id.home_found_study_content_line);
        englishLine = (RelativeLayout) findViewById(R.id.home_found_yingyu_line_id);
        studyLine = HomeFoundView.this.findViewById(R.id.study_line);
        gameLine = HomeFoundView.this.findViewById(R.id.game_line);
        
        this.studyLine.setOnClickListener(HomeFoundView.this);
        this.gameLine.setOnClickListener(HomeFoundView.this);
        // Screen width and density come from the Activity and are read once here; a change in
        // width later does not resize the banner.
        int screenWidth = GlobalUtils.getScreenWidth((Activity)context);
        float scale = GlobalUtils.getDensity((Activity)context);
        // The banner is given a 2:1 size derived from the screen width; for example, a 1080 px
        // wide screen gives a 1080 x 540 banner.
        bannerPager.setDisplaySize(scale, screenWidth, screenWidth / 2, screenWidth);
        bannerPager.setOnViewPagerItemClickListener(HomeFoundView.this);
        // The same 2:1 size is applied as layout params so that the measured pager matches the
        // size handed to setDisplaySize.
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(screenWidth, screenWidth/2);      
        bannerPager.setLayoutParams(params);
        
        clearAwayGameText.setOnClickListener(this);
        dekaronGameText.setOnClickListener(this);
        magic18GameText.setOnClickListener(this);
        hitMoleGameText.setOnClickListener(this);
        flappyWordGameText.setOnClickListener(this);
        hanyuWordLine.setOnClickListener(this);
        poemLine.setOnClickListener(this);
        englishLine.setOnClickListener(this);
    }
    
    /**
     * Not called by either constructor; the owner must call it after construction to apply the
     * bold typeface to the section titles and detail labels.
     */
    public void applyTextStyles() {
    	TypefaceUtils.applyBoldTypeface(context, (TextView)findViewById(R.id.home_found_title),
    			(TextView)findViewById(R.id.home_hound_study_data), (TextView)findViewById(R.id.home_hound_study_data_seemore_text),
    			(TextView) findViewById(R.id.home_found_hanzi_game), (TextView) findViewById(R.id.home_found_hanzi_game_seemore_text),
    			(TextView) findViewById(R.id.home_found_zixun),	(TextView) findViewById(R.id.home_found_zixun_seemore_text),
    			(TextView) findViewById(R.id.home_found_trade), (TextView) findViewById(R.id.home_found_gushiji), (TextView) findViewById(R.id.home_found_gushiji_detail), 
    			(TextView) findViewById(R.id.home_found_hangyu_cishu), (TextView) findViewById(R.id.home_found_hangyu_cishu_detail), 
    			(TextView) findViewById(R.id.home_found_yingyu), (TextView) findViewById(R.id.home_found_yingyu_detail));
    }
    
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields. Each game entry first logs an
        // event, then opens its page in GameActivity only when a connection exists, and otherwise
        // shows a toast. The three study rows open TradeActivity with a different integer type
        // each, and the two section heads open their list screens without logging any event.
        if (v.equals(this.clearAwayGameText)) {
            Analytics.onEvent(context, "discover_linkingk_click");
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent gameIntent = new Intent(context, GameActivity.class);
                // The five game branches differ only in their analytics event name and the page
                // address passed as the "url" extra.
                gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/Homophony2/index.html?client=c");
                context.startActivity(gameIntent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }

        } else if (v.equals(dekaronGameText)) {
            Analytics.onEvent(context, "discover_linkinga_click");
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent gameIntent = new Intent(context, GameActivity.class);
                gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/Homophony/index.html?client=c");
                context.startActivity(gameIntent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }

        } else if (v.equals(magic18GameText)) {
            Analytics.onEvent(context, "discover_magic18_click");
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent gameIntent = new Intent(context, GameActivity.class);
                gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/Mozi18/index.html?client=c");
                context.startActivity(gameIntent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }

        } else if (v.equals(hitMoleGameText)) {
            Analytics.onEvent(context, "discover_hitmole_click");
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent gameIntent = new Intent(context, GameActivity.class);
                gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/HitMole/index.html?client=c");
                context.startActivity(gameIntent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }

        } else if (v.equals(flappyWordGameText)) {
            Analytics.onEvent(context, "discover_flappy_word_click");
            if (NetworkUtils.isNetworkConnected(context)) {
                Intent gameIntent = new Intent(context, GameActivity.class);
                gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/FlappyWord/index.html?client=c");
                context.startActivity(gameIntent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }

        } else if (v.equals(hanyuWordLine)) {
            // The study rows pass the type values 2, 3 and 5 respectively; no network check is
            // made before opening TradeActivity.
            Analytics.onEvent(context, "discover_moredict_click");
            Intent newIntent = new Intent(context, TradeActivity.class);
            newIntent.putExtra("type", 2);
            context.startActivity(newIntent);
        } else if (v.equals(poemLine)) {
            Analytics.onEvent(context, "discover_poem_click");
            Intent newIntent = new Intent(context, TradeActivity.class);
            newIntent.putExtra("type", 3);
            context.startActivity(newIntent);
        } else if (v.equals(englishLine)) {
            Analytics.onEvent(context, "discover_yingyu_click");
            Intent newIntent = new Intent(context, TradeActivity.class);
            newIntent.putExtra("type", 5);
            context.startActivity(newIntent);
        } else if (v.equals(newsHeadView)) {
            Analytics.onEvent(context, "discover_news_more");
            Intent newIndent = new Intent(context, InfoTabActivity.class);
            context.startActivity(newIndent);
        } else if (v.equals(studyLine)) {
            Intent newIntent = new Intent(context, MaterialAllActivity.class);
            context.startActivity(newIntent);
        } else if (v.equals(gameLine)) {
            Intent newIntent = new Intent(context, LeyuanActivity.class);
            context.startActivity(newIntent);
        }
    }
    
    @Override
    public void onResult(final int resultCode, Object result) {
        switch (resultCode) {
        case 12002:
            @SuppressWarnings("unchecked")
			List<MaterialCategory> covers = (List<MaterialCategory>) result;
            this.addMaterialCovers(covers);
            break;
        default:
            break;
        }
    }
    
    /**
     * Appends one MaterialCoverView per category to studyContainer, all sharing the same margins.
     * A tap on a cover opens MaterialListActivity with that category's id.
     */
    private void addMaterialCovers(List<MaterialCategory> covers) {
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 获取屏幕宽度
        int screenWidth = GlobalUtils.getScreenWidth((Activity)context);
        // 获取当前分辨率densitydp
        float scale = GlobalUtils.getDensity((Activity)context);
        int paddingLeft = (int) (6 * scale);
        // This spreads the width left after 6 dp padding on each side and 285 dp of fixed content
        // into six equal gaps, one on each side of three covers. For example, with a 1080 px width
        // and density 3: paddingLeft = 18, so (1080 - 36 - 855) / 6 = 31.5, which truncates to 31
        // px per side.
        int leftPixel = (int)((screenWidth - paddingLeft * 2 - 285 * scale) / 6);
        // The extra padding is added on top of whatever padding the container already has.
        studyContainer.setPadding(studyContainer.getPaddingLeft() + paddingLeft, 0, studyContainer.getPaddingRight() + paddingLeft, 0);
        vlp.setMargins(leftPixel, 0, leftPixel, 0); 
        for (MaterialCategory cover : covers) {
            MaterialCoverView coverView = new MaterialCoverView(this.context);
            coverView.setLayoutParams(vlp);
            coverView.setBackgroundSelector(cover.id);
            coverView.setTextName(cover.name);
            coverView.setTextPinyin(cover.pinyin);
            coverView.setTextDetail(cover.detail);
            // This final copy lets each anonymous listener keep its own category, so every cover
            // opens its own list.
            final MaterialCategory materialCategory = cover;
            coverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(context, "discover_learning_click");
                    Intent intent = new Intent(context, MaterialListActivity.class);
                    intent.putExtra("material_id", materialCategory.id);
                    context.startActivity(intent);
                }
            });
            studyContainer.addView(coverView);
        }
    }
    
    /**
     * The three holder classes cache the child views of the three row layouts in each row's tag,
     * so a recycled row skips its findViewById calls.
     */
    private static class AdHolder {
        TextView         typeName;
        TextView         title;
        NetworkImageView image;
    }
    
    private static class NewsHolder {
        TextView         typeName;
        TextView         title;
        TextView         date;
        NetworkImageView image;
    }

    private static class SubjectHolder {
        TextView         title;
        NetworkImageView cover1, cover2, cover3;
    }
    
    /**
     * Binds newsItems to three row layouts keyed by the item's type: 1 is a dated news row, 2 is a
     * subject row with up to three covers, and any other value is an ad row.
     */
    class InfoAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // at most two news items on the home page
            return Math.min(2, newsItems.size());
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Tells the list there are three layouts so it recycles only rows of the same kind;
            // getItemViewType must stay within 0 to 2.
            return 3;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Feed type 1 maps to view type 0, type 2 to 1 and type 3 to 2, which keeps the result
            // inside the count above for those three types.
            return newsItems.get(position).type - 1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for the item's type and its holder is stored as the tag; a
            // recycled row reads the tag back as that same holder type, which relies on
            // getItemViewType handing back only rows of matching type.
            HomeFeed.HomeFeedItem curNews = (HomeFeed.HomeFeedItem)getItem(position);
            AdHolder holder1 = null;
            NewsHolder holder2 = null;
            SubjectHolder holder3 = null;
            if (convertView == null) {
                if (curNews.type == 1) {
                    convertView = inflater.inflate(R.layout.news_info_item_type_withdate_normal, null);
                    holder1 = null;
                    holder2 = new NewsHolder();
                    holder2.image = (NetworkImageView) convertView.findViewById(R.id.img_vover);
                    holder2.date = (TextView) convertView.findViewById(R.id.type_date);
                    holder2.title = (TextView) convertView.findViewById(R.id.title);
                    holder2.typeName = (TextView) convertView.findViewById(R.id.type_name);
                    convertView.setTag(holder2);
                } else if (curNews.type == 2) {
                    convertView = inflater.inflate(R.layout.new_info_item_type_subject, null);
                    holder1 = null;
                    holder2 = null;
                    holder3 = new SubjectHolder();
                    holder3.cover1 = (NetworkImageView) convertView.findViewById(R.id.suject_cover1);
                    holder3.cover2 = (NetworkImageView) convertView.findViewById(R.id.suject_cover2);
                    holder3.cover3 = (NetworkImageView) convertView.findViewById(R.id.suject_cover3);
                    holder3.title = (TextView) convertView.findViewById(R.id.suject_title);
                    convertView.setTag(holder3);
                } else {
                    convertView = inflater.inflate(R.layout.news_info_item_type_ad, null);
                    holder1 = new AdHolder();
                    holder1.image = (NetworkImageView) convertView.findViewById(R.id.img_vover);
                    holder1.title = (TextView) convertView.findViewById(R.id.title);
                    holder1.typeName = (TextView) convertView.findViewById(R.id.type_name);
                    // The typeface on the ad row's right-hand label is applied once at inflation,
                    // because that label is not part of AdHolder and is never rebound.
                    TypefaceUtils.applyTypeface(context, (TextView)convertView.findViewById(R.id.title_right));
                    convertView.setTag(holder1);
                }
            } else {
                if (curNews.type == 1) {
                    holder2  = (NewsHolder) convertView.getTag();
                } else if (curNews.type == 2) {
                    holder3  = (SubjectHolder) convertView.getTag();
                } else {
                    holder1 = (AdHolder) convertView.getTag();
                }
            }
            if (curNews.type == 1) {
                if (holder2 != null) {
                    holder2.typeName.setText(curNews.categoryName);
                    holder2.title.setText(curNews.title);
                    holder2.date.setText(GlobalUtils.formatDate(curNews.date, context));
                    TypefaceUtils.applyTypeface(context, holder2.title, holder2.typeName);
                    // Types 1 and 3 read imageUrls[0] with no length check, so every item of those
                    // types needs at least one image address.
                    ImageLoader.getInstance(context).loadImage(curNews.imageUrls[0],holder2.image, R.drawable.news_icon_default);
                }
            } else if (curNews.type == 2) {
                if (holder3 != null) {
                    holder3.title.setText(curNews.title);
                    TypefaceUtils.applyTypeface(context, holder3.title);
                    ImageLoader.getInstance(context).loadImage(curNews.imageUrls[0], holder3.cover1, R.drawable.news_icon_default);
                    // The second and third subject covers load only when the array is long enough
                    // and the entry is non-null and non-empty.
                    if (curNews.imageUrls.length >= 2 && curNews.imageUrls[1] != null && !TextUtils.isEmpty(curNews.imageUrls[1])) {
                        ImageLoader.getInstance(context).loadImage(curNews.imageUrls[1], holder3.cover2, R.drawable.news_icon_default);
                    }
                    if (curNews.imageUrls.length >= 3 && curNews.imageUrls[2] != null && !TextUtils.isEmpty(curNews.imageUrls[2])) {
                        ImageLoader.getInstance(context).loadImage(curNews.imageUrls[2], holder3.cover3, R.drawable.news_icon_default);
                    }
                    
                }
            } else {
                if (holder1 != null) {
                    holder1.typeName.setText(curNews.adTypeName);
                    holder1.title.setText(curNews.title);
                    TypefaceUtils.applyTypeface(context, holder1.title, holder1.typeName);
                    ImageLoader.getInstance(context).loadImage(curNews.imageUrls[0],holder1.image, R.drawable.news_icon_default);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onAdClick(int position) {
        Analytics.onEvent(context, "discover_ads_click");
        if (bannerData != null && bannerData.items != null && bannerData.items.size() > 0) {
            BannerItem item = bannerData.items.get(position);
            switch (item.linkType) {
            case 1:
                // isNetworkAvailable comes last in the condition, so its "no network" toast shows
                // only when the ids are present. Integer.valueOf throws NumberFormatException if
                // categoryId is not numeric.
                if (!TextUtils.isEmpty(item.categoryId)
                        && !TextUtils.isEmpty(item.targetId)
                        && isNetworkAvailable()) {
                    context.startActivity(
                            new Intent(context, NewsDetailActivity.class)
                                .putExtra("artic_id", String.valueOf(item.targetId))
                                .putExtra("category_id", Integer.valueOf(item.categoryId))
                                .putExtra("thumb_url", item.imageUrl)
                                .putExtra("share_title", item.title)
                                .putExtra("category_name", item.categoryName));
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(item.targetId)
                        && !TextUtils.isEmpty(item.title)
                        && isNetworkAvailable()) {
                    context.startActivity(
                            new Intent(context, SubjectActivity.class)
                                .putExtra("subject_id", item.targetId)
                                .putExtra("category_name", item.title));
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(item.url)
                        && isNetworkAvailable()) {
                    context.startActivity(
                        new Intent(context, EventActivity.class).putExtra("url", item.url));
                }
                break;
            case 4:
                // Either check is enough to start the download; otherwise a download-specific
                // toast is shown instead of the generic one.
                if (NetworkUtils.isWifiConnected(context)
                        || NetworkUtils.isNetworkConnected(context)) {
                    Intent intent = new Intent("com.kk.dict.action_broadcast_download_file");
                    intent.putExtra("param_download_url", item.url);
                    context.sendBroadcast(intent);
                    Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                // url holds an activity class name followed by "?key=value&key=value" extras
                String url = item.url;
                // For example, "pkg.Foo?a=1&b=2" gives class "pkg.Foo" with string extras a="1"
                // and b="2". A piece such as "c" or "d=e=f" does not split into exactly two parts
                // and is skipped. With no "?", or with "?" at index 0, nothing is started.
                int questionIndex = url.indexOf("?");
                if (questionIndex > 0) {
                    String clsN = url.substring(0, questionIndex);
                    String[] paramList = url.substring(questionIndex + 1, url.length()).split("&");
                    Intent intent = new Intent();
                    intent.setClassName(context, clsN);
                    for (String paramStr : paramList) {
                        String[] paramArray = paramStr.split("=");
                        if (paramArray.length == 2) {
                            intent.putExtra(paramArray[0], paramArray[1]);
                        }
                    }
                    try {
                        // An unknown class name raises ActivityNotFoundException here; the user
                        // gets a toast and the error is reported.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.tuisong_not_supported, Toast.LENGTH_SHORT).show();
                        // A fresh Throwable's top frame gives the file and line of this method,
                        // which form the location key of the error report.
                        StackTraceElement ste = new Throwable().getStackTrace()[0];
                        Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                                "error_report_other", "error_report_other_view");
                    }
                    
                }
            // Case 5 falls into the default case, which only breaks, so it has no further effect.
            default:
                break;
            }
        } else {
            // These fallback positions line up with the three built-in pages that showBanner
            // installs when no usable banner data came back.
            if (position == 0) {
                Intent intent = new Intent(context, MaterialListActivity.class);
                intent.putExtra("material_id", 2);
                context.startActivity(intent);
            } else if (position == 1) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    Intent gameIntent = new Intent(context, GameActivity.class);
                    gameIntent.putExtra("url", "http://szhuodong.duowan.com/s/canvas/Homophony/index.html?client=c");
                    context.startActivity(gameIntent);
                } else {
                    Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
                }
            } else if (position == 2) {
                Intent newIntent = new Intent(context, TradeActivity.class);
                newIntent.putExtra("type", 3);
                context.startActivity(newIntent);
            }
        }
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Analytics.onEvent(context, "discover_news_details");
        if (i != 0 && i - 1 < newsItems.size()) {
            HomeFeed.HomeFeedItem item = newsItems.get(i - 1);
            if (item.type == 1) {
                if (isNetworkAvailable()) {
                    
                    context.startActivity(
                            new Intent(context, NewsDetailActivity.class)
                                .putExtra("artic_id", item.id)
                                .putExtra("category_id", Integer.valueOf(item.categoryId))
                                .putExtra("thumb_url", item.imageUrls[0])
                                .putExtra("share_title", item.title)
                                .putExtra("category_name", item.categoryName));
                }
            } else if (item.type == 2) {
                if (isNetworkAvailable()) {
                    context.startActivity(
                            new Intent(context, SubjectActivity.class)
                                .putExtra("subject_id", item.id)
                                .putExtra("category_name", item.title));
                }
            } else {
                if (NetworkUtils.isWifiConnected(context)
                        || NetworkUtils.isNetworkConnected(context)) {
                    Intent intent = new Intent("com.kk.dict.action_broadcast_download_file");
                    intent.putExtra("param_download_url", item.downloadUrl);
                    context.sendBroadcast(intent);
                    Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Stops the carousel and empties the handler queue; removeCallbacksAndMessages(null) already
     * clears both message codes as well as any posted callbacks.
     */
    public void release() {
        bannerPager.stopAutoScroll();
        if (handler != null) {
            handler.removeMessages(MSG_LIST_LOADED);
            handler.removeMessages(MSG_BANNER_LOADED);
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Each call starts a new thread with no check for one already running; NetworkReceiver can
     * therefore start a second fetch alongside the first.
     */
    private void getListData() {
        new ListDataThread(this).start();
    }
    
    private void getBanData() {
        new BanDataThread(this).start();
    }
    
    
    /**
     * Holds the view only weakly and checks the reference before and after the blocking feed call,
     * so a view collected during the request gets no message.
     */
    static class ListDataThread extends Thread {
        
        WeakReference<HomeFoundView> viewRef;
        
        public ListDataThread(HomeFoundView view) { viewRef = new WeakReference<HomeFoundView>(view); }
        
        @Override
        public void run() {
            HomeFoundView view = viewRef.get();
            if (view == null) {
                return;
            }
            // The view's context is read here on the background thread and passed to the feed
            // request along with the literal arguments 1 and 10.
            HomeFeed adList = NewsApi.getInstance().getAdList(1, 10, view.context);
            view = viewRef.get();
            if (view == null) {
                return;
            }
            Message msg = new Message();
            msg.what = MSG_LIST_LOADED;
            msg.obj = adList;
            view.getMyHandler().sendMessage(msg);
        }
    }
    
    /**
     * Fetches the banner the same way as ListDataThread. On an empty result it also arms the
     * connectivity receiver, and it still posts the result so that showBanner installs the
     * built-in pages.
     */
    static class BanDataThread extends Thread {
        
        WeakReference<HomeFoundView> viewRef;
        
        public BanDataThread(HomeFoundView view) {
            viewRef = new WeakReference<HomeFoundView>(view);
        }
        
        @Override
        public void run() {
            HomeFoundView view = viewRef.get();
            if (view == null) {
                return;
            }
            BannerResponse adList = NewsApi.getInstance().getBannerList(view.context, 2);
            view = viewRef.get();
            if (view == null) {
                return;
            }
            if (adList == null || adList.items == null || adList.items.size() == 0) {
                // retry loading once the network comes back
                if (view.networkReceiver == null) {
                    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    view.networkReceiver = view.createNetworkReceiver();
                    // Registration happens on this background thread; a receiver registered
                    // without a Handler still gets onReceive on the main thread.
                    view.context.registerReceiver(view.networkReceiver, intentFilter);
                }
            }
            Message msg = new Message();
            msg.what = MSG_BANNER_LOADED;
            msg.obj = adList;
            view.getMyHandler().sendMessage(msg);
        }
    }

    /**
     * Dispatches the two load results to the view, if it still exists, on the looper the handler
     * was created with; the message object is cast to the type its sender put in.
     */
    private static class ViewHandler extends Handler {
        
        WeakReference<HomeFoundView> viewRef;
        
        public ViewHandler(HomeFoundView view) {
            viewRef = new WeakReference<HomeFoundView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BANNER_LOADED:
                    if (viewRef.get() != null) {
                        viewRef.get().showBanner((BannerResponse)msg.obj);
                    }
                    break;
                case MSG_LIST_LOADED:
                    if (viewRef.get() != null) {
                        viewRef.get().showNewsList((HomeFeed)msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Null or empty feeds are ignored, so the list and its header stay hidden; that hidden state
     * is what allows NetworkReceiver to trigger a refetch. Each successful load installs a fresh
     * adapter.
     */
    private void showNewsList(HomeFeed adList) {
        if (adList != null && adList.items != null && adList.items.size() != 0) {
            newsList.setVisibility(View.VISIBLE);
            newsItems = adList.items;
            newsList.setAdapter(new InfoAdapter());
            newsHeadView.setVisibility(View.VISIBLE);
            requestLayout();
        }
    }
    
    /**
     * Safe to call when no receiver was ever registered; the field keeps its value after
     * unregistering.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }
    
    /**
     * This also stores the receiver in the field, so the assignment in BanDataThread writes the
     * same object a second time.
     */
    private NetworkReceiver createNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        return networkReceiver;
    }

    /**
     * Once the active network reports CONNECTED and the news list is still hidden, both fetches
     * start again; after the list is visible, further connectivity broadcasts do nothing.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo   networkInfo = getActiveNetwork((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (networkInfo != null
                        && NetworkInfo.State.CONNECTED == getNetworkState(networkInfo)
                        && newsList.getVisibility() != View.VISIBLE) {
                    getListData();
                    getBanData();
                }
            }
        }

        /**
         * A SecurityException is reported and turned into null, which onReceive treats as having
         * no network.
         */
        private NetworkInfo getActiveNetwork(final ConnectivityManager connMgr) {
            try {
                return connMgr.getActiveNetworkInfo();
            } catch (SecurityException e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_view");
            }
            return null;
        }

        /**
         * A failed state read gives back UNKNOWN, which never equals CONNECTED, so no refetch
         * happens.
         */
        private NetworkInfo.State getNetworkState(final NetworkInfo networkInfo) {
            try {
                return networkInfo.getState();
            } catch (SecurityException e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_view");
            }
            return NetworkInfo.State.UNKNOWN;
        }
    }
    
    private ViewHandler getMyHandler() { return handler; }
    
    /**
     * Pages are built either from the filtered banner items or from three local images with
     * titles. For example, items with link types 1, 6, 3 and 0 give two pages, and tapping page 1
     * reaches the item with link type 3. If every item is filtered out, bannerData ends up with an
     * empty list.
     */
    private void showBanner(BannerResponse adList) {
        AutoScrollViewPager.PageItem[] items;
        if (adList != null && adList.items != null && adList.items.size() > 0) {
            bannerData = new BannerResponse();
            bannerData.status = adList.status;
            bannerData.version = adList.version;
            bannerData.items = new ArrayList<BannerResponse.BannerItem>();
            for (BannerItem item : adList.items) {
                if (item.linkType >= 1
                        && item.linkType <= 5) {
                    bannerData.items.add(item);
                }
            }
            items = new AutoScrollViewPager.PageItem[bannerData.items.size()];
            for (int i = 0; i < bannerData.items.size(); i++) {
                String imageUrl = bannerData.items.get(i).imageUrl;
                String title = bannerData.items.get(i).title;
                // Remote pages use gc_app_ads as their drawable; the built-in pages below use an
                // empty address together with their own local images.
                items[i] = new AutoScrollViewPager.PageItem(imageUrl, R.drawable.gc_app_ads, title);
            }
        } else {
            items = new AutoScrollViewPager.PageItem[3];
            String title1 = getResources().getString(R.string.home_found_header_title1);
            String title2 = getResources().getString(R.string.home_found_header_title2);
            String title3 = getResources().getString(R.string.home_found_header_title3);
            items[0] = new AutoScrollViewPager.PageItem("", R.drawable.home_found_header_image1, title1);
            items[1] = new AutoScrollViewPager.PageItem("", R.drawable.home_found_header_image2, title2);
            items[2] = new AutoScrollViewPager.PageItem("", R.drawable.home_found_header_image3, title3);
        }
        bannerPager.setMaxImages(MAX_IMAGE_COUNT);
        bannerPager.setAutoScrollInterval(AUTO_SCROLL_INTERVAL);
        // Limits and interval are set before the old pages are cleared and the new ones installed;
        // the click listener is set again and auto-scroll restarts only after refreshPages.
        bannerPager.clearImages();
        bannerPager.setImages(items, R.drawable.gc_indicator, R.drawable.gc_indicator_select);
        bannerPager.refreshPages();
        bannerPager.setOnViewPagerItemClickListener(HomeFoundView.this);
        bannerPager.startAutoScroll();
    }
    
    /**
     * Returns false and shows a toast when there is no connection, so callers put it last in their
     * conditions to show the toast only when everything else passed.
     */
    private boolean isNetworkAvailable() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.without_network_toast_text,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

	private void registerDataListener() {
	    // The request code 12002 must match the case in onResult, or the categories are ignored
	    // when they arrive.
	    DataManager.getInstance().loadCategories(12002, -1L, this);
	}
}
