// Stand-in for the GPUImage fork (jp.co.cyberagent.android.gpuimage), class a_2: no OpenGL, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage.a;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;

/**
 * Stand-in for the GPUImage fork's filter factory: the camera's filters by name. Names with
 * "smooth" in them give the smoothing filter; the colour looks are shaders this stand-in does not
 * have, so every other name gives the plain filter.
 */
public class a_2 {

    public static d bi(Context context, String name) {
        if (name != null && name.toLowerCase().contains("smooth")) {
            return new h(context);
        }
        return new d();
    }
}
