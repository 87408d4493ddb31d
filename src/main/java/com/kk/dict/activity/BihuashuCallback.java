/*
 * Forwards a banner ad click to a file download, with the owning BihuashuActivity as the context.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;
import com.kk.kkads.ads.banner.BannerAdView;

class BihuashuCallback implements BannerAdView.AdClickCallback {
    final BihuashuActivity activity;

    BihuashuCallback(BihuashuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick(String url) {
        // The clicked url is passed on unchanged.
        GlobalUtils.downloadFile(this.activity, url);
    }
}
