package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;

import com.baidu.photowonder.R;

/**
 * The beauty effects' bar: a label and a button above a row holding the compare view (gk, hidden
 * until an effect shows it) and the degree slider. The slider of this layout is the one of its
 * degree bar, so getSeekBar and getmSeekBarLayout().getSeekBar() are the same.
 */
public class BeautifySeekLayout extends SeekBarLayout {

    private final TextView label;
    private final Button button;
    private final LinearLayout bottomLayout;
    private final DegreeBarLayout mSeekBarLayout;
    private boolean strengthType;
    private int labelResId;

    public BeautifySeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeAllViews();
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.effects8_bar_bg);
        // the editor adds its bars as wide as their content: the bar asks for the screen's width
        setMinimumWidth(DisplayUtil.getScreenWidth());

        LinearLayout topLayout = new LinearLayout(context);
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        topLayout.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button = new Button(context);
        button.setText(R.string.effects8_manual);
        button.setVisibility(View.GONE);
        topLayout.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomLayout = new LinearLayout(context);
        Button compare = new Button(context);
        compare.setId(R.id.gk);
        compare.setText(R.string.effects8_compare);
        compare.setVisibility(View.GONE);
        bottomLayout.addView(compare, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBarLayout = new DegreeBarLayout(context, null);
        bottomLayout.addView(mSeekBarLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public SeekBar getSeekBar() {
        return mSeekBarLayout.getSeekBar();
    }

    /** Sets the title shown above the slider; 0 shows only the slider's kind. */
    public void setBeautifyLabel(int resId) {
        labelResId = resId;
        updateLabel();
    }

    /** true: the slider sets an effect's strength; false: the brush size of a partial effect. */
    public void setSeekbarType(boolean strength) {
        strengthType = strength;
        updateLabel();
    }

    private void updateLabel() {
        if (labelResId != 0) {
            label.setText(labelResId);
        } else {
            label.setText(strengthType ? R.string.effects8_strength : R.string.effects8_size);
        }
    }

    /** Puts the slider back to the start of a strength bar: 0 out of 100. */
    public void initSeekBar() {
        getSeekBar().setMax(100);
        getSeekBar().setProgress(0);
    }

    public Button getButton() {
        return button;
    }

    public DegreeBarLayout getmSeekBarLayout() {
        return mSeekBarLayout;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }
}
