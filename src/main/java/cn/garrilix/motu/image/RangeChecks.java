/*
 * Static integer checks for the inclusive ranges 1–6 and 7–11 and for the single value 100. The
 * combined check accepts 1–6 or 100, so 0, 7 and 99 fail.
 */
package cn.garrilix.motu.image;

public class RangeChecks {

    public static boolean isInRange1To6(int value) {
        return (value >= 1) && (value <= 6);
    }

    public static boolean isCode100(int value) {
        return value == 100;
    }

    public static boolean isInRange1To6OrCode100(int value) {
        return isInRange1To6(value)
                || isCode100(value);
    }

    public static boolean isInRange7To11(int value) {
        return (value >= 7) && (value <= 11);
    }
}
