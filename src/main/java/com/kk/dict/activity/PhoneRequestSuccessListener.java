/*
 * Handles PhoneRegisterActivity's reply to a phone request. It first re-enables the activity's
 * buttons and dismisses its loading dialog, then branches on the status: 200 opens
 * ValidatePhoneActivity in register mode, -405 reports the number as already registered, -403
 * shows the server's message, and any other status shows a network toast and logs the value.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.dict.R;
import com.kk.dict.net.netbean.PhoneInfoResp;
import com.kk.dict.utils.LogUtils;

class PhoneRequestSuccessListener implements Response.Listener<PhoneInfoResp> {
    static final String OPTION_REGISTER = "register";

    final PhoneRegisterActivity activity;

    PhoneRequestSuccessListener(PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PhoneInfoResp response) {
        activity.setButtonsClickable(true);
        activity.dismissLoadingDialog();
        if (response.getStatus() == 200) {
            Intent intent = new Intent(activity, ValidatePhoneActivity.class);
            intent.putExtra("param_phone_number", activity.phoneNumber);
            // The number shown is the one held by the activity, passed with OPTION_REGISTER as the
            // phone option.
            intent.putExtra("param_phone_option", OPTION_REGISTER);
            activity.startActivity(intent);
        } else if (response.getStatus() == -405) {
            PhoneRegisterActivity.showAlreadyRegistered(activity, activity.phoneNumber);
        } else if (response.getStatus() == -403) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            // Only this fallback branch logs the status.
            LogUtils.log("response.getStatus():" + response.getStatus());
        }
    }
}
