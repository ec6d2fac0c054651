package cn.garrilix.motu.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Binds the buttons of the rotate menu's button bar to the effect: the i-th child reports id i
 * (0 rotate left, 1 rotate right, 2 flip horizontally, 3 flip vertically).
 */
public class RotateListener implements View.OnClickListener {

    public interface RotateMenuListener {
        void onRotateSelected(int id);
    }

    private final RotateMenuListener listener;
    private final ViewGroup buttonBar;

    public RotateListener(RotateMenuListener listener, ViewGroup buttonBar) {
        this.listener = listener;
        this.buttonBar = buttonBar;
        for (int i = 0; i < buttonBar.getChildCount(); i++) {
            buttonBar.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = buttonBar.indexOfChild(v);
        if (id >= 0 && listener != null) {
            listener.onRotateSelected(id);
        }
    }
}
