package cn.garrilix.camera.ui;

import android.view.View;

/**
 * Does the reporting for a LayoutChangeSource: its view calls onLayout from its own onLayout.
 * The listener hears of the first layout and of every layout that changed the bounds.
 */
public class LayoutChangeHelper implements LayoutChangeSource {

    private final View view;
    private LayoutChangeListener listener;
    private boolean laidOut;

    public LayoutChangeHelper(View view) {
        this.view = view;
    }

    @Override
    public void setOnLayoutChangeListener(LayoutChangeListener listener) {
        this.listener = listener;
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (listener == null) {
            return;
        }
        if (!laidOut || changed) {
            laidOut = true;
            listener.onLayoutChange(view, left, top, right, bottom);
        }
    }
}
