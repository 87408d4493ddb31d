/*
 * Sets the word list activity's pendingTag to an empty string once the CizuDetailLauncher lookup
 * reports it has finished.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class WordListClearCallback implements CizuDetailLauncher.LookupListener{
	
	final WordListActivity activity;

	WordListClearCallback(WordListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished() {
		activity.pendingTag = "";
	}
}
