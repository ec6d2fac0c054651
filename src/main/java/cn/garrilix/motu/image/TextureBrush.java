/*
 * Brush that paints with a pattern: after base setup, its paint gets a shader that repeats the
 * given bitmap in both directions. Strokes therefore show the tiled bitmap instead of a solid
 * colour.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public class TextureBrush extends BaseBrush
{

    public TextureBrush(Bitmap shaderBitmap, Canvas canvasGround, ImageView imageView, Bitmap groundBitmap,
                        boolean bCurve, OperationQueue queue)
    {
        super(canvasGround, imageView, groundBitmap, bCurve, queue);

        BitmapShader bs = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bs);
    }


}
