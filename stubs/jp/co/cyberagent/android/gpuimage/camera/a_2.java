// Stand-in for the GPUImage fork's camera feature flags (jp.co.cyberagent.android.gpuimage.camera.a_2).
package jp.co.cyberagent.android.gpuimage.camera;

import android.os.Build;

/**
 * Feature switches read by the camera screens.
 */
public class a_2 {

    /** Inflate the thumbnail effect mask inside the preview frame. Off. */
    public static boolean cCo = false;

    /** Filter strip views may be rotated (View.setRotation, API 11). */
    public static boolean cCp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** Focus and metering areas may be set (API 14). */
    public static boolean cCv = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** Draw every detected face, whatever its score. Off: low-score faces are skipped. */
    public static boolean cCT = false;
}
