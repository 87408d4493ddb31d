/*
 * Task that, each time it runs, calls updateState(false, false) on the detail activity's footer
 * view.
 */
package com.kk.dict.activity;

class CizuDetailRefreshRunnable implements Runnable {
    final CizuDetailActivity activity;

    CizuDetailRefreshRunnable(CizuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.footerView.updateState(false, false);
    }
}
