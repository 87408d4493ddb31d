/*
 * Click handler for the cancel button of the phrase-detail download dialog; a click only dismisses
 * the dialog and starts nothing.
 */
package com.kk.dict.view;

import android.view.View;

class CizuDownloadCancelListener implements View.OnClickListener {
	final FooterViewOfCizuDetail footerView;
	final ConfirmDialog dialog;

	CizuDownloadCancelListener(FooterViewOfCizuDetail footerView, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
