/*
 * Runs the fragment's normal page-up step after the page-up guide is clicked. It shows the
 * previous card, disables the button when there is none, and lowers swipeCount without going below
 * 0.
 */
package com.kk.dict.view;

import android.view.View;

import com.kk.dict.R;

class PageUpClickListener implements View.OnClickListener {
	final MomentPraiseFragment fragment;

	PageUpClickListener(MomentPraiseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.cardContainer.showPrevious()) {
			fragment.pageUpButton.setClickable(false);
			fragment.pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline);
		}
		if (fragment.swipeCount > 0) {
			fragment.swipeCount--;
		}
	}
}
