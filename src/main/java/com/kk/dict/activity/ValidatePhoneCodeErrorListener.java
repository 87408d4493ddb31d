/*
 * Handles a network failure on the verification code request: it re-enables the buttons, hides the
 * loading view and shows the network_disabled toast.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.dict.R;

class ValidatePhoneCodeErrorListener implements Response.ErrorListener{
	final ValidatePhoneActivity activity;
	
	ValidatePhoneCodeErrorListener(ValidatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The buttons are re-enabled first so the user can send the request again.
		activity.setButtonsEnabled(true);
		activity.dismissLoading();
		Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
	}
}
