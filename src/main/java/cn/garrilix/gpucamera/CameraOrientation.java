/*
 * Computes how far a camera preview must be turned to look upright on the current display. The
 * constructor picks a camera-info query implementation by SDK level, and queryCameraInfo uses it
 * to fill a CameraInfo the caller supplies. getDisplayOrientation combines that camera's facing
 * and mounting orientation with the display rotation.
 */
package cn.garrilix.gpucamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

/**
 * 相机信息
 */
public class CameraOrientation {

    /**
     * Chosen once in the constructor; every camera-info query goes through it.
     */
    private final OrientationListener implementation;

    /**
     * 构造函数，根据版本提供不同的实现
     * @param context Context
     */
    public CameraOrientation(final Context context) {
        // Gingerbread and later get the Gingerbread implementation; older devices get the legacy
        // one, the only one given the Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.implementation = new CameraInfoGingerbreadImpl();
        } else {
            this.implementation = new CameraInfoLegacyImpl(context);
        }
    }

    /**
     * 获取相机信息
     * @param cameraId CameraId
     * @param cameraInfo 相机信息
     */
    public void queryCameraInfo(final int cameraId, final CameraInfo cameraInfo) {
        this.implementation.onOrientationChanged(cameraId, cameraInfo);
    }

    /**
     * 获取当前预览角度信息
     * @param activity 当前Activity
     * @param currentCameraId 当前CameraId
     * @return 角度
     */
    public int getDisplayOrientation(final Activity activity, final int currentCameraId) {
        // Stays 0 if the display reports a rotation other than the four Surface constants.
        int currentResult = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                currentResult = 0;
                break;
            case Surface.ROTATION_90:
                currentResult = 90;
                break;
            case Surface.ROTATION_180:
                currentResult = 180;
                break;
            case Surface.ROTATION_270:
                currentResult = 270;
                break;
        }

        final CameraOrientation.CameraInfo currentCameraInfo = new CameraOrientation.CameraInfo();
        this.queryCameraInfo(currentCameraId, currentCameraInfo);
        if (currentCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the display degrees are added, e.g. orientation 270 with the
            // display at 90 gives (270+90)%360 = 0.
            currentResult = (currentCameraInfo.orientation + currentResult) % 360;
        } else {
            // Other cameras subtract, and adding 360 keeps the value non-negative before the
            // modulo, e.g. orientation 90 with the display at 270 gives (90-270+360)%360 = 180.
            currentResult = (currentCameraInfo.orientation - currentResult + 360) % 360;
        }

        return currentResult;
    }

    /**
     * 相机信息查询的实现
     */
    public static interface OrientationListener {

        /**
         * 查询相机信息
         * @param cameraId CameraId
         * @param cameraInfo 用于输出的相机信息
         */
        void onOrientationChanged(final int cameraId, final CameraInfo cameraInfo);
    }

    /**
     * 见{@link android.hardware.Camera.CameraInfo}
     */
    public static class CameraInfo {

        public int facing;

        public int orientation;
    }
}
