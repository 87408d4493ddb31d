/*
 * Handles the "no" button on the same confirm dialog: only the confirm dialog closes, the range
 * dialog stays open, and no setting changes.
 */
package com.kk.dict.view;

import android.view.View;

class ChangedPromptDismissListener implements View.OnClickListener {
    final WordRangeSettingDialog rangeDialog;
    final ConfirmDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    ChangedPromptDismissListener(WordRangeSettingDialog rangeDialog, ConfirmDialog dialog)
    {
        this.rangeDialog = rangeDialog;
        this.dialog = dialog;
    }
}
