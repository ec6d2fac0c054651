/*
 * Builds a row of buttons from LABELS inside a bar with the effect background, and exposes the row
 * through getButtonBar.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.photowonder.R;

/**
 * The rotate and flip bar: four buttons in the order RotateListener reports them (rotate left,
 * rotate right, flip horizontally, flip vertically).
 */
public class RotateMenuLayout extends LinearLayout {

    /**
     * The array order sets each button's index in buttonBar. No click listeners are attached here,
     * so a button is reached by that index.
     */
    private static final int[] LABELS = { R.string.effects8_rotate_left, R.string.effects8_rotate_right,
            R.string.effects8_flip_horizontal, R.string.effects8_flip_vertical };

    private final LinearLayout buttonBar;

    public RotateMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.effects8_bar_bg);
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.CENTER);
        for (int label : LABELS) {
            Button button = new Button(context);
            button.setText(label);
            // Width 0 with weight 1 gives the four buttons equal widths across the row.
            buttonBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(buttonBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getButtonBar() {
        return buttonBar;
    }
}
