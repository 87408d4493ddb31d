/*
 * Confirm button of the dialog: calls DictSyncManager.connect(true, false), which differs from the
 * cancel path only in its first argument, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.user.sync.DictSyncManager;
import com.kk.dict.view.ConfirmDialog;

class HomeConfirmSyncListener implements View.OnClickListener {
    final HomeActivity.LoginShareReceiver receiver;
    final ConfirmDialog dialog;

    HomeConfirmSyncListener(HomeActivity.LoginShareReceiver receiver, ConfirmDialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DictSyncManager.getInstance(this.receiver.activity).connect(true, false);
        this.dialog.dismiss();
    }
}
