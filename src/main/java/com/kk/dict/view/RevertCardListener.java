/*
 * Click handler for a popup that turns a hidden home card back on. Type 1 re-enables moments and
 * type 2 re-enables info, each in SettingsStore and in the HomeCardListView. The popup is then
 * dismissed and the view's listener is told through onCardRemoved. Any other type only dismisses
 * and notifies.
 */
package com.kk.dict.view;

import android.view.View;
import android.widget.PopupWindow;

import com.kk.dict.provider.SettingsStore;

class RevertCardListener implements View.OnClickListener {
	private static final int TYPE_MOMENT = 1;
	private static final int TYPE_INFO = 2;

	final HomeCardListView view;
	final int type;
	final PopupWindow popup;

	RevertCardListener(HomeCardListView view, int type, PopupWindow popup) {
		this.view = view;
		this.type = type;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if (this.type == TYPE_MOMENT) {
			SettingsStore.setAllowMomentsOn(this.view.context, true);
			this.view.setMomentDisplay(true);
		} else if (this.type == TYPE_INFO) {
			SettingsStore.setAllowInfoOn(this.view.context, true);
			this.view.setInfoDisplay(true);
		}
		this.popup.dismiss();
		if (this.view.listener != null) {
			this.view.listener.onCardRemoved();
		}
	}
}
