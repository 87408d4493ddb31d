package com.kk.dict.activity;

import com.kk.dict.utils.PopupHelper;

class FloatingSearchNoopCallback implements PopupHelper.Callback {
    final FloatingSearchActivity activity;

    FloatingSearchNoopCallback(FloatingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }
}
