/*
 * Shows a remote home page in a WebView with JavaScript and DOM storage turned on. Links into the
 * game area open in a separate GameActivity instead of inside this page. loadPage checks the
 * network first, then either loads the home page or shows a no-network view; tapping that view
 * runs loadPage again. The page client and the chrome client share the progress bar: progress
 * updates move it, and both a finished page and progress 100 hide it. A load error blanks the
 * WebView and falls back to the same no-network view.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.NetworkUtils;

public class LeyuanActivity extends BaseActivity implements View.OnClickListener {

    /* 乐园首页；游戏页都在 GAME_PATH 下 */
    private static final String LEYUAN_URL = "http://szhuodong.duowan.com/s/canvas/leyuan/index.html?client=c";
    /**
     * Path prefix that marks game pages. The home page's own path also starts with it, so
     * isGamePage excludes that exact path.
     */
    private static final String GAME_PATH = "/s/canvas/";

    private Button backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;
    private View noNetworkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        backButton = (Button) findViewById(R.id.web_page_back);
        titleText = (TextView) findViewById(R.id.web_page_title);
        progressBar = (ProgressBar) findViewById(R.id.web_page_progress);
        webView = (WebView) findViewById(R.id.web_page_content);
        noNetworkView = findViewById(R.id.web_page_no_network);
        titleText.setText(R.string.leyuan_title);

        backButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new LeyuanWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden here, the bar is shown again only by loadPage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        loadPage();
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "leyuan_resume");
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity is torn down; the view must not be
        // used after this.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(noNetworkView)) {
            loadPage();
        }
    }

    private void loadPage() {
        // Nothing is loaded without a network, so the WebView never shows its own offline error.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetwork();
            return;
        }
        noNetworkView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(LEYUAN_URL);
    }

    private void showNoNetwork() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    /**
     * True only for a url on the same host as the home page whose path starts with GAME_PATH and
     * is not the home page's path. For example, a same-host path "/s/canvas/a/b.html" gives true,
     * the home page gives false, and the same path on another host gives false. TextUtils.equals
     * also copes with a null host.
     */
    private static boolean isGamePage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        Uri home = Uri.parse(LEYUAN_URL);
        return path != null && path.startsWith(GAME_PATH) && !path.equals(home.getPath())
                && TextUtils.equals(uri.getHost(), home.getHost());
    }

    private class LeyuanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the url itself; false lets it navigate
            // in place.
            if (isGamePage(url)) {
                Intent intent = new Intent(LeyuanActivity.this, GameActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                Analytics.onEvent(LeyuanActivity.this, "leyuan_game_click");
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An empty document replaces the WebView's own error page behind the no-network view.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            showNoNetwork();
        }
    }
}
