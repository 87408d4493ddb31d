/*
 * Lookup listener that sets the online detail activity's searching flag back to false once
 * onFinished is called.
 */
package com.kk.dict.activity;

class CizuOnlineDetailLoadCallback implements com.kk.dict.utils.CizuDetailLauncher.LookupListener {
    final CizuOnlineDetailActivity activity;

    CizuOnlineDetailLoadCallback(CizuOnlineDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.searching = false;
    }
}
