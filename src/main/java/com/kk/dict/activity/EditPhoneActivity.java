/*
 * Screen for editing the user's phone number. The input starts with the stored number. Saving
 * accepts only a trimmed entry of exactly 11 digits, stores it through LoginState and closes the
 * screen; back closes it without saving.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;

public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final int PHONE_NUMBER_LENGTH = 11;

    private View backButton;
    private View saveButton;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);

        backButton = findViewById(R.id.edit_phone_back);
        saveButton = findViewById(R.id.edit_phone_save);
        phoneEdit = (EditText) findViewById(R.id.edit_phone_input);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        String phoneNumber = UserManager.getInstance().getUserInfo(this).phoneNumber;
        phoneEdit.setText(phoneNumber);
        // Moves the cursor to the end of the prefilled number.
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(saveButton)) {
            savePhoneNumber();
        }
    }

    private void savePhoneNumber() {
        String phoneNumber = phoneEdit.getText().toString().trim();
        // Empty or whitespace-only input gets the "enter your number" prompt rather than the
        // format error.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the length and the content must pass: a 10-digit entry, or 11 characters that
        // include a space or hyphen, gets the format error and nothing is saved.
        if (phoneNumber.length() != PHONE_NUMBER_LENGTH || !TextUtils.isDigitsOnly(phoneNumber)) {
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cached UserInfo object is updated in place and then persisted.
        UserInfo userInfo = UserManager.getInstance().getUserInfo(this);
        userInfo.phoneNumber = phoneNumber;
        LoginState.saveUserInfo(this, userInfo);
        finish();
    }
}
