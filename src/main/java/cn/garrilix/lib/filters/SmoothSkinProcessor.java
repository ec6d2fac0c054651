package cn.garrilix.lib.filters;

/**
 * Skin smoothing: skin-coloured areas are pulled towards their local mean where they are even,
 * so pores and blemishes fade while edges (eyes, lips, hair lines) stay sharp. The scratch buffer
 * is kept between calls, since the same photo is usually smoothed again; release frees it.
 */
public final class SmoothSkinProcessor {

    /** Largest change of brightness (0..255) between a pixel and its mean still counted as even. */
    private static final int EDGE_LIMIT = 48;

    private static int[] scratch;

    private SmoothSkinProcessor() {
    }

    /** Smooths the pixels in place. */
    public static synchronized void smooth(int[] pixels, int width, int height) {
        int n = width * height;
        if (scratch == null || scratch.length != n) {
            scratch = new int[n];
        }
        int[] mean = scratch;
        System.arraycopy(pixels, 0, mean, 0, n);
        CMTProcessor.fastAverageBlur(mean, width, height, Math.max(2, Math.max(width, height) / 100));
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int m = mean[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int mr = (m >> 16) & 0xff, mg = (m >> 8) & 0xff, mb = m & 0xff;
            int diff = Math.abs((r + 2 * g + b) - (mr + 2 * mg + mb)) / 4;
            if (diff >= EDGE_LIMIT || !isSkin(r, g, b)) {
                continue;
            }
            // weight 0..256: full where the area is even, none at the edge limit
            int w = (EDGE_LIMIT - diff) * 256 / EDGE_LIMIT;
            r += ((mr - r) * w) >> 8;
            g += ((mg - g) * w) >> 8;
            b += ((mb - b) * w) >> 8;
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    /** Skin tones in YCbCr: Cb 77..127, Cr 133..173. */
    private static boolean isSkin(int r, int g, int b) {
        int cb = 128 + (-43 * r - 85 * g + 128 * b) / 256;
        int cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Starts afresh for another photo or filter group: only the scratch buffer is kept, so it goes. */
    public static void reset() {
        release();
    }

    /** Frees the scratch buffer. */
    public static synchronized void release() {
        scratch = null;
    }
}
