/*
 * Click listener whose only action is dismissing the ConfirmDialog it was built with; the
 * FloatingSearchActivity is left as it is.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class FloatingSearchCloseListener implements View.OnClickListener {
    final FloatingSearchActivity activity;
    final ConfirmDialog dialog;

    FloatingSearchCloseListener(FloatingSearchActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
