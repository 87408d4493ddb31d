/*
 * Dismisses its ConfirmDialog on click. It is built from a DeletePlanClickListener of the catalog
 * adapter, which it holds without calling.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MaterialCatalogDismissListener2 implements View.OnClickListener {
    final MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener listener;
    final ConfirmDialog dialog;

    MaterialCatalogDismissListener2(MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener listener, ConfirmDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
