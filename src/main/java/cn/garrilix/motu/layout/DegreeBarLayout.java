package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The degree (strength or size) slider inside an effect's bar.
 */
public class DegreeBarLayout extends SeekBarLayout {

    public DegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
