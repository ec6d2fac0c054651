package cn.garrilix.lib.filters.onekey;

import android.graphics.Point;

import cn.garrilix.lib.filters.CMTProcessor;

/**
 * The face pass of auto beauty: enlarges both eyes and slims the cheeks towards the mouth, sized
 * by the distance between the eyes.
 */
public final class OneKeyFilters {

    private OneKeyFilters() {
    }

    /**
     * Works in place on the pixels. eyeLevel and faceLevel run about 0..170; negative values do
     * the opposite (smaller eyes, wider cheeks). Level 50 enlarges the eyes by a tenth and moves
     * the cheeks an eighth of the way to the mouth.
     */
    public static void applyOneKey(int[] pixels, int width, int height, Point leftEye, Point rightEye,
            Point mouth, int eyeLevel, int faceLevel) {
        double eyeDistance = Math.hypot(rightEye.x - leftEye.x, rightEye.y - leftEye.y);
        if (eyeDistance < 2) {
            return;
        }
        if (eyeLevel != 0) {
            int radius = (int) (eyeDistance * 0.4);
            float strength = eyeLevel / 500f;
            int[] source = pixels.clone();
            CMTProcessor.eyeEnlargeWithTags(source, pixels, width, height,
                    new int[] { leftEye.x, rightEye.x }, new int[] { leftEye.y, rightEye.y },
                    new int[] { radius, radius }, new float[] { strength, strength }, 2);
        }
        if (faceLevel != 0) {
            int radius = (int) (eyeDistance * 0.8);
            int midX = (leftEye.x + rightEye.x) / 2;
            Point[] eyes = { leftEye, rightEye };
            for (Point eye : eyes) {
                // the cheek: below the eye at mouth height, a little further out than the eye
                int fromX = (int) (eye.x + (eye.x - midX) * 0.4);
                int fromY = mouth.y;
                int toX = fromX + (mouth.x - fromX) * faceLevel / 400;
                int toY = fromY + (mouth.y - fromY) * faceLevel / 400;
                // strength 0.3 in push mode moves the content exactly from -> to
                CMTProcessor.thinEffect(pixels, width, height, fromX, fromY, toX, toY, radius, 0.3f, 0);
            }
        }
    }
}
