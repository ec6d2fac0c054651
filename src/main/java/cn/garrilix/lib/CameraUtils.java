/*
 * Camera queries over the legacy android.hardware.Camera API, plus rotation settings kept in
 * AppSettings. getCameraOrientation prefers a saved primary rotation and otherwise derives one
 * from the preferred camera through findCameraId and computeDisplayOrientation. The two setters
 * write a primary or a secondary slot per facing, and getCameraRotation reads the secondary one.
 */
package cn.garrilix.lib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import cn.garrilix.camera.util.CameraHelper;

public class CameraUtils {

    public static boolean hasFrontCamera() {
        boolean has = false;
        // getNumberOfCameras and getCameraInfo need API 9, so older devices report no front
        // camera.
        if (Build.VERSION.SDK_INT >= 9) {
            int info = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < info; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }
    public static int getCameraOrientation(Context context ,boolean isFrontFirst) {

        // -1 means no primary rotation was saved for this facing.
        int rotation = AppSettings.getCameraRotation(isFrontFirst, true);
        if (rotation != -1) {
            return rotation;
        }

        // 90 stays when the SDK is below 9, when no camera is found, or when an exception is
        // thrown before another value is set.
        rotation = 90;
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                int cameraId = findCameraId(isFrontFirst);
                if (cameraId != -1) {
                    rotation = computeDisplayOrientation(0, cameraId);
                }
            }

            // CameraHelper's stored orientation replaces the computed one whenever CameraHelper
            // reports that the device needs it.
            if (CameraHelper.needsOrientationFix()) {
                rotation = CameraHelper.fixedOrientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    public static void setCameraOptionPrimary(Context context ,boolean isFrontCamera ,int value){
        if (isFrontCamera) {
            AppSettings.setCameraRotation(true, true, value);
        } else {
            AppSettings.setCameraRotation(false, true, value);
        }
    }

    public static void setCameraOptionSecondary(Context context ,boolean isFrontCamera ,int value){
        if (isFrontCamera) {
            AppSettings.setCameraRotation(true, false, value);
        } else {
            AppSettings.setCameraRotation(false, false, value);
        }
    }

    /**
     * 获取用户选择的相机翻转角度
     */
    public static int getCameraRotation(Context context ,boolean isFrontCamera) {
        return AppSettings.getCameraRotation(isFrontCamera, false);
    }

    /**
     * degrees is the display rotation; e.g. with degrees 0, a front camera at 270 gives 270,
     * mirrored to 90, and a back camera at 90 gives 90.
     */
    public static int computeDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the result in 0–359 when degrees exceeds the sensor orientation,
            // e.g. 90 - 180 + 360 = 270.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Returns the first camera of the requested facing, else the first of the other facing, else
     * -1 when neither facing exists.
     */
    public static int findCameraId(boolean isFrontFirst) {
        int cameraId = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo[] cameraInfo = new Camera.CameraInfo[cameraCount];

        for (int i = 0; i < cameraCount; i++) {
            cameraInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo[i]);
        }

        int firstFront = -1;
        int firstBack = -1;

        for (int i = 0; i < cameraCount; ++i) {
            if (firstBack == -1 && cameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                firstBack = i;
            } else if (firstFront == -1 && cameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                firstFront = i;
            }
        }

        if (firstBack != -1 && !isFrontFirst) {
            cameraId = firstBack;
        } else if (firstFront != -1 && isFrontFirst) {
            cameraId = firstFront;
        } else if (firstBack == -1) {
            // Reached when the requested facing is missing and no back camera exists, e.g. a
            // front-only device asked for the back camera; with no cameras at all, firstFront is
            // -1 too.
            cameraId = firstFront;
        } else if (firstFront == -1) {
            cameraId = firstBack;
        }

        return cameraId;
    }

    /**
     * Any rotation value outside the four Surface constants yields 0.
     */
    public static int getScreenRotationDegrees(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return degrees;
    }
}
