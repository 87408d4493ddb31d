package com.kk.dict.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 首页不显示资讯卡片时没有可滚动的内容, 拦下滑动手势不让首页滚动.
 */
class TouchScrollListener implements View.OnTouchListener {
	final HomeDictView view;
	final boolean infoDisplay;

	TouchScrollListener(HomeDictView view, boolean infoDisplay) {
		this.view = view;
		this.infoDisplay = infoDisplay;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.infoDisplay) {
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
