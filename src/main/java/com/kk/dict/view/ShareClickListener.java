/*
 * Click handler that resets the given BrightnessDialog's brightness and then sets it to follow the
 * system style.
 */
package com.kk.dict.view;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final BrightnessDialog dialog;

	ShareClickListener(BrightnessDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.resetBrightness();
		this.dialog.setFollowSystemStyle(true);
	}
}
