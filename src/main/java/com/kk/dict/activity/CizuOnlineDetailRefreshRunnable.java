/*
 * Runnable that calls updateState(true, true) on the online detail activity's footer view each
 * time it runs.
 */
package com.kk.dict.activity;

class CizuOnlineDetailRefreshRunnable implements Runnable {
    final CizuOnlineDetailActivity activity;

    CizuOnlineDetailRefreshRunnable(CizuOnlineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.footerView.updateState(true, true);
    }
}
