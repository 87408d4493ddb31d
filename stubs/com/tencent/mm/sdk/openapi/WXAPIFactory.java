/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves.
 * As the SDK does on a device, WeChat counts as installed when the package com.tencent.mm is
 * installed (PackageManager): then isWXAppInstalled is true and registerApp and sendReq accept
 * the request (logged); without it they fail (return false). handleIntent reads a response the
 * way the SDK does, from the intent extras WeChat would send back (_wxapi_command_type: 1 sign-in,
 * 2 share), and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new DeviceWXAPI(context, appId);
    }

    private static class DeviceWXAPI implements IWXAPI {
        private static final String TAG = "WXAPI";
        private final Context context;
        private final String appId;

        DeviceWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return accepts("registerApp " + appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return accepts("sendReq type " + req.getType() + " for " + appId);
        }

        private boolean accepts(String request) {
            boolean installed = isWXAppInstalled();
            Log.d(TAG, request + (installed ? ": accepted" : ": WeChat is not installed"));
            return installed;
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
