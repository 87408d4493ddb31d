/*
 * Touch listener that, unless infoDisplay is set, consumes ACTION_MOVE events so the view ignores
 * drags; other events, and all events when infoDisplay is true, pass through.
 */
package com.kk.dict.view;

import android.view.MotionEvent;
import android.view.View;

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
