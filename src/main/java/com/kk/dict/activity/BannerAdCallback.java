/*
 * Banner ad click callback for the pinyin screen: it hands the clicked ad URL to the shared
 * download helper, using the activity as context.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;
import com.kk.kkads.ads.banner.AdBannerLoader;

class BannerAdCallback implements AdBannerLoader.AdClickCallback {
    final PinyinActivity activity;

    BannerAdCallback(PinyinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick(String adUrl) {
        GlobalUtils.downloadFile(activity, adUrl);
    }
}
