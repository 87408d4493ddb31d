/*
 * Fills the etymology part of a study card when the ancient-script query returns. The record's
 * note is loaded as HTML into the web view; otherwise the web view is hidden and the prompt view
 * shows the no-content text.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.kk.dict.R;
import com.kk.dict.ancient.AncientQuery.AncientRecord;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.view.ClickerTextView;

class EtymologyCallback implements TaskExecutor.ResultCallback {
    final StudyActivity activity;
    final ClickerTextView prompt;
    final WebView html;

    EtymologyCallback(StudyActivity activity, ClickerTextView prompt, WebView html) {
        this.activity = activity;
        this.prompt = prompt;
        this.html = html;
    }

    @Override
    public void onResult(int reqId, Object result) {
        AncientRecord record = (AncientRecord) result;
        // A null record and an empty note are treated the same way.
        if (record == null || TextUtils.isEmpty(record.note)) {
            html.setVisibility(View.GONE);
            activity.showTextResource(prompt, R.string.study_card_null_content);
        } else {
            activity.loadHtml(html, record.note);
        }
    }
}
