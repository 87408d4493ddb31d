/*
 * Confirms deletion of one theme list item by passing it to the delete listener, then closes the
 * dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class StudyThemeListItemClickListener implements View.OnClickListener{
	final StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent;
	final StudyThemeListActivity.ThemeListItem item;
	final ConfirmDialog dialog;

	StudyThemeListItemClickListener(StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent,
			StudyThemeListActivity.ThemeListItem item,
			ConfirmDialog dialog) {
		this.parent = parent;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The item is captured when the dialog is built, so this click deletes exactly that item.
		parent.deleteItem(item);
		dialog.dismiss();
	}
}
