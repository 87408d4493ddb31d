/*
 * Shows a character's explanation on a study card once the character query returns. The text is
 * loaded as HTML, or, when there is none, the web view is hidden and the prompt shows a no-content
 * message.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.request.TaskExecutor;

class DetailCallback implements TaskExecutor.ResultCallback {
    final StudyActivity activity;
    final WebView html;
    final TextView prompt;

    DetailCallback(StudyActivity activity, WebView html, TextView prompt) {
        this.activity = activity;
        this.html = html;
        this.prompt = prompt;
    }

    @Override
    public void onResult(int reqId, Object result) {
        CharRecord record = (CharRecord) result;
        String content = null;
        // A null record or a rowId of zero or less means no match; zhujie is preferred, and wys is
        // used only when zhujie is empty.
        if (record != null && record.rowId > 0) {
            content = !TextUtils.isEmpty(record.zhujie) ? record.zhujie : record.wys;
        }
        if (TextUtils.isEmpty(content)) {
            html.setVisibility(View.GONE);
            activity.showTextResource(prompt, R.string.study_card_null_content);
        } else {
            activity.loadHtml(html, content);
        }
    }
}
