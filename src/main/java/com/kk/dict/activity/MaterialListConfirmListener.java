/*
 * Confirm handler for a material list dialog: it dismisses the dialog first, then calls
 * GlobalUtils.downloadYuwenApp with the activity as context.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class MaterialListConfirmListener implements View.OnClickListener {
    final MaterialListActivity activity;
    final ConfirmDialog dialog;

    MaterialListConfirmListener(MaterialListActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        dialog.dismiss();
        GlobalUtils.downloadYuwenApp(activity);
    }
}
