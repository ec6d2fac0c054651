package cn.garrilix.lib;

public class MathUtils {

    /**
     * Angle in degrees of the line from (x1, y1) to (x2, y2), measured clockwise on screen from
     * the x axis, in (-180, 180].
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** angleBetween the first two pointers of touch. */
    public static double angle(TouchHelper touch) {
        return angleBetween(touch.getTouchX(0), touch.getTouchY(0), touch.getTouchX(1), touch.getTouchY(1));
    }

    /** Distance between the first two pointers of touch. */
    public static double distance(TouchHelper touch) {
        return Math.hypot(touch.getTouchX(1) - touch.getTouchX(0), touch.getTouchY(1) - touch.getTouchY(0));
    }
}
