package cn.garrilix.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Camera label that turns with the device so it stays upright.
 */
public class RotateTextView extends TextView implements FocusStateListener {

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        RotationUtil.setOrientation(this, orientation, animation);
    }
}
