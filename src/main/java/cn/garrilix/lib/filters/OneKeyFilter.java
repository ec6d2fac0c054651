package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A one-key filter: turns a photo into its filtered look in one call. The effects run it on a
 * mutable copy and fade between that copy and the original by the strength bar.
 */
public abstract class OneKeyFilter {

    /** Appended to the class name in the filter's label, which keys its cached result. */
    protected String tag = "";

    /**
     * Filters the bitmap's pixels in place (it must be mutable) and returns it.
     */
    public abstract Bitmap apply(Context context, Bitmap bitmap);

    /** Filters marked apart from the plain colour ones (the skin-smoothing ones, HuiYi). */
    public boolean isSpecialFilter() {
        return false;
    }

    /** Whether the effect must drop cached results before applying this filter. */
    public boolean shouldClearCache() {
        return false;
    }

    public String getTag() {
        return tag;
    }

    /** Strength in percent the bar starts at when no value was saved for this filter. */
    public int getDefaultAlpha() {
        return 100;
    }
}
