/*
 * On each scroll of the view tree, switches which HomeDictView container shows. Once
 * scrollContainer has scrolled to scrollOffset or further, hiddenContainer is shown and
 * searchContainer is hidden, and the reverse happens above that point. A scrollOffset of 0 or less
 * keeps hiddenContainer invisible.
 */
package com.kk.dict.view;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
	final HomeDictView view;

	ScrollChangedListener(HomeDictView view) {
		this.view = view;
	}

	@Override
	public void onScrollChanged() {
		if (this.view.scrollContainer == null || this.view.hiddenContainer == null) {
			return;
		}
		boolean pinned = this.view.scrollOffset > 0 && this.view.scrollContainer.getScrollY() >= this.view.scrollOffset;
		this.view.hiddenContainer.setVisibility(pinned ? View.VISIBLE : View.INVISIBLE);
		if (this.view.searchContainer != null) {
			this.view.searchContainer.setVisibility(pinned ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
