/*
 * Receives results posted by a WorkThread and calls the request's Callback on this handler's
 * thread, passing the original request code and value.
 */
package com.kk.dict.user;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
    final AsyncAgent agent;

    CallbackHandler(AsyncAgent agent) {
        this.agent = agent;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case AsyncAgent.MSG_RESULT:
                AsyncAgent.Result result = (AsyncAgent.Result) msg.obj;
                // Results queued without a callback are discarded, and messages with any other
                // what code are ignored.
                if (result.callback != null) {
                    AsyncAgent.Callback callback = (AsyncAgent.Callback) result.callback;
                    callback.onResult(result.code, result.value != null ? result.value : null);
                }
                break;
        }
    }
}
