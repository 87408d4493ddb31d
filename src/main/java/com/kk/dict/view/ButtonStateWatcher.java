/*
 * Keeps a LabelDialog's option button enabled only while the new-label field holds text,
 * re-checking after each edit; the other two callbacks do nothing.
 */
package com.kk.dict.view;

import android.text.Editable;
import android.text.TextWatcher;

class ButtonStateWatcher implements TextWatcher {
	final LabelDialog dialog;

	ButtonStateWatcher(LabelDialog labelDialog) {
		this.dialog = labelDialog;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable e) {
		if (e.length() > 0) {
			dialog.optionButton.setEnabled(true);
		} else {
			dialog.optionButton.setEnabled(false);
		}
	}
}
