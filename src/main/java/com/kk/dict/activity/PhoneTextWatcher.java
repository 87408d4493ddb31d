/*
 * Shows the register activity's cancelButton while the watched field holds text and hides it as
 * soon as the field becomes empty; only afterTextChanged does any work.
 */
package com.kk.dict.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher implements TextWatcher {
    final PhoneRegisterActivity activity;

    PhoneTextWatcher(PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // If the activity has not assigned cancelButton yet, nothing changes.
        if (activity.cancelButton == null) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            // INVISIBLE rather than GONE keeps the button's layout space, so the row does not
            // shift as text appears and disappears.
            activity.cancelButton.setVisibility(View.INVISIBLE);
        } else {
            activity.cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
