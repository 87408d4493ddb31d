/*
 * Sets the activity's mLookupWord to an empty string once the CizuDetailLauncher lookup reports it
 * has finished.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class StudyWordListClearCallback implements CizuDetailLauncher.LookupListener{
	
	final StudyWordListActivity activity;

	StudyWordListClearCallback(StudyWordListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished() {
		activity.mLookupWord = "";
	}
}
