/*
 * When a CizuDetailLauncher lookup reports it has finished, closes the floating search activity
 * through finishActivity.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

class FloatingSearchReloadCallback implements CizuDetailLauncher.LookupListener {
    final FloatingSearchActivity activity;

    FloatingSearchReloadCallback(FloatingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        this.activity.finishActivity();
    }
}
