package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.garrilix.motu.effectlib.ZoomViewHolder;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.TouchPoint;

/**
 * The magnifier: a round view showing the photo around the finger, zoomed. The holder sets the
 * image matrix and the public zoom fields (the same mapping: translate by translateX/Y, scale by
 * zoomScale, then move to zoomCenter), and, with its overlay on, the brush stroke and circle are
 * drawn over the photo in the same space.
 */
public class ShapeImageView extends ImageView {

    public float zoomScale = 1f;
    public float translateX;
    public float translateY;
    public int zoomCenter;
    public TouchPoint touchPoint;

    private ImageEditor screenControl;
    private ZoomViewHolder zoomViewHolder;
    private final Path clip = new Path();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(3);
        brush.setStyle(Paint.Style.STROKE);
        brush.setColor(0x80ff4081);
    }

    public void setScreenControl(ImageEditor editor) {
        screenControl = editor;
    }

    public void setZoomViewHolder(ZoomViewHolder holder) {
        zoomViewHolder = holder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawColor(Color.BLACK);
        super.onDraw(canvas);
        if (zoomViewHolder != null && zoomViewHolder.isOverlayEnabled()) {
            Matrix m = new Matrix();
            m.postTranslate(translateX, translateY);
            m.postScale(zoomScale, zoomScale);
            m.postTranslate(zoomCenter, zoomCenter);
            Path path = zoomViewHolder.getPath();
            if (path != null && !path.isEmpty()) {
                // the stroke is kept on screen: back to photo pixels, then into the zoom
                Path shown = new Path(path);
                if (screenControl != null && screenControl.getGroundImage() != null) {
                    Matrix toImage = new Matrix();
                    screenControl.getGroundImage().getImageMatrix().invert(toImage);
                    shown.transform(toImage);
                }
                shown.transform(m);
                brush.setStrokeWidth(zoomViewHolder.getZoomSource() != null
                        ? zoomViewHolder.getZoomSource().getStrokeWidth() * ZoomViewHolder.ZOOM_RATIO : 10);
                canvas.drawPath(shown, brush);
            }
            // the brush circle at the middle, where the finger is
            canvas.drawCircle(zoomCenter, zoomCenter, zoomViewHolder.getRadius() * ZoomViewHolder.ZOOM_RATIO, ring);
        } else {
            canvas.drawLine(zoomCenter - 10, zoomCenter, zoomCenter + 10, zoomCenter, ring);
            canvas.drawLine(zoomCenter, zoomCenter - 10, zoomCenter, zoomCenter + 10, ring);
        }
        canvas.restore();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - 1.5f, ring);
    }
}
