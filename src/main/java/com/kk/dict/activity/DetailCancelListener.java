/*
 * Cancel handler for the detail screen's confirm dialog that just dismisses it and changes no
 * state on the activity.
 */
package com.kk.dict.activity;

import android.view.View;

class DetailCancelListener implements View.OnClickListener {
    final DetailActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    DetailCancelListener(DetailActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
