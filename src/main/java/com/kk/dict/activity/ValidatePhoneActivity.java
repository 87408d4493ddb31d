/*
 * Lets the user enter the code sent to the phone number from the launching intent, submit it for
 * verification, or ask for a new code. Each request signs its parameters with an MD5 token built
 * from a fixed prefix and the phone number, plus the code when verifying. Each request also
 * disables the buttons and shows a loading dialog, and its results go to listener classes that
 * receive this activity. startCountDown hides the resend button, shows the counter and schedules a
 * tick on ValidatePhoneCountdownHandler, which also holds this activity. The activity pushes
 * itself onto ActivityStack after a successful onCreate and removes itself in onDestroy.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.net.request.PhoneRequest;
import com.kk.dict.utils.ActivityStack;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ValidatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private View closeButton;
    private TextView phoneText;

    /**
     * These fields are package-private, unlike the other views, so the listener and handler
     * classes in this package that hold the activity can reach them.
     */
    EditText codeInput;
    TextView countDownText;

    private Button nextButton;
    View resendButton;
    private View loginButton;

    String phoneNumber;
    String phoneOption;

    private String countDownFormat;

    private LoadingDialog loadingDialog;

    private final int COUNT_DOWN_INTERVAL_MS = 1000;
    private final int COUNT_DOWN_SECONDS = 60;

    /**
     * startCountDown displays the current value; counting starts at 60.
     */
    int countDown = COUNT_DOWN_SECONDS;

    private Handler timer = new ValidatePhoneCountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validate);

        phoneNumber = getIntent().getStringExtra("param_phone_number");
        phoneOption = getIntent().getStringExtra("param_phone_option");
        // Both extras are required. Without them the screen finishes before any view is bound, and
        // the return keeps initViews from running on a finishing activity.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneOption)) {
            LogUtils.logUnexpected();
            finish();
            return;
        }

        initViews();
        bindListeners();

        initContent();

        // Reached only after validation, so an activity that finished early is never pushed.
        ActivityStack.getInstance().push(this);
    }

    private void initViews() {
        closeButton = findViewById(R.id.setting_close_button_id);
        phoneText = (TextView) findViewById(R.id.tv_send_to_number);
        codeInput = (EditText) findViewById(R.id.et_code);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        nextButton = (Button) findViewById(R.id.btn_next);
        resendButton = findViewById(R.id.btn_resend);
        loginButton = findViewById(R.id.btn_login);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    private void initContent() {
        phoneText.setText(phoneNumber);
        countDownFormat = getString(R.string.count_down_info);
        startCountDown();
    }

    /**
     * Blocks taps on all three buttons while a request is pending; this changes clickability only,
     * not appearance.
     */
    void setButtonsEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        loginButton.setClickable(enabled);
        resendButton.setClickable(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(resendButton)) {
            resendAuthCode();
        } else if (v.equals(nextButton)) {
            submitAuthCode();
        } else if (v.equals(loginButton)) {
            startActivity(new Intent(this, PhoneLoginActivity.class));
        }
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loging_in));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * The null check covers the case where no request was ever started, since loadingDialog is
     * created only in showLoading.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void submitAuthCode() {
        String authCode = codeInput.getText().toString();
        // isCodeValid shows its own toast, so no message is needed here.
        if (!isCodeValid(authCode)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else {
            verifyPhoneAuth(authCode);
        }
    }

    private void verifyPhoneAuth(String authCode) {
        String url = "http://account.example/oauth/auth_phone.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("auth", authCode);
        // Example: phone "13800000000" and code "12345" are appended to the prefix and MD5-hashed.
        // getBytes uses the platform default charset.
        String token = "TOKEN_SALT_PLACEHOLDER" + phoneNumber + authCode;
        params.put("token", GlobalUtils.md5(token.getBytes()));

        setButtonsEnabled(false);
        showLoading();

        PhoneRequest request = new PhoneRequest(url, params,
                new ValidatePhoneResponseListener(this, authCode), new ValidatePhoneErrorListener(this));
        // Caching is turned off so each submission reaches the server.
        request.setShouldCache(false);
        request.execute();
    }

    private void resendAuthCode() {
        String url = "http://account.example/oauth/auth.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        // The resend token is built the same way but without a code.
        String token = "TOKEN_SALT_PLACEHOLDER" + phoneNumber;
        params.put("token", GlobalUtils.md5(token.getBytes()));

        setButtonsEnabled(false);
        showLoading();

        PhoneRequest request = new PhoneRequest(url, params,
                new ValidatePhoneCodeResponseListener(this), new ValidatePhoneCodeErrorListener(this));
        request.setShouldCache(false);
        request.execute();
    }

    final void startCountDown() {
        resendButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
        // countDownFormat must already be loaded, which initContent does before calling this.
        // Example: a %d format with countDown 60 shows the 60-second notice.
        countDownText.setText(String.format(countDownFormat, countDown));
        timer.sendEmptyMessageDelayed(0, COUNT_DOWN_INTERVAL_MS);
    }

    private boolean isCodeValid(String code) {
        // Only the length is checked, so any 5 characters pass, e.g. "12a45".
        if (TextUtils.isEmpty(code) || code.length() != 5) {
            Toast.makeText(this, R.string.auth_input_null_short_prompt_text, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }
}
