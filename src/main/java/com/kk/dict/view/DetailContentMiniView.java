/*
 * Smaller variant of DetailContentView that sets the WebView text zoom to 85 percent in each
 * constructor, after the parent has created the WebView.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;

public class DetailContentMiniView extends DetailContentView {

    private static final int TEXT_ZOOM = 85;

    public DetailContentMiniView(Context context) {
        super(context);
        webView.getSettings().setTextZoom(TEXT_ZOOM);
    }

    public DetailContentMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView.getSettings().setTextZoom(TEXT_ZOOM);
    }
}
