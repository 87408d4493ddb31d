/*
 * Shows the login_failed toast on the third-party login screen when the login callback posts it
 * for the error case.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.kk.dict.R;

class ThirdPartyLoginFailToastB implements Runnable{

	final ThirdPartyLoginCallback holder;

	ThirdPartyLoginFailToastB(ThirdPartyLoginCallback holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		Toast.makeText(holder.activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
	}
}
