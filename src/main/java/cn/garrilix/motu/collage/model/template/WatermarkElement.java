/*
 * A CollageImage that draws a fixed watermark, needing no JSON or product information. It supplies
 * a default placement rectangle and always loads its image from one fixed asset. It scales and
 * caches that image the same way the parent does.
 */
package cn.garrilix.motu.collage.model.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import cn.garrilix.lib.CloseUtils;

/**
 * 水印
 */
public class WatermarkElement extends CollageImage {
    public WatermarkElement() {
    }

    @Override
    public Rect getRect() {
        if (rect == null) {
            // Used only while no rectangle has been set; it spans 200 wide (840 to 1040) and 90
            // tall (1356 to 1446).
            rect = new Rect(840, 1356, 1040, 1446);
        }
        return rect;
    }

    @Override
    public Bitmap getBitmap(Context context, float scale) {
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        InputStream is = null;
        try {
            is = context.getAssets().open("watermark/3.png");
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (is != null) {
            Bitmap originBitmap = BitmapFactory.decodeStream(is);
            CloseUtils.closeQuietly(is);
            cachedBitmap = Bitmap.createScaledBitmap(
                    originBitmap,
                    (int) (originBitmap.getWidth() * scale),
                    (int) (originBitmap.getHeight() * scale), true);
            // The source is recycled only when scaling produced a separate bitmap; otherwise the
            // cached result would be freed.
            if (originBitmap != cachedBitmap) {
            	originBitmap.recycle();
            }
            return cachedBitmap;
        }
        return null;
    }
}
