/*
 * Click handler that only dismisses the confirm dialog given to its constructor, so pressing the
 * button closes the dialog and nothing else happens.
 */
package com.kk.dict.activity;

import android.view.View;

class CizuDetailCancelListener implements View.OnClickListener {
    final CizuDetailActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    CizuDetailCancelListener(CizuDetailActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
