/*
 * Shows a photo stretched over the whole view and lets the user paint a half-transparent stroke on
 * it with a finger, then cuts out the part of the photo under that stroke. Touch events extend one
 * Path and a bounding rectangle, both in view pixels, and onDraw draws the path over the image.
 * getPaintedBitmap maps that rectangle back to bitmap pixels by dividing by scaleX and scaleY,
 * which start at 1. Setting a new bitmap clears the painting. The listener hears only changes of
 * the painted flag: true when a finger first lifts, false when the painting is cleared.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageTouchView extends ImageView {

    /**
     * Width in dp; init multiplies it by the display density, so at density 2 the stroke is 48 px
     * wide.
     */
    private static final float STROKE_WIDTH_DP = 24f;
    /**
     * Alpha 0x80 of 0xFF keeps the stroke about half transparent, so the photo stays visible under
     * it.
     */
    private static final int PAINT_COLOR = Color.argb(0x80, 0xFF, 0xD7, 0x00);

    /** View width / photo width */
    public float scaleX = 1.0f;
    /** View height / photo height */
    public float scaleY = 1.0f;

    private Bitmap bitmap;
    private final Path path = new Path();
    /**
     * Box around the touch points only, in view pixels; the half stroke width on each side is
     * added later in getPaintedBitmap.
     */
    private final RectF paintedBounds = new RectF();
    private Paint strokePaint;
    private float strokeWidth;
    /**
     * Becomes true only on ACTION_UP, so a stroke counts as painted once the finger has lifted.
     */
    private boolean painted;
    private PaintStateListener paintStateListener;

    public interface PaintStateListener {
        /** recognizable: something is painted that can be recognised */
        void onPaintStateChanged(boolean recognizable);
    }

    public ImageTouchView(Context context) {
        super(context);
        init();
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FIT_XY stretches each axis on its own, which is why the photo mapping keeps separate
        // scaleX and scaleY factors.
        setScaleType(ScaleType.FIT_XY);
        strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(PAINT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintStateListener(PaintStateListener listener) {
        this.paintStateListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        // The old stroke belonged to the old image, so it is dropped, and the listener hears false
        // if something was painted.
        clearPaint();
        if (bm != null) {
            // Only the bitmap's width and height go into the task, which runs later on the UI
            // thread.
            post(new ScaleUpdateTask(this, bm.getWidth(), bm.getHeight()));
        }
    }

    public float getViewWidth() {
        return getWidth();
    }

    public float getViewHeight() {
        return getHeight();
    }

    /** Removes the painting */
    public void clearPaint() {
        path.reset();
        paintedBounds.setEmpty();
        invalidate();
        // The listener is told only when the state actually flips, never twice in a row with
        // false.
        if (painted) {
            painted = false;
            if (paintStateListener != null) {
                paintStateListener.onPaintStateChanged(false);
            }
        }
    }

    /** The part of the photo under the painting, or null when nothing is painted */
    public Bitmap getPaintedBitmap() {
        if (bitmap == null || !painted) {
            return null;
        }
        // Example: bounds left 100, stroke 48 px, scaleX 0.5 gives (100 - 24) / 0.5 = 152 bitmap
        // pixels. The max and min calls keep the crop inside the bitmap, and casting to int drops
        // the fraction.
        int left = (int) Math.max(0, (paintedBounds.left - strokeWidth / 2) / scaleX);
        int top = (int) Math.max(0, (paintedBounds.top - strokeWidth / 2) / scaleY);
        int right = (int) Math.min(bitmap.getWidth(), (paintedBounds.right + strokeWidth / 2) / scaleX);
        int bottom = (int) Math.min(bitmap.getHeight(), (paintedBounds.bottom + strokeWidth / 2) / scaleY);
        // The crop is empty when the stroke lay wholly outside the photo or rounds down to no
        // pixels, so null is returned instead of calling createBitmap.
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no photo, touches go to the plain ImageView handling and nothing is painted.
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        // Each new finger-down starts a separate subpath, so several strokes build up on one path
        // without lines joining them.
        case MotionEvent.ACTION_DOWN:
            path.moveTo(x, y);
            addToBounds(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            path.lineTo(x, y);
            addToBounds(x, y);
            break;
        case MotionEvent.ACTION_UP:
            path.lineTo(x, y);
            addToBounds(x, y);
            if (!painted) {
                painted = true;
                if (paintStateListener != null) {
                    paintStateListener.onPaintStateChanged(true);
                }
            }
            break;
        default:
            break;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps getting the MOVE and UP events of
        // this touch.
        return true;
    }

    private void addToBounds(float x, float y) {
        // The first point gets a 1 x 1 box. A zero-sized box would still count as empty, and every
        // later point would restart the box instead of growing it.
        if (paintedBounds.isEmpty()) {
            paintedBounds.set(x, y, x + 1, y + 1);
        } else {
            paintedBounds.union(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the stroke lies on top of the image.
        canvas.drawPath(path, strokePaint);
    }
}
