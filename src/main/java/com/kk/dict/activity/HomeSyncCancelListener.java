/*
 * When the dialog is cancelled rather than answered by a button, calls
 * DictSyncManager.connect(false, false), the same call HomeCancelSyncListener makes.
 */
package com.kk.dict.activity;

import android.content.DialogInterface;

import com.kk.dict.user.sync.DictSyncManager;

class HomeSyncCancelListener implements DialogInterface.OnCancelListener {
    final HomeActivity.LoginShareReceiver receiver;

    HomeSyncCancelListener(HomeActivity.LoginShareReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DictSyncManager.getInstance(this.receiver.activity).connect(false, false);
    }
}
