/*
 * Handles the confirm button of the theme download dialog. It starts the "datum" resource download
 * when there is room, shows a start toast, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class StudyThemeDownloadClickListener2 implements View.OnClickListener{
	final StudyThemeActivity.ThemeAdapter parent;
	final ConfirmDialog dialog;

	StudyThemeDownloadClickListener2(StudyThemeActivity.ThemeAdapter parent, ConfirmDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// If checkDownloadSpace returns false, no download starts and no toast appears, but the
		// dialog is still dismissed.
		if (GlobalUtils.checkDownloadSpace(parent.activity, "datum")) {
			DictResourceHelper.download(parent.activity, "datum", false);
			Toast.makeText(parent.activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}
}
