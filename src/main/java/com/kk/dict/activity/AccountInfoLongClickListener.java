/*
 * Forwards a long press on the attached view to the activity's clipboard copy, and returns false
 * so the long press is not reported as consumed.
 */
package com.kk.dict.activity;

import android.view.View;

class AccountInfoLongClickListener implements View.OnLongClickListener {
	
	final AccountInfoActivity activity;
	
	AccountInfoLongClickListener(AccountInfoActivity activity){
		this.activity=activity;
	}
	
    @Override
    public boolean onLongClick(View v) {
        activity.copyToClipboard();
        return false;
    }
}
