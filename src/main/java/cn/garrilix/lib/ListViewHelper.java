package cn.garrilix.lib;

import android.content.Context;
import android.view.View;

public class ListViewHelper {

    /**
     * Readies a menu list before it gets a new adapter: no fading edges or over-scroll glow, so
     * it sits flush on the bar, and no animation left over from hiding it.
     */
    public static void prepare(Context context, View listView) {
        listView.clearAnimation();
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
