/*
 * Closes the study settings time picker when clicked; it reads nothing from the picker and stores
 * nothing.
 */
package com.kk.dict.activity;

import android.view.View;

class StudySettingSaveClickListener implements View.OnClickListener{

	final StudySettingActivity activity;

	StudySettingSaveClickListener(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.timePicker.dismiss();		
	}
}
