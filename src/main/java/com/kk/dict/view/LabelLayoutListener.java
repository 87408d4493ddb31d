/*
 * Forwards each global layout pass of the label dialog's root view to adjustListHeight, which
 * tracks keyboard height.
 */
package com.kk.dict.view;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

class LabelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final LabelDialog labelDialog;

	LabelLayoutListener(LabelDialog labelDialog) {
		this.labelDialog = labelDialog;
	}

	@Override
	@SuppressLint("NewApi")
	public void onGlobalLayout() {
		labelDialog.adjustListHeight();
	}
}
