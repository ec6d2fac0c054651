/*
 * Shows a photo preview whose horizontal band can be lengthened or shortened, and renders the
 * final stretched bitmap. setStretchRange sets the height limits and the pixel rates; showBitmap
 * and scrollStretch read these values. showBitmap finds the band and passes a copy of the photo to
 * the child StretchableView. scrollStretch turns a drag amount into a new child height kept within
 * [minHeight, maxHeight], and it adds up the height change until getOffsetY reads and clears it.
 * stretchBitmap scales the middle strip of the photo by the child's current factor.
 */
package cn.garrilix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

/**
 * 长腿中用来预览特制的伸缩条区域StretchableView的容器View
 */
public class LongLegView extends LinearLayout {
    /** 传给伸缩视图的拉伸模式 */
    private int stretchMode;

    // 伸缩范围
    private int maxStretch = 100;
    private int maxShrink = 100;

    /**
     * The band in bitmap pixels, across the full width; a zero height turns stretching off in
     * scrollStretch and stretchBitmap.
     */
    private Rect stretchRect = new Rect();
    private StretchableView stretchView;
    // 相关数据，由setStretchRange初始化
    private float stretchRate;
    private float shrinkRate;
    private int maxHeight;
    private int minHeight;
    private int baseHeight;

    // 缓存的Y轴坐标偏移量
    private int pendingOffsetY;

    private ImageEditor imageRef;

    /**
     * @param mode 预览的显示宽度（图片在屏幕上的宽度），传给StretchableView
     */
    public LongLegView(Context context, int maxStretch, int maxShrink, int mode, ImageEditor imageRef) {
        super(context);
        this.imageRef = imageRef;
        setVisibility(View.GONE);
        LayoutInflater.from(context).inflate(R.layout.ci, this, true);
        stretchView = (StretchableView)findViewById(R.id.mt);

        // Both limits must be positive because setStretchRange divides by them.
        if (maxStretch <= 0 || maxShrink <= 0) {
            throw new IllegalArgumentException("The maxStretch and maxShrink must be positive integer.");
        }
        this.maxStretch = maxStretch;
        this.maxShrink = maxShrink;
        stretchMode = mode;
    }

    // 复制原来的bitmap，为空或尺寸为0时返回null
    private Bitmap copyBitmap(Bitmap oriBitmap) {
        // A zero product catches a width or a height of 0.
        return (oriBitmap == null || oriBitmap.getWidth() * oriBitmap.getHeight() == 0) ? null : BitmapUtils
            .copyBitmap(oriBitmap, false);
    }

    /**
     * Negative edges become 0, swapped edges are put in order, and bottom is capped at srcHeight.
     * Example: top 500, bottom 200, srcHeight 400 gives the band 200..400.
     */
    private void computeStretchRect(int srcWidth, int srcHeight, int finalTop, int finalBottom) {
        finalTop = Math.max(0, finalTop);
        finalBottom = Math.max(0, finalBottom);
        int top = Math.min(finalTop, finalBottom);
        int bottom = Math.max(finalTop, finalBottom);
        bottom = Math.min(bottom, srcHeight);

        stretchRect.set(0, top, srcWidth, bottom);
    }

    /**
     * 用特定的photo和伸缩区域初始化LongLegView
     */
    public void showBitmap(Bitmap photo, int finalTop, int finalBottom, float opacity) {
        try {
            Bitmap copyOfPhoto = copyBitmap(photo);
            if (copyOfPhoto == null) {
                Logger2.w(LongLegView.class.getSimpleName(), "The bitmap is null or has been recycled.");
                return;
            }

            computeStretchRect(copyOfPhoto.getWidth(), copyOfPhoto.getHeight(), finalTop, finalBottom);
            stretchView.setBitmap(copyOfPhoto, stretchRect.top, stretchRect.bottom, opacity, stretchMode);
            recycleBitmap(copyOfPhoto);

            // The child starts every preview at the resting height.
            stretchView.getLayoutParams().height = baseHeight;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(imageRef);
        }
    }

    public void setStretchRange(int aMaxHeight, int aMinHeight, int aBaseHeight) {
        // 拉伸、压缩范围和像素的比例
        if (aBaseHeight >= aMaxHeight) {
            stretchRate = 0;
            shrinkRate = 0;
        } else {
            // Pixels per unit of input; with max 800, base 600 and maxStretch 100, each unit adds
            // 2 px.
            stretchRate = 1.f * (aMaxHeight - aBaseHeight) / maxStretch;
            shrinkRate = 1.f * (aBaseHeight - aMinHeight) / maxShrink;
        }

        maxHeight = aMaxHeight;
        minHeight = aMinHeight;
        baseHeight = aBaseHeight;
    }

    public void resetStretch() {
        stretchView.getLayoutParams().height = baseHeight;
        stretchView.updateStretch(false, 0);
    }

    /**
     * @param stretch 为true时拉伸，否则压缩
     */
    public void scrollStretch(int inflateDeltaY, boolean stretch) {
        // 伸缩区域为空时不处理
        if (stretchRect.height() == 0) {
            return;
        }

        // Only the size of the delta counts, capped at the matching limit; the flag sets the
        // direction.
        inflateDeltaY = Math.min(Math.abs(inflateDeltaY), stretch ? maxStretch : maxShrink);
        float rate = stretch ? stretchRate : -shrinkRate;

        // 计算得到新的bitmap尺寸，超过范围时归一化到正常区间
        int newHeight = (int)(baseHeight + rate * inflateDeltaY);
        // Example: base 600, rate 2, delta 150 is capped to 100, so the height is 800; results
        // outside the range are clamped to maxHeight or minHeight.
        newHeight = Math.min(newHeight, maxHeight);
        newHeight = Math.max(newHeight, minHeight);
        // 在超过范围时，尺寸未改变，返回
        int currentHeight = stretchView.getLayoutParams().height;
        // No change means no layout pass and nothing added to the pending offset.
        if (currentHeight == newHeight) {
            return;
        }
        int newDeltaY = newHeight - currentHeight;
        // 累积高度变化，由getOffsetY取出
        pendingOffsetY += newDeltaY;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)stretchView.getLayoutParams();
        params.height = newHeight;
        stretchView.setLayoutParams(params);

        // The child gets the raw pixel change rate*delta as a magnitude, taken before the height
        // clamp.
        stretchView.updateStretch(stretch, Math.abs(rate * inflateDeltaY));
        forceLayout();
    }

    /**
     * Returns the height change added up since the last call, then resets it, so each change is
     * reported once.
     */
    public int getOffsetY() {
        int newOffsetY = pendingOffsetY;
        pendingOffsetY = 0;
        return newOffsetY;
    }

    /**
     * 对输入的portrait图片执行LongLeg拉伸
     */
    public Bitmap stretchBitmap(Bitmap photo) {
        try {
            Bitmap copyOfPhoto = copyBitmap(photo);
            if (copyOfPhoto == null) {
                return null;
            }

            if (stretchRect.height() == 0) {
                return copyOfPhoto;
            }

            // 拉伸区域的尺寸倍数从容器中取到
            float stretchRate = stretchView.getStretchScaleOnBitmap();
            // Top, middle and bottom strips keep their width; only the middle height is scaled.
            float[] stripWidth = new float[] {1, 1, 1};
            float[] stripHeight = new float[] {1, stretchRate, 1};
            // 上、中、下三段的高度
            int imageHeight = copyOfPhoto.getHeight();
            // Strip heights: the part above the band, the band itself, and the rest below it.
            int[] riceY = new int[] {stretchRect.top, Math.max(0, stretchRect.height()),
                                     Math.max(0, imageHeight - stretchRect.bottom)};

            Bitmap stretchedBitmap = BitmapUtils.scaleStrips(copyOfPhoto, riceY, stripWidth, stripHeight);

            // 不用时需要及时释放内存
            recycleBitmap(copyOfPhoto);

            return stretchedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(imageRef);
            return null;
        }
    }

    /**
     * Guards against null and against a second recycle.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
