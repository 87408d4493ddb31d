/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
 * the base of the requests an app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
