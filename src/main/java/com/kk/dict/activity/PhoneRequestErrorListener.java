/*
 * Volley error callback for PhoneRegisterActivity requests: it re-enables the activity's buttons,
 * dismisses its loading dialog and shows the generic network toast.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.dict.R;

class PhoneRequestErrorListener implements Response.ErrorListener {
    final PhoneRegisterActivity activity;

    PhoneRequestErrorListener(PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.setButtonsClickable(true);
        activity.dismissLoadingDialog();
        Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
    }
}
