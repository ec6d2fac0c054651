// Stand-in for the GPUImage fork's camera opener (jp.co.cyberagent.android.gpuimage.camera.e).
package jp.co.cyberagent.android.gpuimage.camera;

import android.content.Context;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.camera.d.b;

/**
 * Opens a camera device.
 */
public class e {

    /**
     * Releases any camera still held through {@link c}, then opens the camera with this id.
     * Opening failures throw as Camera.open does.
     */
    public static b c(Context context, int cameraId) {
        c.aim().release();
        b camera = new b(Camera.open(cameraId));
        c.aim().setCurrent(camera);
        return camera;
    }
}
