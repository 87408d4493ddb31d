/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves.
 * WeChat is not on this machine: the IWXAPI it makes reports that WeChat is not installed,
 * registerApp and sendReq fail (return false). handleIntent reads a response the way the SDK
 * does, from the intent extras WeChat would send back (_wxapi_command_type: 1 sign-in,
 * 2 share), and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWXAPI(appId);
    }

    private static class AbsentWXAPI implements IWXAPI {
        private static final String TAG = "WXAPI";
        private final String appId;

        AbsentWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d(TAG, "sendReq type " + req.getType() + " for " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null) {
                return false;
            }
            switch (extras.getInt("_wxapi_command_type", 0)) {
                case SendAuth.TYPE:
                    handler.onResp(new SendAuth.Resp(extras));
                    return true;
                case SendMessageToWX.TYPE:
                    handler.onResp(new SendMessageToWX.Resp(extras));
                    return true;
                default:
                    return false;
            }
        }
    }
}
