/*
 * Maps values linearly onto a horizontal track that is inset from each padded side by the thumb
 * radius, so the thumb circle never spills past the view's padding. Touch events go through
 * moveTo, which turns the finger's x into a clamped value and tells the listener only when the
 * value actually changes. setSelectedValue takes a different path: it reports every call, with
 * fromUser false. onDraw reads the same value-to-x mapping, so drawing and touch always agree on
 * where each value sits.
 */
package cn.garrilix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider whose filled part runs from the zero point (or the minimum, when zero is
 * outside the range) to the thumb, so a range like -50..50 fills both ways from the middle.
 * The camera's zoom bar uses the default 0..100.
 */
public class TwoWaysRangeSeekBar extends View {

    /**
     * Callbacks follow the touch order: onStartTrackingTouch on finger down, still carrying the
     * value from before the touch; then zero or more onProgressChanged calls; then
     * onStopTrackingTouch with the final value.
     */
    public interface OnRangeSeekBarChangeListener {
        void onProgressChanged(TwoWaysRangeSeekBar bar, int value, boolean fromUser);

        void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int value);

        void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int value);
    }

    private int minValue = 0;
    private int maxValue = 100;
    private int selectedValue = 0;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb is 10 dp converted to pixels. It also sets how far each end of the track is pulled
     * in from the padding.
     */
    private final float thumbRadius;

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the range and puts the thumb on the zero point. */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        // A range that excludes zero puts the thumb at the nearer end; e.g. 10..20 gives 10.
        selectedValue = clamp(0);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener l) {
        listener = l;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    /** Moves the thumb (clamped into the range) and tells the listener, not as the user's move. */
    public void setSelectedValue(int value) {
        // Unlike moveTo, this reports even when the clamped value equals the current one.
        selectedValue = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, selectedValue, false);
        }
    }

    private int clamp(int value) {
        // If min exceeds max, every value clamps to min.
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Never below 1, so xToValue does not divide by zero before the view has been laid out.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float valueToX(int value) {
        // E.g. range -50..50, left 30, track 200: value 0 maps to 30 + 200 * 50 / 100 = 130. The
        // divisor is at least 1, so a range with min equal to max puts every value at the left
        // end.
        return left() + trackWidth() * (value - minValue) / Math.max(1, maxValue - minValue);
    }

    private int xToValue(float x) {
        // f falls outside 0..1 when the finger is past either end; the clamp below pins the result
        // to min or max. E.g. x 130 with the numbers above gives f 0.5, so -50 + 0.5 * 100 = 0.
        float f = (x - left()) / trackWidth();
        return clamp(Math.round(minValue + f * (maxValue - minValue)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(0xFF888888);
        canvas.drawLine(left(), cy, left() + trackWidth(), cy, paint);
        paint.setColor(0xFF2DB6F0);
        // The fill runs from the clamped zero point to the thumb, so a thumb left of zero fills
        // leftwards.
        canvas.drawLine(valueToX(clamp(0)), cy, valueToX(selectedValue), cy, paint);
        // The pressed state set in onTouchEvent changes the thumb's colour while the finger is
        // down.
        paint.setColor(isPressed() ? 0xFF2DB6F0 : 0xFFFFFFFF);
        canvas.drawCircle(valueToX(selectedValue), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed, so a disabled bar ignores the whole
            // gesture.
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this, selectedValue);
            }
            moveTo(event.getX());
            break;
        case MotionEvent.ACTION_MOVE:
            moveTo(event.getX());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Lifting the finger applies its last x first, so a final onProgressChanged can arrive
            // just before onStopTrackingTouch.
            moveTo(event.getX());
            setPressed(false);
            if (listener != null) {
                listener.onStopTrackingTouch(this, selectedValue);
            }
            break;
        default:
            break;
        }
        // Redraws after every event, including the pressed-state change on up or cancel.
        invalidate();
        // Consuming the down event is what keeps the following move and up events coming to this
        // view.
        return true;
    }

    private void moveTo(float x) {
        int value = xToValue(x);
        // Moves that round to the same value send no callback.
        if (value != selectedValue) {
            selectedValue = value;
            if (listener != null) {
                listener.onProgressChanged(this, selectedValue, true);
            }
        }
    }
}
