/*
 * Confirm button handler for the download dialog: it starts downloading the named resource, tells
 * the user so, and then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class DownloadDialogConfirmListener implements View.OnClickListener {
    final StudyActivity activity;
    final String resName;
    final ConfirmDialog dialog;

    DownloadDialogConfirmListener(StudyActivity activity, String resName, ConfirmDialog dialog) {
        this.activity = activity;
        this.resName = resName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // If the resource is already downloading, or checkDownloadSpace refuses, there is no start
        // and no toast; the dialog is dismissed either way.
        if (!DictResourceHelper.isDownloading(resName) && GlobalUtils.checkDownloadSpace(activity, resName)) {
            DictResourceHelper.download(activity, resName, false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
