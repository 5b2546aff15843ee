/*
 * Draws a track with two circular thumbs and keeps the selection as fractions with normalizedMin
 * never above normalizedMax, both within 0 to 1. On a down event the nearer thumb is chosen. Every
 * down, move, up and cancel moves that thumb, clamped against the other, and reports both
 * fractions converted back to the bar's number type. The setters clamp the same way but do not
 * notify the listener.
 */
package com.evnonex.videoeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between absoluteMin and absoluteMax. Dragging a thumb
 * moves it (the minimum never passes the maximum) and reports the range to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T absoluteMin;
    /**
     * The bounds are kept as doubles so any Number subtype can be interpolated; absoluteMin is
     * kept only for its runtime type.
     */
    private final double minValue, maxValue;
    /** The selected range as fractions of the bar, 0 to 1. */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Boxed so that null means no drag is in progress; true drags the minimum thumb and false the
     * maximum.
     */
    private Boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        minValue = absoluteMin.doubleValue();
        maxValue = absoluteMax.doubleValue();
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamping to normalizedMax pins a minimum set above the current maximum, so raise the
        // maximum first when moving both up.
        normalizedMin = Math.min(normalize(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Likewise, a maximum below the current minimum is pinned at the minimum, so lower the
        // minimum first when moving both down.
        normalizedMax = Math.max(normalize(value), normalizedMin);
        invalidate();
    }

    private double normalize(T value) {
        // For example, bounds 0..60 and value 15 give 0.25; values out of range clamp to 0 or 1,
        // and equal bounds give 0 instead of dividing by zero.
        return maxValue == minValue ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - minValue) / (maxValue - minValue)));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // Integer and Long round to the nearest value, e.g. 0.25 of 0..59 is 14.75, which becomes
        // 15; Float and Double keep the fraction.
        double value = minValue + normalized * (maxValue - minValue);
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toX(double normalized) {
        // The track is inset by thumbRadius at each end so the thumbs stay inside the view; e.g.
        // width 400 with radius 24 maps 0.5 to 24 + 0.5 × 352 = 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float track = getWidth() - 2 * thumbRadius;
        // The inverse of toX; touches past either end clamp to 0 or 1, and a view no wider than
        // two radii always gives 0.
        return track <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / track));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thumb diameter plus vertical padding whatever the spec; an unspecified
        // width falls back to 200 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The grey full track is drawn first so the blue selected span and the thumbs are painted
        // over it.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(0xff1565c0);
        canvas.drawLine(toX(normalizedMin), centerY, toX(normalizedMax), centerY, paint);
        canvas.drawCircle(toX(normalizedMin), centerY, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is dragged; on a tie the one the touch is past wins.
                float x = event.getX();
                float toMin = Math.abs(x - toX(normalizedMin));
                float toMax = Math.abs(x - toX(normalizedMax));
                // When both thumbs sit at one spot, a touch left of them takes the minimum and any
                // other touch takes the maximum, so the pair can be pulled apart.
                draggingMin = toMin < toMax || (toMin == toMax && x < toX(normalizedMin));
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while a thumb is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Applying the down position makes a tap jump the chosen thumb to the finger.
                drag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the drag ends, so the last reported range
                // matches where the finger lifted.
                drag(event);
                draggingMin = null;
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void drag(MotionEvent event) {
        // Events that arrive without a down on this view change nothing.
        if (draggingMin == null) {
            return;
        }
        double normalized = toNormalized(event.getX());
        if (draggingMin) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            // The listener is called on every drag step, even when the values are unchanged.
            listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
        }
    }
}
