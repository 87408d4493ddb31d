/*
 * Click listener that only dismisses its ConfirmDialog; MaterialAllActivity itself is left as it
 * is.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MaterialAllDismissListener implements View.OnClickListener {
    final MaterialAllActivity activity;
    final ConfirmDialog dialog;

    MaterialAllDismissListener(MaterialAllActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
