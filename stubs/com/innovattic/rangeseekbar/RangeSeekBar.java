/* Stand-in for innovattic's RangeSeekBar (not served): only what this app calls. */
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Picks a range [min thumb, max thumb] of 0..max; a drag moves the thumb nearer to the touch. */
public class RangeSeekBar extends View {
    private static final float THUMB_RADIUS = 24f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int minThumbValue = 0;
    private int maxThumbValue = 100;
    private boolean draggingMaxThumb;
    private SeekBarChangeListener listener;

    /** Told when a drag starts, whenever a thumb moves, and when the drag ends. */
    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);

        void onStoppedSeeking();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the range's end and widens the selection to all of it. */
    public void setMax(int max) {
        this.max = max;
        minThumbValue = 0;
        maxThumbValue = max;
        invalidate();
    }

    public int getMinThumbValue() {
        return minThumbValue;
    }

    public int getMaxThumbValue() {
        return maxThumbValue;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        return THUMB_RADIUS + (getWidth() - 2 * THUMB_RADIUS) * value / Math.max(1, max);
    }

    private int valueAt(float x) {
        float fraction = (x - THUMB_RADIUS) / Math.max(1f, getWidth() - 2 * THUMB_RADIUS);
        return Math.max(0, Math.min(max, Math.round(fraction * max)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With the thumbs on one spot, a touch past them takes the max thumb.
                int toMin = Math.abs(value - minThumbValue);
                int toMax = Math.abs(value - maxThumbValue);
                draggingMaxThumb = toMax < toMin || (toMax == toMin && value > maxThumbValue);
                if (listener != null) {
                    listener.onStartedSeeking();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingMaxThumb) {
                    maxThumbValue = Math.max(value, minThumbValue);
                } else {
                    minThumbValue = Math.min(value, maxThumbValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(minThumbValue, maxThumbValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStoppedSeeking();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(THUMB_RADIUS, middle - 3, getWidth() - THUMB_RADIUS, middle + 3, paint);
        paint.setColor(Color.rgb(216, 27, 96));
        canvas.drawRect(xOf(minThumbValue), middle - 3, xOf(maxThumbValue), middle + 3, paint);
        canvas.drawCircle(xOf(minThumbValue), middle, THUMB_RADIUS, paint);
        paint.setColor(Color.rgb(136, 14, 79));
        canvas.drawCircle(xOf(maxThumbValue), middle, THUMB_RADIUS, paint);
    }
}
