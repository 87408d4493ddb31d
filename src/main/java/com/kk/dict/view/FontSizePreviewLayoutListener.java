/*
 * Marks the preview that matches the stored size once, on the dialog's first global layout pass.
 * It passes 2 to that preview and 1 to the others. The dialog's previewApplied flag makes every
 * later pass return early.
 */
package com.kk.dict.view;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

class FontSizePreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FontSizeDialog fontSizeDialog;
	final int fontSize;

	FontSizePreviewLayoutListener(FontSizeDialog fontSizeDialog, int fontSize) {
		this.fontSizeDialog = fontSizeDialog;
		this.fontSize = fontSize;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		// The flag is set before the size is checked, so a size outside 1 to 3 uses up the single
		// run without marking any preview.
		if (!fontSizeDialog.previewApplied) {
			fontSizeDialog.previewApplied = true;
			if (fontSize == 1) {
				fontSizeDialog.previewOne.setShow(2);
				fontSizeDialog.previewTwo.setShow(1);
				fontSizeDialog.previewThree.setShow(1);
			} else if (fontSize == 2) {
				fontSizeDialog.previewOne.setShow(1);
				fontSizeDialog.previewTwo.setShow(2);
				fontSizeDialog.previewThree.setShow(1);
			} else if (fontSize == 3) {
				fontSizeDialog.previewOne.setShow(1);
				fontSizeDialog.previewTwo.setShow(1);
				fontSizeDialog.previewThree.setShow(2);
			}
		}
	}
}
