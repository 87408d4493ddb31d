/*
 * Processes the server reply to a third-party login. A missing or non-200 reply cancels and closes
 * the activity. Otherwise it stores the cookie, login result and user info, then either switches
 * to the bind layout or finishes with success.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.dict.net.ThirdPartyLoginRet;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.CookieStore;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;

class ThirdPartyLoginResponseListener implements Response.Listener{
	
	final ThirdPartyLoginActivity activity;
	final String account;
	final String password;
	
	ThirdPartyLoginResponseListener(ThirdPartyLoginActivity activity, String account, String password) {
		this.activity = activity;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onResponse(Object response) {
		handleLoginResponse((ThirdPartyLoginRet) response);
	}

	public void handleLoginResponse(ThirdPartyLoginRet response) {
		// handle response
		if (response == null || response.getStatus() != 200) {
			// resume and login failed
			Toast.makeText(activity, "2131100068 code: " + (response == null ? null : response.getStatus()), Toast.LENGTH_SHORT).show();
			activity.restoreViews();
			activity.handleLoginFailure(password);
			
			Analytics.onEvent(activity, "moment_login_failed_resume");
			
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return;
		}
		
		UserInfo info = activity.buildUserInfo(response, account);
		
		// save cookie
		String cookie = response.getCookie();
		// Only a non-empty extracted session cookie is saved; otherwise the stored cookie is left
		// alone.
		cookie = activity.extractSessionCookie(cookie);
		if (!TextUtils.isEmpty(cookie)) {
			CookieStore.saveCookie(activity.getApplicationContext(), cookie);
		}
		// uid must be set before containsAccount runs, because that call looks up activity.uid.
		activity.uid = info.uid;
		activity.account = account;
		
		// save login state
		LoginState.saveLoginResult(activity, response);
		boolean containAccount = LoginState.containsAccount(activity, activity.uid);
		// An account not yet stored keeps the activity open on the bind layout instead of
		// finishing.
		if (!containAccount) {
			activity.loginLayout.setVisibility(View.GONE);
			activity.bindLayout.setVisibility(View.VISIBLE);
			
			LoginState.saveUserInfo(activity, info);
		} else {
			// replace user account record
			String[] originPair = LoginState.getAccountPair(activity, activity.uid);
			
			// The stored account and password pair for this uid is copied onto the current user
			// info before the new info is saved.
			UserInfo userInfo = UserManager.getInstance().getUserInfo(activity);
			userInfo.originAccount = originPair[0];
			userInfo.originPassword = originPair[1];
			
			LoginState.saveUserInfo(activity, info);
			
			activity.onLoginSucceeded();
			
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}

		// The success event is recorded on both branches, including when the activity stays open
		// for binding.
		Analytics.onEvent(activity, "moment_login_success_resume");
	}
}
