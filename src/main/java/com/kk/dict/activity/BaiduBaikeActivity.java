/*
 * Shows the Baidu Baike mobile search page for a word passed in the launching intent, inside a
 * WebView. onCreate finishes at once when the word is missing or empty. Otherwise it enables
 * JavaScript and DOM storage, installs BaikeWebViewClient and loads the search URL with the word
 * URL-encoded. The client hides the loading panel when a page finishes and switches to a
 * no-network panel on load errors. It also blocks resource requests whose host is not on a list
 * from GlobalUtils, and stops navigation inside the WebView once two pages have finished.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduBaikeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BaiduBaikeActivity";

    private static final boolean debugEnabled = true;

    public static final String wordExtraKey = "word";

    private String word;

    private List<String> allowedHosts;

    private Button backButton;
    private WebView webView;
    private LinearLayout loadingLayout;
    private LinearLayout noNetworkLayout;
    /**
     * Set by BaikeWebViewClient after the second finished page and read in
     * shouldOverrideUrlLoading to decide whether link navigation is still allowed.
     */
    private boolean loadFinished;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_baike);

        Intent intent = getIntent();
        word = intent.getStringExtra(wordExtraKey);
        if (TextUtils.isEmpty(word)) {
            // The return is needed because finish() does not stop onCreate, and without it the
            // code below would run with no word.
            finish();
            return;
        }

        backButton = (Button) findViewById(R.id.baidu_baike_back_button_id);
        backButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.baidu_baike_loading_line);
        loadingLayout.setVisibility(View.VISIBLE);
        noNetworkLayout = (LinearLayout) findViewById(R.id.baidu_baike_no_network_line_id);
        noNetworkLayout.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.baidu_baike_web_content);
        allowedHosts = GlobalUtils.getHostWhitelist(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new BaikeWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // URLEncoder.encode with one argument uses the platform default charset for the word.
        webView.loadUrl("http://wapbaike.baidu.com/search/word?word=" + URLEncoder.encode(word));

        TextView titleText = (TextView) findViewById(R.id.header_title_textview_id);
        TextView loadingText = (TextView) findViewById(R.id.baike_loading_text);
        TextView promptText = (TextView) findViewById(R.id.detail_baidubaike_prompt);
        TextView network_disabled_baidu_baike = (TextView) findViewById(R.id.network_disabled_baidu_baike);

        TypefaceUtils.applyBoldTypeface(this, titleText, loadingText, promptText, network_disabled_baidu_baike);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "baidubaike_resume");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    private class BaikeWebViewClient extends WebViewClient {

        /**
         * Counts onPageFinished calls. The first call only hides the loading panel, and the second
         * also sets loadFinished.
         */
        private int pageLoadCount;

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
            pageLoadCount++;
            if (pageLoadCount >= 2) {
                loadFinished = true;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Any load error replaces the page content, hides the WebView and shows the no-network
            // panel.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            noNetworkLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView,
         * java.lang.String)
         */
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Pattern hostPattern = Pattern.compile("^(https?://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = hostPattern.matcher(url);
            String host = "";
            if (matcher.find()) {
                host = matcher.group(2);
            }

            // URLs that are not http or https yield no host and are passed through unfiltered.
            if (TextUtils.isEmpty(host)) {
                return null;
            }

            // 仅放行列表中的域名，其余请求返回空响应
            if (allowedHosts.size() > 0) {
                for (String allowedHost : allowedHosts) {
                    if (host.endsWith(allowedHost)) {
                        return null;
                    }
                }
                return new WebResourceResponse(null, null, null);
            }

            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Before two pages have finished, the default handling applies. Afterwards, returning
            // true stops the WebView from loading the clicked URL, so links do nothing.
            return !loadFinished ? super.shouldOverrideUrlLoading(view, url) : true;
        }

    }
}
