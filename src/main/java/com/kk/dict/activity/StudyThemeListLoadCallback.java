/*
 * Fills the theme list when the asynchronous load (event 63) delivers its items, then replaces the
 * loading line with the list and the add-all line.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.provider.AsyncDictBase;

import java.util.List;

class StudyThemeListLoadCallback implements AsyncDictBase.DataCallback{
	
	final StudyThemeListActivity activity;

	StudyThemeListLoadCallback(StudyThemeListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int event, Object data) {
		if (event == 63) {
			activity.items = (List<StudyThemeListActivity.ThemeListItem>) data;
			
			// Checking the header count stops the header from being added twice if the load result
			// arrives again. It is also added before setAdapter, which older ListView versions
			// require.
			if (activity.catalogList.getHeaderViewsCount() == 0) {
				activity.catalogList.addHeaderView(activity.headerView);
			}
			
			// set adapter
			activity.catalogList.setAdapter(activity.adapter);
			
			// These visibility changes happen only for event 63; any other event leaves the screen
			// as it was.
			activity.loadingLine.setVisibility(View.GONE);
			activity.catalogList.setVisibility(View.VISIBLE);
			activity.addAllLine.setVisibility(View.VISIBLE);
		}
	}
}
