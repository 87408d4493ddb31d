/*
 * When the user picks a share channel, packs that channel together with the title, text, url and
 * image captured at construction into a GameShareData. It posts this as message what 1 to the
 * GameActivity handler, so the share runs from the handler's message loop.
 */
package com.kk.dict.activity;

import android.os.Message;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

class GameShareCallback implements ShareDialog.ShareSelectCallback {
    final GameActivity.JsInterface jsInterface;
    final String shareTitle;
    final String shareText;
    final String shareUrl;
    final String shareImage;

    GameShareCallback(GameActivity.JsInterface jsInterface, String shareTitle, String shareText, String shareUrl, String shareImage) {
        this.jsInterface = jsInterface;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.shareImage = shareImage;
    }

    @Override
    public void onShareSelected(ShareHelper.ShareChannel channel) {
        // GameShareData is an inner class, so it is created through the activity instance.
        GameActivity.GameShareData data = this.jsInterface.activity.new GameShareData();
        data.channel = channel;
        data.title = this.shareTitle;
        data.text = this.shareText;
        data.url = this.shareUrl;
        data.image = this.shareImage;
        Message message = new Message();
        message.what = 1;
        message.obj = data;
        this.jsInterface.activity.handler.sendMessage(message);
    }
}
