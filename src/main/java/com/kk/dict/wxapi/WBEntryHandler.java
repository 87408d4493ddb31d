/*
 * Handler that finishes its WBEntryActivity when it dispatches a message whose what is 10010, the
 * value WBEntryActivity sends as MSG_FINISH_ACTIVITY; it ignores every other message.
 */
package com.kk.dict.wxapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class WBEntryHandler extends Handler {
    final WBEntryActivity activity;

    WBEntryHandler(WBEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        Log.d("newshare_", "WBEntryActivity: dispatchMessage");
        if (msg.what == 10010) {
            activity.finish();
        }
    }
};
