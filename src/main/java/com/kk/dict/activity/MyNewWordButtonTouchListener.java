/*
 * Mirrors touches on the watched view onto the sort button's pressed state: pressed on
 * ACTION_DOWN, released on ACTION_UP.
 */
package com.kk.dict.activity;

import android.view.MotionEvent;
import android.view.View;

class MyNewWordButtonTouchListener implements View.OnTouchListener {
    final MyNewWordActivity activity;

    MyNewWordButtonTouchListener(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.sortButton.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                activity.sortButton.setPressed(false);
                break;
        }
        // Returning false leaves the event unconsumed, so the touched view's own handling still
        // runs.
        return false;
    }
}
