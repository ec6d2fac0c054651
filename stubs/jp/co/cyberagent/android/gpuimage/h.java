// Stand-in for the GPUImage fork (jp.co.cyberagent.android.gpuimage), class h: no OpenGL, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import cn.garrilix.lib.filters.SmoothSkinProcessor;

/**
 * Stand-in for the GPUImage fork's skin-smoothing filter: smooths on the CPU with the app's own
 * SmoothSkinProcessor.
 */
public class h extends d {

    public h(Context context) {
    }

    @Override
    public void applyOnCpu(int[] pixels, int width, int height) {
        SmoothSkinProcessor.smooth(pixels, width, height);
    }
}
