/*
 * Forwards unhandled codes, warnings and null-view notices to LogUtils, so each logged location is
 * the calling line inside this class.
 */
package com.kk.dict.utils;

public class DebugUtils {

    /**
     * 没有处理的代码（消息号、进度码等）
     */
    public static void handleCode(int code) {
        LogUtils.logUnhandled(code);
    }

    public static void logMessage(String message) {
        LogUtils.logWarning(message);
    }

    /**
     * 要设置的 View 为 null
     */
    public static void reportNullView() {
        LogUtils.logError("view is null");
    }
}
