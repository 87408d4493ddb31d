/*
 * Confirm handler that asks the download screen to delete duplicate packages for the two stored
 * names, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadPairListener implements View.OnClickListener {
    final DownloadActivity activity;
    final String first;
    final String second;
    final ConfirmDialog dialog;

    DownloadPairListener(DownloadActivity downloadActivity, String str, String str2, ConfirmDialog confirmDialog) {
        activity = downloadActivity;
        first = str;
        second = str2;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Both names go through in the order given to the constructor.
        activity.deleteDuplicatePackages(first, second);
        dialog.dismiss();
    }
}
