package cn.garrilix.camera.ui;

import android.view.View;

/**
 * A view that reports its layouts to one listener.
 */
public interface LayoutChangeSource {

    interface LayoutChangeListener {
        void onLayoutChange(View v, int left, int top, int right, int bottom);
    }

    void setOnLayoutChangeListener(LayoutChangeListener listener);
}
