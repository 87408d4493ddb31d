/*
 * Shares HomeActivity's background bitmap with a title, content and url through ShareHelper,
 * shaping the arguments per channel. The SINA, WEIXIN and WEIXIN_CIRCLE paths first call
 * setSendResultBroadcast(true) on WBEntryActivity or WXEntryActivity; QQ and QZONE don't.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.wxapi.WBEntryActivity;
import com.kk.dict.wxapi.WXEntryActivity;

class HomeShareCallback implements ShareDialog.ShareSelectCallback {
    final HomeActivity activity;
    final ShareHelper platform;
    final String title;
    final String content;
    final String url;

    HomeShareCallback(HomeActivity activity, ShareHelper platform, String title, String content, String url) {
        this.activity = activity;
        this.platform = platform;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel channel) {
        // channel must not be null, since a switch on a null enum throws NullPointerException.
        // Channels not listed do nothing.
        switch(channel) {
            case QZONE:
            case QQ: {
                this.platform.share(channel, this.title, this.content, this.activity.backgroundBitmap, this.url);
                return;
            }
            case SINA: {
                WBEntryActivity.setSendResultBroadcast(true);
                // SINA gets no separate title or url: content and url are joined into one text
                // with no separator, so content "abc" and url "u" become "abcu".
                this.platform.share(channel, "", this.content + this.url, this.activity.backgroundBitmap, "");
                return;
            }
            case WEIXIN: {
                WXEntryActivity.setSendResultBroadcast(true);
                this.platform.share(channel, this.title, this.content, this.activity.backgroundBitmap, this.url);
                return;
            }
            case WEIXIN_CIRCLE: {
                // Moments shows the content as the headline, so title and content swap places
                WXEntryActivity.setSendResultBroadcast(true);
                this.platform.share(channel, this.content, this.title, this.activity.backgroundBitmap, this.url);
                return;
            }
            default: {
                return;
            }
        }
    }
}
