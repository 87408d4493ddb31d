/*
 * Dialog cancel listener that answers the page's pending JavaScript dialog with cancel, releasing
 * the script that is blocked on it.
 */
package com.kk.dict.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class WebCancelListener implements DialogInterface.OnCancelListener {
    final EventActivity.JsDialogHelper helper;
    final JsResult result;

    WebCancelListener(EventActivity.JsDialogHelper jsDialogHelper, JsResult jsResult) {
        helper = jsDialogHelper;
        result = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        result.cancel();
    }
}
