package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;

class StudySettingDataCallbackB implements AsyncDictBase.DataCallback{
	
	final StudySettingActivity activity;

	StudySettingDataCallbackB(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataEvent(int event, Object data) {
	}
}
