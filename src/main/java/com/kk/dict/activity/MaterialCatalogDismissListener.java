/*
 * Click listener whose only effect is dismissing the ConfirmDialog it holds;
 * MaterialCatalogActivity state is left unchanged.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MaterialCatalogDismissListener implements View.OnClickListener {
    final MaterialCatalogActivity activity;
    final ConfirmDialog dialog;

    MaterialCatalogDismissListener(MaterialCatalogActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
