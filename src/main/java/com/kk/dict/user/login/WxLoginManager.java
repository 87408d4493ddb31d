/*
 * Runs Weixin OAuth login in two steps. The caller sets a listener with setLoginListener, and
 * sendAuthRequest asks the installed Weixin app for an authorization code. When the code returns,
 * handleAuthCode takes and clears that listener, exchanges the code for openid and access_token at
 * the Weixin API, and reports success, failure or error to it. The listener field is shared
 * between threads and guarded by the instance lock.
 */
package com.kk.dict.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.user.social.ThirdPartyLogin;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WxLoginManager {

    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    /**
     * Requests user-info permission, not just a silent openid.
     */
    private static final String SCOPE = "snsapi_userinfo";
    /* 用授权码换 access_token 的微信接口 */
    private static final String ACCESS_TOKEN_URL = "http://api.weixin.qq.com/sns/oauth2/access_token";

    private static WxLoginManager instance;

    private ThirdPartyLogin.ThirdPartyLoginListener listener;

    private WxLoginManager() {
    }

    public static synchronized WxLoginManager getInstance() {
        if (instance == null) {
            instance = new WxLoginManager();
        }
        return instance;
    }

    /**
     * 等待授权结果的监听者（null 表示没有在等的登录）
     */
    public synchronized void setLoginListener(ThirdPartyLogin.ThirdPartyLoginListener listener) {
        this.listener = listener;
    }

    /**
     * 请微信授权
     * @return false 表示没有安装微信或请求没能发出
     */
    public boolean sendAuthRequest(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // The app id is registered with the Weixin SDK on every call before it is used.
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            LogUtils.log("weixin not installed");
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        // Per-request state built from the current time, e.g. "kkdict_" followed by the
        // milliseconds.
        req.state = "kkdict_" + System.currentTimeMillis();
        // Returns the SDK's answer, which is false when the request could not be delivered.
        return api.sendReq(req);
    }

    /**
     * 微信返回的授权码：换取 openid 和 access_token 后通知监听者。在后台线程中调用。
     */
    public void handleAuthCode(String code) {
        ThirdPartyLogin.ThirdPartyLoginListener current;
        // The listener is read and cleared in one locked step, so a repeated or concurrent
        // delivery finds null and is ignored; each waiting login is consumed once.
        synchronized (this) {
            current = listener;
            listener = null;
        }
        if (current == null) {
            // 没有在等的登录
            LogUtils.logUnexpected(code);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            // An empty code is reported as a failure, not an error.
            current.onLoginFailed("empty auth code");
            return;
        }

        // Only the code is URL-encoded; the other query values are inserted as they are.
        String url = ACCESS_TOKEN_URL + "?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + encode(code) + "&grant_type=authorization_code";
        ResultHolder<String> result = new ResultHolder<String>(null);
        int httpStatus = HttpClientUtil.httpGetString(url, result);
        // Transport problems (non-200 status, empty body) go to onLoginError, while problems
        // reported by the Weixin API go to onLoginFailed.
        if (httpStatus != 200 || TextUtils.isEmpty(result.value)) {
            current.onLoginError("http status " + httpStatus);
            return;
        }
        try {
            JSONObject json = new JSONObject(result.value);
            String openId = json.optString("openid", "");
            String accessToken = json.optString("access_token", "");
            // A nonzero errcode wins even if an openid is present. The message is errmsg, or
            // "errcode " followed by the number when errmsg is absent.
            if (json.has("errcode") && json.optInt("errcode") != 0) {
                current.onLoginFailed(json.optString("errmsg", "errcode " + json.optInt("errcode")));
            } else if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                current.onLoginFailed("no openid");
            } else {
                current.onLoginSuccess(ThirdPartyLogin.PLATFORM_WEIXIN, openId, accessToken);
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the listener callbacks inside the try, reporting
            // them through onLoginError.
            current.onLoginError(e.toString());
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
