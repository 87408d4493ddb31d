/*
 * Clears the search activity's searchBusy flag once the CizuDetailLauncher lookup reports that it
 * has finished.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class FetcherErrorHandler implements CizuDetailLauncher.LookupListener {
    final SearchActivity activity;

    FetcherErrorHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.searchBusy = false;
    }
}
