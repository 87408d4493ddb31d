/*
 * Receives the outcome of an asynchronous dictionary data request and does nothing but log a
 * failure when the outcome is not a success.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.LogUtils;

class CountCallback3 implements AsyncDictBase.DataCallback {
    final StudyActivity.SwipeCallback callback;

    CountCallback3(StudyActivity.SwipeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int requestId, Object result) {
        // Anything other than Boolean.TRUE, including null or another type, is logged as a
        // failure.
        if (!(result instanceof Boolean) || !((Boolean) result)) {
            LogUtils.logFailure();
        }
    }
}
