/*
 * Shows the activity's keyboard while the watched view has focus, and hides it as soon as the view
 * loses focus.
 */
package com.kk.dict.activity;

import android.view.View;

class MomentEditOnlineFocusListener implements View.OnFocusChangeListener {
    final MomentEditOnlineActivity activity;

    MomentEditOnlineFocusListener(MomentEditOnlineActivity activity) {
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
