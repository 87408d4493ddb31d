/*
 * Runnable that ends the online detail activity by calling its finish method whenever it is run.
 */
package com.kk.dict.activity;

class CizuOnlineDetailFinishRunnable implements Runnable {
    final CizuOnlineDetailActivity activity;

    CizuOnlineDetailFinishRunnable(CizuOnlineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
