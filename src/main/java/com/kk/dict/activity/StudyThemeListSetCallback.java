/*
 * Handles the result of the delete listener's asynchronous change to one theme list item (event
 * 62): it resets the item's plan and progress, then releases the busy flag.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.LogUtils;

class StudyThemeListSetCallback implements AsyncDictBase.DataCallback{
	
	final StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent;
	final StudyThemeListActivity.ThemeListItem item;

	StudyThemeListSetCallback(StudyThemeListActivity.ThemeListAdapter.DeleteClickListener parent,
			StudyThemeListActivity.ThemeListItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public void onResult(int event, Object data) {
		if (event == 62) {
			// On true, the item's plan is cleared and its progress set to -1 before the refresh
			// message is sent; false is only logged.
			if ((Boolean) data) {
				item.planInfo = null;
				item.progressPercent = -1;
				parent.adapter.activity.sendProgressMessage(item);
			} else {
				LogUtils.logError();
			}
			
			// Busy is cleared on both outcomes, so the list accepts the next action either way.
			parent.adapter.activity.busy = false;
		}
	}
}
