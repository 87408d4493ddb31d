/*
 * Shows a campaign web page whose address comes from the "url" intent extra, with JavaScript and
 * DOM storage enabled. All loading goes through loadPage, which checks connectivity first. A
 * missing network or a load error replaces the web view with a no-network view, and tapping that
 * view calls loadPage again. The inner WebViewClient and WebChromeClient share the activity's
 * progress bar and title, and they show the page's JavaScript alert and confirm calls as
 * ConfirmDialogs.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.ConfirmDialog;

public class EventActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;
    private View noNetworkView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        url = getIntent().getStringExtra("url");
        // Without an address there is nothing to show, so the screen closes before any view is
        // looked up; the view fields stay null, which onDestroy and onBackPressed check for.
        if (TextUtils.isEmpty(url)) {
            LogUtils.logUnexpected();
            finish();
            return;
        }

        backButton = (Button) findViewById(R.id.web_page_back);
        titleText = (TextView) findViewById(R.id.web_page_title);
        progressBar = (ProgressBar) findViewById(R.id.web_page_progress);
        webView = (WebView) findViewById(R.id.web_page_content);
        noNetworkView = findViewById(R.id.web_page_no_network);
        titleText.setText(R.string.event_title);

        backButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        // Settings and clients are set up before loadPage, so the first load already reports its
        // progress, title and errors to this activity.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new EventWebViewClient());
        webView.setWebChromeClient(new JsDialogHelper());

        loadPage();
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "event_resume");
    }

    @Override
    protected void onDestroy() {
        // The web view is null here when onCreate returned early because the url was missing.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and leaves the screen only when there is
        // no history left.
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
        } else if (v.equals(noNetworkView)) {
            loadPage();
        }
    }

    private void loadPage() {
        // When offline, no request is made, and the no-network view stays until it is tapped.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetwork();
            return;
        }
        // Each retry shows the web view and progress bar again, since showNoNetwork hid them.
        noNetworkView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void showNoNetwork() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    private class EventWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Blanks the web view so the failed page is not left behind under the no-network view.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            showNoNetwork();
        }
    }

    /**
     * Updates the title and progress bar from the page, and shows JavaScript alert and confirm
     * calls as ConfirmDialogs.
     */
    class JsDialogHelper extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty page title keeps the fixed event title set in onCreate.
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below that only its value changes, so this method never
            // makes the bar visible again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String pageUrl, String message, JsResult result) {
            ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
            dialog.setMessage(message);
            dialog.setConfirmText(R.string.ok);
            dialog.setConfirmListener(new WebConfirmClickListener(this, result, dialog));
            dialog.setOnCancelListener(new WebCancelDialogListener(this, result));
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String pageUrl, String message, JsResult result) {
            ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
            dialog.setMessage(message);
            dialog.setCancelText(R.string.cancel);
            dialog.setConfirmText(R.string.ok);
            dialog.setCancelListener(new WebCancelClickListener(this, result, dialog));
            dialog.setConfirmListener(new WebConfirmListener(this, result, dialog));
            dialog.setOnCancelListener(new WebCancelListener(this, result));
            dialog.show();
            return true;
        }
    }
}
