package cn.garrilix.camera.util;

public class SizeUtils {

    /**
     * A size is usable when it exists and both sides are positive.
     */
    public static boolean isValid(PreviewSize size) {
        return size != null && size.width > 0 && size.height > 0;
    }
}
