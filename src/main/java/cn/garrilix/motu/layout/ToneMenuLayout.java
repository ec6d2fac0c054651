/*
 * Stacks a compare button above three labelled rows. Each row holds a TwoWaysRangeSeekBar that is
 * found only by its view id; the compare button is the only view with a getter.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.view.TwoWaysRangeSeekBar;

import com.baidu.photowonder.R;

/**
 * The tone bar: brightness (tb), contrast (tc) and saturation (td) sliders from -50 to 50 with
 * 0 in the middle, and a compare button.
 */
public class ToneMenuLayout extends LinearLayout {

    private final Button compareView;

    public ToneMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.effects8_bar_bg);
        // the editor adds its bars as wide as their content: the bar asks for the screen's width
        setMinimumWidth(DisplayUtil.getScreenWidth());
        compareView = new Button(context);
        compareView.setText(R.string.effects8_compare);
        // It is added first, so with vertical orientation it sits above the sliders.
        addView(compareView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addRow(context, R.id.tb, R.string.effects8_brightness);
        addRow(context, R.id.tc, R.string.effects8_contrast);
        addRow(context, R.id.td, R.string.effects8_saturation);
    }

    /**
     * Each row pairs a fixed-width white label with a bar that takes the rest of the width through
     * weight 1, so the three bars line up.
     */
    private void addRow(Context context, int id, int label) {
        LinearLayout row = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(0xFFFFFFFF);
        row.addView(text, new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.effects8_label_width),
                LayoutParams.WRAP_CONTENT));
        TwoWaysRangeSeekBar bar = new TwoWaysRangeSeekBar(context, null);
        // No field keeps the bar, so findViewById with tb, tc or td is the way to reach it.
        bar.setId(id);
        // The range is symmetric so the neutral 0 lies at the middle.
        bar.setRange(-50, 50);
        row.addView(bar, new LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.effects8_bar_height), 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getCompareView() {
        return compareView;
    }
}
