/*
 * Click listener for the online detail screen that just dismisses the confirm dialog passed to its
 * constructor, with no other side effect.
 */
package com.kk.dict.activity;

import android.view.View;

class CizuOnlineDetailDismissListener implements View.OnClickListener {
    final CizuOnlineDetailActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    CizuOnlineDetailDismissListener(CizuOnlineDetailActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
