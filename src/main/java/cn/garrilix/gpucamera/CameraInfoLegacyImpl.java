package cn.garrilix.gpucamera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Before API 9 there is one back camera and no way to ask for its mounting. Its sensor lies along
 * the device's long side: turned 90 degrees on a device that is upright in its natural
 * orientation, not turned on one that is wide.
 */
public class CameraInfoLegacyImpl implements CameraOrientation.OrientationListener {

    private final Context context;

    public CameraInfoLegacyImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void onOrientationChanged(final int cameraId, final CameraOrientation.CameraInfo cameraInfo) {
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = isNaturallyPortrait() ? 90 : 0;
    }

    private boolean isNaturallyPortrait() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        boolean portraitNow = context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return portraitNow != turned;
    }
}
