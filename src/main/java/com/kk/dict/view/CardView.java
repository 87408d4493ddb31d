/*
 * Frame layout whose first child is the front view and whose second is the back view. After
 * inflation the back view is made fully transparent, so only the front shows at first. Either
 * getter returns null when that child is missing.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View back = getBackView();
        if (back != null) {
            back.setAlpha(0f);
        }
    }

    public View getFrontView() {
        return getChildAt(0);
    }

    public View getBackView() {
        return getChildAt(1);
    }
}
