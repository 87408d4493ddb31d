/*
 * Handles the "yes" button on the confirm dialog that WordRangeSettingDialog shows when a wider
 * word range needs the typeface setting. It turns the typeface setting on and saves the range
 * dialog's current range. For range 2 or 3 it notifies the range listener, then closes both the
 * confirm dialog and the range dialog.
 */
package com.kk.dict.view;

import android.view.View;

import com.kk.dict.provider.SettingsStore;

class ChangedPromptConfirmListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        SettingsStore.setTypeface(rangeDialog.context, true);
        // This saves rangeDialog.range, while the listener choice below uses the range given to
        // the constructor.
        SettingsStore.setCommonWord(rangeDialog.context, rangeDialog.range);
        if(rangeDialog.listener != null)
        {
            if(range == 2)
                rangeDialog.listener.onUncommonSelected();
            else
            if(range == 3)
                rangeDialog.listener.onAllSelected();
        }
        dialog.dismiss();
        rangeDialog.dismiss();
    }

    final WordRangeSettingDialog rangeDialog;
    final int range;
    final ConfirmDialog dialog;

    ChangedPromptConfirmListener(WordRangeSettingDialog rangeDialog, int range, ConfirmDialog dialog)
    {
        this.rangeDialog = rangeDialog;
        this.range = range;
        this.dialog = dialog;
    }
}
