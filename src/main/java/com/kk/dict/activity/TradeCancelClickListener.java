/*
 * Dismisses the trade screen's confirm dialog on click and does nothing else.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class TradeCancelClickListener implements View.OnClickListener{
	
	final TradeActivity activity;
	final ConfirmDialog dialog;

	TradeCancelClickListener(TradeActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
