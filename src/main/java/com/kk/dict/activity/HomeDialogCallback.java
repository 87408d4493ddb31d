/*
 * Share listener for HomeActivity that reacts only to a completed share, by calling
 * openShareEvent; cancel and error are ignored.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.share.ShareListener;

class HomeDialogCallback implements ShareListener {
    final HomeActivity activity;

    HomeDialogCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
        this.activity.openShareEvent();
    }

    @Override
    public void onError() {
    }
}
