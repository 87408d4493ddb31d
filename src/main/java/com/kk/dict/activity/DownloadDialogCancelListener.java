/*
 * Cancel button handler for the download confirmation dialog: it only closes the dialog and leaves
 * any download and the activity untouched.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadDialogCancelListener implements View.OnClickListener {
    final StudyActivity activity;
    final ConfirmDialog dialog;

    DownloadDialogCancelListener(StudyActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
