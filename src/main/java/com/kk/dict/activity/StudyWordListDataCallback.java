package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.LogUtils;

import java.util.List;

class StudyWordListDataCallback implements AsyncDictBase.DataCallback{
	
	final StudyWordListActivity activity;

	StudyWordListDataCallback(StudyWordListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataEvent(int event, Object data) {
		if (event == 3023) {
			activity.mItems = (List<Entity.WordEntity>) data;
			if (activity.mItems == null || activity.mItems.size() <= 0) {
				activity.mErrorLog += "6、 meiyou chaxun dao shuju。";
				LogUtils.logError();
				return;
			}
			
			if (activity.mDisplayType == 1) {
				activity.populateWordList();
			} else if (activity.mDisplayType == 2) {
				activity.populateGroupList();
			} else {
				activity.mErrorLog += "7、mDisplayType：" + activity.mDisplayType;
				LogUtils.logError();
				return;
			}
		}
	}
}
