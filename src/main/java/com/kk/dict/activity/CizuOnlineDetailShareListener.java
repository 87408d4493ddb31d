/*
 * Turns the online detail activity's current item into share text for the channel picked in the
 * share dialog and passes it to the share helper with a fixed image resource. WEIXIN_CIRCLE,
 * WEIXIN, QZONE and QQ share one path: a title of item text plus bracketed tags, a body from the
 * stripped annotation, and shareText last. SINA gets an empty title and the extra text appended to
 * the body. Other channels are ignored.
 */
package com.kk.dict.activity;

import android.text.TextUtils;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.ShareHelper;

class CizuOnlineDetailShareListener implements com.kk.dict.view.ShareDialog.ShareSelectCallback {
    final CizuOnlineDetailActivity activity;
    final String shareText;

    CizuOnlineDetailShareListener(CizuOnlineDetailActivity activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel shareChannel) {
        if (shareChannel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
            String tags = activity.currentItem.tags;
            // Unlike the offline detail share, tags are bracketed unchanged with no '#'
            // replacement, e.g. "a#b" becomes "[a#b]"; an empty string is kept as is and adds
            // nothing to the title.
            tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
            String shareTitle = activity.currentItem.text + tags;
            // The body is the annotation passed through stripHtml with 60 as its limit argument.
            String shareContent = GlobalUtils.stripHtml(activity.currentItem.zhujie, 60);
            activity.shareUtil.share(shareChannel, shareTitle, shareContent, R.drawable.share_image, shareText);
        } else if (shareChannel == ShareHelper.ShareChannel.WEIXIN) {
            String tags = activity.currentItem.tags;
            tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
            String shareTitle = activity.currentItem.text + tags;
            String shareContent = GlobalUtils.stripHtml(activity.currentItem.zhujie, 60);
            activity.shareUtil.share(shareChannel, shareTitle, shareContent, R.drawable.share_image, shareText);
        } else if (shareChannel == ShareHelper.ShareChannel.SINA) {
            // SINA concatenates body and extra text, and passes empty strings as the title and as
            // the last argument.
            String shareContent = GlobalUtils.stripHtml(activity.currentItem.zhujie, 60) + shareText;
            activity.shareUtil.share(shareChannel, "", shareContent, R.drawable.share_image, "");
        } else if (shareChannel == ShareHelper.ShareChannel.QZONE) {
            String tags = activity.currentItem.tags;
            tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
            String shareTitle = activity.currentItem.text + tags;
            String shareContent = GlobalUtils.stripHtml(activity.currentItem.zhujie, 60);
            activity.shareUtil.share(shareChannel, shareTitle, shareContent, R.drawable.share_image, shareText);
        } else if (shareChannel == ShareHelper.ShareChannel.QQ) {
            String tags = activity.currentItem.tags;
            tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
            String shareTitle = activity.currentItem.text + tags;
            String shareContent = GlobalUtils.stripHtml(activity.currentItem.zhujie, 60);
            activity.shareUtil.share(shareChannel, shareTitle, shareContent, R.drawable.share_image, shareText);
        }
    }
}
