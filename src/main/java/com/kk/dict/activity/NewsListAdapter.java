/*
 * Binds a list of home-feed items to three row layouts chosen by item type: type 1 is an article
 * row with one image and a date, type 2 is a subject row with three covers, and any other type is
 * a promotion row. openItem sends a tapped item to its target: the detail screen, the subject
 * screen, or a download broadcast. loadFeed fetches one page of feed JSON and parses it with Gson,
 * returning null on any HTTP, status or parse failure. NEWS_HOST is also used by
 * NewsDetailActivity to build its detail URL.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ResultHolder;
import com.kk.dict.utils.TypefaceUtils;

import java.util.List;

class NewsListAdapter extends BaseAdapter {

    /* 资讯服务器 */
    static final String NEWS_HOST = "http://news.kkdict.example";

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held as given, not copied; every element must be a HomeFeed.HomeFeedItem, or the casts in
     * getItemViewType and getView fail.
     */
    private final List<Object> items;

    NewsListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns: 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = ((HomeFeed.HomeFeedItem) items.get(position)).type;
        // Maps type 1 to 0, type 2 to 1 and any other type, such as 0 or 7, to 2, keeping every
        // result below getViewTypeCount.
        return type == 1 || type == 2 ? type - 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeFeed.HomeFeedItem item = (HomeFeed.HomeFeedItem) items.get(position);
        ImageLoader imageLoader = ImageLoader.getInstance(context);
        // These branches use the same type tests as getItemViewType, so a recycled convertView
        // always has the layout the branch expects.
        if (item.type == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.news_info_item_type_withdate_normal, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView typeName = (TextView) convertView.findViewById(R.id.type_name);
            TextView date = (TextView) convertView.findViewById(R.id.type_date);
            title.setText(item.title);
            typeName.setText(item.categoryName);
            date.setText(GlobalUtils.formatDate(item.date, context));
            TypefaceUtils.applyTypeface(context, title, typeName);
            imageLoader.loadImage(firstImage(item), (NetworkImageView) convertView.findViewById(R.id.img_vover),
                    R.drawable.news_icon_default);
        } else if (item.type == 2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_info_item_type_subject, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.suject_title);
            title.setText(item.title);
            TypefaceUtils.applyTypeface(context, title);
            int[] covers = new int[] { R.id.suject_cover1, R.id.suject_cover2, R.id.suject_cover3 };
            for (int i = 0; i < covers.length; i++) {
                // Fills covers in order and passes null for a missing URL; with two image URLs the
                // third cover gets null.
                String url = item.imageUrls != null && item.imageUrls.length > i ? item.imageUrls[i] : null;
                imageLoader.loadImage(url, (NetworkImageView) convertView.findViewById(covers[i]),
                        R.drawable.news_icon_default);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.news_info_item_type_ad, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView typeName = (TextView) convertView.findViewById(R.id.type_name);
            title.setText(item.title);
            typeName.setText(item.adTypeName);
            TypefaceUtils.applyTypeface(context, title, typeName);
            imageLoader.loadImage(firstImage(item), (NetworkImageView) convertView.findViewById(R.id.img_vover),
                    R.drawable.news_icon_default);
        }
        return convertView;
    }

    /**
     * Null when the item has no image URLs.
     */
    private static String firstImage(HomeFeed.HomeFeedItem item) {
        return item.imageUrls != null && item.imageUrls.length > 0 ? item.imageUrls[0] : null;
    }

    /**
     * 打开列表项：文章进详情页，专题进专题页，推广项交给下载
     */
    static void openItem(Context context, HomeFeed.HomeFeedItem item) {
        if (item.type == 1) {
            // itemId is preferred, with id used when itemId is empty.
            Intent intent = new Intent(context, NewsDetailActivity.class)
                    .putExtra("artic_id", !TextUtils.isEmpty(item.itemId) ? item.itemId : item.id)
                    .putExtra("thumb_url", firstImage(item))
                    .putExtra("share_title", item.title)
                    .putExtra("category_name", item.categoryName);
            // The category id is passed only when it is all digits, so NewsDetailActivity
            // otherwise falls back to 0.
            if (!TextUtils.isEmpty(item.categoryId) && TextUtils.isDigitsOnly(item.categoryId)) {
                intent.putExtra("category_id", Integer.valueOf(item.categoryId));
            }
            context.startActivity(intent);
        } else if (item.type == 2) {
            // For a subject the item's title is passed as the category name.
            context.startActivity(new Intent(context, SubjectActivity.class)
                    .putExtra("subject_id", !TextUtils.isEmpty(item.itemId) ? item.itemId : item.id)
                    .putExtra("category_name", item.title));
        } else {
            // The download URL takes precedence over the link.
            String url = !TextUtils.isEmpty(item.downloadUrl) ? item.downloadUrl : item.link;
            if (NetworkUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(url)) {
                // The download is requested by broadcasting this action with the URL as an extra.
                Intent intent = new Intent("com.kk.dict.action_broadcast_download_file");
                intent.putExtra("param_download_url", url);
                context.sendBroadcast(intent);
                Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
            } else {
                // The same toast covers both no network and no usable URL.
                Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 向资讯服务器取一页列表（在后台线程中调用）
     * @return null 表示没取到
     */
    static HomeFeed loadFeed(String url) {
        // Filled with the response body by httpGetString.
        ResultHolder<String> result = new ResultHolder<String>(null);
        int httpStatus = HttpClientUtil.httpGetString(url, result);
        // A non-200 HTTP status or an empty body is logged and gives null.
        if (httpStatus != 200 || TextUtils.isEmpty(result.value)) {
            LogUtils.logErrorCode(httpStatus);
            return null;
        }
        try {
            HomeFeed feed = new Gson().fromJson(result.value, HomeFeed.class);
            // The JSON must also carry its own status 200 and a non-null item list; a null parse
            // result is logged as -1.
            if (feed == null || feed.statusCode != 200 || feed.items == null) {
                LogUtils.logErrorCode(feed == null ? -1 : feed.statusCode);
                return null;
            }
            return feed;
        } catch (JsonParseException e) {
            LogUtils.logError(e.toString());
            return null;
        }
    }
}
