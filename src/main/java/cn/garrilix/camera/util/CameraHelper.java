package cn.garrilix.camera.util;

import android.hardware.Camera;
import android.os.Build;

/**
 * Per-device camera quirks, looked up once by Build.MANUFACTURER and Build.MODEL. A device not
 * in the table has none: rotations are computed from Camera.CameraInfo as reported.
 */
public class CameraHelper {

    /** The front camera's pictures turn like the back camera's, not the mirrored way. */
    private static final int FRONT_NOT_REVERSED = 1;
    /** The back camera's pictures turn the mirrored way, like a front camera's. */
    private static final int BACK_REVERSED = 1 << 1;
    /** Face detection is reported but does not work. */
    private static final int NO_FACE_DETECTION = 1 << 2;
    /** The camera must be calibrated by the user; the filter camera is refused until then. */
    private static final int CORRECT_NEEDED = 1 << 3;
    /** The system camera serves better than the filter camera. */
    private static final int CLASSIC_CAMERA = 1 << 4;

    /**
     * One row per device: manufacturer (null matches any), model, flags, fixed preview
     * orientation in degrees (-1 for none) and orientation sensor offset in degrees. Rows are
     * added as devices are reported.
     */
    private static final Object[][] DEVICES = {
    };

    /**
     * Whether picture rotation runs the mirrored way for this camera. A front camera normally
     * does (its pictures are mirrored), a back camera normally does not.
     */
    public static boolean frontReversed = true;
    public static boolean backReversed;
    /** Preview orientation to use instead of the computed one when needsOrientationFix(). */
    public static int fixedOrientation = -1;

    private static int flags;
    private static int orientationOffset;

    static {
        load(Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Sets the quirks from the row matching this device, or clears them when no row matches.
     */
    static void load(String manufacturer, String model) {
        flags = 0;
        fixedOrientation = -1;
        orientationOffset = 0;
        for (Object[] row : DEVICES) {
            String rowMaker = (String) row[0];
            if ((rowMaker == null || rowMaker.equalsIgnoreCase(manufacturer))
                    && ((String) row[1]).equalsIgnoreCase(model)) {
                flags = (Integer) row[2];
                fixedOrientation = (Integer) row[3];
                orientationOffset = (Integer) row[4];
                break;
            }
        }
        frontReversed = (flags & FRONT_NOT_REVERSED) == 0;
        backReversed = (flags & BACK_REVERSED) != 0;
    }

    /** Face detection exists from API 14, unless the device is known to break it. */
    public static boolean isFaceDetectionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (flags & NO_FACE_DETECTION) == 0;
    }

    /** Degrees to take off the orientation sensor's reading. */
    public static int getOrientationOffset() {
        return orientationOffset;
    }

    public static boolean needsOrientationFix() {
        return fixedOrientation >= 0;
    }

    public static boolean isCameraCorrectNeeded() {
        return (flags & CORRECT_NEEDED) != 0;
    }

    /** True for listed devices and for devices without any camera. */
    public static boolean prefersClassicCamera() {
        if ((flags & CLASSIC_CAMERA) != 0) {
            return true;
        }
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    && Camera.getNumberOfCameras() == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
