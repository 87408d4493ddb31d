/*
 * Centers the volume image once, after its first layout pass gives it a measured size, removing
 * itself first so later layout passes don't center it again.
 */
package com.kk.dict.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class VolumeImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final VolumeHintController owner;
	final ImageView image;
	final ViewGroup container;

	VolumeImageLayoutListener(VolumeHintController owner, ImageView image, ViewGroup container) {
		this.owner = owner;
		this.image = image;
		this.container = container;
	}

	@Override
	public void onGlobalLayout() {
		image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		owner.centerView(image, container);
	}
}
