/*
 * Clickable span that, on tap, records the analytics event for the full-package download link and
 * then opens the download screen.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.kk.dict.stats.Analytics;

class CizuOnlinePackageSpan extends ClickableSpan {
    final CizuOnlineDetailActivity activity;

    CizuOnlinePackageSpan(CizuOnlineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.onEvent(activity, "zici_online_full_package_down");
        // An explicit intent naming DownloadActivity, started from the online detail activity.
        Intent intent = new Intent();
        intent.setClass(activity, DownloadActivity.class);
        activity.startActivity(intent);
    }
}
