package com.kk.dict.view;

import android.view.View;

/**
 * 列表底部“查看全部”提示框的“确定”按钮: 关闭提示框.
 */
class DialogButtonListener implements View.OnClickListener {
	final FooterViewOfListView footerView;
	final ConfirmDialog dialog;

	DialogButtonListener(FooterViewOfListView footerView, ConfirmDialog dialog) {
		this.footerView = footerView;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
