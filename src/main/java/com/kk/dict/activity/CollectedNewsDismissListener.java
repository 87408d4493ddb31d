/*
 * Click listener for the collected-news screen that only dismisses the confirm dialog it was
 * given, with no change to the list.
 */
package com.kk.dict.activity;

import android.view.View;

class CollectedNewsDismissListener implements View.OnClickListener {
    final CollectedNewsActivity activity;
    final com.kk.dict.view.ConfirmDialog dialog;

    CollectedNewsDismissListener(CollectedNewsActivity activity, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
