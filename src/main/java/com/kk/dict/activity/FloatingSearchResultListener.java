/*
 * Routes a word lookup result. An empty hit in browser-only mode becomes a web search; otherwise
 * the entry opens in a local or online detail view.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.ciku.CizuData;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;

class FloatingSearchResultListener implements TaskExecutor.ResultCallback {
    final FloatingSearchActivity activity;

    FloatingSearchResultListener(FloatingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object result) {
        // result must be a CizuInfo; the code argument is not read.
        CizuData.CizuInfo info = (CizuData.CizuInfo)result;
        if((TextUtils.isEmpty(info.text)) && (this.activity.browserOnly)) {
            // Nothing found locally: fall back to a web search
            if(NetworkUtils.isNetworkAvailable(this.activity)) {
                String url = "http://m.baidu.com/s?word=" + this.activity.searchKey;
                GlobalUtils.openUrlInBrowser(this.activity, url);
                this.activity.finishActivity();
                return;
            }

            // Without a network the toast shows and the activity stays open.
            Toast.makeText(this.activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(info.url)) {
            if(GlobalUtils.isSecondaryFeatureEnabled()) {
                this.activity.openCizuDetail(info);
                return;
            }

            this.activity.openCizuOnlineDetail(info);
            return;
        }
        else {
            this.activity.openCizuDetail(info);
        }
    }
}
