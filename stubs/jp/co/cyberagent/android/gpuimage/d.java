// Stand-in for the GPUImage fork (jp.co.cyberagent.android.gpuimage), class d: no OpenGL, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage fork's base filter (its GPUImageFilter). The real one is a shader;
 * here a filter is a CPU step on pixels, and the base filter leaves them as they are.
 */
public class d {

    public d() {
    }

    /** CPU stand-in of the shader pass, in place on ARGB pixels. */
    public void applyOnCpu(int[] pixels, int width, int height) {
    }
}
