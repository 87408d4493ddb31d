/*
 * Waits for the next layout change of the view it is attached to, then removes itself so it runs
 * only once, and asks the HomeDictView to show its share tip.
 */
package com.kk.dict.view;

import android.view.View;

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
