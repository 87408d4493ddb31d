/*
 * Dismisses the delete confirmation dialog opened from a theme list delete button and leaves the
 * item untouched.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class StudyThemeListCancelClickListener implements View.OnClickListener{
	final StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent;
	final ConfirmDialog dialog;

	StudyThemeListCancelClickListener(StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent,
			ConfirmDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
