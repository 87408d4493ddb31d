/*
 * Dialog button that saves the activity's current moment with state 1 through saveMoment, then
 * dismisses the dialog and calls markFirstShown.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MomentEditOnlinePublishListener implements View.OnClickListener {
	final MomentEditOnlineActivity activity;
	final ConfirmDialog dialog;
	
	MomentEditOnlinePublishListener(MomentEditOnlineActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The state must be set before saving; the draft button uses 0 for the same steps.
		activity.moment.setState(1);
		activity.saveMoment(activity.moment);
		dialog.dismiss();
		activity.markFirstShown();
	}
}
