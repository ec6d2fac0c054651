package cn.garrilix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Finds an eye near a tapped point, for eye enlarge. An eye is looked for as the dark spot (the
 * pupil) near the tap, and confirmed when the middle of a disc around it is darker than the ring
 * around that middle.
 */
public class EyeDetector {

    /** The darkest part must stand this many grey levels below the brightest to count as a spot. */
    private static final int MIN_CONTRAST = 24;

    public static class DetectResult {
        public int x;
        public int y;
        public int radius;
        /** Mean grey of the ring minus that of the middle: positive for an eye. */
        public int contrast;
    }

    /**
     * Returns the centre of the darkest spot within a fifteenth of the shorter side around (x, y),
     * (x, y) itself when the area is flat, or null when (x, y) is off the picture.
     */
    public Point locateEye(Bitmap bitmap, int x, int y) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return null;
        }
        int reach = Math.max(4, Math.min(w, h) / 15);
        int x0 = Math.max(0, x - reach), x1 = Math.min(w - 1, x + reach);
        int y0 = Math.max(0, y - reach), y1 = Math.min(h - 1, y + reach);
        int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
        int[] px = new int[bw * bh];
        bitmap.getPixels(px, 0, bw, x0, y0, bw, bh);
        int min = 255, max = 0;
        for (int i = 0; i < px.length; i++) {
            int g = grey(px[i]);
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        if (max - min < MIN_CONTRAST) {
            return new Point(x, y);
        }
        int limit = min + (max - min) / 4;
        long sx = 0, sy = 0, n = 0;
        for (int j = 0; j < bh; j++) {
            for (int i = 0; i < bw; i++) {
                if (grey(px[j * bw + i]) <= limit) {
                    sx += i;
                    sy += j;
                    n++;
                }
            }
        }
        return new Point(x0 + (int) (sx / n), y0 + (int) (sy / n));
    }

    /**
     * True when the disc of the radius around (x, y) has a middle (a third of the radius) darker
     * than its ring by at least MIN_CONTRAST / 2 grey levels; the result gets the figures.
     */
    public static boolean detect(Bitmap bitmap, int x, int y, int radius, DetectResult result) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 3 || x < 0 || y < 0 || x >= w || y >= h) {
            return false;
        }
        long inner = 0, innerN = 0, ring = 0, ringN = 0;
        int r2 = radius * radius;
        int core2 = r2 / 9;
        int step = Math.max(1, radius / 20);
        for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j += step) {
            for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i += step) {
                int d2 = (i - x) * (i - x) + (j - y) * (j - y);
                if (d2 > r2) {
                    continue;
                }
                int g = grey(bitmap.getPixel(i, j));
                if (d2 <= core2) {
                    inner += g;
                    innerN++;
                } else {
                    ring += g;
                    ringN++;
                }
            }
        }
        if (innerN == 0 || ringN == 0) {
            return false;
        }
        int contrast = (int) (ring / ringN - inner / innerN);
        if (result != null) {
            result.x = x;
            result.y = y;
            result.radius = radius;
            result.contrast = contrast;
        }
        return contrast >= MIN_CONTRAST / 2;
    }

    private static int grey(int c) {
        return (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
    }
}
