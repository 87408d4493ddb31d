package com.kk.dict.activity;

import com.kk.dict.utils.WordLookup;

class FloatingSearchReloadCallback implements WordLookup.LookupListener {
    final FloatingSearchActivity activity;

    FloatingSearchReloadCallback(FloatingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        this.activity.finishActivity();
    }
}
