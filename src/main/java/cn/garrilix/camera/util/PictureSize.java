package cn.garrilix.camera.util;

/**
 * A camera picture size as the driver gives it: width is the long (landscape) side.
 */
public class PictureSize {

    public int width;
    public int height;

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
