/*
 * Takes messages whose obj is a theme list item and refreshes that item's progress on the
 * activity, on the thread that owns the handler's looper.
 */
package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;

class StudyThemeListHandler extends Handler{

	final StudyThemeListActivity activity;

	StudyThemeListHandler(StudyThemeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		StudyThemeListActivity.ThemeListItem listItem = (StudyThemeListActivity.ThemeListItem) msg.obj;
		activity.updateItemProgress(listItem);
	}
}
