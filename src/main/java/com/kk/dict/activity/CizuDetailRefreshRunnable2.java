/*
 * Runnable that resets the activity's footer view by calling updateState with both flags false.
 */
package com.kk.dict.activity;

class CizuDetailRefreshRunnable2 implements Runnable {

    CizuDetailRefreshRunnable2(final CizuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.footerView.updateState(false, false);
    }

    final CizuDetailActivity activity;

}
