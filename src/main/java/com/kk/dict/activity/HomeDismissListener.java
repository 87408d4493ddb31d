/*
 * Click listener whose single action is dismissing the ConfirmDialog handed in at construction.
 * HomeActivity state is left unchanged.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class HomeDismissListener implements View.OnClickListener {
    final HomeActivity activity;
    final ConfirmDialog dialog;

    HomeDismissListener(HomeActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
