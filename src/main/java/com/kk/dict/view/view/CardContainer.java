/*
 * Stacks up to four cards from a CardAdapter and lets the user drag the top card away.
 * refreshStack rebuilds every child from the adapter when the adapter notifies its observer or the
 * stack changes, adding position 0 last so it draws on top. A touch that starts on the top card
 * becomes a drag once it passes the touch slop. On release the card either springs back or flies
 * off to one side, after which it leaves the adapter (or moves to the other end in circle mode),
 * is pushed onto swipedCards, and its listener is told. revert undoes the latest swipe, and
 * animating blocks touches and reverts while a fly-off runs.
 */
package com.kk.dict.view.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.order.CardOrder;

import java.util.LinkedList;
import java.util.Random;

public class CardContainer extends FrameLayout {

    /**
     * Caps the number of child views; adapter items beyond the first four get no view until cards
     * above them are swiped.
     */
    private static final int MAX_VISIBLE = 4;
    private static final int ANIMATION_DURATION = 250;
    /**
     * In Disordered mode every card but the top one gets a random tilt within plus or minus this
     * many degrees.
     */
    private static final float DISORDER_DEGREES = 8f;

    private CardAdapter adapter;
    private final DataSetObserver observer = new StackObserver();
    private CardOrder order = CardOrder.Ordered;
    private boolean circle;
    /**
     * Set while several adapter edits run in a row, so refreshStack, including calls from the
     * observer, does nothing until one rebuild at the end.
     */
    private boolean batchUpdate;
    private final Random random = new Random();

    /**
     * Swiped cards, latest first; revert takes from the front, so swipes are undone in reverse
     * order.
     */
    private final LinkedList<CardItem> swipedCards = new LinkedList<CardItem>();

    private int touchSlop;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private View dragView;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean animating;

    public CardContainer(Context context) {
        super(context);
        init(context);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the platform minimum, so only a decided flick counts as a swipe when the
        // card was dragged less than a third of the width.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setAdapter(CardAdapter adapter) {
        // Unregistering from the old adapter stops its changes from rebuilding this stack.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The swipe history belongs to the old adapter and cannot be reverted into the new one.
        swipedCards.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshStack();
    }

    public void setOrientation(CardOrder order) {
        this.order = order;
        // Rebuilding applies the new order and rolls new tilts.
        refreshStack();
    }

    /** A circle stack puts swiped cards back at its bottom */
    public void setIsCircle(boolean circle) {
        this.circle = circle;
    }

    /** How many cards show at most; the top card is child min(count, max) - 1 */
    public int getMaxVisible() {
        return MAX_VISIBLE;
    }

    /** Whether swiped cards can be brought back */
    public boolean hasCards() {
        return !swipedCards.isEmpty();
    }

    /**
     * Brings the card swiped last back on top of the stack.
     *
     * @return whether more swiped cards can be brought back
     */
    public boolean revert() {
        // During a fly-off, without an adapter or with nothing to revert, nothing changes; the
        // result still reports whether swiped cards remain.
        if (adapter == null || swipedCards.isEmpty() || animating) {
            return !swipedCards.isEmpty();
        }
        CardItem card = swipedCards.removeFirst();
        batchUpdate = true;
        // In circle mode the popped card is still in the adapter, so it is only dropped from the
        // history. The loop does count - 1 rotations, which equals one rotation the other way and
        // undoes the swipe's last-to-front move: [d,a,b,c] becomes [c,d,a,b], then [b,c,d,a], then
        // [a,b,c,d].
        if (circle) {
            // the card went to the bottom: turn the stack back by one
            for (int i = 0; i < adapter.getCount() - 1; i++) {
                adapter.insertItem(0, adapter.removeLastItem());
            }
        } else {
            // Outside circle mode the swipe took the card out of the adapter, so it is handed back
            // through addItem.
            adapter.addItem(card);
        }
        batchUpdate = false;
        // One rebuild after all the edits, since batchUpdate suppressed any from the observer.
        refreshStack();
        return !swipedCards.isEmpty();
    }

    public boolean pageUp() {
        return revert();
    }

    public boolean showPrevious() {
        return revert();
    }

    // Rebuilds the children from the adapter: position 0 last, on top
    private void refreshStack() {
        if (batchUpdate) {
            return;
        }
        removeAllViews();
        // The old children are gone, so a kept drag target would point at a detached view.
        dragView = null;
        if (adapter == null) {
            return;
        }
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        for (int position = count - 1; position >= 0; position--) {
            // Positions run from count - 1 down to 0, so position 0 is added last and FrameLayout
            // draws it on top; with 6 items, only positions 3, 2, 1 and 0 get views.
            View card = adapter.getView(position, null, this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            // A view the adapter returns again may carry a leftover drag offset, fade or tilt, so
            // each one is reset.
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setAlpha(1f);
            if (order == CardOrder.Disordered && position > 0) {
                // For example, nextFloat 0.75 gives (1.5 - 1) * 8 = 4 degrees; the top card at
                // position 0 stays straight.
                card.setRotation((random.nextFloat() * 2 - 1) * DISORDER_DEGREES);
            } else {
                card.setRotation(0);
            }
            addView(card, lp);
        }
    }

    private View getTopCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startTouch(ev);
            // The down is only recorded; returning false lets a child still receive it and handle
            // a plain tap.
            return false;
        case MotionEvent.ACTION_MOVE:
            // Once a drag of the top card passes the slop, the gesture is taken from the children
            // and goes on to onTouchEvent.
            if (dragView != null && !dragging && movedPastSlop(ev)) {
                dragging = true;
                return true;
            }
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating || adapter == null) {
            // Events during a fly-off or without an adapter are consumed and ignored.
            return true;
        }
        if (velocityTracker == null) {
            // Obtained lazily for each gesture and recycled in endTouch.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startTouch(ev);
            // The gesture is claimed only when it started on the top card.
            return dragView != null;
        case MotionEvent.ACTION_MOVE:
            if (dragView == null) {
                return false;
            }
            if (!dragging && movedPastSlop(ev)) {
                dragging = true;
            }
            if (dragging) {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                dragView.setTranslationX(dx);
                dragView.setTranslationY(dy);
                // The tilt grows with the drag: half the width to the right gives 7.5 degrees.
                dragView.setRotation(dx / getWidth() * 15f);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragView != null) {
                if (dragging) {
                    // Units of 1000 give the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    endDrag(ev.getX() - downX, velocityTracker.getXVelocity());
                } else {
                    // A release that never passed the slop counts as a tap on the top card.
                    performCardClick();
                }
            }
            endTouch();
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragView != null && dragging) {
                // A cancelled drag returns the card to its place, and no swipe is reported.
                springBack(dragView);
            }
            endTouch();
            return true;
        default:
            return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View top = getTopCard();
        dragView = null;
        // The bounds are the laid-out frame of the top card, so a touch outside it, or any touch
        // during a fly-off, starts no drag.
        if (top != null && !animating && ev.getX() >= top.getLeft() && ev.getX() <= top.getRight()
                && ev.getY() >= top.getTop() && ev.getY() <= top.getBottom()) {
            dragView = top;
        }
    }

    private boolean movedPastSlop(MotionEvent ev) {
        return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // Far or fast enough the card flies off to its side, else it springs back
    private void endDrag(float dx, float velocityX) {
        final View card = dragView;
        // With a width of 1080, far means more than 360 px, using integer division of the width by
        // three.
        boolean far = Math.abs(dx) > getWidth() / 3;
        // A flick counts only in the direction the card was already moved, so flicking back toward
        // the centre springs the card back.
        boolean fast = Math.abs(velocityX) > minFlingVelocity && Math.signum(velocityX) == Math.signum(dx);
        if (!far && !fast) {
            springBack(card);
            return;
        }
        final boolean toRight = dx > 0;
        // Set before the animation starts so touches and revert wait; the end action clears it
        // before the stack changes.
        animating = true;
        // 1.5 widths from the start puts the card fully past the edge.
        float targetX = toRight ? getWidth() * 1.5f : -getWidth() * 1.5f;
        card.animate().translationX(targetX).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                animating = false;
                onTopCardSwiped(toRight);
            }
        });
    }

    private void springBack(View card) {
        card.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIMATION_DURATION);
    }

    private void performCardClick() {
        // Position 0 is the top card, because refreshStack adds it last.
        Object item = adapter.getItem(0);
        if (!(item instanceof CardItem)) {
            return;
        }
        CardItem card = (CardItem) item;
        // The click listener and the data listener are each told, but only if set.
        if (card.getClickListener() != null) {
            card.getClickListener().onCardClick(card);
        }
        if (card.getDataListener() != null) {
            card.getDataListener().createCard(card);
        }
    }

    // Moves the swiped card out of the top of the stack and reports the swipe
    private void onTopCardSwiped(boolean toRight) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Read before the removal, so it is the swiped card's listener that gets told.
        CardItem card = adapter.getReversedItem(0);
        batchUpdate = true;
        CardItem removed = adapter.removeLastItem();
        if (circle) {
            // In circle mode the card goes back in at index 0, so the adapter keeps every card.
            adapter.insertItem(0, removed);
        }
        batchUpdate = false;
        // Pushed in circle mode too, so revert can undo circle swipes as well.
        swipedCards.addFirst(removed);
        refreshStack();

        // Each swipe reports its side first, then onCardDismissed, then onPageSwiped.
        CardItem.CardClickListener listener = card.getClickListener();
        if (listener != null) {
            if (toRight) {
                listener.onCardSwipedRight();
            } else {
                listener.onCardSwipedLeft();
            }
            listener.onCardDismissed();
            listener.onPageSwiped();
        }
    }

    private class StackObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any adapter change rebuilds the stack unless batchUpdate is set.
            refreshStack();
        }

        @Override
        public void onInvalidated() {
            refreshStack();
        }
    }
}
