/*
 * Starts an authorization through WxLoginManager and relays its outcome to the caller's listener.
 * login registers a TypeRecorder wrapper on the shared WxLoginManager before sending the request.
 * The wrapper stores the user type in LoginState on success and re-posts every callback to the
 * main thread. If the request cannot be sent, the wrapper is unregistered and the failure is
 * reported at once on the calling thread.
 */
package com.kk.dict.user.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kk.dict.R;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.login.WxLoginManager;

public class ThirdPartyLogin {

    public static final String PLATFORM_WEIXIN = "weixin";

    public interface ThirdPartyLoginListener {
        /* 授权成功 */
        void onLoginSuccess(String platform, String openId, String accessToken);

        /* 授权没有完成（没装客户端、用户拒绝、授权码无效） */
        void onLoginFailed(String message);

        /* 授权过程出错（发不出请求、网络或服务器错误） */
        void onLoginError(String errorMessage);
    }

    private final Context context;

    public ThirdPartyLogin(Context context) {
        // Keeps the application context when one exists, so this object does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 开始用微信授权登录，结果交给 listener
     */
    public void login(ThirdPartyLoginListener listener) {
        WxLoginManager wxLogin = WxLoginManager.getInstance();
        wxLogin.setLoginListener(new TypeRecorder(LoginState.USER_TYPE_WEIXIN, listener));
        // On a false return the wrapper is removed, and the caller gets onLoginFailed directly
        // rather than through the main-thread handler.
        if (!wxLogin.sendAuthRequest(context)) {
            wxLogin.setLoginListener(null);
            listener.onLoginFailed(context.getString(R.string.user_weixin_not_installed));
        }
    }

    private class TypeRecorder implements ThirdPartyLoginListener {
        private final int userType;
        private final ThirdPartyLoginListener listener;
        /**
         * Bound to the main looper, so each forwarded callback runs on the UI thread whatever
         * thread WxLoginManager calls from.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        TypeRecorder(int userType, ThirdPartyLoginListener listener) {
            this.userType = userType;
            this.listener = listener;
        }

        @Override
        public void onLoginSuccess(final String platform, final String openId, final String accessToken) {
            // The user type is saved on the calling thread before the success callback is posted,
            // so the listener can already read it.
            LoginState.setUserType(context, userType);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess(platform, openId, accessToken);
                }
            });
        }

        @Override
        public void onLoginFailed(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFailed(message);
                }
            });
        }

        @Override
        public void onLoginError(final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginError(errorMessage);
                }
            });
        }
    }
}
