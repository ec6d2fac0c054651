package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.logging.BitmapUtils;

/** Name the material screens use for loading a built-in picture from the assets. */
public class ImageUtils {

    public static Bitmap loadBitmap(Context context, String assetPath) {
        return BitmapUtils.decodeAsset(context, assetPath);
    }
}
