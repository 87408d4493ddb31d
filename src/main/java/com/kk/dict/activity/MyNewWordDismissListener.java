/*
 * Handler for a dialog's dismiss button: it only closes the dialog and leaves the long-click
 * holder untouched.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MyNewWordDismissListener implements View.OnClickListener {
    final MyNewWordActivity.ItemLongClickListener holder;
    final ConfirmDialog dialog;

    MyNewWordDismissListener(MyNewWordActivity.ItemLongClickListener holder, ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        dialog.dismiss();
    }
}
