package com.kk.dict.utils;

/**
 * 处理不认识的消息
 */
public class UnknownModuleHandler {

    public static void handleUnknown(int what) {
        LogUtils.logUnhandled(what);
    }
}
