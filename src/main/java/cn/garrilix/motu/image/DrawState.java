package cn.garrilix.motu.image;

import cn.garrilix.motu.effectlib.ZoomViewHolder;

/**
 * What a finger does on a MaskView: the brush, eraser or pattern states of the drawing effects
 * extend this. Points are in the layer bitmap's pixels.
 */
public abstract class DrawState {
    protected final MaskView maskView;

    public DrawState(MaskView maskView) {
        this.maskView = maskView;
    }

    /**
     * No drawing state shows the zoom views, so there are none for the editor to hide.
     */
    public ZoomViewHolder.ZoomCallback getZoomCallback() {
        return null;
    }

    public void setPenWidth(int width) {
    }

    public abstract void onTouchDown(TouchPoint point);

    public abstract void onTouchMove(TouchPoint point);

    public abstract void onTouchUp(TouchPoint point);
}
