package cn.garrilix.camera.util;

/**
 * A camera preview size as the driver gives it: width is the long (landscape) side.
 */
public class PreviewSize {

    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
