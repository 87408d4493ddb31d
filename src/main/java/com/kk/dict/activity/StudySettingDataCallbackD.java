/*
 * Receives asynchronous dictionary results for the study settings screen and ignores every event
 * and data value.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;

class StudySettingDataCallbackD implements AsyncDictBase.DataCallback{

	final StudySettingActivity activity;

	StudySettingDataCallbackD(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int event, Object data) {
	}
}
