/*
 * A TextView subclass that holds a count, a duration of 1500, an OnEndListener set through
 * setOnEnd, and a DecimalFormat with the pattern ##0.00 that is built once inflation finishes.
 */
package cn.garrilix.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {
    /**
     * Entry i is the largest value with i+1 decimal digits, and the last entry is
     * Integer.MAX_VALUE.
     */
    static final int[] LIMITS = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999,
        999999999, Integer.MAX_VALUE};

    private DecimalFormat decimalFormat;
    private OnEndListener endListener = null;

    private int count = 0;
    private long duration = 1500;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is the only place the format is built, so it stays null for a view created in code
        // and never inflated.
        decimalFormat = new DecimalFormat("##0.00");
    }

    private int decimalPlaces = 2;

    public void setOnEnd(OnEndListener listener) {
        this.endListener = listener;
    }

    public interface OnEndListener {
    }
}
