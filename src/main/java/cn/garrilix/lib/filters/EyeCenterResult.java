package cn.garrilix.lib.filters;

import android.graphics.PointF;

/**
 * The faces found on a photo, one eye pair each: the eye centres (image pixels) and their
 * distance.
 */
public class EyeCenterResult {
    public int count;
    public EyePoint[] points;

    public class EyePoint {
        public PointF left;
        public PointF right;
        public int distance;
    }
}
