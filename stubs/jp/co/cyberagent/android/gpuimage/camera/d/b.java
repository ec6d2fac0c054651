// Stand-in for the GPUImage fork's camera proxy (jp.co.cyberagent.android.gpuimage.camera.d.b).
package jp.co.cyberagent.android.gpuimage.camera.d;

import android.hardware.Camera;
import android.util.Log;

/**
 * Proxy over one open android.hardware.Camera.
 */
public class b {

    private static final String TAG = "CameraProxy";

    private final Camera camera;
    private volatile boolean takingPicture;

    public b(Camera camera) {
        this.camera = camera;
    }

    /** The camera behind this proxy. */
    public Camera aio() {
        return camera;
    }

    /** Null when the driver refuses to give the parameters. */
    public Camera.Parameters getParameters() {
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            Log.w(TAG, "getParameters failed", e);
            return null;
        }
    }

    public void setParameters(Camera.Parameters params) {
        camera.setParameters(params);
    }

    /** Sets the parameters; a refusal by the driver is only logged. */
    public void c(Camera.Parameters params) {
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Log.w(TAG, "setParameters failed", e);
        }
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        camera.setPreviewCallback(callback);
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    /** True from {@link #a} until the JPEG callback has run. */
    public boolean air() {
        return takingPicture;
    }

    /**
     * Takes a picture. The two trailing values are the fork's shot count and burst interval; one
     * picture is taken here.
     */
    public void a(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, final Camera.PictureCallback jpeg, int count, int interval) {
        takingPicture = true;
        try {
            camera.takePicture(shutter, raw, postview, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    takingPicture = false;
                    if (jpeg != null) {
                        jpeg.onPictureTaken(data, cam);
                    }
                }
            });
        } catch (RuntimeException e) {
            takingPicture = false;
            throw e;
        }
    }
}
