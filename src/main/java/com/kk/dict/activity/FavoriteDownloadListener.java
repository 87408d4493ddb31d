/*
 * Dialog handler that starts downloading the "datum" resource when storage allows and shows a
 * short start toast, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class FavoriteDownloadListener implements View.OnClickListener {
    final FavoriteActivity activity;
    final ConfirmDialog dialog;

    FavoriteDownloadListener(FavoriteActivity favoriteActivity, ConfirmDialog confirmDialog) {
        activity = favoriteActivity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        if (GlobalUtils.checkDownloadSpace(activity, "datum")) {
            DictResourceHelper.download(activity, "datum", false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // Dismissal sits outside the space check, so a failed check still closes the dialog.
        dialog.dismiss();
    }
}
