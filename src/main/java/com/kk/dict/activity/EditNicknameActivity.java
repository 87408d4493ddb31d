/*
 * Screen for changing the signed-in user's nickname. The input is filled with the current
 * nickname; on save the trimmed text is validated and written back through LoginState before the
 * screen closes. The back button closes it without saving.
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

public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {

    private static final int MAX_NICKNAME_LENGTH = 16;

    private View backButton;
    private View saveButton;
    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);

        backButton = findViewById(R.id.edit_nickname_back);
        saveButton = findViewById(R.id.edit_nickname_save);
        nicknameEdit = (EditText) findViewById(R.id.edit_nickname_input);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        String nickName = UserManager.getInstance().getUserInfo(this).nickName;
        nicknameEdit.setText(nickName);
        // Puts the cursor after the last character, so typing appends to the existing name.
        nicknameEdit.setSelection(nicknameEdit.getText().length());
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
            saveNickname();
        }
    }

    private void saveNickname() {
        // Whitespace around the text is removed before both checks, so an input of only spaces
        // counts as empty.
        String nickName = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, R.string.edit_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted in UTF-16 chars of the trimmed text: 16 passes, while 17 is refused
        // and the screen stays open.
        if (nickName.length() > MAX_NICKNAME_LENGTH) {
            Toast.makeText(this, R.string.edit_nickname_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // The UserInfo object from UserManager is changed in place and then handed to
        // LoginState.saveUserInfo to be stored.
        UserInfo userInfo = UserManager.getInstance().getUserInfo(this);
        userInfo.nickName = nickName;
        LoginState.saveUserInfo(this, userInfo);
        finish();
    }
}
