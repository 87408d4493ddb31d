/*
 * Confirm button handler for a web page's JavaScript dialog: it confirms the pending JsResult so
 * the page's script goes on, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.dict.view.ConfirmDialog;

class WebConfirmClickListener implements View.OnClickListener {
    final EventActivity.JsDialogHelper helper;
    final JsResult result;
    final ConfirmDialog dialog;

    WebConfirmClickListener(EventActivity.JsDialogHelper jsDialogHelper, JsResult jsResult, 
        ConfirmDialog confirmDialog) {
        helper = jsDialogHelper;
        result = jsResult;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Confirming comes before dismissal, so the page has its answer before the dialog is gone.
        result.confirm();
        dialog.dismiss();
    }
}
