package cn.garrilix.camera.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the camera picture and preview sizes. Driver sizes are landscape: width is the long side.
 */
public class SizeChooser {

    /** Two ratios closer than this count as the same shape. */
    private static final double ASPECT_TOLERANCE = 0.05;

    /**
     * Among the sizes whose shape fits the screen (long/short no longer than the screen's), takes
     * the smallest whose long side reaches targetWidth (of two with that long side, the taller),
     * or the largest when none does. When no size fits the screen, all sizes are considered.
     * Null when there is no size at all. The facing does not change the choice.
     */
    public static PictureSize getOptimalPictureSize(Context context, List<Camera.Size> sizes,
            boolean frontCamera, int targetWidth) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double screenRatio = screenRatio(context);
        List<Camera.Size> candidates = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            if (ratio(size) <= screenRatio + ASPECT_TOLERANCE) {
                candidates.add(size);
            }
        }
        if (candidates.isEmpty()) {
            candidates.addAll(sizes);
        }

        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : candidates) {
            int longSide = Math.max(size.width, size.height);
            if (largest == null || longSide > Math.max(largest.width, largest.height)) {
                largest = size;
            }
            if (longSide >= targetWidth && (best == null
                    || longSide < Math.max(best.width, best.height)
                    || longSide == Math.max(best.width, best.height)
                            && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best == null) {
            best = largest;
        }
        return new PictureSize(best.width, best.height);
    }

    /**
     * Takes the size with the shape of targetRatio (long/short) whose short side is nearest the
     * screen's short side. With fitScreen, sizes whose short side exceeds the screen's are left
     * out unless nothing else has the shape. When no size has the shape, the nearest shape wins.
     * Null when there is no size.
     */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes,
            double targetRatio, boolean fitScreen) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenShort = Math.min(dm.widthPixels, dm.heightPixels);

        List<Camera.Size> sameShape = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            if (Math.abs(ratio(size) - targetRatio) <= ASPECT_TOLERANCE) {
                sameShape.add(size);
            }
        }
        if (sameShape.isEmpty()) {
            double bestDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                bestDiff = Math.min(bestDiff, Math.abs(ratio(size) - targetRatio));
            }
            for (Camera.Size size : sizes) {
                if (Math.abs(ratio(size) - targetRatio) == bestDiff) {
                    sameShape.add(size);
                }
            }
        }
        if (fitScreen) {
            List<Camera.Size> fitting = new ArrayList<Camera.Size>();
            for (Camera.Size size : sameShape) {
                if (Math.min(size.width, size.height) <= screenShort) {
                    fitting.add(size);
                }
            }
            if (!fitting.isEmpty()) {
                sameShape = fitting;
            }
        }

        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sameShape) {
            int diff = Math.abs(Math.min(size.width, size.height) - screenShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static double ratio(Camera.Size size) {
        return (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }

    private static double screenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (shortSide <= 0) {
            return Double.MAX_VALUE;
        }
        return (double) longSide / shortSide;
    }
}
