/*
 * Watches the comment field of a MomentEditDialog. After each edit it reads the laid-out line
 * count and shows it on the dialog's indicator as one to four of four lines. When the count passes
 * four, it restores the text saved before the edit.
 */
package com.kk.dict.view;

import android.text.Editable;
import android.text.TextWatcher;

class CommentWatcher implements TextWatcher {

	private String previousText;

	final MomentEditDialog dialog;

	CommentWatcher(MomentEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Snapshot of the text before each change, which afterTextChanged writes back when the new
		// text lays out beyond four lines.
		previousText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		int lineCount = 0;
		if (dialog.commentEdit != null && dialog.commentEdit.getLayout() != null) {
			lineCount = dialog.commentEdit.getLayout().getLineCount();
		}
		
		if (lineCount == 1 || lineCount == 0) {
			dialog.commentIndicator.setText("1/4行");
		} else if (lineCount == 2) {
			dialog.commentIndicator.setText("2/4行");
		} else if (lineCount == 3) {
			dialog.commentIndicator.setText("3/4行");
		} else {
			dialog.commentIndicator.setText("4/4行");
		}
		
		// the comment is limited to four lines; revert anything longer
		if (lineCount > 4) {
			dialog.commentEdit.setText(previousText);
		}
	}
}
