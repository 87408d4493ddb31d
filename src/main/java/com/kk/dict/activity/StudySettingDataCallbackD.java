package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;

class StudySettingDataCallbackD implements AsyncDictBase.DataCallback{

	final StudySettingActivity activity;

	StudySettingDataCallbackD(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataEvent(int event, Object data) {
	}
}
