package com.kk.dict.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.kk.dict.utils.GlobalUtils;

@SuppressLint("ClickableViewAccessibility")
public class SwipeCards extends FrameLayout {
    private static final int MAX_VISIBLE_CARDS = 4;
    private int cardOffset = 7, totalHeight, cardHeight, cardWidth;
    private float scaleStep = .09f, touchDownX, touchDownY, touchLastX, touchLastY, swipeDistance;
    private boolean animating = false, firstLayout = true, isLocked = false;

    boolean isFront = true;

    private CardAnimatorListener endFlingListener = new EndFlingListener(this), animListener;

    boolean flingDone = false;

    private int screenWidth, flingThresholdX = 15, flingThresholdY = 50;

    boolean flingLeft = false, flingRight = false;

    OnFlingListener flingListener;
    Adapter adapter;
    int currentIndex;
    View topCard;

    public SwipeCards(Context context) {
        this(context, null);
    }

    public SwipeCards(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeCards(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animListener = new CardAnimatorListener();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        cardOffset = GlobalUtils.getScreenHeight((Activity) context) * 14 / 1280;
    }

    public void setOnFlingListener(OnFlingListener mflingListenter) {
        this.flingListener = mflingListenter;
    }

    public void setAdapter(Adapter newAdapter) {
        this.adapter = newAdapter;
        int numToUse = 0, adapterCount = adapter.getCount();
        numToUse = (adapterCount < MAX_VISIBLE_CARDS) ? adapterCount : MAX_VISIBLE_CARDS;

        this.removeAllViews();

        for (int i = 0; i < numToUse; i++) {
            currentIndex = i;
            addView(adapter.getView(i, null, this), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        if (firstLayout && count > 0) {
            totalHeight = 0;

            View topCard = getChildAt(count - 1);
            cardHeight = topCard.getLayoutParams().height;
            cardWidth = topCard.getLayoutParams().width;
            totalHeight = cardHeight + (cardOffset * (count - 1));
            getLayoutParams().height = totalHeight;

            for (int i = 0; i < count; i++) {
                int viewIndex = (count > 3 && i == 0) ? i + 1 : i;
                float scaleFactor = 1.0f + scaleStep - ((count - viewIndex) * scaleStep);
                View thisView = getChildAt(i);

                com.d.c.a_2.b(thisView, cardWidth / 2);
                com.d.c.a_2.c(thisView, 0);
                com.d.c.a_2.g(thisView, scaleFactor);
                com.d.c.a_2.h(thisView, scaleFactor);
            }

            firstLayout = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // vertical position of each card from the offset, the number of cards
            // and the total height of the frame layout minus a single card's
            // height
            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                View thisView = getChildAt(i);
                int viewIndex = (count > 3 && i == 0) ? i + 2 : i;
                float pastTop = totalHeight - cardHeight - ((count - viewIndex + 0.5f) * cardOffset);
                com.d.c.a_2.j(thisView, pastTop);
                thisView.setVisibility(View.VISIBLE);
            }
        }
    }

    public View findCardAt(float x, float y) {
        View hit = null;
        int count = getChildCount();
        if (count != 0) {
            View thisView = getChildAt(count - 1);
            float thisViewLeft = com.d.c.a_2.m(thisView), thisViewTop = com.d.c.a_2.n(thisView);

            if (x >= thisViewLeft && x <= thisViewLeft + cardWidth && y >= thisViewTop && y <= thisViewTop + cardHeight)
                hit = thisView;
        }

        return hit;
    }

    public boolean isPastThresholdX(float x) {
        if (x <= flingThresholdX && x >= -1 * flingThresholdX) {
            return false;
        } else
            return true;
    }

    public boolean isPastThresholdY(float y) {
        if (y <= flingThresholdY && y >= -1 * flingThresholdY || flingDone) {
            return false;
        } else
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void flipTopCard() {
        com.d.c.a_2.b(topCard, cardWidth / 2);
        com.d.c.a_2.c(topCard, cardHeight / 2);
        com.d.c.b_2.a(topCard).k(0).s(1).g(180)
                .a(animListener);
        if (topCard instanceof CardView) {
            com.d.c.b_2.a(((CardView) topCard).getBackView()).s(1);
            com.d.c.b_2.a(((CardView) topCard).getFrontView()).s(0);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    private void showCardBack(View card) {
        com.d.c.a_2.b(card, cardWidth / 2);
        com.d.c.a_2.c(card, cardHeight / 2);
        if (card instanceof CardView) {
            com.d.c.b_2.a(((CardView) card).getBackView()).s(1);
            com.d.c.b_2.a(((CardView) card).getFrontView()).s(0);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    private void showCardFront(View card) {
        com.d.c.a_2.b(card, cardWidth / 2);
        com.d.c.a_2.c(card, cardHeight / 2);
        if (card instanceof CardView) {
            com.d.c.b_2.a(((CardView) card).getBackView()).s(0);
            com.d.c.b_2.a(((CardView) card).getFrontView()).s(1);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    final void restackCards() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View thisView = getChildAt(i);
            int viewIndex = (count > 3 && i == 0) ? i + 2 : i;
            float pastTop = totalHeight - cardHeight - ((count - viewIndex + 0.5f) * cardOffset);
            com.d.c.b_2.a(thisView).m(pastTop).a(500)
                    .a(animListener);
        }
    }

    final void fanOutCards() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int viewIndex = (count > 3 && i == 0) ? i + 1 : i;
            float scaleFactor = 1.0f + scaleStep - ((count - viewIndex) * scaleStep);
            View thisView = getChildAt(i);

            com.d.c.a_2.b(thisView, cardWidth / 2);
            com.d.c.a_2.c(thisView, 0);
            com.d.c.b_2.a(thisView).o(scaleFactor).a(500)
                    .a(animListener);
            com.d.c.b_2.a(thisView).q(scaleFactor).a(500)
                    .a(animListener);
        }
    }

    public void flingTopRight() {
        View topCard = getChildAt(getChildCount() - 1);

        if (!animating && topCard != null) {
            flingLeft = false;
            flingRight = true;
            com.d.c.b_2.a(topCard).k(cardWidth + screenWidth).a(endFlingListener);
        }
    }

    public void flingTopLeft() {
        View topCard = getChildAt(getChildCount() - 1);
        if (!animating && topCard != null) {
            flingLeft = true;
            flingRight = false;
            com.d.c.b_2.a(topCard).k(-1 * cardWidth - screenWidth).a(endFlingListener);
        }
    }

    public void toggleTopCard() {
        View topCard = getChildAt(getChildCount() - 1);
        if (!animating && topCard != null) {
            if (isFront) {
                isFront = false;
                com.d.c.a_2.c(topCard, cardHeight / 2);
                showCardBack(topCard);
            } else {
                isFront = true;
                com.d.c.a_2.c(topCard, cardHeight / 2);
                showCardFront(topCard);
            }
        }
    }

    public interface OnFlingListener {
        public void onCardExited(SwipeCards swipeCards, int index);

        public void onCardFlipped(SwipeCards swipeCards, boolean isFront);

        public void onCardEntered(SwipeCards swipeCards, int index);
    }

    // Tracks whether a card animation is currently running
    class CardAnimatorListener extends com.d.a.c {
        @Override
        public void b(com.d.a.a_2 animation) {
            animating = true;
        }

        @Override
        public void a(com.d.a.a_2 animation) {
            animating = false;
        }
    }
}
