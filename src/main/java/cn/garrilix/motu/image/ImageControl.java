/*
 * Wraps one ImageView and its bitmap and keeps a matrix that maps bitmap pixels into an editing
 * frame. The frame size is the screen size minus the top bar, the bottom menu, the tool list when
 * it is visible and the margins; initLayout computes it and setImageSize recomputes it. Gesture
 * methods build scale, rotate and translate matrices about the image's current center and
 * post-concatenate them onto that matrix, while transform first rejects any result that would push
 * the image wholly out of the frame. clampToBounds, containsPoint, getCenterPoint, getBounds and
 * mergeBitmaps all read the same matrix. Most mutators push the matrix to the view, but translate
 * and rotate do not, so refreshMatrix must follow them.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrilix.lib.DisplayUtil;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

public class ImageControl
{
	protected ImageView imageView = null;
	protected Bitmap bitmap = null;
	/**
	 * When true, getBitmap and the view use pressedBitmap, but only if one has been set.
	 */
	private boolean pressed = false;
	protected Bitmap pressedBitmap = null;
	/**
	 * The single transform shared by every method: resetLayout replaces this object, whereas
	 * setMatrix and the concat methods change it in place.
	 */
	protected Matrix matrix = null;
	/**
	 * These three flags are read only by transformGestureFull; a disabled part leaves its matrix
	 * as identity.
	 */
	protected Boolean translatable = true;
	protected Boolean scalable = true;
	protected Boolean rotatable = true;
	public float scale = 1.0f;
	public int viewWidth; // 当前计算的相框宽, 即手机屏幕横向减去左右内边距
	public int viewHeight; // 当前计算的相框高, 即手机屏幕纵向减去 AppBar、底部编辑工具按钮栏的高度
	public int bitmapWidth; // 原始图片宽度
	public int bitmapHeight; // 原始图片高度
	/**
	 * Cached because getAlpha returns this value, which mergeBitmaps uses as the paint alpha for
	 * the control.
	 */
	private int mAlpha = 255;
	private boolean editable = true;
	protected ImageEditor layoutHost;
	/**
	 * Layout params of the top bar and bottom menu; their heights are read each time the frame
	 * height is computed.
	 */
	private ViewGroup.LayoutParams topLayoutParams;
	private ViewGroup.LayoutParams bottomLayoutParams;
	protected int marginH, marginV; // 主编辑框内部的左右上下的内边距
	private String tag = null;
	private ImageControlSize imageSize = ImageControlSize.NORMAL_SIZE;
	public static enum ImageControlSize
	{
		BIG_SIZE, NORMAL_SIZE, SMALL_SIZE
	}

	/**
	 * @param context
	 * @param initBitmap 初始图片
	 * @param initMatrix 初始矩阵
	 * @param editor 父视图
	 */
	public ImageControl(Context context, Bitmap initBitmap, Matrix initMatrix, ImageEditor editor)
	{
		// Any exception is only printed, so a failure can leave the control half built with null
		// fields. The caller's matrix is kept as is, not copied, so later in-place changes also
		// reach the caller.
		try
		{
			initLayout(context, editor);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
			this.imageView = new ImageView(context);
			this.imageView.setLayoutParams(layoutParams);
			this.imageView.setImageBitmap(initBitmap);
			this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
			this.bitmap = initBitmap;
			this.bitmapWidth = this.bitmap.getWidth();
			this.bitmapHeight = this.bitmap.getHeight();
			this.imageView.invalidate();
			this.matrix = initMatrix;
			this.imageView.setImageMatrix(this.matrix);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public ImageControl(ImageView initImageView, Bitmap initBitmap, Point initMatrix, ImageEditor editor)
	{
		this.initLayout(initImageView.getContext(), editor);
		this.imageView = initImageView;
		this.bitmap = initBitmap;
		this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// resetLayout installs an identity matrix and sizes the view to the frame. The Point is
		// then passed to onTouchMove, which does nothing in this class.
		resetLayout();
		onTouchMove(initMatrix.x , initMatrix.y);
	}

	public ImageControl(ImageView initImageView, Bitmap initBitmap, ImageEditor editor)
	{
		// initLayout must run before resetLayout, which sizes the view from the viewWidth and
		// viewHeight it sets.
		this.initLayout(initImageView.getContext(), editor);
		this.imageView = initImageView;
		this.bitmap = initBitmap;
		this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
		resetLayout();
	}

	public void setPressedBitmap(Bitmap pressedBitmap)
	{
		this.pressedBitmap = pressedBitmap;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public boolean isPressed()
	{
		return this.pressed;
	}

	/**
	 * Swaps the drawn bitmap, falling back to the normal one when no pressed bitmap exists.
	 */
	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;
		if(this.pressed && pressedBitmap!=null){
			this.imageView.setImageBitmap(this.pressedBitmap);
		}else{
			imageView.setImageBitmap(this.bitmap);
		}
	}

	/**
	 * Example: screen 1920 high, top bar 144, bottom menu 168, tool list hidden (0), vertical
	 * margin 30 gives 1920-144-168-0-30 = 1578. The horizontal margin is taken off both sides, the
	 * vertical one only once.
	 */
	private void initLayout(Context context, ImageEditor editor)
	{
		layoutHost = editor;
		topLayoutParams = layoutHost.getLayoutController().getMainTopBar().getLayoutParams();
		bottomLayoutParams = layoutHost.getLayoutController().getBottomMenu().getLayoutParams();
		int marginHttemp = context.getResources().getDimensionPixelSize(R.dimen.g4);
		int marginVtemp = context.getResources().getDimensionPixelSize(R.dimen.g5);
		this.marginH = marginHttemp;
		this.marginV = marginVtemp;
		this.viewHeight = DisplayUtil.getScreenHeight() - topLayoutParams.height - bottomLayoutParams.height - getToolbarHeight()
				- marginVtemp;
		this.viewWidth = DisplayUtil.getScreenWidth() - 2 * marginHttemp;
	}

	protected boolean onTouchMove(float x,float y)
	{
		return true;
	}

	/**
	 * Replaces the matrix with a new identity object, so references taken earlier from
	 * getImageMatrix stop tracking it. The new matrix is also pushed to the view here.
	 */
	public boolean resetLayout()
	{
		this.matrix = new Matrix();
		try
		{
			this.imageView.setImageBitmap(bitmap);
			this.imageView.setImageMatrix(this.matrix);
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
			if (layoutParams == null)
			{
				layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
			}
			else
			{
				layoutParams.height = viewHeight;
				layoutParams.width = viewWidth;
			}
			this.imageView.setLayoutParams(layoutParams);
			this.imageView.invalidate();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public void refresh()
	{
		if (imageView != null)
			imageView.postInvalidate();
	}

	public void setTranslatable(Boolean translatable)
	{
		this.translatable = translatable;
	}

	public void setScalable(Boolean scalable)
	{
		this.scalable = scalable;
	}

	public void setRotatable(Boolean rotatable)
	{
		this.rotatable = rotatable;
	}

	public Matrix getImageMatrix()
	{
		return this.matrix;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	/**
	 * Null is ignored, and the matrix is kept, so a bitmap of a different size is drawn with the
	 * old transform.
	 */
	public void setBitmap(Bitmap newBitmap)
	{
		if (newBitmap != null)
		{
			this.bitmap = newBitmap;
			this.bitmapWidth = this.bitmap.getWidth();
			this.bitmapHeight = this.bitmap.getHeight();
			this.imageView.setImageBitmap(this.bitmap);
			this.imageView.invalidate();
		}
	}

	public void setAlpha(int alpha)
	{
		mAlpha = alpha;
		imageView.setAlpha(alpha);
	}

	public int getAlpha()
	{
		return mAlpha;
	}

	public Bitmap getBitmap()
	{
		return this.isPressed() && this.pressedBitmap != null ? this.pressedBitmap : this.bitmap;
	}

	// 检查图片是否出界
	private boolean isOutOfBounds(Matrix matrixTemp)
	{
		float[] matrixValues = new float[9];
		matrixTemp.getValues(matrixValues);
		float point1X = matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * 0 + matrixValues[Matrix.MTRANS_X];
		float point1Y = matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * 0 + matrixValues[Matrix.MTRANS_Y];
		float point2X = matrixValues[Matrix.MSCALE_X] * bitmapWidth + matrixValues[Matrix.MSKEW_X] * 0 + matrixValues[Matrix.MTRANS_X];
		float point2Y = matrixValues[Matrix.MSKEW_Y] * bitmapWidth + matrixValues[Matrix.MSCALE_Y] * 0 + matrixValues[Matrix.MTRANS_Y];
		float point3X = matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * bitmapHeight + matrixValues[Matrix.MTRANS_X];
		float point3Y = matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * bitmapHeight + matrixValues[Matrix.MTRANS_Y];
		float point4X = matrixValues[Matrix.MSCALE_X] * bitmapWidth + matrixValues[Matrix.MSKEW_X] * bitmapHeight + matrixValues[Matrix.MTRANS_X];
		float point4Y = matrixValues[Matrix.MSKEW_Y] * bitmapWidth + matrixValues[Matrix.MSCALE_Y] * bitmapHeight + matrixValues[Matrix.MTRANS_Y];
		int border = 40;
		// 如果四个点均超过了相应的边界, 返回出界
		if ((point1X < border && point2X < border && point3X < border && point4X < border)
				|| (point1X > (viewWidth - border) && point2X > (viewWidth - border) && point3X > (viewWidth - border) && point4X > (viewWidth - border))
				|| (point1Y < border && point2Y < border && point3Y < border && point4Y < border)
				|| (point1Y > (viewHeight - border) && point2Y > (viewHeight - border) && point3Y > (viewHeight - border)
						&& point4Y > (viewHeight - border)))
		{
			return true;
		}
		return false;
	}

	/**
	 * 依次叠加 scale、move、rotate 变换
	 *
	 * 变换后图片出界时不执行变换
	 *
	 * @param translateMatrix
	 * @param scaleMatrix
	 * @param rotateMatrix
	 */
	public void transform(Matrix translateMatrix, Matrix scaleMatrix, Matrix rotateMatrix)
	{
		// 先在临时矩阵上计算变换后的结果
        Matrix matrixTemp = new Matrix();
        // The result is tried on a copy first, so a rejected transform leaves the real matrix
        // untouched; post-concatenation applies scale, then translation, then rotation in frame
        // coordinates.
        matrixTemp.set(this.matrix);
        matrixTemp.postConcat(scaleMatrix);
        matrixTemp.postConcat(translateMatrix);
        matrixTemp.postConcat(rotateMatrix);
        
        if(!isOutOfBounds(matrixTemp)){
            this.matrix.postConcat(scaleMatrix);
            this.matrix.postConcat(translateMatrix);
            this.matrix.postConcat(rotateMatrix);
            this.imageView.setImageMatrix(this.matrix);
            this.imageView.invalidate();
        }
	}

	/**
	 * Same sequence as transform without the bounds check, so the image can leave the frame.
	 */
	public void transformUnchecked(Matrix translateMatrix, Matrix scaleMatrix, Matrix rotateMatrix)
	{
	    this.matrix.postConcat(scaleMatrix);
        this.matrix.postConcat(translateMatrix);
        this.matrix.postConcat(rotateMatrix);
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();	    
	}
	
	/**
	 * 获取图片中心点的坐标
	 *
	 * 原图大小的中心点坐标 * 变化矩阵 = 中心点坐标
	 */
	public TouchPoint getCenterPoint(){
		TouchPoint point = new TouchPoint();
		// Integer halves: a bitmap 101 wide gives a center x of 50 before mapping.
		point.set(this.bitmapWidth/2, this.bitmapHeight/2);
		return point.transform(this.matrix);
	}

	public void setMatrix(Matrix newMatrix)
	{
		this.matrix.set(newMatrix);
		this.imageView.setImageMatrix(this.matrix);
		this.imageView.invalidate();
	}

	public void concatMatrix(Matrix rightMatrix)
	{// 遵循使用Matrix的通法
		this.matrix.postConcat(rightMatrix);
		this.imageView.setImageMatrix(this.matrix);
		this.imageView.invalidate();
	}

	public void translate(float dx, float dy)
	{// Matrix规定的变换函数
		// Not pushed to the view; call refreshMatrix afterwards.
		if (matrix != null)
			this.matrix.postTranslate(dx, dy);
	}

	public void rotate(float s, float c)
	{// Matrix规定的变换函数
		// s and c are a sine and cosine applied about the image's current mapped center; the view
		// is not updated here.
		TouchPoint p = new TouchPoint(this.bitmapWidth / 2, this.bitmapHeight / 2);
		p = p.transform(this.matrix);
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setSinCos(s, c, p.x, p.y);
		this.matrix.postConcat(rotateMatrix);
	}

	public void refreshMatrix()
	{
		this.imageView.setImageMatrix(this.matrix);
		this.imageView.invalidate();
	}

	/////////////////////////////////////////////手势交互结果处理//////////////////////////////////////////
	public void transformGesture(float dx, float dy, float scale, boolean twoFingers, TouchPoint fingerA, TouchPoint fingerB)
	{
		// Delegates with scrollGesture false and dz 0.
		transformGestureFull(dx, dy, scale, twoFingers, fingerA, fingerB, false, 0.0);
	}

	/**
	 * 根据手势触摸点变换图片位置
	 *
	 * 这里使用的是原图像的中心点坐标，* 变换矩阵，就是变化后的图像中心的坐标。
	 * 也就是说，这里使用的是图片“原尺寸”的坐标。
	 *
	 */
	public void transformGestureFull(float dx, float dy, float scale, boolean twoFingers, TouchPoint fingerA, TouchPoint fingerB, boolean scrollGesture,
			double dz)
	{
		// Disabled parts stay identity, so concatenating them changes nothing.
		Matrix zTranslateMatrix = new Matrix();
		Matrix zScaleMatrix = new Matrix();
		Matrix zRotateMatrix = new Matrix();
		if (this.scalable)
		{
			// 图片中心点坐标，用于为 scale 指定一个中心
			TouchPoint fingerCenter = new TouchPoint(this.bitmapWidth / 2, this.bitmapHeight / 2);
			// The pivot is taken from the matrix before this gesture, so both scale and rotation
			// turn about the pre-gesture center.
			fingerCenter = fingerCenter.transform(this.matrix);

			// 以图片中心为中心按比例 scale
			zScaleMatrix.postScale(scale, scale, fingerCenter.x, fingerCenter.y);
		}
		// Rotation needs two fingers; the angle comes from how they move relative to the center.
		if (this.rotatable && twoFingers)
		{
			// 传递图像中心点坐标
			TouchPoint center = new TouchPoint(this.bitmapWidth / 2, this.bitmapHeight / 2);
			center = center.transform(this.matrix);

			// 获得手指移动的 sin 和 cos
			TouchPoint rotatePart = TouchPoint.getSinCos(fingerA, fingerB, center);

			// 配置 rotateMatrix
			zRotateMatrix.setSinCos(rotatePart.x, rotatePart.y, center.x, center.y);
		}
		if (this.translatable)
		{
			zTranslateMatrix.postTranslate(dx, dy);
		}
		// Unchecked, so gestures may move the image out of the frame; clampToBounds is the
		// separate correction.
		this.transformUnchecked(zTranslateMatrix, zScaleMatrix, zRotateMatrix);
	}

    public Boolean containsPoint(TouchPoint point, int padding)
	{// 返回触摸对象是否包含那个点
        // 只是一个单纯的将手指的屏幕坐标，映射到图片空间的坐标点
		TouchPoint fixedPoint = point.toImageCoords(this.matrix);
		if (fixedPoint.x < 0 || fixedPoint.x >= this.bitmapWidth)
			return false;
        if (fixedPoint.y < 0 || fixedPoint.y >= this.bitmapHeight)
            return false;
        return true;
	}

	public void clampToBounds()
	{// 纠正越界的问题
		// Each axis is handled alike: a larger image has its gap-side edge snapped to the frame, a
		// smaller one is centered. Example: viewWidth 1000, width 400, scale 1, transx 700
		// overflows right and gives (1000-400)/2 = 300. Width 2000 at transx -1200 leaves a gap on
		// the right (800 < 1000) and becomes 1000-2000 = -1000.
		float[] values = new float[9];
		this.matrix.getValues(values);
		double scalex = values[Matrix.MSCALE_X];
		double scaley = values[Matrix.MSCALE_Y];
		double transx = values[Matrix.MTRANS_X];
		double transy = values[Matrix.MTRANS_Y];
		if (transx > 0 && (transx + (this.bitmapWidth * scalex)) > viewWidth)
		{
			if ((this.bitmapWidth * scalex) > viewWidth)
			{
				transx = 0;
			}
			else
			{
				transx = (viewWidth - (this.bitmapWidth * scalex)) / 2;
			}
		}
		if (transx < 0 && (transx + (this.bitmapWidth * scalex)) < viewWidth)
		{
			if ((this.bitmapWidth * scalex) > viewWidth)
			{
				transx = viewWidth - (this.bitmapWidth * scalex);
			}
			else
			{
				transx = (viewWidth - (this.bitmapWidth * scalex)) / 2;
			}
		}
		if (transy > 0 && (transy + (this.bitmapHeight * scaley)) > viewHeight)
		{
			if ((this.bitmapHeight * scaley) > viewHeight)
			{
				transy = 0;
			}
			else
			{
				transy = (viewHeight - (this.bitmapHeight * scaley)) / 2;
			}
		}
		if (transy < 0 && (transy + (this.bitmapHeight * scaley)) < viewHeight)
		{
			if ((this.bitmapHeight * scaley) > viewHeight)
			{
				transy = viewHeight - (this.bitmapHeight * scaley);
			}
			else
			{
				transy = (viewHeight - (this.bitmapHeight * scaley)) / 2;
			}
		}
		// A smaller image that sits inside the frame but off center is centered as well.
		if (transx > 0 && (transx + (this.bitmapWidth * scalex)) < viewWidth)
		{
			transx = (viewWidth - (this.bitmapWidth * scalex)) / 2;
		}
		if (transy > 0 && (transy + (this.bitmapHeight * scaley)) < viewHeight)
		{
			transy = (viewHeight - (this.bitmapHeight * scaley)) / 2;
		}
		// Only the scale and translation entries are read and written; the skew entries are kept
		// as they were.
		values[Matrix.MSCALE_X] = (float) scalex;
		values[Matrix.MSCALE_Y] = (float) scaley;
		values[Matrix.MTRANS_X] = (float) transx;
		values[Matrix.MTRANS_Y] = (float) transy;
		this.matrix.setValues(values);
		this.refreshMatrix();
	}


	protected Polygon getBounds(){
		// Corners in bitmap pixels, mapped into frame coordinates by the current matrix.
		Polygon bounds = new Polygon();
		bounds.topLeft = new TouchPoint(0, 0);
		bounds.bottomLeft = new TouchPoint(0, this.bitmapHeight);
		bounds.bottomRight = new TouchPoint(this.bitmapWidth, this.bitmapHeight);
		bounds.topRight = new TouchPoint(this.bitmapWidth, 0);

		return bounds.transform(this.matrix);
	}
	
	public void release()
	{
		// After this imageView is null, so any later call that touches the view throws.
		this.imageView.setImageBitmap(null);
		this.imageView = null;
		this.recycleBitmap();
	}


	public void recycleBitmap()
	{
        if (bitmap != null)
        {
            bitmap.recycle();
            // Nulling the field keeps a second call from recycling the same bitmap again.
            bitmap = null;
        }
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public ImageControlSize getImageSize()
	{
		return imageSize;
	}

	public void setImageSize(ImageControlSize newImageSize)
	{
		// Recomputes only the height; SMALL subtracts a fixed dimension in place of the bottom
		// menu and BIG leaves the menu out. resetLayout then drops the current transform for
		// identity.
		if (imageSize != newImageSize)
		{
			Resources res = imageView.getContext().getResources();
			int marginV = res.getDimensionPixelSize(R.dimen.g5);
			imageSize = newImageSize;
			switch (imageSize)
			{
			case NORMAL_SIZE:
				// 相框高度：屏幕高度 - 顶部操作栏栏高度 - 底部操作栏高度 - 下方编辑操作区高度 - 主编辑框内部上下内边距
				viewHeight = DisplayUtil.getScreenHeight() - topLayoutParams.height - bottomLayoutParams.height - getToolbarHeight() - marginV;
				break;
			case SMALL_SIZE:
				viewHeight = DisplayUtil.getScreenHeight() - topLayoutParams.height - getToolbarHeight()
						- res.getDimensionPixelSize(R.dimen.g0) - marginV;
				break;
			case BIG_SIZE:
				viewHeight = DisplayUtil.getScreenHeight() - topLayoutParams.height - marginV - getToolbarHeight();
				break;
			default:
				break;
			}
			resetLayout();
		}
	}

	public int getToolbarHeight()
	{
		View toollistBar = layoutHost.getLayoutController().getToolListLayout();
		// The tool list counts only while it is visible.
		return (toollistBar != null && toollistBar.getVisibility() == View.VISIBLE) ? toollistBar.getLayoutParams().height : 0;
	}

	public int getDefaultMargin()
	{
		return imageView.getContext().getResources().getDimensionPixelSize(R.dimen.g5);
	}

	public Bitmap mergeWith(ImageControl control)
	{
		Bitmap result;

		// With no other control the own bitmap comes back unchanged.
		if (control == null)
		{
			result = getBitmap();
		}
		else
		{
			List<ImageControl> controlEntities = new ArrayList<ImageControl>();
			controlEntities.add(control);
			result = mergeBitmaps(controlEntities);
		}

		return result;
	}

	public Bitmap mergeBitmaps(List<ImageControl> imageControls)
	{
		// Drawing happens in place on this control's own (or pressed) bitmap; an immutable bitmap
		// is returned as is.
		if (imageControls == null || imageControls.isEmpty() || !getBitmap().isMutable())
		{
			return getBitmap();
		}

		Canvas canvas = new Canvas(getBitmap());
		AlphaPaint paint = new AlphaPaint();
		// 把其它可见的 ImageControl 画到当前图片上
		Matrix invertMatrix = new Matrix();

		// 求当前图像矩阵的逆矩阵
		getImageMatrix().invert(invertMatrix);

		for (int i = 0; i < imageControls.size(); i++)
		{
			try
			{
				ImageControl control = imageControls.get(i);
				if (control == this || control.getImageView().getVisibility() != View.VISIBLE)
				{
					continue;
				}
				paint.setAlpha(control.getAlpha());
				Matrix matrix = new Matrix(control.getImageMatrix());

				// The other control's matrix followed by this one's inverse maps its pixels into
				// this bitmap's pixels: if this control is at scale 2 and the other at identity,
				// the other is drawn at half size.
				matrix.postConcat(invertMatrix);
				canvas.drawBitmap(control.getBitmap(), matrix, paint);
			}
			catch (Exception e)
			{
				// A failing control is only logged, so the rest are still drawn.
				e.printStackTrace();
			}
		}

		return getBitmap();
	}
}
