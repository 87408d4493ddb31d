/*
 * Stacked card view. setAdapter puts up to four adapter views into the frame, inserting each at
 * index 0, so adapter item 0 ends on top as the last-drawn child. On the first measure the frame
 * is sized to one card plus an offset per extra card and each card is scaled down in steps. On
 * layout the cards are shifted so they peek out below one another. Flings slide the top card off
 * screen with endFlingListener. Toggling fades a CardView's front and back faces. The animating
 * flag, kept by CardAnimatorListener, is checked before any fling or toggle starts.
 */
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
    /**
     * Cap on how many adapter views are placed in the stack at once.
     */
    private static final int MAX_VISIBLE_CARDS = 4;
    /**
     * The initial offset of 7 is replaced in the constructor by a value that scales with screen
     * height.
     */
    private int cardOffset = 7, totalHeight, cardHeight, cardWidth;
    /**
     * Scale lost per card below the top; the top card keeps 1.0.
     */
    private float scaleStep = .09f, touchDownX, touchDownY, touchLastX, touchLastY, swipeDistance;
    private boolean animating = false, firstLayout = true, isLocked = false;

    boolean isFront = true;

    private CardAnimatorListener endFlingListener = new EndFlingListener(this), animListener;

    /**
     * Set after any flip or face change; while true, isPastThresholdY always reports false.
     */
    boolean flingDone = false;

    /**
     * Half-widths of the dead zones tested by isPastThresholdX and isPastThresholdY.
     */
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
        // 14 pixels per 1280 of screen height, with integer division. A 1920-pixel-high screen
        // gives 1920*14/1280 = 21. The context must be an Activity for the cast.
        cardOffset = GlobalUtils.getScreenHeight((Activity) context) * 14 / 1280;
    }

    public void setOnFlingListener(OnFlingListener mflingListenter) {
        this.flingListener = mflingListenter;
    }

    public void setAdapter(Adapter newAdapter) {
        this.adapter = newAdapter;
        int numToUse = 0, adapterCount = adapter.getCount();
        // The count is capped at MAX_VISIBLE_CARDS; an empty adapter leaves the frame with no
        // children.
        numToUse = (adapterCount < MAX_VISIBLE_CARDS) ? adapterCount : MAX_VISIBLE_CARDS;

        this.removeAllViews();

        for (int i = 0; i < numToUse; i++) {
            // After the loop, currentIndex is the last adapter index placed, for example 3 when
            // four cards are shown. With no cards it keeps its old value.
            currentIndex = i;
            addView(adapter.getView(i, null, this), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Runs once only. firstLayout is cleared below and nothing here sets it back, so later
        // measures keep the first sizes and scales.
        if (firstLayout && count > 0) {
            totalHeight = 0;

            View topCard = getChildAt(count - 1);
            // Sizes come from the top card's layout params, so card views need fixed pixel sizes
            // there rather than match or wrap values.
            cardHeight = topCard.getLayoutParams().height;
            cardWidth = topCard.getLayoutParams().width;
            // For example, a 400-pixel card, an offset of 21 and four cards give 400 + 21*3 = 463.
            totalHeight = cardHeight + (cardOffset * (count - 1));
            getLayoutParams().height = totalHeight;

            for (int i = 0; i < count; i++) {
                // With more than three cards the bottom child borrows index 1, so the two bottom
                // cards share a scale. With four cards the scales are 0.82, 0.82, 0.91 and 1.0
                // from bottom to top.
                int viewIndex = (count > 3 && i == 0) ? i + 1 : i;
                float scaleFactor = 1.0f + scaleStep - ((count - viewIndex) * scaleStep);
                View thisView = getChildAt(i);

                com.nineoldandroids.view.ViewHelper.setPivotX(thisView, cardWidth / 2);
                // A pivot at the top centre keeps each card's top edge in place while it shrinks.
                com.nineoldandroids.view.ViewHelper.setPivotY(thisView, 0);
                com.nineoldandroids.view.ViewHelper.setScaleX(thisView, scaleFactor);
                com.nineoldandroids.view.ViewHelper.setScaleY(thisView, scaleFactor);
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
                // With more than three cards the bottom child takes index 2's position and sits
                // hidden behind child 2. For total 463, card 400 and offset 21, children 3, 2, 1
                // and 0 land at 31.5, 10.5, -10.5 and 10.5.
                int viewIndex = (count > 3 && i == 0) ? i + 2 : i;
                float pastTop = totalHeight - cardHeight - ((count - viewIndex + 0.5f) * cardOffset);
                com.nineoldandroids.view.ViewHelper.setTranslationY(thisView, pastTop);
                thisView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the top child is tested, against its x/y and the unscaled card size. A point inside it
     * returns the card, and anything else, or an empty stack, returns null.
     */
    public View findCardAt(float x, float y) {
        View hit = null;
        int count = getChildCount();
        if (count != 0) {
            View thisView = getChildAt(count - 1);
            float thisViewLeft = com.nineoldandroids.view.ViewHelper.getX(thisView), thisViewTop = com.nineoldandroids.view.ViewHelper.getY(thisView);

            if (x >= thisViewLeft && x <= thisViewLeft + cardWidth && y >= thisViewTop && y <= thisViewTop + cardHeight)
                hit = thisView;
        }

        return hit;
    }

    /**
     * Only values strictly beyond the threshold count: with 15, both 15 and -15 are false and 16
     * is true.
     */
    public boolean isPastThresholdX(float x) {
        if (x <= flingThresholdX && x >= -1 * flingThresholdX) {
            return false;
        } else
            return true;
    }

    public boolean isPastThresholdY(float y) {
        // After a flip, flingDone forces false, so vertical movement is ignored.
        if (y <= flingThresholdY && y >= -1 * flingThresholdY || flingDone) {
            return false;
        } else
            return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Rotates the top card 180 degrees about its horizontal centre line while returning it to x 0
     * and full opacity. For a CardView it also fades in the back face and fades out the front. The
     * listener is then told of the current isFront value.
     */
    private void flipTopCard() {
        com.nineoldandroids.view.ViewHelper.setPivotX(topCard, cardWidth / 2);
        com.nineoldandroids.view.ViewHelper.setPivotY(topCard, cardHeight / 2);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(topCard).translationX(0).alpha(1).rotationX(180)
                .setListener(animListener);
        if (topCard instanceof CardView) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) topCard).getBackView()).alpha(1);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) topCard).getFrontView()).alpha(0);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    /**
     * Unlike flipTopCard there is no rotation; only the two faces' alpha values are animated.
     */
    private void showCardBack(View card) {
        com.nineoldandroids.view.ViewHelper.setPivotX(card, cardWidth / 2);
        com.nineoldandroids.view.ViewHelper.setPivotY(card, cardHeight / 2);
        if (card instanceof CardView) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) card).getBackView()).alpha(1);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) card).getFrontView()).alpha(0);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    private void showCardFront(View card) {
        com.nineoldandroids.view.ViewHelper.setPivotX(card, cardWidth / 2);
        com.nineoldandroids.view.ViewHelper.setPivotY(card, cardHeight / 2);
        if (card instanceof CardView) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) card).getBackView()).alpha(0);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(((CardView) card).getFrontView()).alpha(1);
        }
        if (flingListener != null) {
            flingListener.onCardFlipped(this, isFront);
        }
        flingDone = true;
    }

    /**
     * Animates each card over 500 ms to the same vertical positions that onLayout sets, through
     * animListener.
     */
    final void restackCards() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View thisView = getChildAt(i);
            int viewIndex = (count > 3 && i == 0) ? i + 2 : i;
            float pastTop = totalHeight - cardHeight - ((count - viewIndex + 0.5f) * cardOffset);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(thisView).translationY(pastTop).setDuration(500)
                    .setListener(animListener);
        }
    }

    /**
     * Animates each card over 500 ms to the same scales that onMeasure sets on the first layout.
     */
    final void fanOutCards() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int viewIndex = (count > 3 && i == 0) ? i + 1 : i;
            float scaleFactor = 1.0f + scaleStep - ((count - viewIndex) * scaleStep);
            View thisView = getChildAt(i);

            com.nineoldandroids.view.ViewHelper.setPivotX(thisView, cardWidth / 2);
            com.nineoldandroids.view.ViewHelper.setPivotY(thisView, 0);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(thisView).scaleX(scaleFactor).setDuration(500)
                    .setListener(animListener);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(thisView).scaleY(scaleFactor).setDuration(500)
                    .setListener(animListener);
        }
    }

    /**
     * The card moves right by its own width plus the screen width, so it ends fully off screen
     * from any start position.
     */
    public void flingTopRight() {
        View topCard = getChildAt(getChildCount() - 1);

        // getChildAt returns null on an empty stack, so no fling starts; one also never starts
        // while another animation is running.
        if (!animating && topCard != null) {
            flingLeft = false;
            flingRight = true;
            com.nineoldandroids.view.ViewPropertyAnimator.animate(topCard).translationX(cardWidth + screenWidth).setListener(endFlingListener);
        }
    }

    public void flingTopLeft() {
        View topCard = getChildAt(getChildCount() - 1);
        if (!animating && topCard != null) {
            flingLeft = true;
            flingRight = false;
            com.nineoldandroids.view.ViewPropertyAnimator.animate(topCard).translationX(-1 * cardWidth - screenWidth).setListener(endFlingListener);
        }
    }

    /**
     * isFront is flipped before the face change, so onCardFlipped receives the state just shown.
     */
    public void toggleTopCard() {
        View topCard = getChildAt(getChildCount() - 1);
        if (!animating && topCard != null) {
            if (isFront) {
                isFront = false;
                com.nineoldandroids.view.ViewHelper.setPivotY(topCard, cardHeight / 2);
                showCardBack(topCard);
            } else {
                isFront = true;
                com.nineoldandroids.view.ViewHelper.setPivotY(topCard, cardHeight / 2);
                showCardFront(topCard);
            }
        }
    }

    /**
     * Callback for card events; the flip callback receives the front/back state that was just
     * applied.
     */
    public interface OnFlingListener {
        public void onCardExited(SwipeCards swipeCards, int index);

        public void onCardFlipped(SwipeCards swipeCards, boolean isFront);

        public void onCardEntered(SwipeCards swipeCards, int index);
    }

    // Tracks whether a card animation is currently running
    class CardAnimatorListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
        /**
         * Shared by all card animations started with animListener; the flag is cleared when any of
         * them ends.
         */
        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            animating = false;
        }
    }
}
