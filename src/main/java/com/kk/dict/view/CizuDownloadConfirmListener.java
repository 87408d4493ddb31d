/*
 * Click handler for the confirm button of the phrase-detail download dialog: it dismisses the
 * dialog, then starts downloading the footer's resource and shows a toast, but only when the space
 * check passes.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;

class CizuDownloadConfirmListener implements View.OnClickListener {
	final FooterViewOfCizuDetail footerView;
	final ConfirmDialog dialog;

	CizuDownloadConfirmListener(FooterViewOfCizuDetail footerView, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		// The cast means the footer's context must be an Activity.
		if (GlobalUtils.checkDownloadSpace((Activity) footerView.context, footerView.resName)) {
			DictResourceHelper.download(footerView.context, footerView.resName, false);
			Toast.makeText(footerView.context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
		}
	}
}
