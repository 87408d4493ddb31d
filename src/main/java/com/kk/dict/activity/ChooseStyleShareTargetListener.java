/*
 * Sends a prepared style share to the channel picked in the share dialog, built from a fixed
 * title, content and link plus the activity's shareBitmap. For some channels it first turns on the
 * matching entry activity's result broadcast.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.wxapi.WBEntryActivity;
import com.kk.dict.wxapi.WXEntryActivity;

class ChooseStyleShareTargetListener implements ShareDialog.ShareSelectCallback {

    ChooseStyleShareTargetListener(final ChooseStyleActivity activity, final ShareHelper shareHelper,
                                   final String title, final String content, final String url) {
        this.activity = activity;
        this.shareHelper = shareHelper;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel channel) {
        // A channel with no case shares nothing.
        switch (channel) {
            case SINA:
                // This channel gets content and link joined into one string, with empty title and
                // link arguments.
                WBEntryActivity.setSendResultBroadcast(true);
                shareHelper.share(channel, "", content + url, activity.shareBitmap, "");
                break;
            // These two channels share without turning on any result broadcast.
            case QZONE:
            case QQ:
                shareHelper.share(channel, title, content, activity.shareBitmap, url);
                break;
            case WEIXIN_CIRCLE:
                WXEntryActivity.setSendResultBroadcast(true);
                // Unlike the next case, content and title are passed in swapped order here.
                shareHelper.share(channel, content, title, activity.shareBitmap, url);
                break;
            case WEIXIN:
                WXEntryActivity.setSendResultBroadcast(true);
                shareHelper.share(channel, title, content, activity.shareBitmap, url);
                break;
        }
    }

    final ChooseStyleActivity activity;
    final ShareHelper shareHelper;
    final String title;
    final String content;
    final String url;

}
