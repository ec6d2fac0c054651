package cn.garrilix.camera.ui;

import android.view.View;

import cn.garrilix.camera.util.CameraUtil;

/**
 * Turns camera controls against the device orientation so they stay upright.
 */
public class RotationUtil {

    /** Turning speed of an animated rotation. */
    private static final int DEGREES_PER_SECOND = 270;

    /**
     * Quarter turns clockwise (0..3) a view needs to stay upright at this sensor orientation.
     * lastOrientation is the previous rounded orientation (-1 for none), which keeps the result
     * steady near a boundary. An unknown orientation gives 0.
     */
    public static int toRotateDirection(int orientation, int lastOrientation) {
        if (orientation < 0) {
            return 0;
        }
        int rounded = CameraUtil.roundOrientation(orientation, lastOrientation);
        return (4 - rounded / 90) % 4;
    }

    /**
     * Turns the view to stay upright at this device orientation in degrees; an unknown (negative)
     * orientation counts as 0.
     */
    public static void setOrientation(View view, int orientation, boolean animation) {
        int normalized = orientation < 0 ? 0 : orientation % 360;
        rotateTo(view, (360 - normalized) % 360, animation);
    }

    /**
     * Turns the view to this many quarter turns clockwise, at once.
     */
    public static void setRotateDirection(View view, int direction) {
        rotateTo(view, ((direction % 4) + 4) % 4 * 90, false);
    }

    /**
     * Turns the view to the clockwise angle by the shorter way round.
     */
    private static void rotateTo(View view, int degrees, boolean animation) {
        view.animate().cancel();
        float current = view.getRotation();
        float delta = ((degrees - current) % 360 + 540) % 360 - 180;
        if (delta == 0) {
            return;
        }
        float target = current + delta;
        if (animation) {
            view.animate().rotation(target)
                    .setDuration((long) (Math.abs(delta) * 1000 / DEGREES_PER_SECOND)).start();
        } else {
            view.setRotation(target);
        }
    }
}
