package cn.garrilix.lib;

import android.content.Context;
import android.net.Uri;

/** Name the share code uses for ExifUtils.getRotation. */
public class RotationUtils {

    /** fromCamera is not used: the rotation always comes from the picture's EXIF data. */
    public static int getRotation(Context context, Uri uri, boolean fromCamera) {
        return ExifUtils.getRotation(context, uri);
    }
}
