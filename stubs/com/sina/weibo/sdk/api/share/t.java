/*
 * Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.api.share.t = WeiboShareSDK),
 * which no registry serves. a(Context, appKey) is createWeiboAPI. The Weibo app is not on this
 * machine, so nothing is ever shared through it; the API it makes still reads a response the
 * way the SDK does, from the intent extras the Weibo app would send back (_weibo_appPackage,
 * _weibo_resp_errcode), and hands it to the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class t {

    private t() {
    }

    /**
     * Context and appKey are ignored here, unlike the Weibo SDK.
     */
    public static g a(Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements g {

        @Override
        public boolean a(Intent intent, f.b_2 handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null
                    || TextUtils.isEmpty(extras.getString("_weibo_appPackage"))) {
                return false;
            }
            c response = new c();
            response.b = extras.getInt("_weibo_resp_errcode");
            handler.a(response);
            return true;
        }
    }
}
