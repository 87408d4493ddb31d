/*
 * Runnable that, when run, calls showFloatingUnlockToast on its HomeDictView.
 */
package com.kk.dict.view;

class ShowShareTipTask implements Runnable {
	final HomeDictView view;

	ShowShareTipTask(HomeDictView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.showFloatingUnlockToast();
	}
}
