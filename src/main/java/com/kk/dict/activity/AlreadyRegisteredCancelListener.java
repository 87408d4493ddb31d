/*
 * Click handler for the cancel button of the already-registered dialog: it only closes the dialog
 * and leaves the registration screen open.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class AlreadyRegisteredCancelListener implements View.OnClickListener {
    final PhoneRegisterActivity activity;
    final ConfirmDialog dialog;

    AlreadyRegisteredCancelListener(PhoneRegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
