package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A study card (view_card.xml) with two faces on top of each other: the
 * front (first child) and the back (second child). The back starts hidden;
 * SwipeCards turns the card by fading one face out and the other in.
 */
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
