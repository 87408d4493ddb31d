/*
 * Runnable that passes the code from a WeChat login response to WxLoginManager.handleAuthCode;
 * WXEntryActivity runs it on its own thread.
 */
package com.kk.dict.wxapi;

import com.kk.dict.user.login.WxLoginManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class SendAuthTask implements Runnable {
    final WXEntryActivity activity;
    final BaseResp resp;

    SendAuthTask(WXEntryActivity activity, BaseResp resp) {
        this.activity = activity;
        this.resp = resp;
    }

    @Override
    public void run() {
        // The cast assumes a SendAuth response.
        String code = ((SendAuth.Resp) resp).code;
        WxLoginManager.getInstance().handleAuthCode(code);
    }
}
