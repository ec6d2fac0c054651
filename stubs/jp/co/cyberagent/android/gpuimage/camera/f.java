// Stand-in for the GPUImage fork's log helper (jp.co.cyberagent.android.gpuimage.camera.f).
package jp.co.cyberagent.android.gpuimage.camera;

import android.util.Log;

/**
 * Log helper.
 */
public class f {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
