/*
 * Popup callback for FloatingSearchActivity whose show and dismiss hooks both do nothing, so
 * passing it adds no side effects.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.PopupUtils;

class FloatingSearchNoopCallback implements PopupUtils.Callback {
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
