/*
 * Defines the six makeup kinds, the lipstick finish tables and the helpers that load and rasterize
 * makeup data. loadMakeupItems turns each file in a kind's asset folder into a MakeupEffectItem.
 * Each item points either at matching images or, for lipstick, at a palette color. rasterizePath
 * turns a drawn Path into a byte mask.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.photowonder.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * makeup effect constants
 */
public class MakeupConstants {

    public enum MakeupType {

        EYESHADOW("eyeshadow", 1, "眼影", 3, 50, 1.0f),
        BLUSH("blush", 2, "腮红", 2, 25, 1.0f),
        COOLEYE("cooleye", 2, "美瞳", 5, 25, 1.0f),
        EYELINE("eyeline", 2, "眼线", 4, 50, 0.65f),
        LIPSTICK("lipstick", 2, "唇彩", 0, 50, 1.0f),
        EYELASH("eyelash", 3, "睫毛", 1, 45, 1.0f);

        private int mPriority = 1;
        private int mIndex = -1;
        private String mPath = "";
        private String mLabel = "";
        private int mAlpha = 20;
        private float mTotalAlpha = 1.0f;

        /**
         * Arguments arrive as path, priority, label, index, alpha, totalAlpha, so
         * EYELASH("eyelash", 3, label, 1, 45, 1.0f) has index 1 and alpha 45; only EYELINE scales
         * total alpha below 1.
         */
        MakeupType(String path, int priority, String label, int index, int alpha, float totalAlpha) {
            mPath = path;
            mPriority = priority;
            mLabel = label;
            mAlpha = alpha;
            mIndex = index;
            mTotalAlpha = totalAlpha;
        }

        public int getPriority() {
            return mPriority;
        }

        public String getPath() {
            return mPath;
        }

        public String getLabel() {
            return mLabel;
        }

        public int getAlpha() {
            return mAlpha;
        }

        public boolean isOverlayEnabled() {
            return false;
        }

        public float getTotalAlpha() {
            return mTotalAlpha;
        }
    }

    /**
     * Ordered by each type's index argument (LIPSTICK 0, EYELASH 1, BLUSH 2, EYESHADOW 3, EYELINE
     * 4, COOLEYE 5), not by declaration order.
     */
    public static final MakeupType[] MAKEUP_TYPES = {
            MakeupType.LIPSTICK, MakeupType.EYELASH, MakeupType.BLUSH, MakeupType.EYESHADOW,
            MakeupType.EYELINE, MakeupType.COOLEYE
    };

    /**
     * ENHANCE_NAMES, STRING_RES_IDS and DRAWABLE_RES_IDS are read in parallel, five entries each;
     * slot 0 is the no-finish entry, with "none" and resource id 0.
     */
    public static final String[] ENHANCE_NAMES = { "none", "滋润", "水润", "亚光", "咬唇" };

    /**
     * lipstick color palette
     */
    private static final int[] COLOR_PALETTE = {
            0xFF000000, Color.parseColor("#fa305a"), Color.parseColor("#ef80b6"),
            Color.parseColor("#ef6126"), Color.parseColor("#cd1d25"), Color.parseColor("#ee8e98"),
            Color.parseColor("#f57e78"), Color.parseColor("#e170b3")
    };

    public static final int[] STRING_RES_IDS = { 0, R.string.gt, R.string.gq, R.string.gr,
            R.string.gs };

    public static final int[] DRAWABLE_RES_IDS = { 0, R.drawable.e2, R.drawable.dz,
            R.drawable.e0, R.drawable.e1
    };  

    /**
     * 从asset加载指定类型目录下的所有素材
     * @param type 要加载的素材类型
     * @return ArrayList<MakeupEffectItem>
     */
    public static ArrayList<MakeupEffectItem> loadMakeupItems(Context context, MakeupType type) {

        ArrayList<MakeupEffectItem> makeupItems = new ArrayList<MakeupEffectItem>();

        String makeupBase = "makeup/" + type.getPath();
        AssetManager assets = context.getAssets();

        try {
            // The order assets.list returns decides which entry becomes item 0 and which palette
            // color each lipstick item gets; an IOException is only logged, leaving an empty or
            // partial list.
            String[] names = assets.list(makeupBase);
            MakeupEffectItem item = null;
            for (int i = 0; i < names.length; ++i) {
                item = new MakeupEffectItem(type);

                item.setLabel(makeupBase + "/" + names[i]);

                // For a blush file "x" both paths become "makeup/blush_img/x"; eye shadow and
                // colored-eye items load the image from "x-left" while the overlay keeps "x".
                if (type == MakeupType.BLUSH || type == MakeupType.EYELASH
                        || type == MakeupType.EYELINE) {
                    item.setImagePath(makeupBase + "_img/" + names[i]);
                    item.setOverlayPath(makeupBase + "_img/" + names[i]);
                } else if (type == MakeupType.COOLEYE || type == MakeupType.EYESHADOW) {
                    item.setImagePath(makeupBase + "_img/" + names[i] + "-left");
                    item.setOverlayPath(makeupBase + "_img/" + names[i]);
                } else if (type == MakeupType.LIPSTICK) {
                    // Lipstick items take the palette color at the entry's position, so the fourth
                    // file (i = 3) gets the fourth color, and they have no image paths.
                    item.setIndex(COLOR_PALETTE[i]);
                }

                // The first entry of every folder stands for no makeup; ids are listing positions.
                if (i == 0) {
                    item.setEmpty(true);
                }

                item.setId(i);

                makeupItems.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return makeupItems;
    }

    public static float[] toFloatArray(int[] array) {
        float[] result = new float[array.length];
        for (int i = 0; i < array.length; ++i) {
            result[i] = array[i];
        }

        return result;
    }

    /**
     * The cast truncates toward zero, so 2.7f becomes 2 and -2.7f becomes -2.
     */
    public static int[] toIntArray(float[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            result[i] = (int) array[i];
        }

        return result;
    }

    /**
     * Marks every pixel the drawn path touches with 2 when isRed, else 1, leaving other entries as
     * they were, so repeated calls accumulate. mask needs at least width * height entries, and on
     * an exception or out-of-memory it is returned as left.
     */
    public static byte[] rasterizePath(int width, int height, Path path, Paint pencil,
            boolean isRed, byte[] mask) {
        Bitmap refBitmap = null;

        try {
            final int pixelCount = width * height;
            final int[] pixels = new int[pixelCount];
            // A new bitmap starts fully transparent, so any pixel still 0 after drawing was not
            // reached by the path.
            refBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(refBitmap);
            canvas.drawPath(path, pencil);

            refBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixels.length; ++i) {
                if (pixels[i] != 0) {
                    mask[i] = isRed ? (byte) 2 : (byte) 1;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (refBitmap != null) {
                // The bitmap only feeds the pixel read, so it is recycled on every exit, failures
                // included.
                refBitmap.recycle();
            }
        }

        return mask;
    }
}
