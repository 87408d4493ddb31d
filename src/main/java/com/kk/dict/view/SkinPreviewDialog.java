/*
 * Only a holder for Callback; the private constructor stops instantiation.
 */
package com.kk.dict.view;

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
