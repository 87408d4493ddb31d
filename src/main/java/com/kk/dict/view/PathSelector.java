package com.kk.dict.view;

public class PathSelector {

	public static interface PathSelectCallback {
		/** 用户选了新的存储位置: fromPath 是当前位置, toPath 是选中的位置 */
		public void onPathChanged(String fromPath, String toPath);
	}

	private PathSelector() {
	}
}
