/*
 * Click handler that checks download space for "voice", then starts that download through
 * DictResourceHelper and shows a start toast. It closes the dialog in every case.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class FloatingSearchVoiceDownloadListener implements View.OnClickListener {
    final FloatingSearchActivity activity;
    final ConfirmDialog dialog;

    FloatingSearchVoiceDownloadListener(FloatingSearchActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if(GlobalUtils.checkDownloadSpace(this.activity, "voice")) {
            DictResourceHelper.download(this.activity, "voice", false);
            Toast.makeText(this.activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }

        // Runs after the optional download start, so the dialog also closes when space is short.
        this.dialog.dismiss();
    }
}
