/*
 * Click handler for a ConfirmDialog button shown from the list footer; it only dismisses the
 * dialog.
 */
package com.kk.dict.view;

import android.view.View;

class DialogButtonListener implements View.OnClickListener {
	final FooterViewOfListView footerView;
	final ConfirmDialog dialog;

	DialogButtonListener(FooterViewOfListView footerView, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
