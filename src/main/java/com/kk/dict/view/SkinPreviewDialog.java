package com.kk.dict.view;

/**
 * 皮肤预览时的选择: 预览对话框本身是 {@link StyleChoiceDialog}, 这里只放它的回调.
 */
public class SkinPreviewDialog {

	public static interface Callback {
		/** 不用这个皮肤, 重新选择 */
		public void onPositive();

		/** 就用正在预览的皮肤 */
		public void onNegative();
	}

	private SkinPreviewDialog() {
	}
}
