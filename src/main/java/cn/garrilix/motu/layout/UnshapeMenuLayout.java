package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;

import com.baidu.photowonder.R;

/**
 * The sharpen bar: one strength slider blending the sharpened photo with the source.
 */
public class UnshapeMenuLayout extends LinearLayout {

    private final DegreeBarLayout degreeBarLayout;

    public UnshapeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.effects8_bar_bg);
        // the editor adds its bars as wide as their content: the bar asks for the screen's width
        setMinimumWidth(DisplayUtil.getScreenWidth());
        TextView label = new TextView(context);
        label.setText(R.string.effects8_sharpen);
        label.setTextColor(0xFFFFFFFF);
        addView(label, new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.effects8_label_width),
                LayoutParams.WRAP_CONTENT));
        degreeBarLayout = new DegreeBarLayout(context, null);
        addView(degreeBarLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public DegreeBarLayout getDegreeBarLayout() {
        return degreeBarLayout;
    }
}
