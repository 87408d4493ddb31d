/*
 * Tracks the asynchronous plan operation started from a theme list collect button. It updates the
 * item's progress, attaches the plan info once an id arrives, and releases the list's busy flag
 * when the operation ends or fails.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.utils.LogUtils;

class StudyThemePlanCallback implements AsyncDictBase.DataCallback{

	final StudyThemeListActivity.ThemeListAdapter.CollectClickListener parent;
	final StudyThemeListActivity.ThemeListItem item;
	final StudyPlanTable.StudyPlanInfo info;

	StudyThemePlanCallback(StudyThemeListActivity.ThemeListAdapter.CollectClickListener parent,
			StudyThemeListActivity.ThemeListItem item, StudyPlanTable.StudyPlanInfo info) {
		this.parent = parent;
		this.item = item;
		this.info = info;
	}

	@Override
	public void onResult(int event, Object data) {
		if (event == 61) {
			// Values from 0 to 100 are progress percentages and leave busy set; a value above 100
			// or a negative value ends the operation.
			int result = (Integer) data;
			// values above 100 carry the new plan id offset by 100
			if (result > 100) {
				// For example, 105 gives plan id 5. Progress is forced to 100 and the plan info is
				// attached before the refresh message, then busy is cleared.
				item.progressPercent = 100;
				info.id = result - 100;
				item.planInfo = info;
				parent.adapter.activity.sendProgressMessage(item);
				parent.adapter.activity.busy = false;
			} else if (result >= 0) {
				item.progressPercent = result;
				parent.adapter.activity.sendProgressMessage(item);
			} else {
				LogUtils.logError();
				parent.adapter.activity.busy = false;
			}
		}
	}
}
