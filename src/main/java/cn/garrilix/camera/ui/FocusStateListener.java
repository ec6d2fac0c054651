package cn.garrilix.camera.ui;

/**
 * A camera control that turns with the device so it stays upright.
 */
public interface FocusStateListener {

    /**
     * @param orientation device orientation in degrees (0, 90, 180, 270), or -1 when unknown
     * @param animation whether to turn smoothly rather than at once
     */
    void setOrientation(int orientation, boolean animation);
}
