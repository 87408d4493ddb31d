package com.kk.dict.view;

import android.widget.PopupWindow;

/**
 * 首页卡片移除后的“撤销”提示条到时自动收起.
 */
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
