/*
 * Opens the user agreement screen from a stored application context; init must run before show.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.Intent;

import com.kk.dict.activity.UserProtocolActivity;

public class AppInfoHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 打开用户协议页
     */
    public static void show() {
        if (appContext == null) {
            LogUtils.logInvalidState();
            return;
        }
        Intent intent = new Intent(appContext, UserProtocolActivity.class);
        // Needed because the activity is started from an application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
