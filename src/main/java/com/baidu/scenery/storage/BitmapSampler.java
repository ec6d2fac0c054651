package com.baidu.scenery.storage;

import android.graphics.BitmapFactory;

/**
 * Picks a decode sample size for a bitmap whose bounds are in options.
 */
public class BitmapSampler {

    /**
     * Returns the smallest power of two that brings the decoded image to at most maxNumOfPixels
     * pixels (-1: no limit) while keeping its shorter side at least minSideLength (-1: no limit);
     * the pixel limit wins when the two disagree. 4000x3000 with a 1080x1920 limit gives 4.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return 1;
        }
        int sample = 1;
        if (minSideLength > 0) {
            while (Math.min(width, height) / (sample * 2) >= minSideLength) {
                sample *= 2;
            }
        }
        if (maxNumOfPixels > 0) {
            while ((long) (width / sample) * (height / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        } else if (minSideLength <= 0) {
            sample = 1;
        }
        return sample;
    }
}
