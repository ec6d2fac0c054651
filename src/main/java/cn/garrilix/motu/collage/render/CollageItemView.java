/*
 * Shows one collage layer as an ImageView that places its bitmap through the view's image matrix,
 * can mask it with a frame bitmap, and then paints selection and border outlines on top. When a
 * frame is given, onDraw draws the picture into an offscreen bitmap the size of the frame. DST_IN
 * then keeps only the pixels where the frame is opaque, and the result is drawn with the alpha
 * last passed to setAlpha. The state setters store flags, some of them calling invalidate, and
 * onDraw reads those flags on every draw to choose which outline to paint. Free-mode drawing
 * depends on the caller first setting width, height and scaleRate.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.garrilix.motu.image.AlphaPaint;

import com.baidu.photowonder.R;

/**
 * CollageItemView.java
 * 拼图中图层的View封装，可以旋转、设置透明度、边框等
 */
public class CollageItemView extends ImageView {

    // 自由模式下绘制边框用的宽高
    public int width;
    /**
     * Both width and height are in image coordinates, because the free-mode outline is drawn after
     * the image matrix is concatenated onto the canvas.
     */
    public int height;

    // 选中状态标志位
    private boolean selected = false;
    /**
     * When mouseOver and editModel are both true, onDraw draws only the hover outline.
     */
    private boolean mouseOver = false;
    private boolean editModel = false;
    /**
     * In free mode the white showBorder outline is skipped, and the shadowed outline, the
     * selection rectangle and the lock icon are drawn instead.
     */
    private boolean freeMode = false;
    private boolean showBorder = false;

    // 绘制选框用的裁剪路径
    private Path clipPath = null;
    /**
     * The frame mask; onDraw composites through compositeBitmap only when both this and image are
     * non-null.
     */
    private Bitmap foregroundBitmap = null;
    /**
     * Allocated once at the frame's size and cleared on every draw, so any picture area outside
     * the frame's width and height is lost.
     */
    private Bitmap compositeBitmap = null;
    private Canvas compositeCanvas = null;
    /**
     * A DST_IN paint: drawing the frame with it keeps composite pixels only where the frame has
     * alpha.
     */
    private AlphaPaint maskPaint = null;
    private AlphaPaint alphaPaint = null;
    private Context mContext = null;
    /**
     * Degrees, applied about the bitmap's centre in bitmap space before the view's image matrix.
     */
    private float rotation = 0;
    /**
     * Free mode divides the stroke width and the lock-icon size by this value, so it must be set
     * before drawing in free mode.
     */
    private float scaleRate;
    private Bitmap borderEditBitmap = null;
    private Bitmap borderMouseOverBitmap = null;
    /**
     * A white copy of borderEditBitmap, built on the first bordered draw and cached from then on.
     */
    private Bitmap borderWhiteBitmap = null;
    private Bitmap lockIcon;
    /**
     * Kept alongside ImageView's drawable because the compositing path needs the raw bitmap and
     * its size.
     */
    private Bitmap image = null;
    private boolean imageVisible = true;
    private boolean colorFilterEnabled;
    /**
     * Range 0 to 255; it is read only on the compositing path.
     */
    private int mAlpha = 255;

    /**
     * 构造函数
     * @param context  Context，图层所在Activity的Context
     */
    public CollageItemView(Context context) {
        super(context);

        mContext = context;
        // Loaded once per view and drawn for the selected layer in free mode; the drawable must be
        // a BitmapDrawable or the cast throws.
        Drawable drawLockIcon = mContext.getResources().getDrawable(R.drawable.ob);
        lockIcon = ((BitmapDrawable) drawLockIcon).getBitmap();

        // With the MATRIX scale type, getImageMatrix alone sets placement, and onDraw reuses it
        // for the composite and the free-mode outline.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * 设置裁切路径
     * @param clipPath  Path，裁切路径
     */

    public void setClipPath(Path clipPath) {
        // A null path or the same instance is ignored, so this setter never removes a clip, and a
        // redraw happens only on a real change.
        if (clipPath != null && this.clipPath != clipPath) {
            this.clipPath = clipPath;
            invalidate();
        }
    }

    public Path getClipPath() {
        return clipPath;
    }

    /**
     * 取出"编辑"状态下的画框效果
     * @return 画框效果，PNG位图
     */
    public Bitmap getBorderEdit() {
        return this.borderEditBitmap;
    }

    /**
     * 构造函数
     * @param context Context，图层所在Activity的Context
     * @param clipPath  Path，裁切路径
     */
    public CollageItemView(Context context, Path clipPath) {
        // No frame is set, so onDraw takes the plain ImageView path clipped to this path; the path
        // is stored without invalidate.
        this(context);
        this.clipPath = clipPath;
    }

    /**
     * 构造函数
     * @param context Context，图层所在Activity的Context
     * @param frame Bitmap，画框效果，PNG位图
     * @param rotation float，旋转角度
     */
    public CollageItemView(Context context, Bitmap frame, float rotation) {
        this(context);

        // The frame sets the size of the composite.
        foregroundBitmap = frame;
        // ARGB_8888 keeps an alpha channel so that the DST_IN mask can leave pixels transparent.
        compositeBitmap = Bitmap.createBitmap(
                foregroundBitmap.getWidth(), foregroundBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        compositeCanvas = new Canvas(compositeBitmap);

        Xfermode xf = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint = new AlphaPaint();
        maskPaint.setXfermode(xf);
        alphaPaint = new AlphaPaint();

        this.rotation = rotation;
    }

    /**
     * 构造函数
     * @param context Context，图层所在Activity的Context
     * @param frame Bitmap，画框效果，PNG位图
     * @param rotation float，旋转角度
     * @param borderBitmapEdit Bitmap，"编辑"状态下的边框
     * @param borderBitmapMouseOver Bitmap，"鼠标悬浮"状态下的边框
     */
    public CollageItemView(Context context, Bitmap frame, float rotation, Bitmap borderBitmapEdit, Bitmap borderBitmapMouseOver) {
        // The border bitmaps may be null, in which case onDraw falls back to the clip path or to
        // rectangle outlines.
        this(context, frame, rotation);

        this.rotation = rotation;
        this.borderEditBitmap = borderBitmapEdit;
        this.borderMouseOverBitmap = borderBitmapMouseOver;
    }

    /**
     * 设置是否选中状态
     * @param selected boolean，是否选中
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected != this.selected) {
            this.selected = selected;
            invalidate(); // 必须刷新一下，否则可能不回调onDraw
        }
    }

    public void setColorFilterEnabled(boolean enable) {
        colorFilterEnabled = enable;
    }

    public Boolean getColorFilterEnabled() {
        return colorFilterEnabled;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Calls super first so ImageView keeps its drawable, then keeps the bitmap for
        // compositing.
        super.setImageBitmap(bm);
        image = bm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before any drawing and is never restored, so the picture and every
        // outline stay inside the path.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        if (image != null && foregroundBitmap != null) {
            // Copied so that preRotate changes only this matrix.
            Matrix matrix = new Matrix(getImageMatrix());
            // For example, a 400×300 bitmap with rotation 10 turns 10 degrees about (200,150) in
            // bitmap space; integer division drops the half pixel for odd sizes.
            matrix.preRotate(rotation, image.getWidth() / 2, image.getHeight() / 2);
            // CLEAR empties the reused composite so the previous draw does not show through.
            compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (imageVisible) {
                compositeCanvas.drawBitmap(image, matrix, null);
            } else {
                compositeCanvas.drawColor(Color.WHITE);
            }
            compositeCanvas.drawBitmap(foregroundBitmap, 0, 0, maskPaint);
            alphaPaint.setAlpha(mAlpha);
            // Drawn at the view origin without scaling.
            canvas.drawBitmap(compositeBitmap, 0, 0, alphaPaint);
        } else {
            super.onDraw(canvas);
            // The white fill is painted after ImageView has drawn the picture, covering the whole
            // clipped canvas.
            if (!imageVisible) {
                canvas.drawColor(Color.WHITE);
            }
        }

        int nX = getWidth();
        int nY = getHeight();

        // One stroked paint 15 units wide is shared by every outline below, and each block changes
        // its colour, width or shadow in place.
        AlphaPaint p = new AlphaPaint();
        p.setStrokeWidth(15.0f);
        p.setStyle(Paint.Style.STROKE);

        // The outline shape is chosen in this order: clip path, then a white copy of the edit
        // border, then the view rectangle.
        if (isShowBorder() && !isFreeMode()) {
            p.setColor(Color.WHITE);

            if (clipPath != null) {
                canvas.drawPath(clipPath, p);
            } else if (borderEditBitmap != null) {
                if (borderWhiteBitmap == null) {
                    borderWhiteBitmap = borderEditBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas tmpCanvas = new Canvas(borderWhiteBitmap);
                    // SRC_IN with white keeps the border's alpha but turns every visible pixel
                    // white.
                    tmpCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
                canvas.drawBitmap(borderWhiteBitmap, 0, 0, p);
            } else {
                canvas.drawRect(new RectF(0, 0, nX, nY), p);
            }
        }

        // The same shape order applies here with colour resources; the bitmap borders are drawn
        // without the paint.
        if (mouseOver) {
            p.setColor(mContext.getResources().getColor(R.color.bp));
            if (clipPath != null) {
                canvas.drawPath(clipPath, p);
            } else if (borderMouseOverBitmap != null) {
                canvas.drawBitmap(borderMouseOverBitmap, 0, 0, null);
            } else {
                canvas.drawRect(new RectF(0, 0, nX, nY), p);
            }
        } else if (isEditModel()) {
            p.setColor(mContext.getResources().getColor(R.color.bq));
            if (clipPath != null) {
                canvas.drawPath(clipPath, p);
            } else if (borderEditBitmap != null) {
                canvas.drawBitmap(borderEditBitmap, 0, 0, null);
            } else {
                canvas.drawRect(new RectF(0, 0, nX, nY), p);
            }
        }

        // The image matrix is concatenated onto the canvas so that width and height scale along
        // with the picture.
        if (isFreeMode()) {
            Matrix tmpMatrix = new Matrix();
            float[] matrix = new float[9];
            getImageMatrix().getValues(matrix);
            tmpMatrix.setValues(matrix);

            int iWidth = 6;
            // For example, scaleRate 0.5 gives a stroke of 12, which an image matrix scaling by
            // 0.5 shows as 6 pixels.
            float fOutLineWidth = iWidth / scaleRate;
            p.setStrokeWidth(fOutLineWidth);
            p.setColor(Color.WHITE);

            // restoreToCount undoes the concat, so nothing drawn later inherits the image matrix.
            int count = canvas.getSaveCount();
            canvas.save();
            if (tmpMatrix != null) {
                canvas.concat(tmpMatrix);
            }

            p.setStrokeJoin(Paint.Join.ROUND); // set the join to round
            p.setStrokeMiter(90.0f);
            p.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
            // Each edge gets a shadow offset pointing outward (bottom down, right rightward, left
            // leftward, top up), which forms a drop shadow.
            p.setShadowLayer(5, 0.0F, 5, Color.GRAY);
            canvas.drawLine(width, height, 0, height, p);

            p.setShadowLayer(2, 2, 0, Color.GRAY);
            canvas.drawLine(width, 0, width, height, p);

            p.setShadowLayer(2, -2, 0, Color.GRAY);
            canvas.drawLine(0, height, 0, 0, p);

            p.setShadowLayer(1, 0, -1, 0xFF0000);
            canvas.drawLine(0, 0, width, 0, p);

            // A radius of 0 switches the shadow off before the final rectangle stroke.
            p.setShadowLayer(0, 0, 0, 0xFF0000);
            canvas.drawRect(0, 0, width, height, p);

            if (selected) {
                Matrix lock = new Matrix();
                float s = 1.0f / scaleRate;
                lock.setScale(s, s);
                // For example, scaleRate 1.5 gives nLen 60, so the icon, scaled by 1/1.5, starts
                // 30 units left of and above the bottom-right corner.
                int nLen = (int) (90.0f / scaleRate);
                lock.postTranslate(width - nLen / 2, height - nLen / 2);
                p.setColor(mContext.getResources().getColor(R.color.br));
                // This rectangle lies one stroke width outside the outline.
                canvas.drawRect(-fOutLineWidth, -fOutLineWidth, width + fOutLineWidth, height + fOutLineWidth, p);
                canvas.drawBitmap(lockIcon, lock, p);
            }
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Stored because the compositing path draws compositeBitmap itself and applies the alpha
        // through alphaPaint.
        mAlpha =  alpha;
    }

    /**
     * 鼠标悬浮状态下时添加边框 或阴影，在拼图编辑界面中，在鼠标悬浮状态下，会添加某种效果
     * @param hasFocus boolean，鼠标悬浮状态下时添加边框 或阴影
     */
    public void setMouseOver(boolean hasFocus) {
        if (hasFocus != this.mouseOver) {
            this.mouseOver = hasFocus;
            invalidate();
        }
    }

    /**
     * 设置Item是否为编辑状态
     * @param editMode boolean，Item是否为编辑状态
     */
    public void setEditModel(boolean editMode) {
        // Unlike setMouseOver and setSelected, this calls invalidate even when the value is
        // unchanged.
        this.editModel = editMode;
        invalidate();
    }

    public boolean isEditModel() {
        return this.editModel;
    }


    /**
     * 设置View当前缩放等级
     * @param r float，View当前缩放等级
     */
    public void setScaleRate(float r) {
        scaleRate = r;
    }

    /**
     * 返回当前view所对应的缩放比例
     * @return float，返回当前view所对应的缩放比例
     */
    public float getScaleRate() {
        return scaleRate;
    }

    /**
     * 返回当前是否选中
     * @return boolean，是否选中
     */
    public boolean getSelected() {
        return selected;
    }

    /**
     * Like setScaleRate, setIsFreeMode and setIsShowBorder, this does not invalidate, so the
     * change appears on the next redraw.
     */
    public void setImageVisible(boolean visible) {
        imageVisible = visible;
    }

    /**
     * 返回是否自由模式
     * @return boolean，是否自由模式
     */
    public boolean isFreeMode() {
        return freeMode;
    }

    /**
     * 设置是否自由模式
     * @param block boolean，是否自由模式
     */
    public void setIsFreeMode(boolean block) {
        this.freeMode = block;
    }

    /**
     * 是否显示边框
     * @return true，显示边框；false，不显示边框
     */
    public boolean isShowBorder() {
        return showBorder;
    }

    /**
     * 设置是否显示边框
     * @param showBorder boolean，true，显示边框；false，不显示边框
     */
    public void setIsShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

}
