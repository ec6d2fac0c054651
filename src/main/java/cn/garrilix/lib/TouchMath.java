package cn.garrilix.lib;

/**
 * Geometry of touches.
 */
public final class TouchMath {

    private TouchMath() {
    }

    /** Distance between (x1, y1) and (x2, y2). */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** Distance between the first two pointers. */
    public static double pointerSpan(MultiTouchEvent touch) {
        return MathUtils.distance(touch);
    }

    /** Angle in degrees of the line from the first pointer to the second. */
    public static double pointerAngle(MultiTouchEvent touch) {
        return MathUtils.angle(touch);
    }
}
