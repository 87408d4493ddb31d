/*
 * Edits study settings: the study count, the reminder time, whether reminders are on, and a link
 * to the theme screen. Values are read from and written to SettingsStore. The count and the time
 * are changed through StudyCountDialog and RemindTimePicker, whose listeners are given this
 * activity. Turning the toggle on sets a daily AlarmManager broadcast to StudyRemindReceiver at
 * the stored hour and minute, and turning it off cancels that same PendingIntent.
 */
package com.kk.dict.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.RemindTimePicker;
import com.kk.dict.view.StudyCountDialog;
import com.kk.dict.view.StudyRemindReceiver;

import java.util.Calendar;

public class StudySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button closeButton;

	private RelativeLayout studyCountLayout;
	private RelativeLayout remindTimeLayout;
	private RelativeLayout planLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_setting);
		closeButton = (Button) findViewById(R.id.study_setting_close_button_id);
		closeButton.setOnClickListener(this);

		studyCountLayout = (RelativeLayout) findViewById(R.id.study_setting_study_count_id);
		studyCountLayout.setOnClickListener(this);

		remindTimeText = (TextView) findViewById(R.id.study_setting_remind_time);
		remindTimeLayout = (RelativeLayout) findViewById(R.id.study_setting_remind_time_id);
		remindTimeLayout.setOnClickListener(this);
		studyCountText = (TextView) findViewById(R.id.study_setting_study_count);
		
		remindToggle=(ToggleButton) findViewById(R.id.study_setting_is_remind_time_togglebutton_id);
		remindToggle.setOnClickListener(this);

		planLayout = (RelativeLayout) findViewById(R.id.study_setting_plan_id);
		planLayout.setOnClickListener(this);

		// The time is shown without zero padding: hour 8 and minute 5 show as "8", the hour text,
		// "5", then the minute text.
		remindHour = SettingsStore.getRemindHour(this);
		remindMinute = SettingsStore.getRemindMinute(this);
		String hourText = getResources().getString(R.string.time_hour_text);
		String minuteText = getResources().getString(R.string.time_minute_text);
		remindTimeText.setText(remindHour + hourText + remindMinute
				+ minuteText);
		// Sets the toggle from the stored flag without scheduling or cancelling any alarm.
		syncToggle();
		refreshLabels();
	}

	@Override
	protected void onResume() {
		super.setDarkStatusBar(false);
		super.onResume();
		// Read again on every resume. A stored 0 is shown as 10.
		studyCount = SettingsStore.getCountStudyTotal(this);
		if (studyCount == 0) {
			studyCountText.setText("10");
		} else {
			studyCountText.setText("" + studyCount);
		}
		TypefaceUtils.applyBoldTypeface(this, studyCountText);
		Analytics.onEvent(this, "study_setting_resume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshLabels() {
		TextView planText = (TextView) findViewById(R.id.study_setting_plan_tv);
		TextView studyCountText = (TextView) findViewById(R.id.study_setting_study_count_tv);
		
		TextView topTitle = (TextView) findViewById(R.id.study_setting_title);
		TypefaceUtils.applyBoldTypeface(this, remindTimeText, studyCountText,
				studyCountText, planText, topTitle);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			finish();
		} else if (v.equals(studyCountLayout)) {
			showCountPicker();
		} else if (v.equals(remindTimeLayout)) {
			showTimePicker();
		}else if(v.equals(remindToggle)){
			if(remindToggle.isChecked()){
				SettingsStore.setRemindStudy(this, true);
				scheduleRemind(remindHour, remindMinute);
			}else{
				SettingsStore.setRemindStudy(this, false);
				cancelRemind();
			}
			Analytics.onEventWithParam(this, "study_setting_is_remind", "study_setting_is_remind_key", String.valueOf(remindToggle.isChecked()));
		} else if (v.equals(planLayout)) {
			startActivity(new Intent(this, StudyThemeActivity.class));
		}
	}

	/**
	 * Uses the same Intent target and request code 0 as scheduleRemind, so getBroadcast gives a
	 * matching PendingIntent and cancel removes that alarm.
	 */
	final void cancelRemind() {
		Intent intent = new Intent(this, StudyRemindReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	final void scheduleRemind(int hour, int minute) {
		// Uses today's date at the given hour and minute with seconds and milliseconds zeroed. If
		// that time has already passed it moves a day ahead, so at 21:00 a 20:30 reminder first
		// fires at 20:30 tomorrow.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Intent v = new Intent(this, StudyRemindReceiver.class);
		long nextTime = cal.getTimeInMillis();
		// a time already passed today moves to the same time tomorrow
		if (nextTime < System.currentTimeMillis()) {
			cal.add(Calendar.DATE, 1);
		}
		// Stores the activity's remindHour and remindMinute fields, not the method's parameters.
		SettingsStore.setRemindHour(this, remindHour);
		SettingsStore.setRemindMinute(this, remindMinute);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, v, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Both calls use the same PendingIntent, so setRepeating replaces the one-shot alarm and
		// fires every AlarmManager.INTERVAL_DAY from the first time.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	private void syncToggle() {
		if (SettingsStore.isRemindStudy(this)) {
			remindToggle.setChecked(true);
		}else{
			remindToggle.setChecked(false);
		}
	}

	final void loadLearningStats() {
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 100, 0,
				new StudySettingDataCallbackB(this));
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 200, 20,
				new StudySettingDataCallbackC(this));
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 1000, 20,
				new StudySettingDataCallbackD(this));
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 2000, 20,
				new StudySettingDataCallbackE(this));
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 10000, 40,
				new StudySettingDataCallbackF(this));
		AsyncDictDatabase.getInstance(this).checkPlanFlag(1, this, 20000, 40,
				new StudySettingDataCallbackF(this));
	}

	private void showTimePicker() {
		// Only one picker may be open: if either dialog is showing, this returns. Otherwise it
		// opens a new time picker set to the current hour and minute.
		if(countPicker!=null&&countPicker.isShowing()){
			return;
		}
		if(timePicker!=null&&timePicker.isShowing()){
			return;
		}
		timePicker = new RemindTimePicker(this);
		timePicker.setOnTimeSetListener(new StudySettingTimeListener(this));
		timePicker.setOnSaveClickListener(new StudySettingSaveClickListener(this));
		timePicker.setHour(remindHour);
		timePicker.setMinute(remindMinute);
		timePicker.show();
	}

	private void showCountPicker() {
		// Same guard as showTimePicker. The cancel button only dismisses the dialog, and
		// confirming goes to StudySettingCountListener.
		if(countPicker!=null&&countPicker.isShowing()){
			return;
		}
		if(timePicker!=null&&timePicker.isShowing()){
			return;
		}
		countPicker = new StudyCountDialog(this);
		countPicker.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countPicker.dismiss();
			}
		});

		countPicker.setConfirmListener(new StudySettingCountListener(this));
		// When the stored count is 0 the picker opens at 30.
		if (studyCount == 0) {
			countPicker.show(30);// 默认
		} else {
			countPicker.show(studyCount);
		}
	}

	/**
	 * remindHour and remindMinute are loaded in onCreate and passed to the time picker and to
	 * scheduleRemind. studyCount is loaded in onResume and sets the picker's starting value.
	 */
	int remindHour;
	int remindMinute;
	TextView remindTimeText;
	TextView studyCountText;
	StudyCountDialog countPicker;
	RemindTimePicker timePicker;
	int studyCount;
	ToggleButton remindToggle;

}
