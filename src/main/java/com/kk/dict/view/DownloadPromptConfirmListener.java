/*
 * Handles the "yes" button on the font download prompt from WordRangeSettingDialog. It may start
 * the "typeface_kkdict" download and tell the range listener that the download was confirmed. It
 * then closes both the prompt and the range dialog.
 */
package com.kk.dict.view;

import android.view.View;

import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.utils.GlobalUtils;

class DownloadPromptConfirmListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        // The download starts only when no download of this font is running and the space check
        // passes. The two dismiss calls at the end run in every case, including when nothing was
        // started.
        if(!FontResourceHelper.isDownloading("typeface_kkdict") && GlobalUtils.checkDownloadSpace(rangeDialog.context, "typeface_kkdict"))
        {
            FontResourceHelper.downloadFont(rangeDialog.context, "typeface_kkdict", false);
            if(rangeDialog.listener != null)
            {
                if(range == 2)
                {
                    // do nothing
                }
                else
                if(range == 3)
                    rangeDialog.listener.onDownloadConfirmed();
            }
        }
        dialog.dismiss();
        rangeDialog.dismiss();
    }

    final WordRangeSettingDialog rangeDialog;
    final int range;
    final ConfirmDialog dialog;

    DownloadPromptConfirmListener(WordRangeSettingDialog rangeDialog, int range, ConfirmDialog dialog)
    {
        this.rangeDialog = rangeDialog;
        this.range = range;
        this.dialog = dialog;
    }
}
