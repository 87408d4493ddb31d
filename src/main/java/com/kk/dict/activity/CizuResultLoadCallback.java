/*
 * Lookup listener that puts the result activity's searching flag back to false when onFinished is
 * called.
 */
package com.kk.dict.activity;

class CizuResultLoadCallback implements com.kk.dict.utils.CizuDetailLauncher.LookupListener {
    final CizuResultActivity activity;

    CizuResultLoadCallback(CizuResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.searching = false;
    }
}
