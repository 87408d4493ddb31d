/*
 * Lists the news articles the user has collected, which are read from DataManager's news folder.
 * The query is sent by refreshList, and replies come back through CollectedNewsRequestListener,
 * which is registered in onCreate and removed in onDestroy. Tapping a row opens the article detail
 * page. A long press asks for confirmation before removeCollectedNews sends a removal with a fresh
 * request id. The adapter reads newsList and shows the empty view whenever the list has no rows.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.ArticleEntry;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.sync.DataManager;
import com.kk.sync.Item;

import java.util.ArrayList;

public class CollectedNewsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * A fixed id sent with every folder query. Removal ids come from nextRequestId, which starts
     * one above it and only counts upward.
     */
    static int queryRequestId = 0x434e0000;

    private static int nextRequestId = 0x434e0001;

    Context context;
    DataManager userManager;
    ArrayList<Item> newsList;
    /**
     * Stays -1 until the first removal, then holds the id of the latest remove request only.
     */
    int removeRequestId = -1;

    ListView listView;
    BaseAdapter adapter;
    View emptyView;
    View loadingView;

    private View backButton;
    private CollectedNewsRequestListener requestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_news);
        context = this;

        backButton = findViewById(R.id.collected_news_back);
        listView = (ListView) findViewById(R.id.collected_news_list);
        emptyView = findViewById(R.id.collected_news_empty);
        loadingView = findViewById(R.id.collected_news_loading);

        // the hint heads the list: list positions are one past the articles
        View header = LayoutInflater.from(this).inflate(R.layout.collected_news_header, listView, false);
        // Passing false makes the header unselectable, and its data is null, so the click handlers
        // below ignore it.
        listView.addHeaderView(header, null, false);

        newsList = new ArrayList<Item>();
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        backButton.setOnClickListener(this);

        userManager = DataManager.getInstance(this);
        requestListener = new CollectedNewsRequestListener(this);
        // The listener is registered before the first query so that its reply cannot be missed.
        userManager.addListener(requestListener);
        refreshList();
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "collected_news_resume");
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops manager callbacks from reaching this finished activity.
        userManager.removeListener(requestListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    final void refreshList() {
        // Loading is shown and the empty view hidden until a reply arrives; this method never
        // hides loadingView itself.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        userManager.query(queryRequestId, DataManager.FOLDER_NEWS);
    }

    final void removeCollectedNews(ArticleEntry entry) {
        // Post-increment gives each removal its own id, one above the previous removal's.
        removeRequestId = nextRequestId++;
        userManager.remove(removeRequestId, entry);
        Analytics.onEvent(this, "collected_news_remove");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, whose item is null, so it fails the instanceof check and the
        // tap is ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ArticleEntry)) {
            return;
        }
        ArticleEntry article = (ArticleEntry) item;
        Intent intent = new Intent(this, NewsDetailActivity.class);
        // The article id goes out as a string, and the other fields go out as stored.
        intent.putExtra("artic_id", String.valueOf(article.articleId));
        intent.putExtra("category_id", article.categoryId);
        intent.putExtra("category_name", article.categoryName);
        intent.putExtra("thumb_url", article.thumbUrl);
        intent.putExtra("share_title", article.name);
        startActivity(intent);
        Analytics.onEvent(this, "collected_news_item_click");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent.getItemAtPosition(position) instanceof ArticleEntry)) {
            // Returning false leaves the long press unconsumed for the header or any other
            // non-article row.
            return false;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.collected_news_remove_prompt);
        dialog.setCancelText(R.string.cancel);
        dialog.setConfirmText(R.string.ok);
        dialog.setCancelListener(new CollectedNewsDismissListener(this, dialog));
        // The ListView position is passed through as is, so it still counts the header row.
        dialog.setConfirmListener(new CollectedNewsRemoveListener(this, position, dialog));
        dialog.show();
        return true;
    }

    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Treats a null list as empty.
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The empty view follows every data change, so deleting the last article shows it
            // without another query.
            emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.news_info_item_type_withdate_normal, null);
            }
            Item item = newsList.get(position);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView typeName = (TextView) convertView.findViewById(R.id.type_name);
            TextView date = (TextView) convertView.findViewById(R.id.type_date);
            NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.img_vover);
            title.setText(item.name);
            date.setText(GlobalUtils.formatDate(item.time, context));
            if (item instanceof ArticleEntry) {
                ArticleEntry article = (ArticleEntry) item;
                typeName.setText(TextUtils.isEmpty(article.categoryName) ? "" : article.categoryName);
                ImageLoader.getInstance(context).loadImage(article.thumbUrl, image, R.drawable.news_icon_default);
            } else {
                typeName.setText("");
                // A null URL still loads the default icon, so a recycled row never keeps a
                // previous article's thumbnail.
                ImageLoader.getInstance(context).loadImage(null, image, R.drawable.news_icon_default);
            }
            return convertView;
        }
    }
}
