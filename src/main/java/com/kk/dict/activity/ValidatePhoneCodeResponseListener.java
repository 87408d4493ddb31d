/*
 * Handles the server reply to a verification code request. It starts the resend countdown on
 * success and reports or logs every other status.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.dict.R;
import com.kk.dict.net.netbean.PhoneInfoResp;
import com.kk.dict.utils.LogUtils;

class ValidatePhoneCodeResponseListener implements Response.Listener{
	final ValidatePhoneActivity activity;
	
	ValidatePhoneCodeResponseListener(ValidatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		handleCodeResponse((PhoneInfoResp) response);
	}

	public void handleCodeResponse(PhoneInfoResp response) {
		// Buttons and loading are reset before the status is checked, so every outcome leaves the
		// screen usable.
		activity.setButtonsEnabled(true);
		activity.dismissLoading();
		if (response.getStatus() == 200) {
			String data = response.getData();
			// A 200 reply with empty data is only logged, and the countdown does not start.
			if (!TextUtils.isEmpty(data)) {
				activity.startCountDown();
			} else {
				LogUtils.log("response.isData():" + data);
			}
		} else if (response.getStatus() == -403) {
			// Status -403 shows the server's message, -405 is only logged, -500 shows
			// network_disabled, and any other code is logged.
			Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (response.getStatus() == -405) {
			LogUtils.log("response.getStatus():" + response.getStatus());
		} else if (response.getStatus() == -500) {
			Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
		} else {
			LogUtils.log("response.getStatus():" + response.getStatus());
		}}
}
