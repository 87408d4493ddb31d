/*
 * Shows the activity's keyboard when the watched view gains focus, and hides it when the view
 * loses focus.
 */
package com.kk.dict.activity;

import android.view.View;

class MomentEditFocusListener implements View.OnFocusChangeListener {
    final MomentEditActivity activity;

    MomentEditFocusListener(MomentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.showKeyboard();
        } else {
            activity.hideKeyboard();
        }
    }
}
