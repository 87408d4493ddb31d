/*
 * Click handler for the confirm button of the already-registered dialog: it closes the dialog,
 * opens phone login with the entered number and finishes the registration screen.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class AlreadyRegisteredOkListener implements View.OnClickListener {
    final PhoneRegisterActivity activity;
    final ConfirmDialog dialog;

    AlreadyRegisteredOkListener(PhoneRegisterActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The number is passed under "param_phone_number", so the login screen must read the same
        // key.
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        intent.putExtra("param_phone_number", activity.phoneNumber);
        activity.startActivity(intent);
        // The registration screen is finished so that going back from login skips it.
        activity.finish();
    }
}
