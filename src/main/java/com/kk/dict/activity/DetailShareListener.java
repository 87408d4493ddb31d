/*
 * Builds share text for the single-character detail screen when a channel is picked, and passes it
 * to the activity's share helper together with a bitmap captured from the big word view. Each of
 * the five handled channels branches on whether zi.zipin is at least 2: if so, title and body come
 * from the character's own data; otherwise generic title and content strings from resources are
 * used. WEIXIN_CIRCLE, WEIXIN, QZONE and QQ run identical code, while SINA has no title and places
 * the extra text differently. Other channels are ignored.
 */
package com.kk.dict.activity;

import android.text.TextUtils;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.ShareHelper;

class DetailShareListener implements com.kk.dict.view.ShareDialog.ShareSelectCallback {
    final DetailActivity activity;
    final String shareText;

    DetailShareListener(DetailActivity activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel shareChannel) {
        if (shareChannel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
            // With zipin of 2 or more, the title is the character plus bracketed tags built from
            // its pinyin; 0, 1 or a negative value takes the generic resource path below.
            if (activity.zi.zipin >= 2) {
                String tags = GlobalUtils.formatTagList(activity.zi.pinyin);
                // The formatTagList result is bracketed only when non-empty, so an empty result
                // leaves the title as the bare character.
                tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
                // rowId is treated as a Unicode code point: Character.toChars yields one char, or
                // a surrogate pair above U+FFFF, and String.valueOf joins them into the title.
                String shareTitle = String.valueOf(Character.toChars(activity.zi.rowId)) + tags;
                String shareContent = GlobalUtils.stripHtml(activity.zi.zhujie, 60);
                // If stripping the annotation with limit 60 leaves nothing, a placeholder resource
                // string replaces it, so an empty body is not shared.
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = activity.getResources().getString(R.string.zhujie_detail_content_null_text);
                }
                // captureView is called on bigWordText at share time to supply the image, and
                // shareText goes as the last argument.
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            } else {
                // Generic fallback: title and body are fixed string resources, so the character
                // itself appears only in the captured image.
                String shareTitle = activity.getResources().getString(R.string.detail_share_title);
                String shareContent = activity.getResources().getString(R.string.detail_share_content);
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            }
        } else if (shareChannel == ShareHelper.ShareChannel.WEIXIN) {
            // Same rule and construction as the WEIXIN_CIRCLE branch above.
            if (activity.zi.zipin >= 2) {
                String tags = GlobalUtils.formatTagList(activity.zi.pinyin);
                tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
                String shareTitle = String.valueOf(Character.toChars(activity.zi.rowId)) + tags;
                String shareContent = GlobalUtils.stripHtml(activity.zi.zhujie, 60);
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = activity.getResources().getString(R.string.zhujie_detail_content_null_text);
                }
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            } else {
                String shareTitle = activity.getResources().getString(R.string.detail_share_title);
                String shareContent = activity.getResources().getString(R.string.detail_share_content);
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            }
        } else if (shareChannel == ShareHelper.ShareChannel.SINA) {
            if (activity.zi.zipin >= 2) {
                String shareContent = GlobalUtils.stripHtml(activity.zi.zhujie, 60);
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = activity.getResources().getString(R.string.zhujie_detail_content_null_text);
                }
                // For SINA the body and extra text are concatenated, and both the title and the
                // last argument are empty strings.
                activity.shareHelper.share(shareChannel, "", shareContent + shareText, GlobalUtils.captureView(activity.bigWordText), "");
            } else {
                // The SINA fallback passes the generic content alone and sends shareText
                // separately as the last argument instead of appending it.
                String shareContent = activity.getResources().getString(R.string.detail_share_content);
                activity.shareHelper.share(shareChannel, "", shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            }
        } else if (shareChannel == ShareHelper.ShareChannel.QZONE) {
            // Same construction as the WEIXIN_CIRCLE branch, including the placeholder body when
            // stripping yields nothing.
            if (activity.zi.zipin >= 2) {
                String tags = GlobalUtils.formatTagList(activity.zi.pinyin);
                tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
                String shareTitle = String.valueOf(Character.toChars(activity.zi.rowId)) + tags;
                String shareContent = GlobalUtils.stripHtml(activity.zi.zhujie, 60);
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = activity.getResources().getString(R.string.zhujie_detail_content_null_text);
                }
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            } else {
                String shareTitle = activity.getResources().getString(R.string.detail_share_title);
                String shareContent = activity.getResources().getString(R.string.detail_share_content);
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            }
        } else if (shareChannel == ShareHelper.ShareChannel.QQ) {
            // Again identical to the WEIXIN_CIRCLE branch, only the channel passed to share
            // differs.
            if (activity.zi.zipin >= 2) {
                String tags = GlobalUtils.formatTagList(activity.zi.pinyin);
                tags = (TextUtils.isEmpty(tags) ? tags : "[" + tags + "]");
                String shareTitle = String.valueOf(Character.toChars(activity.zi.rowId)) + tags;
                String shareContent = GlobalUtils.stripHtml(activity.zi.zhujie, 60);
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = activity.getResources().getString(R.string.zhujie_detail_content_null_text);
                }
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            } else {
                String shareTitle = activity.getResources().getString(R.string.detail_share_title);
                String shareContent = activity.getResources().getString(R.string.detail_share_content);
                activity.shareHelper.share(shareChannel, shareTitle, shareContent, GlobalUtils.captureView(activity.bigWordText), shareText);
            }
        }
    }
}
