/*
 * Checks whether an ExpandButtonView reaches past the bottom of the screen and, only then,
 * smooth-scrolls the activity's scrollView to startY measured from the scroll view's top.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.ExpandButtonView;

class RowScrollRunnable implements Runnable {
    final PinyinActivity activity;
    final int startY;
    final ExpandButtonView view;

    RowScrollRunnable(PinyinActivity activity, ExpandButtonView view, int startY) {
        this.activity = activity;
        this.view = view;
        this.startY = startY;
    }

    @Override
    public void run() {
        int[] location = new int[2];
        this.view.getLocationOnScreen(location);
        // Pixels by which the button's bottom edge passes the screen bottom. Example: top 1800,
        // height 200, screen 1920 gives 80, so scrolling happens; a result of 0 or less means the
        // button is fully visible.
        int overflow = location[1] + this.view.getHeight() - GlobalUtils.getScreenHeight(this.activity);
        int[] listLocation = new int[2];
        this.activity.scrollView.getLocationOnScreen(listLocation);
        // Converts the screen y in startY into the scroll view's frame. Example: startY 900 with
        // the scroll view's top at 150 scrolls to 750.
        int targetY = this.startY - listLocation[1];
        if (overflow > 0) {
            this.activity.scrollView.smoothScrollTo(0, targetY);
        }
    }
}
