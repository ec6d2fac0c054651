package cn.garrilix.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Camera button image that turns with the device so it stays upright.
 */
public class RotateImageView extends ImageView implements FocusStateListener {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotationUtil.setOrientation(this, orientation, animation);
    }

    /**
     * Turns the image to this many quarter turns clockwise (0..3), at once.
     */
    public void setRotateDirection(int direction) {
        RotationUtil.setRotateDirection(this, direction);
    }
}
