/*
 * Handles a confirm-dialog click by starting the "voice" package download when space allows, then
 * closing the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class DetailVoiceDownloadListener implements View.OnClickListener {
    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailVoiceDownloadListener(DetailActivity detailActivity, ConfirmDialog confirmDialog) {
        activity = detailActivity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // When the space check fails, no download starts and no toast is shown here.
        if (GlobalUtils.checkDownloadSpace(activity, "voice")) {
            DictResourceHelper.download(activity, "voice", false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches, so the dialog closes even without a download.
        dialog.dismiss();
    }
}
