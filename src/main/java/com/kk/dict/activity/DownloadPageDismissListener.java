/*
 * Click handler that only closes the confirm dialog; it keeps the path-change listener passed in
 * but never calls it.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadPageDismissListener implements View.OnClickListener {
    final DownloadActivity.DownloadAdapter.PathChangeListener listener;
    final ConfirmDialog dialog;

    DownloadPageDismissListener(DownloadActivity.DownloadAdapter.PathChangeListener pathChangeListener, 
        ConfirmDialog confirmDialog) {
        listener = pathChangeListener;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
