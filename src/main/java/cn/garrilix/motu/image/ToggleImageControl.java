/*
 * Selection overlay for the controls held by layoutHost. Showing it at an index records that index
 * as the active sticker and frames the chosen control with a white rectangle. It also puts a
 * secondary handle at the control's matrix origin and centres this control's own bitmap on the
 * control's bounds centre. hide undoes all of this and sets the active index to -1.
 * toggleVisibility switches between the two states and shows for the last control in the list.
 * Subclasses extend updateOverlays to add handles, which are positioned after the frame and
 * handle.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Overlay that marks one control from layoutHost's list. It centres its own bitmap on that
 * control's bottom-right corner, frames it with a border view and puts the secondary handle at
 * its origin. Rotation and scaling stay locked for this control and for the handle.
 */
public class ToggleImageControl extends ImageControl
{
    /**
     * Added to container at construction and kept INVISIBLE until the first updateSecondary;
     * hitTest answers only while it is VISIBLE.
     */
    protected ImageControl secondaryControl;
    /**
     * Created on the first updateBorder with a non-empty target, then reused; borderBitmap is
     * replaced on each update.
     */
    private ImageView borderView;
    private Bitmap borderBitmap;
    /**
     * Overlay state read by toggleVisibility. It starts true even though nothing is shown until
     * show runs.
     */
    public boolean visible = true;
    protected RelativeLayout container;

    public ToggleImageControl(ImageView imageView, Bitmap bitmap,
            ImageView secondaryView, Bitmap secondaryBitmap, ImageEditor screenControl)
    {
        super(imageView, bitmap, screenControl);

        container = screenControl.getContentLayout();

        secondaryControl = new ImageControl(secondaryView, secondaryBitmap, screenControl);
        secondaryControl.setRotatable(false);
        secondaryControl.setScalable(false);
        container.addView(secondaryControl.imageView);
        secondaryControl.imageView.setVisibility(View.INVISIBLE);

        setRotatable(false);
        setScalable(Boolean.valueOf(false));
    }

    @Override
    public boolean resetLayout()
    {
        if (!super.resetLayout())
        {
            return false;
        }

        return true;
    }

    public boolean hitTest(TouchPoint pos, int pressure)
    {
        if (secondaryControl.getImageView().getVisibility() == View.VISIBLE)
        {
            return secondaryControl.containsPoint(pos, pressure).booleanValue();
        }
        return false;
    }

    public void toggleVisibility()
    {
        visible = !visible;
        refreshVisibility();
    }

    private void refreshVisibility()
    {
        if (visible)
            show(layoutHost.getControlList().size() - 1);
        else
            hide();
    }

    public void show(int index)
    {
        // An index outside the list throws. A target that is not VISIBLE is skipped, leaving the
        // active index and visible flag unchanged.
        if (index < 0 || index >= layoutHost.getControlList().size())
        {
            throw new IllegalArgumentException();
        }

        ImageControl ic = layoutHost.getControlList().get(index);
        if (ic.getImageView().getVisibility() != View.VISIBLE)
        {
            return;
        }

        layoutHost.mControlActiveStickerIndex = index;
        visible = true;

        // The frame and handles are placed before this view is raised, so this control's bitmap
        // ends up above all of them.
        updateOverlays(ic);

        double cx = ic.getBounds().center.x;
        double cy = ic.getBounds().center.y;
        // Centres this bitmap on the target's bottom-right corner. For example, corner (300, 200)
        // with a 100x50 bitmap gives an offset of (250, 175).
        double x = cx - bitmapWidth / 2;
        double y = cy - bitmapHeight / 2;
        // Resetting the matrix first drops any earlier scale or rotation of this control, so only
        // the offset remains.
        matrix.reset();
        matrix.postTranslate((float) x, (float) y);
        imageView.setImageMatrix(matrix);

        // After hide removes this view, show adds it back; otherwise the view is only raised to
        // the top.
        int count = container.getChildCount();
        int pos = container.indexOfChild(imageView);
        if (pos >= 0 && pos < count)
        {
            imageView.bringToFront();
        } else
        {
            container.addView(imageView);
        }
        imageView.invalidate();
    }

    protected void updateOverlays(ImageControl ic)
    {
        try
        {
            updateBorder(ic);
            updateSecondary(ic);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showControl(ImageControl target)
    {
        List<ImageControl> controls = layoutHost.getControlList();

        // A null or empty list, or a target not in the list, leaves the overlay unchanged.
        if (controls == null || controls.size() <= 0)
            return;

        int index = controls.indexOf(target);
        if (index >= 0 && index < controls.size())
        {
            show(index);
        }
    }

    public void hide()
    {
        // The frame and secondary handle are set to GONE instead of being removed, so later
        // updates reuse them.
        layoutHost.mControlActiveStickerIndex = -1;
        int count = container.getChildCount();
        int pos = container.indexOfChild(imageView);
        if (pos >= 0 && pos < count)
            container.removeView(imageView);

        hideBorder();
        hideSecondary();
        visible = false;
    }

    private void updateSecondary(ImageControl ic)
    {
        float mapping[] = new float[9];
        ic.getImageMatrix().getValues(mapping);
        // Entries 2 and 5 are the x and y translation, where the target bitmap's (0, 0) corner
        // lands. A translation of (200.7, 150) with a 40x40 handle gives (180, 130) after
        // truncation.
        float dx = mapping[2];
        float dy = mapping[5];
        Matrix matrix = new Matrix();
        matrix.postTranslate((int)dx - secondaryControl.bitmapWidth / 2, (int)dy - secondaryControl.bitmapHeight / 2);
        secondaryControl.setMatrix(matrix);
        secondaryControl.imageView.bringToFront();
        secondaryControl.imageView.setVisibility(View.VISIBLE);
    }

    private Paint createBorderPaint()
    {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(216, 255, 255, 255));
        // 8 pixels in bitmap space. On updates, the width is divided by the target's scale so the
        // frame stays about 8 pixels wide on screen.
        paint.setStrokeWidth(8);
        return paint;
    }

    private void updateBorder(ImageControl ic)
    {
        // Zero sizes return early because Bitmap.createBitmap rejects a zero width or height.
        if (ic.bitmapWidth == 0 || ic.bitmapHeight == 0)
        {
            return;
        }

        if (borderView == null)
        {
            borderView = new ImageView(imageView.getContext());
            // The layout is sized to the view so the matrix can place the frame anywhere in the
            // overlay area.
            ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(viewWidth, viewHeight);
            borderView.setLayoutParams(params);
            borderView.setScaleType(ImageView.ScaleType.MATRIX);
            // ARGB_4444 takes half the memory of ARGB_8888, which is enough for a plain white
            // outline.
            borderBitmap = Bitmap.createBitmap(ic.bitmapWidth, ic.bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas borderCanvas = new Canvas(borderBitmap);
            borderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint borderPaint = createBorderPaint();
            // The rectangle is inset by one pixel on the right and bottom so its edges lie inside
            // the bitmap.
            borderCanvas.drawRect(new Rect(0, 0, ic.bitmapWidth - 1, ic.bitmapHeight - 1), borderPaint);
            borderView.setImageBitmap(borderBitmap);
            container.addView(borderView);
        }
        else
        {
            borderBitmap = Bitmap.createBitmap(ic.bitmapWidth, ic.bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas borderCanvas = new Canvas(borderBitmap);
            borderCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float mapping[] = new float[9];
            ic.matrix.getValues(mapping);
            float scaleX = mapping[0];
            float skewX = mapping[1];
            // The first-row length ignores rotation. For scale 2 the stroke becomes 4 bitmap
            // pixels, which the matrix enlarges back to 8 on screen.
            float scale = (float) Math.sqrt(scaleX * scaleX + skewX * skewX);
            Paint borderPaint = createBorderPaint();
            borderPaint.setStrokeWidth(8 / scale);
            borderCanvas.drawRect(new Rect(0, 0, ic.bitmapWidth - 1, ic.bitmapHeight - 1), borderPaint);
            borderView.setImageBitmap(borderBitmap);
        }

        // With the target's own matrix, the frame lies exactly over the target, following its
        // rotation and scale.
        borderView.setImageMatrix(ic.matrix);
        borderView.bringToFront();
        borderView.setVisibility(View.VISIBLE);
    }

    private void hideBorder()
    {
        if (borderView != null)
        {
            borderView.setVisibility(View.GONE);
        }
    }

    private void hideSecondary()
    {
        if (secondaryControl != null)
        {
            secondaryControl.imageView.setVisibility(View.GONE);
        }
    }

}
