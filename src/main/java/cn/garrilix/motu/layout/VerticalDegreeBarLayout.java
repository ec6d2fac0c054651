package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The strength slider shown beside a filter list.
 */
public class VerticalDegreeBarLayout extends SeekBarLayout {

    public VerticalDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
