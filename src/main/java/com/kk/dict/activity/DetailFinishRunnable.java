/*
 * Runnable that calls finish on the detail activity whenever it runs.
 */
package com.kk.dict.activity;

class DetailFinishRunnable implements Runnable {
    final DetailActivity activity;

    DetailFinishRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
