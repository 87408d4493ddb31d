/*
 * When the loading dialog is cancelled, sets the activity's skipShare flag. The share action
 * resets this flag to false before it queries and shows the upload dialog.
 */
package com.kk.dict.activity;

import com.kk.dict.view.LoadingDialog;

class ChooseStyleDismissCallback implements LoadingDialog.CancelListener {

    ChooseStyleDismissCallback(final ChooseStyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.skipShare = true;
    }

    final ChooseStyleActivity activity;

}
