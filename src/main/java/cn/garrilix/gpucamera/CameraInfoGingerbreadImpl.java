package cn.garrilix.gpucamera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

/**
 * Camera facing and sensor orientation as the driver reports them (API 9 and later).
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraInfoGingerbreadImpl implements CameraOrientation.OrientationListener {

    @Override
    public void onOrientationChanged(final int cameraId, final CameraOrientation.CameraInfo cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }
}
