/*
 * A ListView that lets the user drag SwipeMenuLayout rows horizontally to open their menus while
 * keeping vertical scrolling. For each gesture, onDown records the start point and the touched
 * row, and checkSwipeStart then fixes state once: STATE_SWIPE hands the moves to the row,
 * STATE_SCROLL leaves them to the list. openView remembers the row left open, which is closed when
 * a touch lands on a different row.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private SwipeListener swipeListener;

    private int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private int state = STATE_NONE;
    /**
     * Adapter position under the latest down event, or INVALID_POSITION; this is what
     * SwipeListener receives.
     */
    private int touchPosition = INVALID_POSITION;
    private SwipeMenuLayout touchView;
    private SwipeMenuLayout openView;

    public interface SwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /** Closes the menu of the row that has it open */
    public void closeMenu() {
        if (openView != null && openView.isMenuOpen()) {
            openView.closeMenu();
        }
        openView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (checkSwipeStart(ev)) {
                // Returning true once the swipe starts takes the rest of the gesture away from the
                // row's children and sends it to onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (state == STATE_SWIPE || checkSwipeStart(ev)) {
                // Example: lastX 300 and a new x of 280 give swipe(20), moving the row content 20
                // px to the left.
                touchView.swipe((int) (lastX - ev.getX()));
                lastX = ev.getX();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == STATE_SWIPE) {
                // The row snaps open or shut depending on how far it was dragged.
                touchView.endSwipe();
                if (touchView.isMenuOpen()) {
                    openView = touchView;
                }
                state = STATE_NONE;
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(touchPosition);
                }
                // A copy turned into ACTION_CANCEL lets ListView clear its pressed and tracking
                // state without treating the release as an item click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            state = STATE_NONE;
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        state = STATE_NONE;
        touchPosition = pointToPosition((int) downX, (int) downY);
        touchView = null;
        if (touchPosition != INVALID_POSITION) {
            // Child views are counted from the first visible row; position 12 with first visible
            // 10 is child 2.
            View view = getChildAt(touchPosition - getFirstVisiblePosition());
            if (view instanceof SwipeMenuLayout) {
                touchView = (SwipeMenuLayout) view;
                touchView.setPosition(touchPosition);
            }
        }
        // Touching any other row, or empty space, closes the menu left open earlier.
        if (openView != null && openView != touchView) {
            closeMenu();
        }
    }

    // A horizontal move longer than the touch slop starts a swipe of the touched row
    private boolean checkSwipeStart(MotionEvent ev) {
        // The direction is decided once per gesture; after STATE_SWIPE or STATE_SCROLL later moves
        // are not re-checked until the next down.
        if (state != STATE_NONE || touchView == null) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Example: with a touch slop of 16, dx 20 and dy 5 start a swipe, dx 5 and dy 20 mark a
        // scroll, and dx 12 and dy 10 decide nothing yet.
        if (dy > touchSlop && dy > dx) {
            state = STATE_SCROLL;
            return false;
        }
        if (dx > touchSlop && dx > dy) {
            state = STATE_SWIPE;
            // Resetting lastX here makes the first swipe step start from this point rather than
            // the down point, so the slop distance is not added to the row.
            lastX = ev.getX();
            if (swipeListener != null) {
                swipeListener.onSwipeStart(touchPosition);
            }
            return true;
        }
        return false;
    }
}
