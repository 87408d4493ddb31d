/*
 * Click handler for the detail screen that starts the "voice" package download and shows a start
 * toast, but only if GlobalUtils finds enough space.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;

class DetailVoiceDownloadListener implements View.OnClickListener {
    final DetailActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    DetailVoiceDownloadListener(DetailActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        if (GlobalUtils.checkDownloadSpace(activity, "voice")) {
            DictResourceHelper.download(activity, "voice", false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Sits outside the space check, so every click closes the dialog whether or not a download
        // began.
        dialog.dismiss();
    }
}
