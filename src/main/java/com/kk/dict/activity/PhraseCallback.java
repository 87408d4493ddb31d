/*
 * Shows the zhujie of a CiyuCizuInfo result as HTML in the given WebView through
 * StudyActivity.loadHtml. A null result or an empty zhujie hides the WebView and shows the
 * card-null-content string in the prompt view instead.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.cizu.CizuRecords.CiyuCizuInfo;

class PhraseCallback implements TaskExecutor.ResultCallback {
    final StudyActivity activity;
    final TextView prompt;
    final WebView html;

    PhraseCallback(StudyActivity activity, TextView prompt, WebView html) {
        this.activity = activity;
        this.prompt = prompt;
        this.html = html;
    }

    @Override
    public void onResult(int reqId, Object result) {
        // This cast assumes the request delivers a CiyuCizuInfo; a result of any other type would
        // throw ClassCastException here.
        CiyuCizuInfo info = (CiyuCizuInfo) result;
        if (info != null && !TextUtils.isEmpty(info.zhujie)) {
            activity.loadHtml(html, info.zhujie);
        } else {
            html.setVisibility(View.GONE);
            activity.showTextResource(prompt, R.string.study_card_null_content);
        }
    }
}
