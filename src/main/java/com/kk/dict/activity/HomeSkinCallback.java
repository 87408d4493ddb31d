package com.kk.dict.activity;

import com.kk.dict.view.LoadingDialog;

/**
 * Cancelling the loading dialog sets HomeActivity.destroyed to true; nothing here sets it back.
 */
class HomeSkinCallback implements LoadingDialog.Callback {
    final HomeActivity activity;

    HomeSkinCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        this.activity.destroyed = true;
    }
}
