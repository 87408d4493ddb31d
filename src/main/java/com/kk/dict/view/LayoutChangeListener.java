package com.kk.dict.view;

import android.view.View;

/**
 * 设置按钮第一次排好位置后显示解锁提示(提示要按按钮的位置摆放).
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
	final HomeDictView view;

	LayoutChangeListener(HomeDictView view) {
		this.view = view;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		v.removeOnLayoutChangeListener(this);
		this.view.showShareTip();
	}
}
