/*
 * Click handler on a study card that starts getting the "guhanyu" resource package and chooses
 * what to show from the download and network state.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.NetworkUtils;

class GuhanyuDownloadListener implements View.OnClickListener {
    final StudyActivity activity;

    GuhanyuDownloadListener(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The order of the checks matters: an active download comes first, then a mobile
        // connection with its own download message, then any other network, and last the offline
        // message.
        if (DictResourceHelper.isDownloading("guhanyu")) {
            Toast.makeText(activity, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
        } else if (NetworkUtils.isMobileConnected(activity)) {
            activity.promptDownload("guhanyu", R.string.mobiledata_download_guhanyu_package);
        } else if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.promptDownload("guhanyu", 0);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }
}
