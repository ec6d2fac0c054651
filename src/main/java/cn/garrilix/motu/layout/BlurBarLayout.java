/*
 * Builds the blur bar in code: a row of three equal-width buttons (circle, line, compare) above a
 * degree slider. Tapping circle or line selects it and reports the matching BlurType to the
 * listener. Tapping the type already selected does nothing. The compare button and the slider get
 * no handlers here; the effect reaches them through getCompareView and getBlurSeekBar, and release
 * clears what it set on them.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.photowonder.R;

/**
 * The background blur bar: circle or line type, the size slider and a compare button.
 */
public class BlurBarLayout extends LinearLayout implements View.OnClickListener {

    public enum BlurType {
        ByCircle, ByLine
    }

    public interface OnBlurTypeChangeListener {
        void onBlurTypeChanged(BlurType newType);
    }

    private final Button circleButton;
    private final Button lineButton;
    private final Button compareView;
    private final DegreeBarLayout blurSeekBar;
    private OnBlurTypeChangeListener listener;

    public BlurBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.effects8_bar_bg);
        LinearLayout buttons = new LinearLayout(context);
        circleButton = addButton(context, buttons, R.string.effects8_blur_circle);
        lineButton = addButton(context, buttons, R.string.effects8_blur_line);
        compareView = addButton(context, buttons, R.string.effects8_compare);
        // Only circle and line handle clicks here; the compare button is left to the effect.
        circleButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        blurSeekBar = new DegreeBarLayout(context, null);
        addView(blurSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shared by all three buttons: the same toggle background and equal widths (width 0, weight
     * 1). The caller adds any click handling.
     */
    private static Button addButton(Context context, LinearLayout parent, int label) {
        Button button = new Button(context);
        button.setText(label);
        button.setBackgroundResource(R.drawable.effects8_toggle);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** 0 selects the circle, 1 the line; the listener is not told. */
    public void setType(int type) {
        // Any value other than 0 or 1 deselects both buttons.
        circleButton.setSelected(type == 0);
        lineButton.setSelected(type == 1);
    }

    public DegreeBarLayout getBlurSeekBar() {
        return blurSeekBar;
    }

    public View getCompareView() {
        return compareView;
    }

    public void setOnBlurTypeChangeListener(OnBlurTypeChangeListener l) {
        listener = l;
    }

    /** Drops the listeners so the effect can be collected once the bar is removed. */
    public void release() {
        listener = null;
        circleButton.setOnClickListener(null);
        lineButton.setOnClickListener(null);
        // Besides the bar's own click handlers, this clears the compare view's touch listener and
        // the slider's change listener, which the effect may have set.
        compareView.setOnTouchListener(null);
        blurSeekBar.getSeekBar().setOnSeekBarChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        // Only circle and line are registered, so any view that is not the circle is the line.
        int type = (v == circleButton) ? 0 : 1;
        // Tapping the current type again neither reselects it nor notifies the listener.
        if (v.isSelected()) {
            return;
        }
        setType(type);
        if (listener != null) {
            listener.onBlurTypeChanged(type == 0 ? BlurType.ByCircle : BlurType.ByLine);
        }
    }
}
