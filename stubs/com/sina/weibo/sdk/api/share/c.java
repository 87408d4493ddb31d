/*
 * Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.api.share.c = BaseResponse),
 * which no registry serves: the answer the Weibo app returns after a share; b is errCode
 * (0 ok, 1 cancelled, 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class c {
    public int b;
}
