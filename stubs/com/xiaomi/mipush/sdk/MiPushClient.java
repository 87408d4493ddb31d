/*
 * Stand-in for the Xiaomi push SDK, which no registry serves. There is no MiPush service
 * here: registration never completes, so getRegId answers null as the real client does
 * before registration.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        // Only logs, unlike the real client, which starts MiPush registration.
        Log.d(TAG, "registerPush " + appId + ": no MiPush service");
    }

    public static void unregisterPush(Context context) {
        Log.d(TAG, "unregisterPush");
    }

    public static String getRegId(Context context) {
        return null;
    }
}
