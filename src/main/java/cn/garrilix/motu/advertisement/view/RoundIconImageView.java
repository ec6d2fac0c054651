/*
 * Draws the image shrunk and centred over a filled circle. The circle's colour is the average of
 * the bitmap's four corner pixels, with a fixed default colour used when that average is fully
 * transparent.
 */
package cn.garrilix.motu.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundIconImageView extends ImageView {
    private static final int defaultColor = Color.argb(0xFF, 0x96, 0xD9, 0x56);
    /**
     * Scale applied to the image inside the circle, about 0.69 of its normal size.
     */
    private static final float circleScale = (float) Math.sqrt(0.48);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The circle's radius is half the view width, so it fits a square view. Drawing stops early
     * when there is no drawable or bitmap. Canvas state is saved before scaling and restored to
     * the earlier count afterwards, so only the image is shrunk.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() * 1.0F / 2;
        float cy = getHeight() * 1.0F / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int p0 = bitmap.getPixel(0, 0);
        int p1 = bitmap.getPixel(width - 1, 0);
        int p2 = bitmap.getPixel(0, height - 1);
        int p3 = bitmap.getPixel(width - 1, height - 1);
        // Each channel is the integer mean of the four corners, e.g. red values 200, 100, 0 and 0
        // give 75.
        long color = Color.argb(
                (Color.alpha(p0) + Color.alpha(p1) + Color.alpha(p2) + Color.alpha(p3)) / 4,
                (Color.red(p0) + Color.red(p1) + Color.red(p2) + Color.red(p3)) / 4,
                (Color.green(p0) + Color.green(p1) + Color.green(p2) + Color.green(p3)) / 4,
                (Color.blue(p0) + Color.blue(p1) + Color.blue(p2) + Color.blue(p3)) / 4);
        // A fully transparent average would draw an invisible circle, so the default colour is
        // used instead.
        if (Color.alpha((int) color) == 0) {
            color = defaultColor;
        }
        paint.setColor((int) color);
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.drawCircle(cx, cy, cx, paint);
        canvas.scale(circleScale, circleScale, cx, cy);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
