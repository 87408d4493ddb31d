package com.kk.dict.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The page reaches JsInterface under this name, e.g. kkdict.share(...) and kkdict.close().
     */
    private static final String JS_INTERFACE_NAME = "kkdict";

    private static final int MSG_SHARE = 1;
    private static final int MSG_SHARE_WITH_IMAGE = 2;

    private Button backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;
    private View noNetworkView;

    private String url;
    private ShareHelper shareHelper;

    /**
     * Created while the activity is built on the main thread, so messages are handled on the main
     * thread.
     */
    final Handler handler = new ShareHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        url = getIntent().getStringExtra("url");
        // Without a url the activity finishes before the views are looked up, so onDestroy must
        // cope with webView being null.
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
        titleText.setText(R.string.game_title);

        backButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new GameChromeClient());
        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);

        loadPage();
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "game_resume");
    }

    @Override
    protected void onDestroy() {
        // Drops pending share messages so nothing is shared after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and leaves the screen only when there is
        // none.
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
            // Tapping the no-network view retries the load.
            loadPage();
        }
    }

    private void loadPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetwork();
            return;
        }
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

    private void showShareDialog(JsInterface jsInterface, String title, String text, String shareUrl, String image) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        ShareDialog dialog = new ShareDialog(this, R.string.detail_header_share);
        dialog.setShareCallback(new GameShareCallback(jsInterface, title, text, shareUrl, image));
        dialog.show();
        Analytics.onEvent(this, "game_share_click");
    }

    private void share(GameShareData data, Bitmap image) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        // An empty share url from the page falls back to the url of this page.
        String shareUrl = TextUtils.isEmpty(data.url) ? url : data.url;
        if (image != null) {
            shareHelper.share(data.channel, data.title, data.text, image, shareUrl);
        } else {
            // Without a downloaded image, the launcher icon is shared instead.
            shareHelper.share(data.channel, data.title, data.text, R.drawable.ic_launcher, shareUrl);
        }
    }

    /**
     * 取分享用的图片（在后台线程中调用），取不到时为 null
     */
    private static Bitmap loadBitmap(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connect and read each time out after 15 s. A non-200 answer, any exception, or
            // undecodable data all give null, and the share goes on without an image.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed before the outer finally disconnects the connection.
                in.close();
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    class GameShareData {
        ShareHelper.ShareChannel channel;
        String title;
        String text;
        String url;
        String image;
        Bitmap bitmap;
    }

    private class ShareHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Both message kinds carry a GameShareData in obj.
            final GameShareData data = (GameShareData) msg.obj;
            switch (msg.what) {
                case MSG_SHARE:
                    if (TextUtils.isEmpty(data.image)) {
                        share(data, null);
                    } else {
                        // The image is fetched off the main thread; the result is posted back so
                        // share() runs on the main thread.
                        new Thread("GameShareImage") {
                            @Override
                            public void run() {
                                data.bitmap = loadBitmap(data.image);
                                handler.sendMessage(handler.obtainMessage(MSG_SHARE_WITH_IMAGE, data));
                            }
                        }.start();
                    }
                    break;
                case MSG_SHARE_WITH_IMAGE:
                    // The activity may have finished while the image was downloading; the share is
                    // then dropped.
                    if (!isFinishing()) {
                        share(data, data.bitmap);
                    }
                    break;
                default:
                    LogUtils.logUnknownValue(msg.what);
                    break;
            }
        }
    }

    class JsInterface {
        final GameActivity activity = GameActivity.this;

        @JavascriptInterface
        public void share(final String title, final String text, final String shareUrl, final String image) {
            // JavascriptInterface methods run on a WebView thread, not the main thread, so UI work
            // is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog(JsInterface.this, title, text, shareUrl, image);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private class GameWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the browser's error page with an empty document before showing the
            // no-network view.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
            showNoNetwork();
        }
    }

    private class GameChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; onPageFinished hides it as well.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
            }
        }
    }
}
