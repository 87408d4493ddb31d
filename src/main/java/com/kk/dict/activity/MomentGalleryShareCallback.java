/*
 * Handles the channel chosen in the gallery share dialog. WeChat circle, WeChat and QQ send the
 * stored text through the activity's share helper; Sina and QZone show a failure toast instead.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

class MomentGalleryShareCallback implements ShareDialog.ShareSelectCallback {
    final MomentGalleryActivity activity;
    /**
     * This text is passed to the share helper for the three channels it handles.
     */
    final String text;

    MomentGalleryShareCallback(MomentGalleryActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel channel) {
        // Any channel outside these five branches has no effect.
        if (channel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
            activity.shareHelper.share(ShareHelper.ShareChannel.WEIXIN_CIRCLE, text);
        } else if (channel == ShareHelper.ShareChannel.WEIXIN) {
            activity.shareHelper.share(ShareHelper.ShareChannel.WEIXIN, text);
        } else if (channel == ShareHelper.ShareChannel.SINA) {
            Toast.makeText(activity, R.string.share_faild_sina_weibo, Toast.LENGTH_SHORT).show();
        } else if (channel == ShareHelper.ShareChannel.QZONE) {
            Toast.makeText(activity, R.string.moment_share_qq_failed, Toast.LENGTH_SHORT).show();
        } else if (channel == ShareHelper.ShareChannel.QQ) {
            activity.shareHelper.share(ShareHelper.ShareChannel.QQ, text);
        }
    }
}
