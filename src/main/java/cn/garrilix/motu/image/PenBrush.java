/*
 * Plain pen brush: it hands all setup to the base brush and then turns smoothing off.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public class PenBrush extends BaseBrush
{

    public PenBrush(Canvas canvasGround, ImageView imageView, Bitmap groundBitmap,
                    boolean bCurve, OperationQueue queue)
    {
        super(canvasGround, imageView, groundBitmap, bCurve, queue);
        setSmoothEnabled(false);
    }

}
