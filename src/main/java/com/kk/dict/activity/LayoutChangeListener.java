/*
 * Caps the height of any view it listens to at two thirds of the screen height. After a layout
 * pass where the view came out taller than that, it writes the cap into the view's layout params,
 * which leads to a new layout.
 */
package com.kk.dict.activity;

import android.view.View;
import android.view.ViewGroup;

import com.kk.dict.utils.GlobalUtils;

class LayoutChangeListener implements View.OnLayoutChangeListener {
    final FloatingSearchActivity activity;

    LayoutChangeListener(FloatingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        int maxHeight = GlobalUtils.getScreenHeight(activity) * 2 / 3;
        if (bottom - top > maxHeight) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Setting the params only when the height differs keeps this from requesting layout
            // again and again once the cap is in place.
            if (params != null && params.height != maxHeight) {
                params.height = maxHeight;
                v.setLayoutParams(params);
            }
        }
    }
}
