/*
 * A list row that holds a content view filling its width and a menu view laid out just past its
 * right edge, and reveals the menu by scrolling its contents horizontally by the menu's width.
 * swipe and endSwipe are driven by SwipeMenuListView during a drag; openMenu, closeMenu and
 * resetMenu set menuOpen and either animate through the Scroller, which computeScroll advances
 * frame by frame, or jump at once. onLayout re-applies the open offset so an open row stays open
 * after a new layout.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 250;

    private View contentView;
    private View menuView;
    private Scroller scroller;
    private boolean menuOpen;
    /**
     * Adapter position of this row, set by SwipeMenuListView on each touch down; the layout itself
     * never reads it.
     */
    private int position;

    public SwipeMenuLayout(View contentView, View menuView) {
        super(contentView.getContext());
        this.scroller = new Scroller(getContext());
        setMenu(contentView, menuView);
    }

    public SwipeMenuLayout(Context context) {
        super(context);
        this.scroller = new Scroller(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When inflated from XML, the first child becomes the content and the second the menu;
        // with fewer than two children both stay null.
        if (getChildCount() >= 2) {
            contentView = getChildAt(0);
            menuView = getChildAt(1);
        }
    }

    /** Puts the content and the menu views into this row, replacing the old ones */
    public void setMenu(View contentView, View menuView) {
        removeAllViews();
        this.contentView = contentView;
        this.menuView = menuView;
        addView(contentView);
        addView(menuView);
        // Without this, scroll state from the old views would carry over to the new ones.
        menuOpen = false;
        scrollTo(0, 0);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        menuOpen = true;
        smoothScrollTo(getMenuWidth());
    }

    public void closeMenu() {
        menuOpen = false;
        smoothScrollTo(0);
    }

    /** Closes the menu at once, without animation */
    public void resetMenu() {
        // Stopping the Scroller first keeps computeScroll from moving the row again after the
        // jump.
        scroller.abortAnimation();
        menuOpen = false;
        scrollTo(0, 0);
    }

    /** Moves the row by the horizontal finger distance dx (positive: to the left) */
    void swipe(int dx) {
        // Example: with a menu 200 px wide, scrollX 150 and dx 80 give 230, which is clamped to
        // 200; scrollX 30 and dx -50 give 0.
        int x = getScrollX() + dx;
        if (x < 0) {
            x = 0;
        } else if (x > getMenuWidth()) {
            x = getMenuWidth();
        }
        scrollTo(x, 0);
    }

    /** Ends a swipe: opens the menu when more than half of it shows, closes it otherwise */
    void endSwipe() {
        // Example: with a 200 px menu, a scroll of 120 opens the menu and 100 closes it, since the
        // test is strictly greater than 100.
        if (getScrollX() > getMenuWidth() / 2) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    private int getMenuWidth() {
        // Zero before the menu is measured, so a swipe then cannot move the row.
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        int startX = getScrollX();
        // No animation when already in place; abortAnimation above has stopped any earlier one.
        if (startX == x) {
            return;
        }
        scroller.startScroll(startX, 0, x - startX, 0, ANIMATION_DURATION);
        // Requests a redraw so computeScroll starts pulling positions from the Scroller.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            LayoutParams contentLp = contentView.getLayoutParams();
            // The content's own layout height is passed on to getChildMeasureSpec, WRAP_CONTENT
            // when it has no params; the row takes the measured content height.
            int contentHeight = contentLp == null ? LayoutParams.WRAP_CONTENT : contentLp.height;
            contentView.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, contentHeight));
            height = contentView.getMeasuredHeight();
        }
        if (menuView != null) {
            int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            LayoutParams lp = menuView.getLayoutParams();
            int menuWidthSpec;
            // The menu takes its fixed layout width when one is set, otherwise its own wanted
            // width; its height always equals the content's.
            if (lp != null && lp.width > 0) {
                menuWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
                menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            menuView.measure(menuWidthSpec, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        if (menuView != null) {
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
        // A layout that runs while the menu is open and not animating puts the scroll back at the
        // current menu width, for instance after that width changed.
        if (menuOpen && scroller.isFinished()) {
            scrollTo(getMenuWidth(), 0);
        }
    }
}
