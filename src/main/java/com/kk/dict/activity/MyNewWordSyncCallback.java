/*
 * Lookup listener that clears the activity's itemBusy flag when the lookup finishes.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class MyNewWordSyncCallback implements CizuDetailLauncher.LookupListener {
    final MyNewWordActivity activity;

    MyNewWordSyncCallback(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.itemBusy = false;
    }
}
