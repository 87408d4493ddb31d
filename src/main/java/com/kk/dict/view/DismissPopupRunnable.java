/*
 * Runnable that closes a popup window when run and skips the call if the popup is no longer
 * showing, so it can be posted with a delay.
 */
package com.kk.dict.view;

import android.widget.PopupWindow;

class DismissPopupRunnable implements Runnable {
	final HomeCardListView view;
	final PopupWindow popup;

	DismissPopupRunnable(HomeCardListView view, PopupWindow popup) {
		this.view = view;
		this.popup = popup;
	}

	@Override
	public void run() {
		if (this.popup.isShowing()) {
			this.popup.dismiss();
		}
	}
}
