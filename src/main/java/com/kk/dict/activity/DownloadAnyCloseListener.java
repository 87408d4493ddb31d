/*
 * Click handler that only closes the confirm dialog it was built with; the download screen
 * reference it keeps is not read here.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadAnyCloseListener implements View.OnClickListener {
    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadAnyCloseListener(DownloadActivity downloadActivity, ConfirmDialog confirmDialog) {
        activity = downloadActivity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
