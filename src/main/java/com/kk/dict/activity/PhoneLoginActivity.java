/*
 * Logs a user in with a phone number and password. submitLogin checks the input, replaces the
 * password with its MD5 hash, signs the phone number and hash with a salted token, and sends a
 * LoginRequest while a loading dialog is shown and the buttons are disabled. On success the
 * reply's login result, user info and session cookie are stored, a login broadcast is sent, and
 * the activity finishes with RESULT_OK. The activity is in ActivityStack from onCreate to
 * onDestroy, and onNewIntent refills the phone field when a running instance is brought back.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.dict.R;
import com.kk.dict.net.ThirdPartyLoginRet;
import com.kk.dict.net.request.LoginRequest;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.CookieStore;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.utils.ActivityStack;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    /* 账号服务器：手机号登录 */
    private static final String PHONE_LOGIN_URL = "http://account.example/oauth/login.do";

    /**
     * Extra read by fillPhoneNumber from both the launch intent and any later intent.
     */
    public static final String EXTRA_PHONE_NUMBER = "param_phone_number";

    private View closeButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private View loginButton;
    private View registerButton;

    /**
     * A new dialog is created on each submit; onDestroy dismisses it if it is still showing, so it
     * does not outlive its window.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        closeButton = findViewById(R.id.setting_close_button_id);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        registerButton = findViewById(R.id.btn_register);

        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        fillPhoneNumber(getIntent());
        // Paired with the remove at the end of onDestroy.
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // back from setting the password of a new account
        fillPhoneNumber(intent);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            // Closing reports RESULT_CANCELED to the caller.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.equals(loginButton)) {
            submitLogin();
        } else if (v.equals(registerButton)) {
            startActivity(new Intent(this, PhoneRegisterActivity.class));
        }
    }

    private void fillPhoneNumber(Intent intent) {
        String phone = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        // The fields change only when a number is supplied; the password is then cleared and
        // focused so the user can type it.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            passwordEdit.setText("");
            passwordEdit.requestFocus();
        }
    }

    private void submitLogin() {
        // The phone number is trimmed, but the password is kept as typed.
        final String phone = phoneEdit.getText().toString().trim();
        String passwordText = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a minimum length of 11 is checked here; longer input or input that is not digits
        // passes.
        if (phone.length() < 11) {
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(passwordText)) {
            Toast.makeText(this, R.string.password_input_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // the password leaves the phone only as its hash
        final String password = GlobalUtils.md5(passwordText.getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        // The token is the MD5 of TOKEN_SALT, then the phone number, then the hashed password
        // joined as one string.
        params.put("token", GlobalUtils.md5((ThirdPartyLoginActivity.TOKEN_SALT + phone + password).getBytes()));

        // Blocks a second submit while waiting; finishLoading re-enables the buttons on both the
        // response and the error path.
        setButtonsClickable(false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loging_in));
        // Cancelling only hides the dialog: the request keeps running and the buttons stay
        // disabled until it answers.
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // The user type is stored before the request is sent, whatever the outcome.
        LoginState.setUserType(this, LoginState.USER_TYPE_PHONE);
        LoginRequest request = new LoginRequest(PHONE_LOGIN_URL, params,
                new Response.Listener<ThirdPartyLoginRet>() {
                    @Override
                    public void onResponse(ThirdPartyLoginRet response) {
                        onLoginResponse(response, phone, password);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finishLoading();
                        Toast.makeText(PhoneLoginActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                    }
                });
        request.execute();
    }

    private void onLoginResponse(ThirdPartyLoginRet response, String phone, String password) {
        finishLoading();
        // On a failure status the server's message is shown if it has one, and the activity stays
        // open for another try.
        if (response.getStatus() != 200) {
            if (!TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
            Analytics.onEvent(this, "phone_login_failed");
            return;
        }
        LoginState.saveLoginResult(this, response);
        UserInfo info = ThirdPartyLoginActivity.fillUserInfo(this, response, phone, password);
        // Uses the entered number when the reply's user info has none.
        if (TextUtils.isEmpty(info.phoneNumber)) {
            info.phoneNumber = phone;
        }
        String cookie = ThirdPartyLoginActivity.sessionCookie(response.getCookie());
        // A cookie is saved only when a session cookie can be taken from the reply.
        if (!TextUtils.isEmpty(cookie)) {
            CookieStore.saveCookie(getApplicationContext(), cookie);
        }
        LoginState.saveUserInfo(this, info);

        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
        // The broadcast is sent only after the login result, cookie and user info have been
        // stored.
        ThirdPartyLoginActivity.sendLoginBroadcast(this, true);
        Analytics.onEvent(this, "phone_login_success");

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shared by the success and error paths.
     */
    private void finishLoading() {
        setButtonsClickable(true);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setButtonsClickable(boolean clickable) {
        loginButton.setClickable(clickable);
        registerButton.setClickable(clickable);
    }
}
