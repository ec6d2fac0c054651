package cn.garrilix.lib.filters;

import android.graphics.Bitmap;

/**
 * Pixel kernels on ARGB int arrays (one int per pixel, row after row, as Bitmap.getPixels gives
 * them). Every kernel keeps each pixel's alpha unless it says otherwise.
 *
 * Blend modes take a texture from {@link Layer} of the same size; its per-pixel alpha is the
 * opacity of the blend, so a layer loaded with a lower alpha blends more faintly.
 */
public final class CMTProcessor {

    private static final int MODE_COVER = 0;
    private static final int MODE_MULTIPLY = 1;
    private static final int MODE_SCREEN = 2;
    private static final int MODE_OVERLAY = 3;
    private static final int MODE_SOFT_LIGHT = 4;
    private static final int MODE_LIGHTEN = 5;
    private static final int MODE_LINEAR_DODGE = 6;
    private static final int MODE_COLOR_BURN = 7;
    private static final int MODE_DARKEN = 8;
    private static final int MODE_LINEAR_BURN = 9;
    private static final int MODE_VIVID = 10;

    /** thinEffect mode: drag the content under the finger along with it (mode 1: slim a face). */
    private static final int WARP_PUSH = 0;

    private CMTProcessor() {
    }

    // ---------------------------------------------------------------- curves

    /** Maps each channel through its 256-entry table. */
    public static void curveEffect(int[] pixels, int[] red, int[] green, int[] blue, int width, int height) {
        curveAlphaEffect(pixels, red, green, blue, width, height, 1.0f);
    }

    /** Like curveEffect, mixed with the unchanged pixel: ratio 0 keeps it, 1 is the full curve. */
    public static void curveAlphaEffect(int[] pixels, int[] red, int[] green, int[] blue, int width, int height,
            float ratio) {
        int n = width * height;
        int k = Math.round(clamp01(ratio) * 256);
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            r += ((red[r] - r) * k) >> 8;
            g += ((green[g] - g) * k) >> 8;
            b += ((blue[b] - b) * k) >> 8;
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    // ---------------------------------------------------------------- blend modes

    /** Overlay of the layer at strength 0..100 percent. */
    public static void overlayAlphaEffect(int[] pixels, Bitmap layer, int width, int height, int percent) {
        blendLayer(pixels, layer, pixels, width, height, MODE_OVERLAY, percent);
    }

    /** Normal blend: the layer covers the pixels as far as its alpha goes. */
    public static void coverEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_COVER, 100);
    }

    public static void multiplyEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_MULTIPLY, 100);
    }

    public static void screenEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_SCREEN, 100);
    }

    public static void softlightEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_SOFT_LIGHT, 100);
    }

    public static void lightenEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_LIGHTEN, 100);
    }

    public static void linearDodgeEffect(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_LINEAR_DODGE, 100);
    }

    public static void colorBurn(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_COLOR_BURN, 100);
    }

    public static void darken(int[] pixels, Bitmap layer, int width, int height) {
        blendLayer(pixels, layer, pixels, width, height, MODE_DARKEN, 100);
    }

    /** Linear burn at strength 0..100 percent. */
    public static void linearBurn(int[] pixels, Bitmap layer, int width, int height, int percent) {
        blendLayer(pixels, layer, pixels, width, height, MODE_LINEAR_BURN, percent);
    }

    /** Vivid light of the layer over src at 0..100 percent, written to dst (may be src). */
    public static void vividEffect(int[] src, Bitmap layer, int[] dst, int width, int height, int percent) {
        blendLayer(src, layer, dst, width, height, MODE_VIVID, percent);
    }

    private static void blendLayer(int[] src, Bitmap layer, int[] dst, int width, int height, int mode,
            int percent) {
        if (layer == null || layer.isRecycled() || layer.getWidth() != width || layer.getHeight() != height) {
            if (dst != src) {
                System.arraycopy(src, 0, dst, 0, width * height);
            }
            return;
        }
        int[] top = new int[width * height];
        layer.getPixels(top, 0, width, 0, 0, width, height);
        int strength = Math.max(0, Math.min(100, percent));
        for (int i = 0; i < top.length; i++) {
            int c = src[i];
            int t = top[i];
            // opacity 0..255 from the layer's alpha and the strength
            int opacity = ((t >>> 24) * strength + 50) / 100;
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            r = mix(r, blend(mode, r, (t >> 16) & 0xff), opacity);
            g = mix(g, blend(mode, g, (t >> 8) & 0xff), opacity);
            b = mix(b, blend(mode, b, t & 0xff), opacity);
            dst[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    /** One channel of the base a under the blend colour b, both 0..255. */
    private static int blend(int mode, int a, int b) {
        switch (mode) {
        case MODE_COVER:
            return b;
        case MODE_MULTIPLY:
            return div255(a * b);
        case MODE_SCREEN:
            return 255 - div255((255 - a) * (255 - b));
        case MODE_OVERLAY:
            return a < 128 ? div255(2 * a * b) : 255 - div255(2 * (255 - a) * (255 - b));
        case MODE_SOFT_LIGHT:
            // (a^2 + 2ba(1 - a)) on 0..1: b = 0.5 leaves a as it is, black darkens, white lightens
            return div255(a * a + div255(2 * b * a * (255 - a)));
        case MODE_LIGHTEN:
            return Math.max(a, b);
        case MODE_LINEAR_DODGE:
            return Math.min(255, a + b);
        case MODE_COLOR_BURN:
            return colorBurn(a, b);
        case MODE_DARKEN:
            return Math.min(a, b);
        case MODE_LINEAR_BURN:
            return Math.max(0, a + b - 255);
        case MODE_VIVID:
            // colour burn with 2b below the middle, colour dodge with 2(b - 128) above it
            return b < 128 ? colorBurn(a, 2 * b) : colorDodge(a, 2 * (b - 128));
        default:
            return a;
        }
    }

    private static int colorBurn(int a, int b) {
        if (a == 255) {
            return 255;
        }
        if (b <= 0) {
            return 0;
        }
        return Math.max(0, 255 - (255 - a) * 255 / b);
    }

    private static int colorDodge(int a, int b) {
        if (a == 0) {
            return 0;
        }
        if (b >= 255) {
            return 255;
        }
        return Math.min(255, a * 255 / (255 - b));
    }

    // ---------------------------------------------------------------- tone

    /** Brightness 0..100 with 50 neutral: every channel moves by 2 levels per step from 50. */
    public static void brightEffect(int[] pixels, int width, int height, int value) {
        int delta = (value - 50) * 2;
        if (delta == 0) {
            return;
        }
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp255(i + delta);
        }
        curveEffect(pixels, table, table, table, width, height);
    }

    /**
     * Contrast 0..100 with 50 neutral: channels spread from mid grey by ((value + 50) / 100)^2, so
     * 0 gives a quarter of the contrast and 100 two and a quarter times it.
     */
    public static void contrastEffect(int[] pixels, int width, int height, int value) {
        if (value == 50) {
            return;
        }
        double f = (value + 50) / 100.0;
        f = f * f;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp255((int) Math.round((i - 128) * f + 128));
        }
        curveEffect(pixels, table, table, table, width, height);
    }

    // ---------------------------------------------------------------- sharpen and blur

    /** Unsharp mask against the 3x3 mean: each pixel moves away from it by level / 4 of the gap. */
    public static void sharpenEffect(int[] pixels, int width, int height, int level) {
        if (level == 0) {
            return;
        }
        int[] mean = pixels.clone();
        fastAverageBlur(mean, width, height, 1);
        for (int i = 0; i < pixels.length && i < width * height; i++) {
            int c = pixels[i];
            int m = mean[i];
            int r = sharpen((c >> 16) & 0xff, (m >> 16) & 0xff, level);
            int g = sharpen((c >> 8) & 0xff, (m >> 8) & 0xff, level);
            int b = sharpen(c & 0xff, m & 0xff, level);
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int sharpen(int v, int mean, int level) {
        return clamp255(v + (v - mean) * level / 4);
    }

    /**
     * Box blur of the given radius (a (2r+1)x(2r+1) mean, edges clamped), in place, alpha included.
     * Runs in time independent of the radius: one running sum per row, then per column.
     */
    public static void fastAverageBlur(int[] pixels, int width, int height, int radius) {
        if (radius <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int[] tmp = new int[width * height];
        boxPass(pixels, tmp, width, height, radius, 1, width);
        boxPass(tmp, pixels, height, width, radius, width, 1);
    }

    /**
     * Blurs len-long lines: count lines, each starting at line * lineStep, pixels step apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
        int div = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[base + Math.max(0, Math.min(len - 1, k)) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int cOut = in[base + Math.max(0, i - radius) * step];
                int cIn = in[base + Math.min(len - 1, i + radius + 1) * step];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    /**
     * Turns blurred pixels into the background layer of a circle focus: clear inside innerRadius
     * around the centre (the sharp photo shows through), opaque beyond outerRadius, a linear fade
     * between.
     */
    public static void blurBackgroundEffectByCircle(int[] pixels, int width, int height, int centerX, int centerY,
            int innerRadius, int outerRadius) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double d = Math.hypot(x - centerX, y - centerY);
                fadeAlpha(pixels, y * width + x, d, innerRadius, outerRadius);
            }
        }
    }

    /**
     * Same for a band: the distance is taken to the line through the centre with direction angle
     * (radians, 0 is horizontal), so a band of half-width innerRadius stays sharp.
     */
    public static void blurBackgroundEffectByLine(int[] pixels, int width, int height, int centerX, int centerY,
            int innerRadius, int outerRadius, float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double d = Math.abs((y - centerY) * cos - (x - centerX) * sin);
                fadeAlpha(pixels, y * width + x, d, innerRadius, outerRadius);
            }
        }
    }

    private static void fadeAlpha(int[] pixels, int i, double d, int inner, int outer) {
        int alpha;
        if (d <= inner) {
            alpha = 0;
        } else if (d >= outer) {
            return;
        } else {
            alpha = (int) (255 * (d - inner) / (outer - inner));
        }
        int c = pixels[i];
        pixels[i] = ((((c >>> 24) * alpha) / 255) << 24) | (c & 0x00ffffff);
    }

    // ---------------------------------------------------------------- warps

    /**
     * Rebuilds dst from src with the first count tags applied in order. Each tag magnifies a disc
     * of radius r around (x, y): a point at distance d samples the source at d * (1 - s * (1 -
     * d^2/r^2)), so s 0 leaves it, a positive s enlarges the middle and a negative one shrinks it;
     * the rim stays in place.
     */
    public static void eyeEnlargeWithTags(int[] src, int[] dst, int width, int height, int[] tagX, int[] tagY,
            int[] tagRadius, float[] tagStrength, int count) {
        System.arraycopy(src, 0, dst, 0, width * height);
        for (int t = 0; t < count; t++) {
            int r = tagRadius[t];
            float s = tagStrength[t];
            if (r <= 0 || s == 0) {
                continue;
            }
            int cx = tagX[t];
            int cy = tagY[t];
            int x0 = Math.max(0, cx - r), x1 = Math.min(width - 1, cx + r);
            int y0 = Math.max(0, cy - r), y1 = Math.min(height - 1, cy + r);
            if (x0 > x1 || y0 > y1) {
                continue;
            }
            // every sample lies within r * (1 - s) of the centre
            int[] box = new int[4];
            int[] from = copyAround(dst, width, height, cx, cy, (int) (r * Math.max(1, 1 - s)) + 2, box);
            double r2 = (double) r * r;
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    double dx = x - cx, dy = y - cy;
                    double d2 = dx * dx + dy * dy;
                    if (d2 >= r2) {
                        continue;
                    }
                    double k = 1 - s * (1 - d2 / r2);
                    dst[y * width + x] = sample(from, box[2], box[3], cx + dx * k - box[0], cy + dy * k - box[1]);
                }
            }
        }
    }

    /**
     * Moves the content at (fromX, fromY) towards (toX, toY) inside a disc of the given radius,
     * fading to nothing at its rim ((1 - d^2/r^2)^2). The move is (to - from) times strength / 0.3
     * for mode 0, push (so the usual 0.3 follows the finger), and times strength * 7 for mode 1,
     * thin (whose caller passes a seventh of the move); it is held under 0.6 radius so the picture
     * never folds over.
     */
    public static void thinEffect(int[] pixels, int width, int height, int fromX, int fromY, int toX, int toY,
            int radius, float strength, int mode) {
        if (radius <= 0) {
            return;
        }
        double gain = mode == WARP_PUSH ? strength / 0.3 : strength * 7;
        double mx = (toX - fromX) * gain;
        double my = (toY - fromY) * gain;
        double len = Math.hypot(mx, my);
        double max = radius * 0.6;
        if (len > max) {
            mx = mx * max / len;
            my = my * max / len;
        }
        if (mx == 0 && my == 0) {
            return;
        }
        int x0 = Math.max(0, fromX - radius), x1 = Math.min(width - 1, fromX + radius);
        int y0 = Math.max(0, fromY - radius), y1 = Math.min(height - 1, fromY + radius);
        if (x0 > x1 || y0 > y1) {
            return;
        }
        int[] box = new int[4];
        int[] from = copyAround(pixels, width, height, fromX, fromY, radius + (int) Math.hypot(mx, my) + 2, box);
        double r2 = (double) radius * radius;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                double dx = x - fromX, dy = y - fromY;
                double d2 = dx * dx + dy * dy;
                if (d2 >= r2) {
                    continue;
                }
                double w = 1 - d2 / r2;
                w *= w;
                pixels[y * width + x] = sample(from, box[2], box[3], x - mx * w - box[0], y - my * w - box[1]);
            }
        }
    }

    /**
     * Copies the part of the picture within reach of (cx, cy), cut at the picture's edges; its
     * left, top, width and height go to box.
     */
    private static int[] copyAround(int[] px, int width, int height, int cx, int cy, int reach, int[] box) {
        int x0 = Math.max(0, cx - reach), x1 = Math.min(width - 1, cx + reach);
        int y0 = Math.max(0, cy - reach), y1 = Math.min(height - 1, cy + reach);
        int w = x1 - x0 + 1, h = y1 - y0 + 1;
        int[] region = new int[w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(px, (y0 + y) * width + x0, region, y * w, w);
        }
        box[0] = x0;
        box[1] = y0;
        box[2] = w;
        box[3] = h;
        return region;
    }

    /** Bilinear sample, coordinates clamped to the picture. */
    static int sample(int[] px, int width, int height, double fx, double fy) {
        fx = Math.max(0, Math.min(width - 1, fx));
        fy = Math.max(0, Math.min(height - 1, fy));
        int x = (int) fx, y = (int) fy;
        int x2 = Math.min(width - 1, x + 1), y2 = Math.min(height - 1, y + 1);
        int wx = (int) ((fx - x) * 256), wy = (int) ((fy - y) * 256);
        int c00 = px[y * width + x], c10 = px[y * width + x2];
        int c01 = px[y2 * width + x], c11 = px[y2 * width + x2];
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int top = (((c00 >>> shift) & 0xff) * (256 - wx) + ((c10 >>> shift) & 0xff) * wx);
            int bottom = (((c01 >>> shift) & 0xff) * (256 - wx) + ((c11 >>> shift) & 0xff) * wx);
            int v = (top * (256 - wy) + bottom * wy + (1 << 15)) >> 16;
            result |= Math.min(255, v) << shift;
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static int mix(int a, int b, int opacity) {
        return a + div255((b - a) * opacity);
    }

    /** x / 255 rounded half away from zero. */
    private static int div255(int x) {
        return x >= 0 ? (x + 127) / 255 : -((-x + 127) / 255);
    }

    static int clamp255(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
