/*
 * When run, calls updateState(false, false) on the footer view of the activity it was built with.
 */
package com.kk.dict.activity;

class CizuDetailRunnable implements Runnable {

	final CizuDetailActivity activity;

	CizuDetailRunnable(CizuDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.footerView.updateState(false, false);
	}
	
	  
}
