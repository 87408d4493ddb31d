/*
 * Writes logcat lines under one tag, each prefixed with the file and line of the code that called
 * the logging method. Every public method is a thin wrapper that picks a priority and a fixed
 * label, then calls the private print. The report methods also send that location to Analytics.
 * Because the location comes from a fixed stack depth, any new public method must call print
 * directly.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.kk.dict.stats.Analytics;

public class LogUtils {

    /**
     * Every line is written under this single tag, so filtering logcat on it shows all app output
     * from this class.
     */
    private static final String TAG = "KKDict";

    /**
     * 应用是否为调试版（manifest 中 debuggable）。
     */
    public static boolean isDebug() {
        // Relies on StorageUtils.appContext having been set. Until then, or if it is null, debug
        // is reported as false.
        Context context = StorageUtils.appContext;
        if (context == null) {
            return false;
        }
        // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(Object message) {
        print(Log.DEBUG, "", message);
    }

    public static void logCode(Object code) {
        print(Log.DEBUG, "code: ", code);
    }

    public static void logDefault() {
        print(Log.WARN, "default branch", null);
    }

    public static void logEmpty() {
        print(Log.WARN, "empty value", null);
    }

    public static void warn(Object message) {
        print(Log.WARN, "", message);
    }

    public static void logWarning(Object message) {
        print(Log.WARN, "", message);
    }

    public static void warnUnknownType(Object type) {
        print(Log.WARN, "unknown type: ", type);
    }

    public static void error(Object message) {
        print(Log.ERROR, "", message);
    }

    public static void logError() {
        print(Log.ERROR, "error", null);
    }

    public static void logError(Object message) {
        print(Log.ERROR, "", message);
    }

    public static void logErrorCode(Object code) {
        print(Log.ERROR, "error code: ", code);
    }

    public static void logFailure() {
        print(Log.ERROR, "failure", null);
    }

    public static void logInvalid(Object value) {
        print(Log.ERROR, "invalid: ", value);
    }

    public static void logInvalidCall() {
        print(Log.ERROR, "invalid call", null);
    }

    public static void logInvalidState() {
        print(Log.ERROR, "invalid state", null);
    }

    public static void logInvalidType(Object type) {
        print(Log.ERROR, "invalid type: ", type);
    }

    public static void logInvalidValue(Object value) {
        print(Log.ERROR, "invalid value: ", value);
    }

    public static void logUnexpected() {
        print(Log.ERROR, "unexpected", null);
    }

    public static void logUnexpected(Object value) {
        print(Log.ERROR, "unexpected: ", value);
    }

    public static void logUnexpectedState() {
        print(Log.ERROR, "unexpected state", null);
    }

    public static void logUnexpectedState(Object state) {
        print(Log.ERROR, "unexpected state: ", state);
    }

    public static void logUnexpectedType(Object type) {
        print(Log.ERROR, "unexpected type: ", type);
    }

    public static void logUnhandled() {
        print(Log.ERROR, "unhandled", null);
    }

    public static void logUnhandled(Object value) {
        print(Log.ERROR, "unhandled: ", value);
    }

    public static void logUnhandledType(Object type) {
        print(Log.ERROR, "unhandled type: ", type);
    }

    public static void logUnknown(Object value) {
        print(Log.ERROR, "unknown: ", value);
    }

    public static void logUnknownState() {
        print(Log.ERROR, "unknown state", null);
    }

    public static void logUnknownValue(Object value) {
        print(Log.ERROR, "unknown value: ", value);
    }

    public static void logUnknownVersion(Object version) {
        print(Log.ERROR, "unknown version: ", version);
    }

    public static void unexpected() {
        print(Log.ERROR, "unexpected", null);
    }

    public static void unexpected(Object value) {
        print(Log.ERROR, "unexpected: ", value);
    }

    public static void unexpectedPath() {
        print(Log.ERROR, "unexpected path", null);
    }

    public static void unexpectedValue(Object value) {
        print(Log.ERROR, "unexpected value: ", value);
    }

    public static void unreachable() {
        print(Log.ERROR, "unreachable code reached", null);
    }

    public static void assertFailed() {
        print(Log.ERROR, "assertion failed", null);
    }

    public static void reportError() {
        // The location returned by print is reused as the report key, so the log line and the
        // analytics report name the same caller.
        String where = print(Log.ERROR, "error", null);
        Analytics.reportError(where, "error", "error_report_other", "error_report_other_utils");
    }

    public static void reportCode(Object code) {
        String where = print(Log.ERROR, "unexpected code: ", code);
        Analytics.reportError(where, "code: " + code, "error_report_other", "error_report_other_utils");
    }

    public static void reportValue(Object value) {
        String where = print(Log.ERROR, "unexpected value: ", value);
        Analytics.reportError(where, "value: " + value, "error_report_other", "error_report_other_utils");
    }

    /**
     * 输出一行日志，返回调用处（文件名:行号）。
     * 只能被本类的公开方法直接调用：栈的第 3 层就是调用者。
     */
    private static String print(int priority, String what, Object value) {
        // Frame 0 is print, frame 1 is the public wrapper and frame 2 is its caller. Calling print
        // through another helper would shift the location by one frame.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = "";
        // A stack shorter than three frames leaves the location empty, and the line then starts
        // with a space.
        if (stack.length > 2) {
            where = stack[2].getFileName() + ":" + stack[2].getLineNumber();
        }
        String message = where + " " + what + (value == null ? "" : String.valueOf(value));
        Log.println(priority, TAG, message);
        return where;
    }
}
