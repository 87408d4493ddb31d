/*
 * Sets the scale factors of an ImageTouchView to its current size divided by the width and height
 * given at construction.
 */
package com.kk.dict.view;

class ScaleUpdateTask implements Runnable {
    final ImageTouchView view;
    final int mWidth;
    final int mHeight;

    ScaleUpdateTask(ImageTouchView view, int width, int height) {
        this.view = view;
        this.mWidth = width;
        this.mHeight = height;
    }

    public void run() {
        // For example, a view 540 wide with mWidth 1080 gives scaleX 0.5.
        this.view.scaleX = (float)this.view.getViewWidth() / (float)this.mWidth;
        this.view.scaleY = (float)this.view.getViewHeight() / (float)this.mHeight;
        // A view with zero size would give a factor of zero, so 1 is used instead.
        if(this.view.scaleX == 0.0F) {
            this.view.scaleX = 1.0F;
        }

        if(this.view.scaleY == 0.0F) {
            this.view.scaleY = 1.0F;
        }

    }
}
