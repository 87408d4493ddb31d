/*
 * Handles progress events from the asynchronous dictionary layer for the theme list: it either
 * releases the list's busy flag or posts a progress update for one item.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.LogUtils;

class StudyThemeListDataCallback implements AsyncDictBase.DataCallback{
	
	final StudyThemeListActivity activity;

	StudyThemeListDataCallback(StudyThemeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int event, Object data) {
		if (event == 61) {
			Integer[] params = (Integer[]) data;
			
			// Event 61 data must be two non-null integers: an index into activity.items and a
			// status. Anything else is logged and dropped.
			if (params == null || params.length != 2
					|| params[0] == null || params[1] == null
					|| params[0] < 0 || params[0] >= activity.items.size()
					|| params[1] == null) {
				LogUtils.logError();
				return;
			}
			
			// Status 1 clears busy, status 2 sends a progress message for the item at that index,
			// and any other status does nothing.
			if (params[1] == 1) {
				activity.busy = false;
			} else if (params[1] != -1 && params[1] == 2) {
				StudyThemeListActivity.ThemeListItem listItem = activity.items.get(params[0]);
				activity.sendProgressMessage(listItem);
			}
		}
	}
}
