/*
 * Applies a reminder time range chosen in the picker: it shows the range, stores the hour and
 * minute on the activity, then schedules or cancels the reminder.
 */
package com.kk.dict.activity;

import com.kk.dict.view.RemindTimePicker;

class StudySettingTimeListener implements RemindTimePicker.TimePickerListener{

	final StudySettingActivity activity;

	StudySettingTimeListener(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSelected(String timeStart, String timeEnd) {
		// Both strings must be three characters long, or nothing happens and the picker stays
		// open. A timeStart that starts with "08" gives hour 8; non-digits there make parseInt
		// throw.
		if (timeStart.length() == 3 && timeEnd.length() == 3) {
			activity.remindTimeText.setText(timeStart + timeEnd);
			activity.remindHour = Integer.parseInt(timeStart.substring(0, 2));
			activity.remindMinute = Integer.parseInt(timeEnd.substring(0, 2));
			
			if (activity.remindToggle.isChecked()) {
				activity.scheduleRemind(activity.remindHour, activity.remindMinute);
			} else {
				activity.cancelRemind();
			}
			
			activity.timePicker.dismiss();
		}
	}
}
