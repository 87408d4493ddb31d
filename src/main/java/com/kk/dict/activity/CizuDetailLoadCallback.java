/*
 * Lookup listener whose only work on completion is resetting the CizuDetailActivity's wordClicked
 * flag to false.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class CizuDetailLoadCallback implements CizuDetailLauncher.LookupListener {

    CizuDetailLoadCallback(final CizuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.wordClicked = false;
    }

    final CizuDetailActivity activity;

}
