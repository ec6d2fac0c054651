// Stand-in for the GPUImage fork's camera holder (jp.co.cyberagent.android.gpuimage.camera.c).
package jp.co.cyberagent.android.gpuimage.camera;

import jp.co.cyberagent.android.gpuimage.camera.d.b;

/**
 * Keeps the one camera opened through {@link e#c}, so it can be released from anywhere.
 */
public class c {

    private static final c INSTANCE = new c();

    private b current;

    public static c aim() {
        return INSTANCE;
    }

    synchronized void setCurrent(b camera) {
        current = camera;
    }

    /**
     * Releases the camera last opened through {@link e#c}. Does nothing when none is open.
     */
    public synchronized void release() {
        if (current != null) {
            current.aio().release();
            current = null;
        }
    }
}
