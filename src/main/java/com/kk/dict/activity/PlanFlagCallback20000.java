package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.LogUtils;

/**
 * Answer of the last of the plan count updates of the study settings (as
 * StudySettingDataCallbackB-F answer the others): true when it was stored.
 */
class PlanFlagCallback20000 implements AsyncDictBase.DataCallback {
	final StudySettingActivity activity;

	PlanFlagCallback20000(StudySettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int event, Object data) {
		if (!(data instanceof Boolean) || !((Boolean) data)) {
			LogUtils.logFailure();
		}
	}
}
