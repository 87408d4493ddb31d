/*
 * Shows the online encyclopedia article for the word passed in the "word" extra, loading it in a
 * WebView with JavaScript and DOM storage enabled. A loading layout stays visible until the client
 * reports that the page finished. A load error replaces the page with a no-network layout, and
 * this screen offers no retry. Back navigates the page history before closing the screen.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HudongBaikeActivity extends BaseActivity implements View.OnClickListener {

    public static final String wordExtraKey = "word";

    private static final String HUDONG_URL = "http://www.baike.com/wiki/";

    private String word;

    private Button backButton;
    private WebView webView;
    private LinearLayout loadingLayout;
    private LinearLayout noNetworkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hudong_baike);

        Intent intent = getIntent();
        word = intent.getStringExtra(wordExtraKey);
        // With no word there is no page to load, so the screen closes before the views are looked
        // up; this leaves webView null, which onBackPressed checks for.
        if (TextUtils.isEmpty(word)) {
            finish();
            return;
        }

        backButton = (Button) findViewById(R.id.hudong_baike_back_button_id);
        backButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.hudong_baike_loading_line);
        // The loading layout is shown and the no-network layout hidden until the WebViewClient
        // reports an outcome.
        loadingLayout.setVisibility(View.VISIBLE);
        noNetworkLayout = (LinearLayout) findViewById(R.id.hudong_baike_no_network_line);
        noNetworkLayout.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.hudong_baike_web_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new HudongWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The word is URL-encoded in UTF-8 and appended to the base address.
        webView.loadUrl(HUDONG_URL + encode(word));

        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.hudong_baike_title),
                (TextView) findViewById(R.id.hudong_baike_loading_text),
                (TextView) findViewById(R.id.hudong_baike_no_network_text));
    }

    private static String encode(String text) {
        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters into percent-escaped UTF-8
            // bytes.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw-text fallback exists only to
            // handle the checked exception.
            return text;
        }
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "ciyu_detail_hudong_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns through pages opened inside the article before it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class HudongWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading layout whenever any page finishes, including pages reached through
            // links.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Blanks the web view so the failed page is not kept, then switches to the no-network
            // layout.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            loadingLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }
}
