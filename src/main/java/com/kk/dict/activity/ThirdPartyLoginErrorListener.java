/*
 * Handles a network error on the third-party login request: it shows the error text, restores the
 * views, reports the failure and closes the activity as cancelled.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ThirdPartyLoginErrorListener implements Response.ErrorListener{
	
	final ThirdPartyLoginActivity activity;
	
	ThirdPartyLoginErrorListener(ThirdPartyLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, "2131100068 error code: " + error.toString(), Toast.LENGTH_SHORT).show();
		// resume and login failed
		activity.restoreViews();
		activity.handleLoginFailure(error.toString());
		
		// error handling
		activity.setResult(Activity.RESULT_CANCELED);
		// setResult runs before finish, so the caller receives RESULT_CANCELED.
		activity.finish();
	}

}
