/*
 * Runs the resend countdown one message at a time, hiding the countdown and showing the resend
 * button once the count reaches zero.
 */
package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ValidatePhoneCountdownHandler extends Handler{

	final ValidatePhoneActivity activity;

	ValidatePhoneCountdownHandler(ValidatePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// At zero or below, the counter resets to 60 for the next run. Starting from 60, sixty
		// messages decrement it before the next message resets it.
		if (activity.countDown <= 0) {
			activity.countDown = 60;
			activity.countDownText.setVisibility(View.GONE);
			activity.resendButton.setVisibility(View.VISIBLE);
		} else {
			// startCountDown is called before the decrement, so it sees the current value.
			activity.startCountDown();
			activity.countDown --;
		}
	}
}
