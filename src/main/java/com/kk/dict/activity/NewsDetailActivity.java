/*
 * Shows one news article in a WebView and lets the user collect, uncollect or share it. onCreate
 * checks the article id extra and finishes at once unless it is a non-empty run of digits. It then
 * builds the page URL, loads it, registers a NewsDetailSyncListener with the DataManager and
 * requests the favourite items. Ids for the load, collect and uncollect requests come from one
 * static counter and are kept in package-visible fields beside isCollected. When there is no
 * network, or the WebView reports an error, the page is replaced by a tappable no-network view
 * that calls loadPage again.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.ArticleEntry;
import com.kk.dict.user.sync.NewsEntry;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;
import com.kk.sync.DataManager;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    /* 资讯服务器上的文章页 */
    private static final String DETAIL_URL = NewsListAdapter.NEWS_HOST + "/news/detail.do";

    /**
     * Shared by all instances; each request takes the current value and then increments it, so
     * successive requests in one process get different ids.
     */
    private static int nextRequestId = 0x4e440000;

    String articleId;
    /**
     * Read by onClick to choose between uncollect and collect; no code in this class assigns it.
     */
    boolean isCollected;
    /**
     * Id of the favourite-items request sent from onCreate.
     */
    int loadRequestId;
    int collectRequestId;
    int uncollectRequestId;
    Context context;
    ProgressBar progressBar;

    private int categoryId;
    private String categoryName;
    private String thumbUrl;
    private String shareTitle;
    private String pageUrl;

    private Button backButton;
    private Button collectButton;
    private Button shareButton;
    private WebView webView;
    private View noNetworkView;

    private DataManager dataManager;
    private NewsDetailSyncListener syncListener;
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        context = this;

        articleId = getIntent().getStringExtra("artic_id");
        // Only digit strings get past this check, and they are later passed to Integer.valueOf in
        // createArticle. Finishing here happens before dataManager and webView are set, which is
        // why onDestroy checks both for null.
        if (TextUtils.isEmpty(articleId) || !TextUtils.isDigitsOnly(articleId)) {
            LogUtils.logUnexpected(articleId);
            finish();
            return;
        }
        // Defaults to 0 when the extra is absent; NewsListAdapter.openItem leaves it out when the
        // category id is not all digits.
        categoryId = getIntent().getIntExtra("category_id", 0);
        categoryName = getIntent().getStringExtra("category_name");
        thumbUrl = getIntent().getStringExtra("thumb_url");
        shareTitle = getIntent().getStringExtra("share_title");

        backButton = (Button) findViewById(R.id.news_detail_back);
        collectButton = (Button) findViewById(R.id.news_detail_collect);
        shareButton = (Button) findViewById(R.id.news_detail_share);
        progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
        webView = (WebView) findViewById(R.id.news_detail_web);
        noNetworkView = findViewById(R.id.news_detail_no_network);
        TextView titleText = (TextView) findViewById(R.id.news_detail_title);
        // With no category name the title keeps the text from the layout.
        if (!TextUtils.isEmpty(categoryName)) {
            titleText.setText(categoryName);
        }

        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new NewsDetailChromeClient(this));
        webView.setWebViewClient(new DetailWebViewClient());

        // For example, article "123" in category 5 gives DETAIL_URL + "?id=123&category=5".
        pageUrl = DETAIL_URL + "?id=" + articleId + "&category=" + categoryId;
        loadPage();

        // is the article in "my news" already?
        dataManager = DataManager.getInstance(this);
        syncListener = new NewsDetailSyncListener(this);
        dataManager.addListener(syncListener);
        // The button shows the not-collected state until the favourite-items request is answered.
        updateCollectButton(false);
        loadRequestId = nextRequestId++;
        dataManager.requestItems(loadRequestId, new NewsEntry(this));
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "news_detail_resume");
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate finished early on a bad article id.
        if (dataManager != null) {
            dataManager.removeListener(syncListener);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only when
        // there is nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(collectButton)) {
            if (isCollected) {
                uncollect();
            } else {
                collect();
            }
        } else if (v.equals(shareButton)) {
            share();
        } else if (v.equals(noNetworkView)) {
            loadPage();
        }
    }

    private void loadPage() {
        // When offline, only the no-network view is shown; tapping it runs this method again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noNetworkView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        noNetworkView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Resets the bar to 0 so a retry does not show the progress left from an earlier load.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(pageUrl);
    }

    private ArticleEntry createArticle() {
        // onCreate has already checked articleId to be all digits.
        ArticleEntry article = new ArticleEntry(Integer.valueOf(articleId));
        // Falls back to the title of the loaded page when no share title was passed in.
        article.name = !TextUtils.isEmpty(shareTitle) ? shareTitle : webView.getTitle();
        article.categoryId = categoryId;
        article.categoryName = categoryName;
        article.thumbUrl = thumbUrl;
        return article;
    }

    private void collect() {
        // make sure "my news" is in the favorites, then put the article in it
        dataManager.addItem(nextRequestId++, new NewsEntry(this));
        // The article is added after its container request has been sent.
        collectRequestId = nextRequestId++;
        dataManager.addItem(collectRequestId, createArticle());
        Analytics.onEvent(this, "news_detail_collect_click");
    }

    private void uncollect() {
        uncollectRequestId = nextRequestId++;
        dataManager.removeItem(uncollectRequestId, createArticle());
        Analytics.onEvent(this, "news_detail_uncollect_click");
    }

    final void updateCollectButton(boolean collected) {
        // Button text and selected state both follow the same flag.
        collectButton.setText(collected ? R.string.news_detail_uncollect : R.string.news_detail_collect);
        collectButton.setSelected(collected);
    }

    private void share() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // Created on the first share and reused for later shares.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        // Computed now and captured by the callback, so the dialog shares the title as it was when
        // it opened.
        final String title = !TextUtils.isEmpty(shareTitle) ? shareTitle : webView.getTitle();
        final String content = getString(R.string.news_detail_share_content);
        ShareDialog dialog = new ShareDialog(this, R.string.detail_header_share);
        dialog.setShareCallback(new ShareDialog.ShareSelectCallback() {
            @Override
            public void onShareSelected(ShareHelper.ShareChannel channel) {
                // Shares the article's page URL as the link, with the launcher icon as the image.
                shareHelper.share(channel, title, content, R.drawable.ic_launcher, pageUrl);
            }
        });
        dialog.show();
        Analytics.onEvent(this, "news_detail_share_click");
    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with an empty document before hiding the WebView and
            // showing the retry view.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
