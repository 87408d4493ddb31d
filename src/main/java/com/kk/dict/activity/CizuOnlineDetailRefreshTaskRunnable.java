/*
 * Runnable holding a RefreshTask; when run it goes through the task's activity and calls
 * updateState(true, true) on that activity's footer view.
 */
package com.kk.dict.activity;

class CizuOnlineDetailRefreshTaskRunnable implements Runnable {
    final CizuOnlineDetailActivity.RefreshTask refresher;

    CizuOnlineDetailRefreshTaskRunnable(CizuOnlineDetailActivity.RefreshTask refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        refresher.activity.footerView.updateState(true, true);
    }
}
