/*
 * Measures an ExpandButtonView on screen. When the view's bottom edge passes
 * BushouActivity.SCROLL_THRESHOLD, it smoothly scrolls the activity's scrollView to startY minus
 * SCROLL_BASE.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ExpandButtonView;

class BushouScrollRunnable implements Runnable {
    final BushouActivity activity;
    final int startY;
    final ExpandButtonView view;

    BushouScrollRunnable(BushouActivity activity, ExpandButtonView view, int startY) {
        this.activity = activity;
        this.view = view;
        this.startY = startY;
    }

    @Override
    public void run() {
        int[] location = new int[2];
        // location[1] receives the view's top y on screen; a top of 900 px plus a height of 200 px
        // gives a bottom of 1100.
        this.view.getLocationOnScreen(location);
        // Scroll only when the expanded view reaches past the threshold
        int overflow = location[1] + this.view.getHeight() - BushouActivity.SCROLL_THRESHOLD;
        int targetY = this.startY - BushouActivity.SCROLL_BASE;
        if(overflow > 0) {
            this.activity.scrollView.smoothScrollTo(0, targetY);
        }
    }
}
