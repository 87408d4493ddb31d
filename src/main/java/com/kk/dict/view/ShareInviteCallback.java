/*
 * Builds the app invite share for the channel picked in ShareDialog, passing title, content, image
 * and link in that order to activityHelper.share of the owning HomeDictView; the channels differ
 * only in how these are arranged.
 */
package com.kk.dict.view;

import android.content.Context;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper;

class ShareInviteCallback implements ShareDialog.ShareSelectCallback {
	private static final String INVITE_URL = "http://dict.example/client/autodownload";

	final HomeDictView view;

	ShareInviteCallback(HomeDictView view) {
		this.view = view;
	}

	@Override
	public void onShareSelected(ShareHelper.ShareChannel channel) {
		Context context = view.getContext();
		String title = context.getString(R.string.app_internal_name);
		String content = context.getString(R.string.invite_share_content);
		if (channel == ShareHelper.ShareChannel.SINA) {
			// For SINA the title and link arguments are left empty and the link is appended to the
			// content text instead.
			view.activityHelper.share(channel, "", content + INVITE_URL, R.drawable.share_image, "");
		} else if (channel == ShareHelper.ShareChannel.WEIXIN_CIRCLE) {
			// 朋友圈只显示标题, 把邀请语放在标题位置
			view.activityHelper.share(channel, content, title, R.drawable.share_image, INVITE_URL);
		} else if (channel == ShareHelper.ShareChannel.QQ) {
			// QQ gets its own share image.
			view.activityHelper.share(channel, title, content, R.drawable.share_image_qq, INVITE_URL);
		} else {
			view.activityHelper.share(channel, title, content, R.drawable.share_image, INVITE_URL);
		}
	}
}
