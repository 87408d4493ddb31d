/*
 * Only a holder for Callback; the private constructor stops instantiation.
 */
package com.kk.dict.view;

public class SkinEditDialog {

	public static interface Callback {
		/** 用户输入了皮肤名(可为空), 要去选背景图片 */
		public void onPick(String name);

		/** 删除当前的自定义皮肤 */
		public void onDelete();
	}

	private SkinEditDialog() {
	}
}
