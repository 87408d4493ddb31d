/*
 * Receives the word list query result (event 3023), stores it on the activity, and builds either
 * the plain word list or the grouped list from it.
 */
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
	public void onResult(int event, Object data) {
		if (event == 3023) {
			activity.items = (List<Entity.WordEntity>) data;
			// A null or empty result appends a note to mErrorInfo, logs the error and returns, so
			// the list is not populated.
			if (activity.items == null || activity.items.size() <= 0) {
				activity.mErrorInfo += "6、 meiyou chaxun dao shuju。";
				LogUtils.logError();
				return;
			}
			
			// Display type 1 builds the word list and type 2 the grouped list; any other type is
			// added to mErrorInfo and logged.
			if (activity.mDisplayType == 1) {
				activity.populateWordList();
			} else if (activity.mDisplayType == 2) {
				activity.populateGroupList();
			} else {
				activity.mErrorInfo += "7、mDisplayType：" + activity.mDisplayType;
				LogUtils.logError();
				return;
			}
		}
	}
}
