/*
 * Receives the outcome of a style share. Only a completed share acts on the activity, by opening
 * its event page; errors and cancellations are only logged. The event page is opened before the
 * completion log line.
 */
package com.kk.dict.activity;

import android.util.Log;

import com.kk.dict.utils.share.ShareListener;

class ChooseStyleShareResultListener implements ShareListener {

    ChooseStyleShareResultListener(final ChooseStyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError() {
        // nothing to do!
        Log.i("ChooseStyleActivity", "share error ");
    }

    @Override
    public void onComplete() {
        activity.openEventPage();
        Log.i("ChooseStyleActivity", "share complete ");
    }

    @Override
    public void onCancel() {
        // nothing to do!
        Log.i("ChooseStyleActivity", "share cancel ");
    }

    final ChooseStyleActivity activity;

}
