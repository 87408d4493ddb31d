/*
 * Lets the user switch push subscription, notification sound and notification vibration on or off.
 * Each toggle starts from the value stored in SettingsStore, and each click writes the new state
 * back there. Sound and vibration are also passed to the Umeng PushAgent, while subscription
 * registers or unregisters with MiPushClient.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingPushActivity extends BaseActivity implements View.OnClickListener {

	private Button closeButton;
	private ToggleButton subscribeToggle;
	private ToggleButton pushVoiceToggle;
	private ToggleButton pushVibrateToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_push);

		closeButton = (Button) findViewById(R.id.setting_close_button_id);
		subscribeToggle = (ToggleButton) findViewById(R.id.setting_subscribe_togglebutton_id);
		pushVoiceToggle = (ToggleButton) findViewById(R.id.setting_push_voice_togglebutton_id);
		pushVibrateToggle = (ToggleButton) findViewById(R.id.setting_push_vibrate_togglebutton_id);
		closeButton.setOnClickListener(this);
		subscribeToggle.setOnClickListener(this);
		pushVoiceToggle.setOnClickListener(this);
		pushVibrateToggle.setOnClickListener(this);
		// The initial checked states come from the saved settings, so the toggles show what was
		// last stored rather than the layout defaults.
		subscribeToggle.setChecked(SettingsStore.isAllowPush(this));
		pushVoiceToggle.setChecked(SettingsStore.isAllowPushVoice(this));
		pushVibrateToggle.setChecked(SettingsStore.isAllowPushVibrate(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Analytics.onEvent(this, "setting_push_resume");
		
		updateLabels();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			finish();
		} else if (v.equals(subscribeToggle)) {
			// isChecked is read inside the click handler, after the toggle has flipped, so it is
			// the state the user just chose.
			boolean is_checked = subscribeToggle.isChecked();
			SettingsStore.setAllowPush(this, is_checked);
			// Registration needs both a checked toggle and MIUI V5 or later; checking the toggle
			// on any other device still takes the else branch and unregisters.
			if (is_checked == true && GlobalUtils.isMiuiAtLeastV5()) {
				MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
						"YOUR_MIPUSH_APP_KEY");
			} else {
				MiPushClient.unregisterPush(this);
			}
		} else if (v.equals(pushVoiceToggle)) {
			boolean is_checked = pushVoiceToggle.isChecked();
			if (is_checked) {
				// The checked state passes 1 and the unchecked state passes 2 to PushAgent before
				// the choice is stored; vibration below follows the same pattern.
				PushAgent.getInstance(this).setNotificationPlaySound(1);
			} else {
				PushAgent.getInstance(this).setNotificationPlaySound(2);
			}
			SettingsStore.setAllowPushVoice(this, is_checked);
		} else if (v.equals(pushVibrateToggle)) {
			boolean is_checked = pushVibrateToggle.isChecked();
			if (is_checked) {
				PushAgent.getInstance(this).setNotificationPlayVibrate(1);
			} else {
				PushAgent.getInstance(this).setNotificationPlayVibrate(2);
			}
			SettingsStore.setAllowPushVibrate(this, is_checked);
		}
	}

	/**
	 * The labels are looked up again and set bold on every call, and onResume calls this each time
	 * the screen returns.
	 */
	private void updateLabels() {
		TextView subscribe_tv = (TextView) findViewById(R.id.subscribe_tv);
		TextView push_voice_tv = (TextView) findViewById(R.id.push_voice_tv);
		TextView push_vibrate_tv = (TextView) findViewById(R.id.push_vibrate_tv);

		TypefaceUtils.applyBoldTypeface(this, subscribe_tv, push_voice_tv,
				push_vibrate_tv);
	}

}
