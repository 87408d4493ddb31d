/*
 * Confirm handler that starts downloading one item from the download list, sending the font
 * package name to the font helper and every other name to the dictionary helper. When a download
 * starts it marks the item and asks the screen to redraw its row.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class DownloadConfirmListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;
    final DownloadActivity.DownloadItem item;

    DownloadConfirmListener(DownloadActivity downloadActivity,
        ConfirmDialog confirmDialog, DownloadActivity.DownloadItem downloadItem) {
        activity = downloadActivity;
        dialog = confirmDialog;
        item = downloadItem;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the dialog closes even when an early return below skips the
        // download.
        dialog.dismiss();
        if (item.resName.equals("typeface_kkdict")) {
            // An item already downloading is left alone, so a repeated click cannot start a
            // duplicate transfer.
            if (FontResourceHelper.isDownloading(item.resName)) {
                return;
            }
            if (GlobalUtils.checkDownloadSpace(activity, item.resName)) {
                FontResourceHelper.downloadFont(activity, item.resName, false);
                // The state is set to 2 before postItemUpdate so the redrawn row shows the value
                // for the started download.
                item.state = 2;
                activity.postItemUpdate(item);
            }
        } else {
            if (DictResourceHelper.isDownloading(item.resName)){
                return;
            }
            if (GlobalUtils.checkDownloadSpace(activity, item.resName)) {
                DictResourceHelper.download(activity, item.resName, false);
                item.state = 2;
                activity.postItemUpdate(item);
            }
        }
    }
}
