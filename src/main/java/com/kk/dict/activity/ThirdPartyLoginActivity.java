/*
 * Login screen with a third-party sign-in (weixinButton) and a phone sign-in. The third-party
 * path: startThirdPartyLogin hands a ThirdPartyLoginCallback to ThirdPartyLogin;
 * requestThirdPartyLogin then posts platform, openId, accessToken and a salted token to the
 * account server, with the buttons locked and a loading dialog shown. Its response and error
 * listener classes call back into buildUserInfo, extractSessionCookie, restoreViews,
 * handleLoginFailure and onLoginSucceeded. The phone path runs PhoneLoginActivity for a result and
 * passes RESULT_OK on. Once bindLayout is visible the user counts as signed in, so its two buttons
 * and the back key all report success and finish with RESULT_OK.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.net.ThirdPartyLoginRet;
import com.kk.dict.net.request.LoginRequest;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.user.social.ThirdPartyLogin;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLoginActivity extends BaseActivity implements View.OnClickListener {

    /* 账号服务器：第三方授权后的登录 */
    private static final String THIRD_PARTY_LOGIN_URL = "http://account.example/oauth/third_login.do";
    /**
     * Also used by SetPasswordActivity for its token, so changing this value changes the tokens of
     * both screens.
     */
    static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

    /* 登录结果的广播（HomeActivity 收到后把收藏接到账号上） */
    static final String ACTION_LOGIN_SUCCESS = "com.kk.dict.action.broadcast_login_success";
    /**
     * A boolean extra: true after a successful login, false from handleLoginFailure, both sent
     * under the same action.
     */
    static final String EXTRA_LOGIN_RESULT = "param_login_result";

    /**
     * Matched in onActivityResult, which only reacts to this request code.
     */
    private static final int REQUEST_PHONE_LOGIN = 1;

    /**
     * Package-private so code outside this class can switch between the two layouts; onCreate and
     * restoreViews both show loginLayout and hide bindLayout.
     */
    View loginLayout;
    View bindLayout;

    String uid;
    String account;
    /* 这次登录所用的密码（第三方登录为 accessToken） */
    private String password;

    private View closeButton;
    private View weixinButton;
    private View phoneButton;
    private View completeInfoButton;
    private View skipButton;

    private LoadingDialog loadingDialog;

    /**
     * Only chooses which analytics event name onResume reports.
     */
    private boolean fromMoment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);

        fromMoment = getIntent().getBooleanExtra("moment", false);

        loginLayout = findViewById(R.id.third_party_login_layout);
        bindLayout = findViewById(R.id.third_party_bind_layout);
        closeButton = findViewById(R.id.third_party_login_close);
        weixinButton = findViewById(R.id.third_party_login_weixin);
        phoneButton = findViewById(R.id.third_party_login_phone);
        completeInfoButton = findViewById(R.id.third_party_bind_complete_info);
        skipButton = findViewById(R.id.third_party_bind_skip);

        closeButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        completeInfoButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        loginLayout.setVisibility(View.VISIBLE);
        bindLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, fromMoment ? "moment_login_resume" : "login_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            // RESULT_CANCELED tells the caller no login happened.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.equals(weixinButton)) {
            // The click event is sent whether or not the login can actually start, even when the
            // network check fails.
            startThirdPartyLogin();
            Analytics.onEvent(this, "login_weixin_click");
        } else if (v.equals(phoneButton)) {
            startActivityForResult(new Intent(this, PhoneLoginActivity.class), REQUEST_PHONE_LOGIN);
            Analytics.onEvent(this, "login_phone_click");
        } else if (v.equals(completeInfoButton)) {
            // Sends the success broadcast and toast before opening AccountInfoActivity, then
            // returns RESULT_OK and closes.
            onLoginSucceeded();
            startActivity(new Intent(this, AccountInfoActivity.class));
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v.equals(skipButton)) {
            onLoginSucceeded();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_OK before finish tells the caller the session exists even though the user
        // never pressed a bind button.
        if (bindLayout.getVisibility() == View.VISIBLE) {
            // signed in already: leaving the bind page is the same as skipping it
            onLoginSucceeded();
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // The result is set before super.onBackPressed, which finishes the activity and hands this
        // result back.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled phone login leaves this screen open so the user can choose another way in.
        if (requestCode == REQUEST_PHONE_LOGIN && resultCode == Activity.RESULT_OK) {
            // signed in with the phone number
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that may still be showing while a login request is pending.
        dismissLoading();
        super.onDestroy();
    }

    private void startThirdPartyLogin() {
        // Checked before authorisation even starts; requestThirdPartyLogin checks again because
        // the network can drop during authorisation.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        new ThirdPartyLogin(this).login(new ThirdPartyLoginCallback(this));
    }

    /**
     * 授权成功后向账号服务器登录
     */
    final void requestThirdPartyLogin(String platform, String openId, String accessToken) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved before the request is sent, so buildUserInfo later records this access token as
        // the origin password for this login.
        password = accessToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        // The token is md5(TOKEN_SALT + platform + openId); for platform "p" and openId "o", the
        // hashed text is the salt followed by "po".
        params.put("token", GlobalUtils.md5((TOKEN_SALT + platform + openId).getBytes()));

        // Both login buttons stay locked until restoreViews re-enables them.
        setButtonsEnabled(false);
        showLoading();

        // openId and accessToken are also handed to the response listener for use when the reply
        // comes back.
        LoginRequest request = new LoginRequest(THIRD_PARTY_LOGIN_URL, params,
                new ThirdPartyLoginResponseListener(this, openId, accessToken),
                new ThirdPartyLoginErrorListener(this));
        request.execute();
    }

    /**
     * 登录结果中的用户资料，写进当前用户
     */
    final UserInfo buildUserInfo(ThirdPartyLoginRet response, String account) {
        // Wraps fillUserInfo with this activity as context and the password saved in
        // requestThirdPartyLogin.
        return fillUserInfo(this, response, account, password);
    }

    /**
     * Set-Cookie 的值中的会话 cookie（第一对 name=value）
     */
    final String extractSessionCookie(String setCookie) {
        // Delegates to the static sessionCookie; see there for examples.
        return sessionCookie(setCookie);
    }

    /**
     * Puts the screen back to how onCreate left it: dialog gone, buttons clickable, login layout
     * shown.
     */
    final void restoreViews() {
        dismissLoading();
        setButtonsEnabled(true);
        loginLayout.setVisibility(View.VISIBLE);
        bindLayout.setVisibility(View.GONE);
    }

    /**
     * Only logs, reports and broadcasts false; it neither dismisses the dialog nor unlocks the
     * buttons, which restoreViews does.
     */
    final void handleLoginFailure(String reason) {
        LogUtils.log("login failed: " + reason);
        Analytics.onEvent(this, "login_failed");
        sendLoginBroadcast(this, false);
    }

    /**
     * Shared by the bind buttons, the back key and outside callers; it closes any dialog, toasts
     * success and broadcasts true.
     */
    final void onLoginSucceeded() {
        dismissLoading();
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
        sendLoginBroadcast(this, true);
    }

    /**
     * Only the two login buttons are locked; close stays usable while a request runs.
     */
    private void setButtonsEnabled(boolean enabled) {
        weixinButton.setClickable(enabled);
        phoneButton.setClickable(enabled);
    }

    private void showLoading() {
        // Built once on first use and reused for later attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getString(R.string.loging_in));
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 把登录结果写进当前用户（UserManager 持有的那一份）；account、password 记为登录所用的账号和密码
     */
    static UserInfo fillUserInfo(Context context, ThirdPartyLoginRet response, String account, String password) {
        // The fields are written on the UserInfo that UserManager returns, and that same object is
        // returned.
        UserInfo info = UserManager.getInstance().getUserInfo(context);
        // uid, userId and token are always overwritten, with null stored as "". The optional
        // fields below change only when the response has a non-empty value, so earlier values
        // survive otherwise.
        info.uid = notNull(response.getUid());
        info.userId = notNull(response.getUserId());
        info.token = notNull(response.getToken());
        if (!TextUtils.isEmpty(response.getNickName())) {
            info.nickName = response.getNickName();
        }
        if (!TextUtils.isEmpty(response.getAvatarUrl())) {
            info.avatarUrl = response.getAvatarUrl();
        }
        if (!TextUtils.isEmpty(response.getPhoneNumber())) {
            info.phoneNumber = response.getPhoneNumber();
        }
        if (!TextUtils.isEmpty(response.getGender())) {
            try {
                // Example: " 1 " parses to 1. A non-numeric value such as "m" is logged, and the
                // previous gender is kept.
                info.gender = Integer.parseInt(response.getGender().trim());
            } catch (NumberFormatException e) {
                LogUtils.logInvalidValue(response.getGender());
            }
        }
        // Account and password are stored as given, with null becoming "".
        info.originAccount = notNull(account);
        info.originPassword = notNull(password);
        return info;
    }

    /**
     * Returns the text before the first ';', trimmed, if it contains '='. Example: "SID=abc;
     * Path=/; HttpOnly" gives "SID=abc", "flag; x=1" gives null, and a null or empty header gives
     * null.
     */
    static String sessionCookie(String setCookie) {
        if (TextUtils.isEmpty(setCookie)) {
            return null;
        }
        int end = setCookie.indexOf(';');
        String pair = (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
        return pair.contains("=") ? pair : null;
    }

    static void sendLoginBroadcast(Context context, boolean success) {
        Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
        intent.putExtra(EXTRA_LOGIN_RESULT, success);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Lets optional response fields be stored without ever saving null.
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }
}
