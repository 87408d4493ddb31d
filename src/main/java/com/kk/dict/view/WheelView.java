/*
 * A vertical picker that draws the items of a WheelAdapter around a highlighted centre row and
 * lets the user drag or fling through them. currentItem and scrollOffset together give the wheel's
 * position: doScroll adds pixels to the offset and moves currentItem by each whole item it passes,
 * notifying listeners, and justify snaps to the nearest item. A fling runs the Scroller, whose
 * positions flingStep feeds to doScroll every 16 ms until it stops or reaches an end.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.kk.dict.R;

import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {

    /**
     * Rows that fit in the measured height; onDraw paints one extra row on each side so rows
     * sliding in are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    private static final int FLING_STEP_DELAY = 16;

    /** Text size of the items in pixels; callers may set it before the adapter */
    public int textSize;

    private WheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changedListeners = new LinkedList<OnWheelChangedListener>();

    private Paint textPaint;
    private Paint linePaint;
    private int textColor;
    private int currentTextColor;

    // offset of the wheel from the current item, in pixels
    private int scrollOffset;
    /**
     * Y of the previous touch event; each move turns the difference into a doScroll step.
     */
    private float lastTouchY;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already applied, so each fling step passes on only the new distance.
     */
    private int lastScrollerY;

    public interface WheelAdapter {
        int getItemCount();

        String getItem(int index);

        /** Length of the longest item, in characters */
        int getMaxTextLength();
    }

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
        textColor = context.getResources().getColor(R.color.text_gray_999999);
        currentTextColor = context.getResources().getColor(R.color.text_gray_333333);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getResources().getColor(R.color.gray_e1e1e1));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Stops a running fling and clears the offset; currentItem is kept when the new adapter
        // still has that index, otherwise it becomes 0.
        scroller.forceFinished(true);
        scrollOffset = 0;
        if (adapter == null || currentItem >= adapter.getItemCount()) {
            currentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public void addOnWheelChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Does nothing without items; other indexes are clamped, e.g. -3 becomes 0 and 99 with 10
        // items becomes 9.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= adapter.getItemCount()) {
            index = adapter.getItemCount() - 1;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        // Listeners hear only a real change, not a repeat of the same index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemHeight() {
        // Example: the default 16 sp text at a density of 3 is 48 px, making each row 96 px.
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaxTextLength();
        // Room for the longest item plus one text size on each side; 4 characters at 48 px ask for
        // (4 + 2) × 48 = 288 px plus padding.
        int wantedWidth = (maxLength + 2) * textSize + getPaddingLeft() + getPaddingRight();
        int wantedHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres each line of text on its row's y.
        float baseline = -(fm.ascent + fm.descent) / 2;

        if (adapter != null) {
            // With 5 visible rows half is 3, so rows from currentItem minus 3 to plus 3 are drawn.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= adapter.getItemCount()) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                float y = centerY + i * itemHeight - scrollOffset;
                textPaint.setColor(i == 0 ? currentTextColor : textColor);
                // Alpha fades with distance from the centre: the centre row at offset 0 gets 255,
                // a row 3 items away gets 255 × (1 − 3/3.5), about 36.
                float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
                textPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance)));
                canvas.drawText(text, centerX, y + baseline, textPaint);
            }
        }
        // The two lines frame the centre row, half an item above and below the middle.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without items so the touch is still consumed.
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        // A detected fling is handled by flingStep, so the switch below is skipped for that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastTouchY = event.getY();
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over vertical drags on the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            doScroll((int) (lastTouchY - event.getY()));
            lastTouchY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // While a fling runs, its own end calls justify, so a release only snaps when the
            // Scroller has stopped.
            if (scroller.isFinished()) {
                justify();
            }
            break;
        default:
            break;
        }
        return true;
    }

    // Turns the wheel by delta pixels; whole items move the current item
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        scrollOffset += delta;
        // Integer division truncates toward zero. Example with 96 px rows: at item 3 of 10, an
        // offset of 200 gives count 2, item 5 and a remaining offset of 8; at item 0 an offset of
        // -150 gives count -1, clamped to 0, so the offset stays -150 and is cut to -48 below.
        int count = scrollOffset / itemHeight;
        int newItem = currentItem + count;
        if (newItem < 0) {
            newItem = 0;
        } else if (newItem >= adapter.getItemCount()) {
            newItem = adapter.getItemCount() - 1;
        }
        scrollOffset -= (newItem - currentItem) * itemHeight;
        // the wheel stops half an item past its first and last items
        if (newItem == 0 && scrollOffset < -itemHeight / 2) {
            scrollOffset = -itemHeight / 2;
        }
        if (newItem == adapter.getItemCount() - 1 && scrollOffset > itemHeight / 2) {
            scrollOffset = itemHeight / 2;
        }
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    // Lets the nearest item settle between the lines
    private void justify() {
        int itemHeight = getItemHeight();
        // Past half a row, the remaining distance is scrolled so the next or previous item becomes
        // current; an offset of 60 on 96 px rows scrolls 36 and moves one item forward.
        if (scrollOffset > itemHeight / 2 && currentItem < adapter.getItemCount() - 1) {
            doScroll(itemHeight - scrollOffset);
        } else if (scrollOffset < -itemHeight / 2 && currentItem > 0) {
            doScroll(-itemHeight - scrollOffset);
        }
        // Any leftover offset, including the half row allowed past either end, is dropped so the
        // current item sits exactly between the lines.
        scrollOffset = 0;
        invalidate();
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (adapter == null) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling that reaches the first or last item while still moving outward stops there
            // instead of running on.
            boolean atEnd = (currentItem == 0 && delta < 0)
                    || (currentItem == adapter.getItemCount() - 1 && delta > 0);
            if (more && !atEnd) {
                // Another step is posted while the Scroller still has motion; the loop always ends
                // with justify.
                postDelayed(this, FLING_STEP_DELAY);
            } else {
                scroller.forceFinished(true);
                justify();
            }
        }
    };

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event to onTouchEvent, where it stops any fling and
            // records the start y.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollerY = 0;
            // Bounds the fling to one item more than the whole list in either direction.
            int max = getItemHeight() * (adapter.getItemCount() + 1);
            // Velocity is negated because an upward fling, with negative velocityY, should raise
            // the offset, just as an upward drag does in doScroll.
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
            // Removing any queued step first keeps two step loops from running at once.
            removeCallbacks(flingStep);
            post(flingStep);
            return true;
        }
    }
}
