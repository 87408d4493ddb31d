/*
 * Passes the outcome of a third-party sign-in to its activity: success starts the server login,
 * while failure or error shows a toast.
 */
package com.kk.dict.activity;

import com.kk.dict.user.social.ThirdPartyLogin;

class ThirdPartyLoginCallback implements ThirdPartyLogin.ThirdPartyLoginListener{

	final ThirdPartyLoginActivity activity;
	
	ThirdPartyLoginCallback(ThirdPartyLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess(String platform, String openId, String accessToken) {
		activity.requestThirdPartyLogin(platform, openId, accessToken);
	}

	@Override
	public void onLoginFailed(String message) {
		// runOnUiThread posts the toast to the UI thread; the message passed in here is not shown
		// to the user.
		activity.runOnUiThread(new ThirdPartyLoginFailToastA(this));
	}

	@Override
	public void onLoginError(String errorMessage) {
		activity.runOnUiThread(new ThirdPartyLoginFailToastB(this));
	}
}
