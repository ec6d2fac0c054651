/*
 * Wraps one centred SeekBar as wide as the layout, handed out through getSeekBar for callers to
 * set its listener and progress.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A strength slider of an effect (0..100 unless the effect sets another max).
 */
public class SeekBarLayout extends LinearLayout {

    private SeekBar seekBar;

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        seekBar = new SeekBar(context);
        // The default range, kept until a caller calls setMax.
        seekBar.setMax(100);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }
}
