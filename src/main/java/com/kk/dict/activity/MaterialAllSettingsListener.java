/*
 * Closes the dialog first and then starts the KkYuwen download through GlobalUtils, with
 * MaterialAllActivity as the context.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class MaterialAllSettingsListener implements View.OnClickListener {
    final MaterialAllActivity activity;
    final ConfirmDialog dialog;

    MaterialAllSettingsListener(MaterialAllActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        GlobalUtils.downloadKkYuwen(this.activity);
    }
}
