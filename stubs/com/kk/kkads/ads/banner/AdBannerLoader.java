/*
 * Stand-in for the kkads banner ad SDK (the maker's own ad library, which no registry serves).
 * There is no ad network here: load() finds no ad, so the banner container stays empty and
 * the click callbacks are never called.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class AdBannerLoader {
    private static final String TAG = "AdBannerLoader";

    private final String slotId;
    private AdClickCallback adListener;
    private BannerAdView.AdClickCallback adCallback;
    private int refreshInterval;
    private boolean autoRefresh;
    private String statTag;

    public AdBannerLoader(Activity activity, ViewGroup container, String appName, String appId,
            String appKey, String slotId, String channel) {
        this.slotId = slotId;
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setAdListener(AdClickCallback listener) {
        adListener = listener;
    }

    public void setAdCallback(BannerAdView.AdClickCallback callback) {
        adCallback = callback;
    }

    public void setStatTag(String tag) {
        statTag = tag;
    }

    public void setReportTag(String tag) {
        statTag = tag;
    }

    // No ad network: nothing is added to the container.
    public void load() {
        Log.d(TAG, "no banner ad for slot " + slotId + " [" + statTag + "]"
                + (autoRefresh ? ", refresh " + refreshInterval + "s" : ""));
    }

    public void destroy() {
        release();
    }

    public void release() {
        adListener = null;
        adCallback = null;
    }

    public interface AdClickCallback {
        void onAdClick(String url);
    }
}
