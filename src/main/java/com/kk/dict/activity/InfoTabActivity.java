/*
 * News list screen split into category tabs. InfoTabAdapter loads the tab titles and calls
 * onTabsReady, which builds one tab for each pair of title and category id. The overrides
 * getItemAt, parseResponse, getItems, getAdapter and getPageSize give NewsBaseActivity the request
 * for a page, the parsed items and the list storage. Selecting a different tab clears the list and
 * reloads it with that tab's category added to the request URL.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.InfoTabAdapter;
import com.kk.dict.view.PullRefreshListViewNews;

import java.util.ArrayList;
import java.util.List;

public class InfoTabActivity extends NewsBaseActivity implements InfoTabAdapter.InfoTabCallback {

    private static final int PAGE_SIZE = 20;

    /* 资讯列表，按分类 */
    private static final String LIST_URL = NewsListAdapter.NEWS_HOST + "/news/list.do";

    /* 标签下的内容：本页的资讯列表 */
    NewsBaseActivity contentView;

    private LinearLayout tabContainer;
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private final List<String> categories = new ArrayList<String>();
    private int currentTab = -1;

    private final List<Object> items = new ArrayList<Object>();
    private NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_tab);

        // The inherited fields listView, loadingView, retryView and toTopView are all assigned
        // here, before initialize(this) runs at the end of onCreate.
        findViewById(R.id.news_list_back).setOnClickListener(new InfoTabCloseListener(this));
        tabContainer = (LinearLayout) findViewById(R.id.info_tab_container);
        listView = (PullRefreshListViewNews) findViewById(R.id.news_list_view);
        loadingView = findViewById(R.id.news_list_loading);
        retryView = findViewById(R.id.news_list_retry);
        toTopView = findViewById(R.id.news_list_to_top);
        toTopView.setOnClickListener(new InfoTabToTopListener(this));

        contentView = this;
        adapter = new NewsListAdapter(this, items);
        listView.setHeaderCanRefresh(true);

        InfoTabAdapter tabAdapter = new InfoTabAdapter(this);
        tabAdapter.setCallback(this);
        // The titles arrive later through onTabsReady.
        tabAdapter.loadTabTitles();

        initialize(this);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "news_info_tab_resume");
    }

    @Override
    public void onTabsReady(int type, HomeFeed info, ArrayList<String> titles, ArrayList<String> categoryIds) {
        if (titles == null || categoryIds == null) {
            // nothing to show yet (the default call before the titles)
            return;
        }
        tabContainer.removeAllViews();
        tabViews.clear();
        categories.clear();
        // The loop stops at the shorter list, so a title without a category id, or an id without a
        // title, gets no tab.
        for (int i = 0; i < titles.size() && i < categoryIds.size(); i++) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.info_tab_item, tabContainer, false);
            tab.setText(titles.get(i));
            // The index is copied into a final local so that each click listener keeps its own tab
            // index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabContainer.addView(tab);
            tabViews.add(tab);
            categories.add(categoryIds.get(i));
        }
        if (!categories.isEmpty()) {
            // This only marks the first tab and starts no load; since currentTab is already 0, a
            // later tap on that tab is ignored by selectTab.
            markSelectedTab(0);
        }
    }

    private void selectTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == currentTab) {
            return;
        }
        markSelectedTab(index);
        Analytics.onEvent(this, "news_info_tab_click");
        // show the new category from its first page
        items.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadData();
    }

    private void markSelectedTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
    }

    @Override
    Object getItemAt(int page) {
        // Example: page 2 gives "list.do?page=2&size=20&channel=..." followed by "&category=..."
        // once a tab is selected.
        String url = LIST_URL + "?page=" + page + "&size=" + PAGE_SIZE
                + "&channel=" + SubjectActivity.encode(GlobalUtils.getChannel(context));
        // Before the tabs arrive, currentTab is -1, so the request carries no category.
        if (currentTab >= 0 && currentTab < categories.size()) {
            url += "&category=" + SubjectActivity.encode(categories.get(currentTab));
        }
        return NewsListAdapter.loadFeed(url);
    }

    @Override
    List<Object> parseResponse(Object t) {
        HomeFeed feed = (HomeFeed) t;
        // An empty or missing item list gives null rather than an empty list.
        if (feed.items == null || feed.items.isEmpty()) {
            return null;
        }
        return new ArrayList<Object>(feed.items);
    }

    @Override
    void onItemSelected(int position) {
        // the list has the pull-to-refresh header at position 0
        int index = position - listView.getHeaderViewsCount();
        // Positions outside the data, such as the header, are ignored.
        if (index >= 0 && index < items.size()) {
            Analytics.onEvent(this, "news_info_tab_item_click");
            NewsListAdapter.openItem(this, (HomeFeed.HomeFeedItem) items.get(index));
        }
    }

    @Override
    List<Object> getItems() {
        // Returns the same list the adapter was built with, so items added to it appear in the
        // adapter after notifyDataSetChanged.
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
}
