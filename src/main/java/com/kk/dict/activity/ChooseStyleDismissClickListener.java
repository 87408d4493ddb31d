/*
 * Click handler that only closes the given confirm dialog in the style chooser; the activity it
 * also holds is never read in onClick.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class ChooseStyleDismissClickListener implements View.OnClickListener {

    ChooseStyleDismissClickListener(final ChooseStyleActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.close();
    }

    final ChooseStyleActivity activity;
    final ConfirmDialog dialog;

}
