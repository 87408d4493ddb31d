/*
 * Cancel button handler for a web page's JavaScript dialog: it cancels the pending JsResult so the
 * page's script stops waiting, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.dict.view.ConfirmDialog;

class WebCancelClickListener implements View.OnClickListener {
    final EventActivity.JsDialogHelper helper;
    final JsResult result;
    final ConfirmDialog dialog;

    WebCancelClickListener(EventActivity.JsDialogHelper jsDialogHelper, JsResult jsResult, 
        ConfirmDialog confirmDialog) {
        helper = jsDialogHelper;
        result = jsResult;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // The result is settled before dismissal, so the page gets its answer even though the
        // dialog is going away.
        result.cancel();
        dialog.dismiss();
    }
}
