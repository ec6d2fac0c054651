/*
 * A ViewPager whose scrolling can be switched off: while scrollable is false, every scrollTo call
 * is ignored, so the pager's offset stays where it was until setScrollable(true) is called.
 */
package cn.garrilix.motu.material.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScrollSelectiveViewPager extends ViewPager {

    private boolean scrollable = true;

    public ScrollSelectiveViewPager(Context context) {
        super(context);
    }

    public ScrollSelectiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollable)
            super.scrollTo(x, y);
    }
}
