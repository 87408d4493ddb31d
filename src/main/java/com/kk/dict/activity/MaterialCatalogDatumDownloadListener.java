/*
 * On confirm, starts the "datum" resource download when GlobalUtils reports enough space for it,
 * toasts that the download began, and closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ConfirmDialog;

class MaterialCatalogDatumDownloadListener implements View.OnClickListener {
    final MaterialCatalogActivity activity;
    final ConfirmDialog dialog;

    MaterialCatalogDatumDownloadListener(MaterialCatalogActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if(GlobalUtils.checkDownloadSpace(this.activity, "datum")) {
            DictResourceHelper.download(this.activity, "datum", false);
            Toast.makeText(this.activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }

        // Dismissed whether or not the space check passed, so a failed check only closes the
        // dialog.
        this.dialog.dismiss();
    }
}
