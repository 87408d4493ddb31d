/*
 * Stand-in for the kkads banner view (the maker's own ad library, which no registry serves).
 * No ad is ever shown in it; the code only uses its click callback type.
 */
package com.kk.kkads.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AdClickCallback {
        void onAdClick(String url);
    }
}
