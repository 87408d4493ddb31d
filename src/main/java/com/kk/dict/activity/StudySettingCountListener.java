/*
 * Applies a count picked in the study count dialog: it updates the settings screen, stores the
 * count, reloads the learning stats and records an analytics event.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.view.StudyCountDialog;

class StudySettingCountListener implements StudyCountDialog.OnCountSelectedListener{
	final StudySettingActivity activity;

	StudySettingCountListener(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCountSelected(int count) {
		// Picking the count already in use skips every update and event, but the dialog is still
		// dismissed below.
		if (activity.studyCount != count) {
			activity.studyCountText.setText(count + "");
			SettingsStore.setCountStudyTotal(activity, count);
		
			activity.loadLearningStats();
			
			Analytics.onEventWithParam(activity, "study_setting_count",
					"study_count_key", count + "");
		}
		
		activity.countPicker.dismiss();
		
	}
}
