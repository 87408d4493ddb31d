/*
 * Handles a click on a banner ad by passing the ad's URL and the stored activity to
 * GlobalUtils.downloadFile.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;
import com.kk.kkads.ads.banner.AdBannerLoader;

class BushouAdCallback implements AdBannerLoader.AdClickCallback {
    final BushouActivity activity;

    BushouAdCallback(BushouActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick(String adUrl){
        GlobalUtils.downloadFile(activity, adUrl);
    }
}
