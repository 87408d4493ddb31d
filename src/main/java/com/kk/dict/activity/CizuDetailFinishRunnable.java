/*
 * Runnable whose only action, when run, is finishing the given CizuDetailActivity.
 */
package com.kk.dict.activity;

class CizuDetailFinishRunnable implements Runnable {

    CizuDetailFinishRunnable(final CizuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

    final CizuDetailActivity activity;

}
