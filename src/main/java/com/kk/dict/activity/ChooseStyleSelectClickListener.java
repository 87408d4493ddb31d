/*
 * Confirms a style choice: closes the dialog, starts the home activity with the captured position
 * and the flags false and true, then finishes the chooser so it leaves the back stack.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class ChooseStyleSelectClickListener implements View.OnClickListener {

    ChooseStyleSelectClickListener(final ChooseStyleActivity activity, final ConfirmDialog dialog, final int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.close();
        activity.startHomeActivity(false, true, position);
        activity.finish();
    }

    final ChooseStyleActivity activity;
    final ConfirmDialog dialog;
    final int position;

}
