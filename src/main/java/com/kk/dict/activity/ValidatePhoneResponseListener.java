/*
 * Handles the server reply to checking a phone verification code. A confirmed code opens the
 * set-password screen; other statuses show a message or are logged.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.dict.R;
import com.kk.dict.net.netbean.PhoneInfoResp;
import com.kk.dict.utils.LogUtils;

class ValidatePhoneResponseListener implements Response.Listener{
	final ValidatePhoneActivity activity;
	/**
	 * The code the user entered, passed on to SetPasswordActivity once the server confirms it.
	 */
	final String messageCode;
	
	ValidatePhoneResponseListener(ValidatePhoneActivity activity, String messageCode) {
		this.activity = activity;
		this.messageCode = messageCode;
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((PhoneInfoResp) response);
	}

	public void handleResponse(PhoneInfoResp response) {
		// Buttons and loading are reset before any branch, so every status leaves the screen
		// usable.
		activity.setButtonsEnabled(true);
		activity.dismissLoading();
		if (response.getStatus() == 200) {
			String data = response.getData();
			// Only the exact data string "true" counts as confirmed; a 200 reply with any other
			// data is only logged.
			if (!TextUtils.isEmpty(data) && "true".equals(data)) {
				Intent intent = new Intent(activity, SetPasswordActivity.class);
				intent.putExtra("param_phone_number", activity.phoneNumber);
				intent.putExtra("param_phone_option", activity.phoneOption);
				intent.putExtra("param_phone_message_code", messageCode);
				activity.startActivity(intent);
			} else {
				LogUtils.log("response.getStatus():" + response.getStatus());
			}
		} else if (response.getStatus() == -600) {
			// Status -600 clears the code field before showing the server's message, while -601
			// shows the message and keeps the entry.
			activity.codeInput.setText("");
			Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (response.getStatus() == -601) {
			Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (response.getStatus() == -500) {
			// Status -500 and any unlisted status show network_disabled; the unlisted ones are
			// also logged.
			Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
			LogUtils.log("response.getStatus():" + response.getStatus());
		}
	}
}
