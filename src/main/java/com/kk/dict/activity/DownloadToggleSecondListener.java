/*
 * Closes the dialog and starts downloading the named resource, sending the font package to the
 * font helper and any other name to the dictionary helper, with no item state update.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class DownloadToggleSecondListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;
    final String resName;

    DownloadToggleSecondListener(DownloadActivity downloadActivity, ConfirmDialog confirmDialog, String str) {
        activity = downloadActivity;
        dialog = confirmDialog;
        resName = str;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (resName.equals("typeface_kkdict")) {
            // Returning early on a download already in progress keeps one transfer per resource.
            if (FontResourceHelper.isDownloading(resName)) {
                return;
            }
            // Without enough free space nothing starts, and the dialog has already been dismissed.
            if (GlobalUtils.checkDownloadSpace(activity, resName)) {
                FontResourceHelper.downloadFont(activity, resName, false);
            }
        } else {
            if (DictResourceHelper.isDownloading(resName)) {
                return;
            }
            if (GlobalUtils.checkDownloadSpace(activity, resName)) {
                DictResourceHelper.download(activity, resName, false);
            }
        }
    }
}
