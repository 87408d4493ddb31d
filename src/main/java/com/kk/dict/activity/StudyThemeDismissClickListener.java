/*
 * Closes the theme adapter's confirm dialog on click and takes no other action.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class StudyThemeDismissClickListener implements View.OnClickListener{
	final StudyThemeActivity.ThemeAdapter parent;
	final ConfirmDialog dialog;

	StudyThemeDismissClickListener(StudyThemeActivity.ThemeAdapter parent, ConfirmDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
