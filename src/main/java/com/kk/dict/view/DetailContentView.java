/*
 * Frame holding a transparent, non-focusable WebView that renders dictionary HTML from a string,
 * with the app assets as base URL. After each page finish it waits 200 ms and asks the
 * ContentLoadListener whether the text can be shown; if not, it loads the same HTML again, at most
 * three times per setWebContent call. Link clicks inside the page are swallowed.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DetailContentView extends FrameLayout {

    /**
     * Values for setShow; any value other than SHOW_CONTENT hides the WebView.
     */
    public static final int SHOW_NONE = 1;
    public static final int SHOW_CONTENT = 2;

    /**
     * Relative references in the HTML, such as stylesheets or images, resolve against the app's
     * assets folder.
     */
    private static final String BASE_URL = "file:///android_asset/";
    private static final int CHECK_DELAY = 200;
    private static final int MAX_RELOADS = 3;

    protected WebView webView;
    private ContentLoadListener listener;
    /**
     * The last HTML passed to setWebContent; the reload check reuses it.
     */
    private String content;
    private boolean pageFinished;
    /**
     * Reloads done for the current content; reset to 0 by setWebContent and capped by MAX_RELOADS.
     */
    private int reloads;

    public interface ContentLoadListener {
        boolean canShowContent(DetailContentView view);
    }

    public DetailContentView(Context context) {
        super(context);
        initViews(context);
    }

    public DetailContentView(Context context, AttributeSet attrs) {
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
        // Reset before loading, so the finished flag and reload count of the previous page do not
        // carry over.
        pageFinished = false;
        reloads = 0;
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** SHOW_NONE (1) hides the text, SHOW_CONTENT (2) shows it */
    public void setShow(int show) {
        if (show == SHOW_CONTENT) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /** Whether a text was set and the web view has laid it out */
    public boolean hasContent() {
        // getContentHeight stays 0 until the WebView has laid out the page.
        return content != null && webView.getContentHeight() > 0;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    // A web view sometimes finishes loading without drawing its text; then it loads it again
    private final Runnable renderCheck = new Runnable() {
        @Override
        public void run() {
            // Without a listener or content nothing happens; while the listener answers false,
            // each page finish brings one more reload until reloads reaches 3.
            if (listener != null && content != null && !listener.canShowContent(DetailContentView.this)
                    && reloads < MAX_RELOADS) {
                reloads++;
                webView.loadDataWithBaseURL(BASE_URL, content, "text/html", "utf-8", null);
            }
        }
    };

    private class ContentClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            // Removing first keeps a single pending check, so a second finish restarts the 200 ms
            // wait.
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
