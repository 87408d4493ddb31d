/*
 * Confirm handler that calls notifySelectionChanged on the activity before dismissing the dialog,
 * so the activity acts while the dialog is still showing.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MyNewWordClearListener implements View.OnClickListener {
    final MyNewWordActivity activity;
    final ConfirmDialog dialog;

    MyNewWordClearListener(MyNewWordActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        activity.notifySelectionChanged();
        dialog.dismiss();
    }
}
