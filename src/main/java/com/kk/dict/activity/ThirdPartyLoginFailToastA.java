/*
 * Shows the login_failed toast for the third-party login screen when the login callback posts it
 * to the UI thread.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.kk.dict.R;

class ThirdPartyLoginFailToastA implements Runnable{

	final ThirdPartyLoginCallback holder;

	ThirdPartyLoginFailToastA(ThirdPartyLoginCallback holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		Toast.makeText(holder.activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
	}
}
