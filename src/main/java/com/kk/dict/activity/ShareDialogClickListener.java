/*
 * Confirm handler that calls deleteStudyPlan on the parent delete-plan listener for the stored
 * catalog item, then dismisses the dialog, so the deletion starts before the dialog closes.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class ShareDialogClickListener implements View.OnClickListener {
    final MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener parentHolder;
    final MaterialCatalogActivity.CatalogItem item;
    final ConfirmDialog dialog;

    ShareDialogClickListener(MaterialCatalogActivity.MaterialListAdapter.DeletePlanClickListener parentHolder, MaterialCatalogActivity.CatalogItem item, ConfirmDialog dialog) {
        this.parentHolder = parentHolder;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        parentHolder.deleteStudyPlan(item);
        dialog.dismiss();
    }
}
