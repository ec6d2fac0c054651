// Stand-in for the GPUImage fork (jp.co.cyberagent.android.gpuimage), class GPUImage: no OpenGL, filters run on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GPUImage fork's renderer, without OpenGL: a filter is applied to a bitmap on
 * the CPU (see {@link d#applyOnCpu}); the live camera preview members do nothing.
 */
public class GPUImage {

    private d filter = new d();

    public GPUImage(Context context) {
    }

    public void setFilter(d filter) {
        this.filter = filter != null ? filter : new d();
    }

    /** A new mutable bitmap: the source with the current filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        filter.applyOnCpu(pixels, w, h);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** {@link #getBitmapWithFilterApplied} under the name the camera calls. */
    public Bitmap V(Bitmap bitmap) {
        return getBitmapWithFilterApplied(bitmap);
    }

    // ---- live preview (camera): no renderer here, so these only accept the calls.

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    /** Would start rendering the camera's preview, turned by degrees and flipped as asked. */
    public void a(jp.co.cyberagent.android.gpuimage.camera.d.b camera, int degrees, boolean flipHorizontal,
            boolean flipVertical) {
    }

    public void onResume() {
    }

    /** Pause of the live preview. */
    public void ahK() {
    }
}
