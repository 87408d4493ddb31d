package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

/**
 * The phrase lookup started from the search page has opened its page: the page takes searches again.
 */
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
