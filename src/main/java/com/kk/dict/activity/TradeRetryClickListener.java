/*
 * Retries opening the app link at a stored index, then closes the confirm dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class TradeRetryClickListener implements View.OnClickListener{
	
	final TradeActivity activity;
	final int index;
	final ConfirmDialog dialog;

	TradeRetryClickListener(TradeActivity activity, int index, ConfirmDialog dialog) {
		this.activity = activity;
		this.index = index;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The index is fixed when the listener is built, so each dialog retries the link it was
		// created for.
		activity.openAppLink(index);
		dialog.dismiss();
	}
}
