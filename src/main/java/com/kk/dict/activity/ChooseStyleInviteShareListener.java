/*
 * Builds and sends the invite share for the channel picked in the share dialog, using strings from
 * the invite listener's activity. Each branch passes a title, content, a drawable image and a
 * download link to ShareHelper.share. The branches differ in which string is the title, in whether
 * the link is a separate argument or appended to the content, and in which image is used. A
 * channel that matches no branch shares nothing.
 */
package com.kk.dict.activity;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

class ChooseStyleInviteShareListener implements ShareDialog.ShareSelectCallback {

    ChooseStyleInviteShareListener(final ChooseStyleActivity.InviteClickListener clickListener, final ShareHelper shareHelper) {
        this.clickListener = clickListener;
        this.shareHelper = shareHelper;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel channel) {
        // For this channel the invite text is both title and content, while the other branches
        // with a separate link take the app name as title.
        if (channel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
            String title = clickListener.activity.getString(R.string.style_invite_share);
            String content = clickListener.activity.getString(R.string.style_invite_share);
            String url = "http://dict.example/client/autodownload";
            shareHelper.share(channel, title, content, R.drawable.share_image, url);
        } else if (channel == ShareHelper.ShareChannel.WEIXIN) {
            String title = clickListener.activity.getString(R.string.app_internal_name);
            String content = clickListener.activity.getString(R.string.style_invite_share);
            String url = "http://dict.example/client/autodownload";
            shareHelper.share(channel, title, content, R.drawable.share_image, url);
        } else if (channel == ShareHelper.ShareChannel.SINA) {
            // This channel gets the link appended directly to the content, with empty title and
            // link arguments.
            String content = clickListener.activity.getString(R.string.style_invite_share) + "http://dict.example/client/autodownload";
            shareHelper.share(channel, "", content, R.drawable.share_image, "");
        } else if (channel == ShareHelper.ShareChannel.QZONE) {
            String title = clickListener.activity.getString(R.string.app_internal_name);
            String content = clickListener.activity.getString(R.string.style_invite_share);
            String url = "http://dict.example/client/autodownload";
            shareHelper.share(channel, title, content, R.drawable.share_image, url);
        } else if (channel == ShareHelper.ShareChannel.QQ) {
            String title = clickListener.activity.getString(R.string.app_internal_name);
            String content = clickListener.activity.getString(R.string.style_invite_share);
            String url = "http://dict.example/client/autodownload";
            // Only this branch passes a different drawable from the others.
            shareHelper.share(channel, title, content, R.drawable.share_image_qq, url);
        }
    }

    final ChooseStyleActivity.InviteClickListener clickListener;
    final ShareHelper shareHelper;

}
