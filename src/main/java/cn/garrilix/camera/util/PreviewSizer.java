package cn.garrilix.camera.util;

import android.graphics.Point;
import android.graphics.RectF;

import cn.garrilix.lib.logging.DensityUtils;

/**
 * Screen geometry of the camera preview: the screen size, the bars above and below the preview,
 * the camera's preview size, the size the preview is shown at, and the touch-to-shoot area.
 * The preview is laid out from the top bar down, so it can reach under the bottom bar.
 */
public class PreviewSizer {

    private final boolean portrait;
    private final int screenWidth;
    private final int screenHeight;

    private int paddingTop;
    private int paddingBottom;

    /** Camera preview size, landscape as the driver gives it. */
    private int cameraPreviewWidth;
    private int cameraPreviewHeight;

    /** Size the preview is shown at on screen. */
    private int previewWidth;
    private int previewHeight;

    private final RectF touchArea = new RectF();

    /**
     * Takes the screen size from DensityUtils, which must be initialised first.
     */
    public PreviewSizer(boolean portrait) {
        this.portrait = portrait;
        this.screenWidth = DensityUtils.screenWidth;
        this.screenHeight = DensityUtils.screenHeight;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Heights of the bars above and below the preview, in pixels. */
    public void setMargins(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    /** The camera's preview size as set on the driver. */
    public void setPreviewSize(int width, int height) {
        cameraPreviewWidth = width;
        cameraPreviewHeight = height;
    }

    /**
     * The camera's preview size, whose sides give the preview's shape. 0x0 before
     * setPreviewSize.
     */
    public PreviewSize getPreviewRatio() {
        return new PreviewSize(cameraPreviewWidth, cameraPreviewHeight);
    }

    /**
     * The room between the bars, given landscape like a camera size (width is the long side), to
     * stand in for a missing camera preview size.
     */
    public int getPreviewAreaWidth() {
        int areaHeight = screenHeight - paddingTop - paddingBottom;
        return portrait ? Math.max(areaHeight, 1) : Math.max(screenWidth, 1);
    }

    public int getPreviewAreaHeight() {
        int areaHeight = screenHeight - paddingTop - paddingBottom;
        return portrait ? Math.max(screenWidth, 1) : Math.max(areaHeight, 1);
    }

    /** The size the preview is shown at, as the preview frame laid it out. */
    public void setPreviewDisplaySize(Point size) {
        previewWidth = size.x;
        previewHeight = size.y;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** True when the preview reaches under the bottom bar. */
    public boolean isFullScreen() {
        return paddingTop + previewHeight > screenHeight - paddingBottom;
    }

    public void setTouchArea(float left, float top, float right, float bottom) {
        touchArea.set(left, top, right, bottom);
    }

    /** False until setTouchArea is called. */
    public boolean isInTouchArea(float x, float y) {
        return touchArea.contains(x, y);
    }
}
