package cn.garrilix.motu.image;

import cn.garrilix.motu.effectlib.ZoomViewHolder;

/**
 * What a finger does on a MaskView: the brush, eraser or pattern states of the drawing effects
 * extend this. Points are in the layer bitmap's pixels.
 */
public abstract class DrawState {
    protected final MaskView maskView;
    private ZoomViewHolder.ZoomCallback zoomCallback;

    public DrawState(MaskView maskView) {
        this.maskView = maskView;
    }

    public ZoomViewHolder.ZoomCallback getZoomCallback() {
        return zoomCallback;
    }

    public void setZoomCallback(ZoomViewHolder.ZoomCallback zoomCallback) {
        this.zoomCallback = zoomCallback;
    }

    public void setPenWidth(int width) {
    }

    public abstract void onTouchDown(TouchPoint point);

    public abstract void onTouchMove(TouchPoint point);

    public abstract void onTouchUp(TouchPoint point);
}
