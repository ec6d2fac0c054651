package cn.garrilix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Whole-bitmap helpers: blending two bitmaps, saturation, copying, flipping, rotating, filling
 * and thumbnails. Methods that return a bitmap return a new one unless they say otherwise.
 */
public final class BitmapFilters {

    /** Longer side of the thumbnails createThumbnail makes. */
    private static final int THUMBNAIL_SIZE = 200;

    private BitmapFilters() {
    }

    /**
     * Mixes two bitmaps of the same size: weight of first plus (1 - weight) of second, per
     * channel and alpha. Returns null when memory runs out. The editor is the screen asking; the
     * mix itself does not need it.
     */
    public static Bitmap blend(Bitmap first, Bitmap second, float weight, Object editor) {
        try {
            int w = first.getWidth();
            int h = first.getHeight();
            int[] a = new int[w * h];
            int[] b = new int[w * h];
            first.getPixels(a, 0, w, 0, 0, w, h);
            if (second.getWidth() == w && second.getHeight() == h) {
                second.getPixels(b, 0, w, 0, 0, w, h);
            } else {
                Bitmap scaled = Bitmap.createScaledBitmap(second, w, h, true);
                scaled.getPixels(b, 0, w, 0, 0, w, h);
                scaled.recycle();
            }
            int k = Math.round(Math.max(0f, Math.min(1f, weight)) * 256);
            for (int i = 0; i < a.length; i++) {
                int result = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    int x = (a[i] >>> shift) & 0xff;
                    int y = (b[i] >>> shift) & 0xff;
                    result |= ((x * k + y * (256 - k) + 128) >> 8) << shift;
                }
                a[i] = result;
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(a, 0, w, 0, 0, w, h);
            return result;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** {@link #blend} under the name the sharpen effect uses. */
    public static Bitmap blendBitmaps(Bitmap first, Bitmap second, double weight, Object editor) {
        return blend(first, second, (float) weight, editor);
    }

    /**
     * Saturation (tone) change in place: amount -100 turns the pixels grey, 0 leaves them, 100
     * doubles their distance from grey. Returns the same array.
     */
    public static int[] applyTone(int[] pixels, int width, int height, int amount) {
        if (amount == 0) {
            return pixels;
        }
        int k = (100 + Math.max(-100, Math.min(100, amount))) * 256 / 100;
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int grey = (r * 77 + g * 150 + b * 29) >> 8;
            r = CMTProcessor.clamp255(grey + (((r - grey) * k) >> 8));
            g = CMTProcessor.clamp255(grey + (((g - grey) * k) >> 8));
            b = CMTProcessor.clamp255(grey + (((b - grey) * k) >> 8));
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return pixels;
    }

    /** {@link #applyTone} under the name auto beauty uses. */
    public static void adjustSaturation(int[] pixels, int width, int height, int amount) {
        applyTone(pixels, width, height, amount);
    }

    /** Saturation of a mutable bitmap in place, on the tone bar's scale: 0..100, 50 neutral. */
    public static void adjustSaturation(Bitmap bitmap, int value) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        applyTone(pixels, w, h, (value - 50) * 2);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Copies the pixels of src into the mutable dst, scaled if their sizes differ. */
    public static void copyInto(Bitmap src, Bitmap dst) {
        int w = dst.getWidth();
        int h = dst.getHeight();
        Bitmap from = src;
        if (src.getWidth() != w || src.getHeight() != h) {
            from = Bitmap.createScaledBitmap(src, w, h, true);
        }
        int[] pixels = new int[w * h];
        from.getPixels(pixels, 0, w, 0, 0, w, h);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        if (from != src) {
            from.recycle();
        }
    }

    /** Mirror image: left and right swapped when horizontal, top and bottom otherwise. */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal) {
        Matrix m = new Matrix();
        if (horizontal) {
            m.setScale(-1, 1);
        } else {
            m.setScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** {@link #flip} under the name the camera correction uses. */
    public static Bitmap mirror(Bitmap bitmap, boolean horizontal) {
        return flip(bitmap, horizontal);
    }

    /** Turned clockwise by the given degrees (multiples of 90 keep every pixel). */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** A copy whose longer side is at most 200 px, proportions kept. */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(w, h));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * A width x height bitmap of the background colour with the source fitted in the middle,
     * proportions kept, filling percent of the room it has.
     */
    public static Bitmap resizeWithBackground(Bitmap src, int width, int height, int background, int percent) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(background);
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight()) * percent / 100f;
        int w = Math.round(src.getWidth() * scale);
        int h = Math.round(src.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        new Canvas(result).drawBitmap(src, null, new Rect(left, top, left + w, top + h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** A mutable bitmap of the same size filled with the colour. */
    public static Bitmap fillColor(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        return result;
    }
}
