/*
 * Confirm-button handler for the detail footer's download dialog: it closes the dialog, then
 * starts downloading the given package and shows a short toast if the space check passes.
 */
package com.kk.dict.view;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;

class DownloadConfirmListener implements View.OnClickListener {
	final FooterViewOfDetail footerView;
	final String pkgName;
	final ConfirmDialog dialog;

	DownloadConfirmListener(FooterViewOfDetail footerView, String pkgName, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.pkgName = pkgName;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog even when the space check fails.
		this.dialog.dismiss();
		if (GlobalUtils.checkDownloadSpace(footerView.context, pkgName)) {
			DictResourceHelper.download(footerView.context, pkgName, false);
			Toast.makeText(footerView.context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
		}
	}
}
