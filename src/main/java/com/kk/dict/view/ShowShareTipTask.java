package com.kk.dict.view;

/**
 * 在设置按钮旁显示“悬浮查词已解锁”提示.
 */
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
