/*
 * Handwriting pad that draws finger strokes as one anti-aliased path and records the touched
 * points for recognition. Each touch-up or cancel closes the stroke with a (-1, 0) mark and
 * schedules a callback after a pause set by HwrSettingsDialog's speed level. A new touch-down
 * cancels that callback, so it fires only once writing stops. getStroke returns the points ending
 * in (-1, -1), and clearStroke empties both the points and the drawing.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kk.dict.R;

public class HwrHandwriteView extends View {

    /** Pause after the last stroke that ends a character, in milliseconds, by HwrSettingsDialog's speed level */
    private static final int[] WRITE_END_DELAYS = { 1200, 800, 400 };
    /** Ink width by HwrSettingsDialog's stroke level */
    private static final float[] INK_WIDTHS_DP = { 3f, 5f, 8f };
    /**
     * Capacity in points, end marks included; the array holds two shorts per point.
     */
    private static final int MAX_POINTS = 4096;

    private final Path inkPath = new Path();
    private Paint inkPaint;
    private short[] points = new short[MAX_POINTS * 2];
    /**
     * Number of x, y pairs stored, stroke end marks included.
     */
    private int pointCount;
    private OnShouxieEndListener shouxieEndListener;
    private int writeEndDelay;

    public interface OnShouxieEndListener {
        /** The user stopped writing; the strokes are ready for recognition */
        void onShouxieEnd();
    }

    public HwrHandwriteView(Context context) {
        super(context);
        init();
    }

    public HwrHandwriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inkPaint.setColor(getResources().getColor(R.color.text_gray_333333));
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        applySettings();
    }

    /** Ink width and writing speed as chosen in HwrSettingsDialog */
    private void applySettings() {
        SharedPreferences prefs = getContext().getSharedPreferences(HwrSettingsDialog.PREFS_NAME,
                Context.MODE_PRIVATE);
        int stroke = prefs.getInt(HwrSettingsDialog.KEY_STROKE_LEVEL, HwrSettingsDialog.LEVEL_DEFAULT);
        int speed = prefs.getInt(HwrSettingsDialog.KEY_SPEED_LEVEL, HwrSettingsDialog.LEVEL_DEFAULT);
        // Levels outside 0 to 2 are clamped; e.g. stroke level 2 at density 2.0 gives 8 × 2 = 16
        // px, and speed level 5 becomes 2, a 400 ms pause.
        inkPaint.setStrokeWidth(INK_WIDTHS_DP[Math.max(0, Math.min(stroke, INK_WIDTHS_DP.length - 1))]
                * getResources().getDisplayMetrics().density);
        writeEndDelay = WRITE_END_DELAYS[Math.max(0, Math.min(speed, WRITE_END_DELAYS.length - 1))];
    }

    public void setOnShouxieEndListener(OnShouxieEndListener listener) {
        this.shouxieEndListener = listener;
    }

    /**
     * The strokes written since the last clearStroke(): x, y pairs, -1, 0
     * after each stroke and -1, -1 at the end.
     */
    public short[] getStroke() {
        // Two extra slots for the final (-1, -1); e.g. 3 stored pairs give an array of 8 shorts.
        short[] stroke = new short[pointCount * 2 + 2];
        System.arraycopy(points, 0, stroke, 0, pointCount * 2);
        stroke[pointCount * 2] = -1;
        stroke[pointCount * 2 + 1] = -1;
        return stroke;
    }

    /** Forgets the strokes and wipes the pad */
    public void clearStroke() {
        // Cancels a pending end callback, so strokes that were cleared are not reported.
        removeCallbacks(writeEnd);
        pointCount = 0;
        inkPath.reset();
        invalidate();
    }

    private final Runnable writeEnd = new Runnable() {
        @Override
        public void run() {
            // Skipped when nothing is recorded, e.g. after clearStroke.
            if (pointCount > 0 && shouxieEndListener != null) {
                shouxieEndListener.onShouxieEnd();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            removeCallbacks(writeEnd);
            // Settings are read again at each stroke start, so changes made in the settings dialog
            // apply without rebuilding the view.
            applySettings();
            inkPath.moveTo(x, y);
            addPoint(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            // Samples batched into this event are added too, so fast strokes keep their shape.
            for (int i = 0; i < event.getHistorySize(); i++) {
                inkPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            inkPath.lineTo(x, y);
            addPoint(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            inkPath.lineTo(x, y);
            addPoint(x, y);
            endStroke();
            postDelayed(writeEnd, writeEndDelay);
            break;
        default:
            break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        // keep room for the end marks of the stroke and of the character
        if (pointCount >= MAX_POINTS - 2) {
            return;
        }
        // Coordinates left of or above the pad are clamped to 0, so stored points are never
        // negative like the end marks.
        points[pointCount * 2] = (short) Math.max(0, x);
        points[pointCount * 2 + 1] = (short) Math.max(0, y);
        pointCount++;
    }

    private void endStroke() {
        // addPoint stops at 4094 pairs, so one end mark still fits after it; getStroke's final
        // (-1, -1) goes into its own array.
        if (pointCount >= MAX_POINTS - 1) {
            return;
        }
        points[pointCount * 2] = -1;
        points[pointCount * 2 + 1] = 0;
        pointCount++;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending end callback, so it does not fire for a pad that has left the
        // window.
        removeCallbacks(writeEnd);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path holds every stroke since the last clear, so all of them stay on screen.
        canvas.drawPath(inkPath, inkPaint);
    }
}
