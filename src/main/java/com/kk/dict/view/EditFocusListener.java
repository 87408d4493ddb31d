/*
 * Shows the dialog's soft keyboard when a view gains focus; on losing focus it clears that view's
 * focus and hides the keyboard.
 */
package com.kk.dict.view;

import android.view.View;

class EditFocusListener implements View.OnFocusChangeListener {
	
	final MomentEditDialog dialog;

	EditFocusListener(MomentEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.showKeyboard(v);
		} else {
			v.clearFocus();
			dialog.hideKeyboard(v);
		}
	}
}
