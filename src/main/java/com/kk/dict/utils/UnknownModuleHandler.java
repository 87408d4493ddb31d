/*
 * Passes a message code that had no handler on to LogUtils.logUnhandled.
 */
package com.kk.dict.utils;

public class UnknownModuleHandler {

    public static void handleUnknown(int what) {
        LogUtils.logUnhandled(what);
    }
}
