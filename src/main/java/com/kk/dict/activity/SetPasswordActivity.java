/*
 * Last step of a phone sign-up or password reset. The phone number, option and message code come
 * in through the intent. The typed password and its confirmation are validated, then md5-hashed
 * and posted with the number, the code and a salted md5 token to the register or reset URL, chosen
 * by the option. While the request runs, the done button cannot be clicked and a loading dialog is
 * shown; finishLoading undoes both on every outcome. On status 200 the user is sent back to
 * PhoneLoginActivity with the number. The activity is pushed onto ActivityStack on create and
 * removed on destroy.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.dict.R;
import com.kk.dict.net.netbean.PhoneInfoResp;
import com.kk.dict.net.request.PhoneRequest;
import com.kk.dict.utils.ActivityStack;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only "reset" selects the reset title and URL; "register", null or any other option is
     * treated as registration.
     */
    public static final String OPTION_REGISTER = "register";
    public static final String OPTION_RESET = "reset";

    /* 账号服务器：用验证过的手机号注册 / 重设密码 */
    private static final String REGISTER_URL = "http://account.example/oauth/register.do";
    private static final String RESET_PASSWORD_URL = "http://account.example/oauth/reset_password.do";

    /**
     * Both bounds are inclusive, so lengths 6 through 16 pass and 5 or 17 fail. Length is counted
     * in Java chars.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;

    private View closeButton;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private View doneButton;

    /**
     * phoneNumber and messageCode are guaranteed non-empty once onCreate gets past its check;
     * phoneOption may be null.
     */
    private String phoneNumber;
    private String phoneOption;
    private String messageCode;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        phoneNumber = getIntent().getStringExtra("param_phone_number");
        phoneOption = getIntent().getStringExtra("param_phone_option");
        messageCode = getIntent().getStringExtra("param_phone_message_code");
        // With no number or code there is nothing to submit, so the activity closes before any
        // listener is set or the ActivityStack push happens.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(messageCode)) {
            LogUtils.logUnexpected();
            finish();
            return;
        }

        closeButton = findViewById(R.id.setting_close_button_id);
        TextView titleText = (TextView) findViewById(R.id.tv_set_password_title);
        TextView phoneText = (TextView) findViewById(R.id.tv_set_password_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmEdit = (EditText) findViewById(R.id.et_password_confirm);
        doneButton = findViewById(R.id.btn_done);

        // The same "reset" test picks the URL in submitPassword, so the title and the endpoint
        // always agree.
        titleText.setText(OPTION_RESET.equals(phoneOption) ? R.string.set_password_reset_title
                : R.string.set_password_title);
        phoneText.setText(phoneNumber);

        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A request may still be pending, so a showing dialog is dismissed here rather than being
        // left attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(doneButton)) {
            submitPassword();
        }
    }

    /**
     * Checks run in order (empty, then length, then match), and only the first failure shows a
     * toast. For example, a 4-char password that also differs from the confirmation reports the
     * length problem, not the mismatch.
     */
    private boolean validatePassword(String password, String confirm) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_input_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
            Toast.makeText(this, R.string.password_length_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!password.equals(confirm)) {
            Toast.makeText(this, R.string.password_not_same_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submitPassword() {
        String passwordText = passwordEdit.getText().toString();
        if (!validatePassword(passwordText, confirmEdit.getText().toString())) {
            return;
        }
        // Input is validated before connectivity is checked, so format errors show even when the
        // device is offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request carries only the md5 digest of the password's bytes in the platform default
        // charset, not the typed text.
        String password = GlobalUtils.md5(passwordText.getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("auth", messageCode);
        params.put("password", password);
        // The token is md5(TOKEN_SALT + phone + code), with the salt shared with
        // ThirdPartyLoginActivity; changing the number or the code changes the token.
        params.put("token", GlobalUtils.md5((ThirdPartyLoginActivity.TOKEN_SALT + phoneNumber + messageCode).getBytes()));

        // Blocks a second submission while this one is pending; every response path reaches
        // finishLoading, which re-enables the button.
        doneButton.setClickable(false);
        // A new dialog is made for each submission, and the field keeps the latest one so
        // finishLoading and onDestroy can dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.set_password_submitting));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        String url = OPTION_RESET.equals(phoneOption) ? RESET_PASSWORD_URL : REGISTER_URL;
        PhoneRequest request = new PhoneRequest(url, params, new Response.Listener<PhoneInfoResp>() {
            @Override
            public void onResponse(PhoneInfoResp response) {
                onPasswordResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading();
                Toast.makeText(SetPasswordActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley response caching is turned off for this request, so a resubmission is not
        // answered from a stored reply.
        request.setShouldCache(false);
        request.execute();
    }

    /**
     * Only status 200 counts as success. Any other status shows the server's message when there is
     * one, or the generic network toast and a log entry when there is none.
     */
    private void onPasswordResponse(PhoneInfoResp response) {
        finishLoading();
        if (response.getStatus() == 200) {
            Toast.makeText(this, R.string.set_password_success, Toast.LENGTH_SHORT).show();
            // back to the phone login page (the pages of the sign-up above it close)
            Intent intent = new Intent(this, PhoneLoginActivity.class);
            intent.putExtra(PhoneLoginActivity.EXTRA_PHONE_NUMBER, phoneNumber);
            // With CLEAR_TOP plus SINGLE_TOP, an existing PhoneLoginActivity in the task is kept
            // and gets this intent through onNewIntent instead of being recreated, and the
            // activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // An explicit finish also closes this page when no PhoneLoginActivity was in the task
            // for CLEAR_TOP to act on.
            finish();
        } else if (!TextUtils.isEmpty(response.getMessage())) {
            // e.g. -601 the code has expired, -405 the number is registered already
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            // The status is logged only in this branch, where the server gave no message to show.
            LogUtils.log("response.getStatus():" + response.getStatus());
        }
    }

    /**
     * Called from the success, server-error and network-error paths alike, so the button never
     * stays locked after a reply.
     */
    private void finishLoading() {
        doneButton.setClickable(true);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
