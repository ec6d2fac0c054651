package cn.garrilix.camera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import java.util.List;

import cn.garrilix.gpucamera.CameraOrientation;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.CameraUtils;

/**
 * Camera geometry helpers for the filter camera.
 */
public class CameraUtil {

    /** Degrees past the 45-degree boundary before a new quarter is taken. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Maps the driver's face and area coordinates (-1000..1000) to view pixels: mirror for the
     * front camera, turn by the display orientation, then scale and centre on the view.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        List<String> modes = params.getSupportedFocusModes();
        return params.getMaxNumFocusAreas() > 0 && modes != null
                && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Rounds a sensor reading to 0, 90, 180 or 270. The previous result is kept until the reading
     * is more than 45 + 5 degrees away from it, so the value does not flicker at a boundary.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        orientation = ((orientation % 360) + 360) % 360;
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /** Whether a camera with this facing exists. */
    public static boolean hasCamera(boolean front) {
        int cameraId = CameraUtils.findCameraId(front);
        if (cameraId == -1) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == (front ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The first camera with this facing, else the first of the other, or -1. */
    public static int getCameraId(boolean front) {
        return CameraUtils.findCameraId(front);
    }

    /** Screen rotation in degrees. */
    public static int getDisplayRotation(Activity activity) {
        return CameraUtils.getScreenRotationDegrees(activity);
    }

    /** Display orientation for Camera.setDisplayOrientation, mirror compensated for the front camera. */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        return CameraUtils.computeDisplayOrientation(degrees, cameraId);
    }

    /**
     * Rotation of the preview picture handed to the GL renderer, which mirrors the front camera
     * itself, so unlike Camera.setDisplayOrientation the front value is not mirror compensated.
     * A preview rotation stored by the camera calibration wins, then a device fix (both are
     * Camera.setDisplayOrientation values, turned back for the front camera); otherwise sensor
     * orientation and screen rotation as CameraOrientation computes them.
     */
    public static int getCameraDisplayOrientation(CameraOrientation cameraInfo, Activity activity,
            boolean front) {
        int fixed = AppSettings.getCameraRotation(front, true);
        if (fixed == -1 && CameraHelper.needsOrientationFix()) {
            fixed = CameraHelper.fixedOrientation;
        }
        if (fixed == -1) {
            return cameraInfo.getDisplayOrientation(activity, getCameraId(front));
        }
        return front ? (360 - fixed) % 360 : fixed;
    }

    /**
     * JPEG rotation for Camera.Parameters.setRotation: the device's quarter turn (0..3) against
     * the display orientation, turned the mirrored way for a reversed camera (see CameraHelper; a
     * front camera normally is), then corrected by the quarter turns the user chose in the
     * calibration. Front pictures are mirrored after capture, so their correction turns the
     * opposite way.
     */
    public static int getJpegRotation(Context context, boolean front, int orientationIndex,
            int displayOrientation) {
        boolean reverse = front ? CameraHelper.frontReversed : CameraHelper.backReversed;
        int rot = (orientationIndex - displayOrientation / 90 + 5) % 4;
        if (reverse) {
            rot = (4 - rot + 3) * 90 % 360;
        } else {
            rot = (rot + 1) * 90 % 360;
        }
        int chosen = CameraUtils.getCameraRotation(context, front);
        if (chosen > 0) {
            rot = front ? (rot - chosen * 90 + 360) % 360 : (rot + chosen * 90) % 360;
        }
        return rot;
    }
}
