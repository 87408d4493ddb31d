/*
 * Dialog button that saves the activity's current moment with state 0 through saveMoment, then
 * dismisses the dialog and calls markFirstShown.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MomentEditOnlineDraftListener implements View.OnClickListener {
	final MomentEditOnlineActivity activity;
	final ConfirmDialog dialog;
	
	MomentEditOnlineDraftListener(MomentEditOnlineActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view){
		// The state must be set before saveMoment so that the saved moment carries it.
		activity.moment.setState(0);
		activity.saveMoment(activity.moment);
		dialog.dismiss();
		activity.markFirstShown();
	}
}
