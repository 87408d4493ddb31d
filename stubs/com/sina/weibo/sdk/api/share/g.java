/*
 * Stand-in for the Sina Weibo SDK (obfuscated com.sina.weibo.sdk.api.share.g = IWeiboShareAPI),
 * which no registry serves. a(Intent, f.b_2) is handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface g {
    boolean a(Intent intent, f.b_2 handler);
}
