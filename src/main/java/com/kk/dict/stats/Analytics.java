/*
 * Static wrapper over the Umeng MobclickAgent. Calls with a null context are ignored, and the
 * latest application context seen is remembered. This lets reportError, which takes no context,
 * still send its report. Until an onEvent, onEventWithParam or onResume call has stored a context,
 * reportError only logs locally.
 */
package com.kk.dict.stats;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Analytics {

    private static final String TAG = "Analytics";

    private static Context appContext;

    public static void onEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        remember(context);
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEventWithParam(Context context, String eventId, String key, String value) {
        if (context == null) {
            return;
        }
        remember(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Same as onEventWithParam: the value is sent as a string parameter of the event.
     */
    public static void onEventValue(Context context, String eventId, String key, String value) {
        onEventWithParam(context, eventId, key, value);
    }

    public static void onResume(Context context) {
        remember(context);
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        // Does not remember the context, so a pause call alone never makes reportError able to
        // send.
        MobclickAgent.onPause(context);
    }

    /**
     * 上报错误：where 为出错位置（文件名:行号），message 为异常描述，
     * eventId/key 为统计事件及其参数名（参数值为出错位置）。
     */
    public static void reportError(String where, String message, String eventId, String key) {
        // Logged first, so the message appears in logcat even when no context has been stored yet.
        Log.e(TAG, where + " " + message);
        Context context = appContext;
        if (context == null) {
            return;
        }
        MobclickAgent.reportError(context, where + " " + message);
        HashMap<String, String> map = new HashMap<String, String>();
        // The parameter value is the location, not the message. E.g. key "pos" and where
        // "Foo.java:42" send {"pos": "Foo.java:42"}.
        map.put(key, where);
        MobclickAgent.onEvent(context, eventId, map);
    }

    private static void remember(Context context) {
        if (context != null) {
            // Keeping the application context rather than the caller's means the static field does
            // not hold on to an activity.
            appContext = context.getApplicationContext();
        }
    }
}
