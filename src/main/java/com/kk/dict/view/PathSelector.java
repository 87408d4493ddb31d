package com.kk.dict.view;

/**
 * 功能包存储位置的选择: 选择对话框本身是 {@link SdcardPickerDialog}, 这里只放它的回调.
 */
public class PathSelector {

	public static interface PathSelectCallback {
		/** 用户选了新的存储位置: fromPath 是当前位置, toPath 是选中的位置 */
		public void onPathChanged(String fromPath, String toPath);
	}

	private PathSelector() {
	}
}
