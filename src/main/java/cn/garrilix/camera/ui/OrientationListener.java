package cn.garrilix.camera.ui;

/**
 * Receives device orientation changes.
 */
public interface OrientationListener {

    /**
     * @param orientation device orientation in degrees, or -1 when unknown
     * @param isPortrait whether the device is held upright
     */
    void onOrientationChanged(int orientation, boolean isPortrait);
}
