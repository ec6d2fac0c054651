/*
 * Describes one makeup effect: its type, alpha, blend mode, index, label, id, empty flag and mask
 * bytes, plus asset paths for an image and an optional overlay. The pixel loaders decode those
 * assets on demand into ARGB int arrays held through soft references, so the garbage collector may
 * drop them and the next call decodes again. When no overlay path is set, the overlay reuses the
 * image's array and size. compareTo orders items by the priority of their makeup type, and release
 * drops the cached arrays and mask while keeping the paths.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import cn.garrilix.lib.logging.BitmapUtils;

import java.lang.ref.SoftReference;

public class MakeupEffectItem implements Comparable {

    public MakeupEffectItem(MakeupConstants.MakeupType makeupType) {
        this.makeupType = makeupType;
    }

    private int blendMode = 2;

    private float mAlpha;
    private boolean empty = false;

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private int index;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOverlayPath(String overlayPath) {
        this.overlayPath = overlayPath;
    }

    /**
     * Accepts either another item or a bare MakeupType, and any other argument compares equal. The
     * result is the difference of priorities: for example, priorities 3 and 5 give -2, which
     * places this item first.
     */
    public int compareTo(Object another) {
        int delta = 0;
        if (another instanceof MakeupEffectItem) {
            MakeupEffectItem rhs = (MakeupEffectItem) another;
            delta = makeupType.getPriority() - rhs.makeupType.getPriority();
        } else if (another instanceof MakeupConstants.MakeupType) {
            MakeupConstants.MakeupType makeupType = (MakeupConstants.MakeupType) another;
            delta = this.makeupType.getPriority() - makeupType.getPriority();
        }
        return delta;
    }

    private MakeupConstants.MakeupType makeupType;

    public MakeupConstants.MakeupType getMakeupType() {
        return makeupType;
    }

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    private String imagePath;
    private SoftReference<int[]> imagePixels;
    private Point imageSize = new Point();

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public int[] loadImagePixels(Context context) {
        // Decodes only when nothing is cached or the soft reference was cleared, and a path is
        // set. Otherwise the cached array is returned as is.
        if ((imagePixels == null || imagePixels.get() == null) && imagePath != null) {
            Bitmap bitmap = BitmapUtils.decodeAsset(context, imagePath);
            imageSize = new Point(bitmap.getWidth(), bitmap.getHeight());

            // Row-major copy with a stride equal to the width. A 4x3 image gives 12 ints, and
            // pixel (x, y) sits at y * 4 + x.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            imagePixels = new SoftReference<int[]>(pixels);
        }

        return imagePixels.get();
    }

    public Point getImageSize(Context context) {
        // Returns the size recorded by the last decode of the image, which is set only when
        // loadImagePixels decodes.
        if (imageSize == null) {
            loadImagePixels(context);
        }
        return imageSize;
    }

    private String overlayPath;
    private SoftReference<int[]> overlayPixels;
    private Point overlaySize = new Point();

    public int[] loadOverlayPixels(Context context) {
        if (overlayPixels != null && overlayPixels.get() != null)
            return overlayPixels.get();

        if (overlayPath != null) {
            Bitmap bitmap = BitmapUtils.decodeAsset(context, overlayPath);
            overlaySize = new Point(bitmap.getWidth(), bitmap.getHeight());

            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            overlayPixels = new SoftReference<int[]>(pixels);
        } else if (imagePath != null) {
            int[] pixels = loadImagePixels(context);
            overlayPixels = new SoftReference<int[]>(pixels);
            overlaySize = getImageSize(context);
        }

        return overlayPixels.get();
    }

    public Point getOverlaySize(Context context) {
        if (overlaySize == null) {
            loadOverlayPixels(context);
        }
        return overlaySize;
    }

    /**
     * Paths stay set, so later load calls decode the assets again.
     */
    public void release() {
        imagePixels = null;
        overlayPixels = null;
        maskData = null;
    }

    private int mId;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setMaskData(byte[] mask) {
        this.maskData = mask;
    }

    private byte[] maskData = null;

}
