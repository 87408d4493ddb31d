/*
 * Confirm-button handler that asks the download screen to replace one package item with another
 * and then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadBatchListener implements View.OnClickListener {
    final DownloadActivity activity;
    final DownloadActivity.DownloadItem first;
    final DownloadActivity.DownloadItem second;
    final ConfirmDialog dialog;

    DownloadBatchListener(DownloadActivity downloadActivity, DownloadActivity.DownloadItem downloadItem, 
        DownloadActivity.DownloadItem downloadItem2, ConfirmDialog confirmDialog) {
        activity = downloadActivity;
        first = downloadItem;
        second = downloadItem2;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // replacePackage runs to completion on this click before dismiss is reached, and the two
        // items are passed in constructor order.
        activity.replacePackage(first, second);
        dialog.dismiss();
    }
}
