/*
 * Shows HTML text in a transparent web view without scroll bars, and handles pages that finish
 * loading without drawing anything. After each finished load it waits CHECK_DELAY ms and asks the
 * listener whether the content was rendered. If it was not, it loads the same HTML again, up to
 * MAX_RELOADS times for each setWebContent call. Links inside the page are swallowed rather than
 * followed.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class CizuDetailContentView extends FrameLayout {

    /**
     * Base URL for every load, so relative references in the HTML, such as a stylesheet, resolve
     * inside the app's assets.
     */
    private static final String BASE_URL = "file:///android_asset/";
    private static final int CHECK_DELAY = 200;
    private static final int MAX_RELOADS = 3;

    private WebView webView;
    private ContentLoadListener listener;
    private String content;
    private boolean pageFinished;
    private int reloads;

    public interface ContentLoadListener {
        boolean isContentRendered(CizuDetailContentView view);
    }

    public CizuDetailContentView(Context context) {
        super(context);
        initViews(context);
    }

    public CizuDetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFocusable(false);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new ContentClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnWebViewLoadFinishedListener(ContentLoadListener listener) {
        this.listener = listener;
    }

    /** Loads the HTML text (css + content) */
    public void setWebContent(String html) {
        content = html;
        pageFinished = false;
        // Resets the retry count, so each new text gets its own MAX_RELOADS retries.
        reloads = 0;
        setVisibility(VISIBLE);
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** Empties the page, e.g. before the text is loaded again in another size */
    public void clearContent() {
        // A null content marks the view as empty. onPageFinished then ignores the blank page's
        // load, and a later render check does nothing.
        content = null;
        pageFinished = false;
        // Cancels a pending render check so it cannot reload the old text over the cleared page.
        removeCallbacks(renderCheck);
        webView.loadDataWithBaseURL(BASE_URL, "", "text/html", "utf-8", null);
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    // A web view sometimes finishes loading without drawing its text; then it loads it again
    private final Runnable renderCheck = new Runnable() {
        @Override
        public void run() {
            // Without a listener nothing is checked or reloaded. With MAX_RELOADS 3, each text is
            // loaded at most four times: the first load plus three retries.
            if (listener != null && content != null && !listener.isContentRendered(CizuDetailContentView.this)
                    && reloads < MAX_RELOADS) {
                reloads++;
                // This load fires onPageFinished again, which posts the next check. The loop ends
                // when the listener reports the text drawn or when reloads reaches MAX_RELOADS.
                webView.loadDataWithBaseURL(BASE_URL, content, "text/html", "utf-8", null);
            }
        }
    };

    private class ContentClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (content == null) {
                return;
            }
            pageFinished = true;
            // Removing before posting keeps a single pending check even when several loads finish
            // close together.
            removeCallbacks(renderCheck);
            postDelayed(renderCheck, CHECK_DELAY);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the texts are plain dictionary pages; their links lead nowhere
            return true;
        }
    }
}
