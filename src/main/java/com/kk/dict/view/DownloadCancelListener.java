/*
 * Cancel-button handler for the detail footer's download dialog; a click just dismisses the
 * dialog.
 */
package com.kk.dict.view;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
	final FooterViewOfDetail footerView;
	final ConfirmDialog dialog;

	DownloadCancelListener(FooterViewOfDetail footerView, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
