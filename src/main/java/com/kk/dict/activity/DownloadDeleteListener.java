/*
 * For one resource name, calls the matching helper's downloadFile unless that name is already
 * queued, resets the stored downloaded size to zero and closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.view.ConfirmDialog;

class DownloadDeleteListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String resName;
    final ConfirmDialog dialog;

    DownloadDeleteListener(DownloadActivity downloadActivity, String str, ConfirmDialog confirmDialog) {
        activity = downloadActivity;
        resName = str;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        if (resName.equals("typeface_kkdict")) {
            if (!FontResourceHelper.isFontQueued(resName)) {
                FontResourceHelper.downloadFontFile(activity, resName);
            }
        } else if (!DictResourceHelper.isQueued(resName)) {
            DictResourceHelper.downloadFile(activity, resName);
        }
        // The size reset runs in both branches, even when the queue check skipped the helper call.
        DownloadTable.updateLocalDownloadedSize(activity, resName, 0);
        dialog.dismiss();
    }
}
