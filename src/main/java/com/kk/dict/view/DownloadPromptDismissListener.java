/*
 * Handles the "no" button on the font download prompt: only the prompt closes, and the range
 * dialog stays open with nothing downloaded.
 */
package com.kk.dict.view;

import android.view.View;

class DownloadPromptDismissListener implements View.OnClickListener {
    final WordRangeSettingDialog rangeDialog;
    final ConfirmDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    DownloadPromptDismissListener(WordRangeSettingDialog rangeDialog, ConfirmDialog dialog)
    {
        this.rangeDialog = rangeDialog;
        this.dialog = dialog;
    }
}
