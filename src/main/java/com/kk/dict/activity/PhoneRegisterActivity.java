/*
 * Collects a phone number and submits it to the server as a registration request, but only when
 * the network is available and the entry is non-empty and at least 11 characters long. While the
 * request runs, the start and login buttons cannot be clicked and a loading dialog is shown. The
 * helpers that undo this, and the already-registered prompt, have package visibility, so the
 * request listeners, which are constructed with this activity, can reach them. The activity is
 * added to ActivityStack on creation and removed on destroy.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.net.request.PhoneRequest;
import com.kk.dict.utils.ActivityStack;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener{
    private Button closeButton;
    private EditText phoneNumberEdit;
    private final TextWatcher phoneTextWatcher = new PhoneTextWatcher(this);
    View cancelButton;
    private Button startButton;
    private View loginButton;
    /**
     * Set only in submitPhone, just before the request is built, so it keeps the number that was
     * sent even if the field is edited afterwards.
     */
    String phoneNumber;
    private LoadingDialog loadingDialog;

    /**
     * Static bridge into the private dialog method, so other classes in this package can show the
     * already-registered prompt for a given number.
     */
    static void showAlreadyRegistered(PhoneRegisterActivity activity, String phone) {
        activity.showAlreadyRegisteredDialog(phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        initViews();
        setListeners();
        // Paired with the removal in onDestroy, so ActivityStack holds this activity only while it
        // is alive.
        ActivityStack.getInstance().add(this);
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.setting_close_button_id);
        phoneNumberEdit = (EditText) findViewById(R.id.et_phone_number);
        cancelButton = findViewById(R.id.btn_phone_cancel);
        startButton = (Button) findViewById(R.id.btn_start);
        loginButton = findViewById(R.id.btn_login);
    }

    private void setListeners() {
        phoneNumberEdit.addTextChangedListener(phoneTextWatcher);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.equals(closeButton)){
            finish();
        } else if(view.equals(cancelButton)){
            // The cancel button only clears the typed number; leaving the screen is done by the
            // close button.
            phoneNumberEdit.setText("");
        } else if(view.equals(startButton)){
            submitPhone();
        } else if (view.equals(loginButton)) {
            gotoPhoneLogin();
        }
    }

    /**
     * While both buttons are disabled, a second tap cannot send another request or open the login
     * screen. Whatever handles the response must pass true to make them clickable again.
     */
    final void setButtonsClickable(boolean clickable) {
        startButton.setClickable(clickable);
        loginButton.setClickable(clickable);
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissLoadingDialog only
     * reaches the latest one. Because it is cancelable, the user can close it early.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loging_in));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Handles a call made before any dialog was created, or after the dialog was already closed,
     * for example by the user cancelling it.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void submitPhone() {
        // The network check runs first, so an offline user sees the network toast even if the
        // number is also invalid.
        if(!NetworkUtils.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else {
            if (validatePhone()) {
                Map<String, String> params = new HashMap<String, String>();
                phoneNumber = phoneNumberEdit.getText().toString();
                params.put("phone", phoneNumber);
                params.put("type", "0");
                // the token is a hash of the salt followed by the phone number
                params.put("token", GlobalUtils.md5(("YOUR_TOKEN_SALT" + phoneNumber).getBytes()));
                // The buttons are locked and the dialog shown before execute is called, so no
                // second submission can start between sending and the response arriving.
                setButtonsClickable(false);
                showLoadingDialog();
                PhoneRequest phoneRequest = new PhoneRequest("http://dict.example/oauth/auth.do", params,
                        new PhoneRequestSuccessListener(this),
                        new PhoneRequestErrorListener(this));
                phoneRequest.setShouldCache(false);
                phoneRequest.execute();
            }
        }
    }

    /**
     * Only emptiness and length are checked. An empty field gets the empty-field toast, a
     * 10-character entry gets the error toast, and any entry of 11 or more characters passes.
     */
    private boolean validatePhone(){
        String phone = phoneNumberEdit.getText().toString();
        boolean validated = false;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
        } else if(phone.length() < 11){
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
        } else {
            validated = true;
        }
        return validated;
    }

    private void gotoPhoneLogin() {
        startActivity(new Intent(this, PhoneLoginActivity.class));
        // Finishing after starting the login screen takes this screen off the back stack, so
        // pressing back from login does not return here.
        finish();
    }

    private void showAlreadyRegisteredDialog(String phone) {
        ConfirmDialog alreadyRegisteredDialog = new ConfirmDialog(this);
        alreadyRegisteredDialog.setMessage(String.format(getResources().getString(R.string.register_is_already), phone));
        alreadyRegisteredDialog.setCancelText(R.string.register_is_already_cancel);
        alreadyRegisteredDialog.setOkText(R.string.register_is_already_ok);
        alreadyRegisteredDialog.setCancelListener(new AlreadyRegisteredCancelListener(this, alreadyRegisteredDialog));
        alreadyRegisteredDialog.setOkListener(new AlreadyRegisteredOkListener(this, alreadyRegisteredDialog));
        alreadyRegisteredDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }
}
