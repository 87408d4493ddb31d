/*
 * Paged list of articles for one subject, with the subject id and an optional title given in the
 * intent. The overridden hooks give NewsBaseActivity what it needs: getItemAt builds and loads the
 * feed URL for a page, parseResponse turns a HomeFeed into items, and getItems, getAdapter and
 * getPageSize expose the shared list, its adapter and the page length. The items list is the same
 * instance the adapter was built on, so anything added to it shows up through that adapter.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.view.PullRefreshListViewNews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends NewsBaseActivity {

    /**
     * Sent as the size parameter and returned by getPageSize, so the page size requested and the
     * page size the base class expects always match.
     */
    private static final int PAGE_SIZE = 20;

    /* 专题的文章列表 */
    private static final String SUBJECT_URL = NewsListAdapter.NEWS_HOST + "/news/subject.do";

    private View backButton;

    private String subjectId;

    /**
     * Final and shared: both the adapter and getItems return this one instance, so it must never
     * be replaced, only modified in place.
     */
    private final List<Object> items = new ArrayList<Object>();
    private NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_subject);

        subjectId = getIntent().getStringExtra("subject_id");
        // Without an id no request URL can be built, so the activity closes before any view is set
        // up.
        if (TextUtils.isEmpty(subjectId)) {
            LogUtils.logUnexpected();
            finish();
            return;
        }
        String title = getIntent().getStringExtra("category_name");

        backButton = findViewById(R.id.news_list_back);
        TextView titleText = (TextView) findViewById(R.id.news_list_title);
        // The title extra is optional; without it the layout's own title text stays.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // These inherited fields are assigned before initialize(this), which comes last in
        // onCreate.
        listView = (PullRefreshListViewNews) findViewById(R.id.news_list_view);
        loadingView = findViewById(R.id.news_list_loading);
        retryView = findViewById(R.id.news_list_retry);
        toTopView = findViewById(R.id.news_list_to_top);

        adapter = new NewsListAdapter(this, items);
        backButton.setOnClickListener(this);
        toTopView.setOnClickListener(this);
        listView.setHeaderCanRefresh(true);

        initialize(this);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "news_subject_resume");
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(toTopView)) {
            onToTopClick(view);
        } else {
            super.onClick(view);
        }
    }

    @Override
    Object getItemAt(int page) {
        // Both values are URL-encoded, and page is the number the base class passes in. Example:
        // id "a b", page 2, channel "x" gives "...subject.do?id=a+b&page=2&size=20&channel=x",
        // since URLEncoder turns a space into "+".
        String url = SUBJECT_URL + "?id=" + encode(subjectId) + "&page=" + page + "&size=" + PAGE_SIZE
                + "&channel=" + encode(GlobalUtils.getChannel(context));
        return NewsListAdapter.loadFeed(url);
    }

    @Override
    List<Object> parseResponse(Object t) {
        HomeFeed feed = (HomeFeed) t;
        // A null feed.items or an empty feed.items is reported as null, meaning no items for this
        // page. A HomeFeed result itself is assumed non-null here.
        if (feed.items == null || feed.items.isEmpty()) {
            return null;
        }
        // Copies into a new list, so later changes to feed.items do not touch the page handed
        // back.
        return new ArrayList<Object>(feed.items);
    }

    @Override
    void onItemSelected(int position) {
        // the list has the pull-to-refresh header at position 0
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < items.size()) {
            Analytics.onEvent(this, "news_subject_item_click");
            // The cast assumes every item is a HomeFeedItem, which holds as long as parseResponse
            // only adds feed.items.
            NewsListAdapter.openItem(this, (HomeFeed.HomeFeedItem) items.get(index));
        }
    }

    @Override
    List<Object> getItems() {
        return items;
    }

    @Override
    BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * A null value is encoded as an empty string. UTF-8 is a charset every Java runtime must
     * support, so the catch returns "" only in theory.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
