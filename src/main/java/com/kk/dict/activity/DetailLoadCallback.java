/*
 * Lookup listener that clears the detail activity's clickBusy flag once onFinished is called.
 */
package com.kk.dict.activity;

class DetailLoadCallback implements com.kk.dict.utils.CizuDetailLauncher.LookupListener {
    final DetailActivity activity;

    DetailLoadCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.clickBusy = false;
    }
}
