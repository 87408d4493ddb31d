/*
 * Handles the result of looking up text: a CizuInfo with a non-empty zhujie is rendered into the
 * WebView by loadHtml. Otherwise StudyActivity.loadCardFromRemote is asked to load the card for
 * the same text, WebView and prompt.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.ciku.CizuData.CizuInfo;

class SenseCallback implements TaskExecutor.ResultCallback {
    final StudyActivity activity;
    final String text;
    final WebView html;
    final TextView prompt;

    SenseCallback(StudyActivity activity, String text, WebView html, TextView prompt) {
        this.activity = activity;
        this.text = text;
        this.html = html;
        this.prompt = prompt;
    }

    @Override
    public void onResult(int reqId, Object result) {
        // The cast assumes the request delivers a CizuInfo; null is allowed and handled below.
        CizuInfo info = (CizuInfo) result;
        if (info != null && !TextUtils.isEmpty(info.zhujie)) {
            activity.loadHtml(html, info.zhujie);
        } else {
            activity.loadCardFromRemote(text, html, prompt);
        }
    }
}
