/*
 * Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.api.share.f = IWeiboHandler),
 * which no registry serves. Its nested b (written f.b_2 in the decompiled code) is
 * IWeiboHandler.Response: a(c) is onResponse.
 */
package com.sina.weibo.sdk.api.share;

public interface f {

    interface b_2 {
        void a(c baseResponse);
    }
}
