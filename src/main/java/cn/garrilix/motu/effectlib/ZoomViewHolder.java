/*
 * Shows a magnified view of an image editor in one of two side panels. The constructor looks up
 * both ShapeImageViews and their panels and hands each view this holder and the editor. Each
 * showZoom call first lets updateSide pick a panel from the touch position, shows that panel and
 * hides the other. It then aims the view's image matrix at the touched image point, scaled by the
 * editor matrix's x scale times ZOOM_RATIO, and redraws with the editor's ground bitmap. The
 * selection path, center and paint come from a SelectionOverlayView given to setZoomData.
 */
package cn.garrilix.motu.effectlib;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.View;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.SelectionOverlayView;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.ShapeImageView;

import com.baidu.photowonder.R;

public class ZoomViewHolder {

    private ShapeImageView leftView;
    private ShapeImageView rightView;

    /**
     * Distance from a window edge, in pixels, within which a touch makes the zoom switch sides. It
     * is read from a dimension resource and truncated to an int.
     */
    private int sideThreshold;

    private ImageEditor screenControl;
    private View leftPanel;
    private View rightPanel;
    private Activity activity;

    private int radius = 0;
    private boolean overlayEnabled = false;
    private boolean fixedSide = false;
    private SelectionOverlayView zoomData = null;

    /**
     * Which panel was used last. updateSide changes it only near the top corners; elsewhere the
     * zoom stays where it was.
     */
    private boolean useLeftView = true;

    public ZoomViewHolder(Activity activity, ImageEditor screenControl) {
        this.activity = activity;
        this.screenControl = screenControl;
        bindViews(activity);
    }

    private void bindViews(Activity activity) {
        leftView = (ShapeImageView) activity.findViewById(R.id.n7);
        leftView.setScreenControl(screenControl);
        leftView.setZoomViewHolder(this);

        rightView = (ShapeImageView) activity.findViewById(R.id.n9);
        rightView.setScreenControl(screenControl);
        rightView.setZoomViewHolder(this);

        leftPanel = activity.findViewById(R.id.n6);
        rightPanel = activity.findViewById(R.id.n8);

        sideThreshold = (int) this.activity.getResources().getDimension(R.dimen.ji);
    }

    public void showZoomAt(int x, int y, TouchPoint p, Matrix matrix) {
        updateSide(p);

        final float[] m = new float[9];
        matrix.getValues(m);

        ShapeImageView activeView;
        if (useLeftView) {
            activeView = leftView;
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.GONE);
        } else {
            activeView = rightView;
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.VISIBLE);
        }

        activeView.setImageBitmap(null);

        Matrix zoomMatrix = activeView.getImageMatrix();
        zoomMatrix.reset();

        int vw = activeView.getWidth();
        int midX = vw / 2;

        // Moves the touched image point (x, y) to the origin, scales, then shifts it to (midX,
        // midX), using half the width for both axes. For example, an x scale of 2 gives a zoom of
        // 3, and in a view 300 wide the image point (x + 10, y) lands at (180, 150).
        zoomMatrix.postTranslate(-x, -y);
        zoomMatrix.postScale(m[Matrix.MSCALE_X] * ZOOM_RATIO, m[Matrix.MSCALE_X] * ZOOM_RATIO);
        zoomMatrix.postTranslate(midX, midX);
        activeView.setImageMatrix(zoomMatrix);

        // The same translation, scale and center are also stored in the view's public fields.
        activeView.zoomScale = m[Matrix.MSCALE_X] * ZOOM_RATIO;
        activeView.translateX = -x;
        activeView.translateY = -y;
        activeView.zoomCenter = midX;

        activeView.setImageBitmap(screenControl.getGroundBitmap());
        activeView.invalidate();
    }

    public void showZoomAtWithTarget(int x, int y, Matrix matrix, TouchPoint p) {
        updateSide(p);

        final float[] m = new float[9];
        matrix.getValues(m);

        ShapeImageView activeView;
        if (useLeftView) {
            activeView = leftView;
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.GONE);
        } else {
            activeView = rightView;
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.VISIBLE);
        }

        activeView.setImageBitmap(null);

        Matrix zoomMatrix = activeView.getImageMatrix();
        zoomMatrix.reset();

        int vw = activeView.getWidth();
        int midX = vw / 2;

        zoomMatrix.postTranslate(-x, -y);
        zoomMatrix.postScale(m[Matrix.MSCALE_X] * ZOOM_RATIO, m[Matrix.MSCALE_X] * ZOOM_RATIO);
        zoomMatrix.postTranslate(midX, midX);
        activeView.setImageMatrix(zoomMatrix);

        activeView.zoomScale = m[Matrix.MSCALE_X] * ZOOM_RATIO;
        activeView.translateX = -x;
        activeView.translateY = -y;
        activeView.zoomCenter = midX;
        // Unlike showZoomAt, this also hands the touch point to the view, and its arguments come
        // in a different order.
        activeView.touchPoint = p;

        activeView.setImageBitmap(screenControl.getGroundBitmap());
        activeView.invalidate();
    }

    /**
     * Only touches within sideThreshold of the top edge can switch sides: near the left edge the
     * zoom moves to the right panel, and near the right edge to the left panel. With a threshold
     * of 100 and a window 1080 wide, (50, 80) picks right and (1000, 80) picks left, while (500,
     * 80) or (50, 300) keep the last side.
     */
    private void updateSide(TouchPoint p) {
        if (p.y <= sideThreshold) {
            if (p.x <= sideThreshold) {
                useLeftView = false;
            } else if (DisplayUtil.getWindowWidth(activity) - p.x < sideThreshold) {
                useLeftView = true;
            }
        }
    }

    public void hideZoomViews() {
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setFixedSide(boolean fixedSide) {
        this.fixedSide = fixedSide;
    }

    public boolean isFixedSide() {
        return fixedSide;
    }

    public void setZoomData(SelectionOverlayView selectionOverlayView) {
        this.zoomData = selectionOverlayView;
    }

    /**
     * Requires setZoomData first, since zoomData starts null; the same holds for getZoomCenter and
     * getZoomSource.
     */
    public Path getPath() {
        return zoomData.linePath;
    }

    public TouchPoint getZoomCenter() {
        return zoomData.startPoint;
    }

    public AlphaPaint getZoomSource() {
        return zoomData.linePaint;
    }

    /*
     * Constants
     */

    public static final float ZOOM_RATIO = 1.5f;

    /*
     * Interfaces
     */

    public static interface ZoomCallback {
        void onZoom(int x, int y, TouchPoint p);

        void onMove(int dx, int dy, int rotate);

        void onDuration(long time);

        void reset();

        void hideZoomViews();
    }

}
