package cn.garrilix.lib.filters;

import android.graphics.Bitmap;

/**
 * Gaussian-like blur made of three box blurs (their sum comes close to a Gaussian).
 */
public final class GaussianBlurFilter {

    private GaussianBlurFilter() {
    }

    /**
     * Blurs so that detail of about radius pixels is gone (standard deviation near radius / 3).
     * A mutable bitmap is blurred in place and returned; otherwise a blurred mutable copy is.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int box = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            CMTProcessor.fastAverageBlur(pixels, w, h, box);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
