/*
 * Cancel handler for the online detail screen's confirm dialog; its only effect is to dismiss that
 * dialog, leaving the activity untouched.
 */
package com.kk.dict.activity;

import android.view.View;

class CizuOnlineDetailCancelListener implements View.OnClickListener {
    final CizuOnlineDetailActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    CizuOnlineDetailCancelListener(CizuOnlineDetailActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
