/*
 * Converts an EXIF orientation code to degrees: 6 gives 90, 3 gives 180, 8 gives 270, and any
 * other code gives 0.
 */
package cn.garrilix.lib;

public final class ExifUtil {
    public static int exifOrientationToDegrees(int orientation) {
        if (orientation == 6)
            return 90;
        else if (orientation == 3)
            return 180;
        else if (orientation == 8)
            return 270;
        else
            return 0;
    }
}
