/*
 * Forwards each volume change to the controller's listener, then shows the low-volume hint, gated
 * by shouldShow, or hides it.
 */
package com.kk.dict.view;

import com.kk.dict.utils.VolumeMonitor;

class VolumeHintCallback implements VolumeMonitor.VolumeListener {
	final VolumeHintController owner;

	VolumeHintCallback(VolumeHintController owner) {
		this.owner = owner;
	}

	@Override
	public void onVolumeChanged(int value) {
		owner.callback.onVolumeChanged(value);
		if (owner.isVolumeLow()) {
			owner.setHintVisible(owner.shouldShow);
		} else {
			owner.hideHint();
		}
	}
}
