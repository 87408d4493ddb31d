/*
 * While the watched view is touched, shows the delete button as pressed, but only when the
 * activity has selected words: ACTION_DOWN presses it and ACTION_UP releases it.
 */
package com.kk.dict.activity;

import android.view.MotionEvent;
import android.view.View;

class MyNewWordListTouchListener implements View.OnTouchListener {
    final MyNewWordActivity activity;

    MyNewWordListTouchListener(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null or empty selection leaves the delete button's state unchanged.
        if (activity.selectedItems != null && activity.selectedItems.size() != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.deleteButton.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    activity.deleteButton.setPressed(false);
                    break;
            }
        }
        // Returning false lets the touch carry on to the view's normal handling.
        return false;
    }
}
