/*
 * Draws a translucent filled circle with a white outline that follows the touch point; in curved
 * mode it also draws a smoothed stroke along the finger's trail. setMidPoint takes each new
 * position. Straight mode only invalidates the area the circle swept. Curved mode extends two
 * paths in step using quadratic midpoint smoothing: linePath in view pixels for display, and
 * groundPath in the ground image's coordinates. setRadius sizes the circle and both stroke widths,
 * and resetPath makes the next point begin a new curve. onDraw clips to the ground image's
 * on-screen rectangle.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import cn.garrilix.lib.SizeFormatter;
import cn.garrilix.motu.photowonder.CrashHandler;

public class SelectionOverlayView extends View
{
	private ImageEditor screenControl;
	private boolean curved;
	public Path linePath;
	public Path groundPath;
	/**
	 * Previous touch position in view pixels, truncated to int. It is the control point of the
	 * next curve segment and one corner of the straight-mode refresh box.
	 */
	private int lastX;
	private int lastY;
	/**
	 * End of the last view-space segment, where the previous quadTo stopped.
	 */
	private int prevMidX;
	private int prevMidY;
	private int midGroundX;
	private int midGroundY;
	private int radius;
	/**
	 * Radius before the latest setRadius, used to widen the refresh box so the old circle's edge
	 * is cleared too.
	 */
	private int oldRadius;
	private int prevGroundX;
	private int prevGroundY;
	private AlphaPaint borderPaint = new AlphaPaint();
	private AlphaPaint fillPaint = new AlphaPaint();
	public AlphaPaint linePaint = new AlphaPaint();
	public AlphaPaint guidePaint = new AlphaPaint();

	public TouchPoint startPoint;
	private TouchPoint midPoint;
	private TouchPoint groundTopLeft;
	private TouchPoint groundBottomRight;
	private TouchPoint tempPoint;
	private TouchPoint tempPoint2;
	/**
	 * Stays true until the first point of a curve; resetPath sets it again so the next point
	 * starts fresh with moveTo.
	 */
	private boolean firstMove;

	public SelectionOverlayView(Context context, boolean curved, ImageEditor screenControl)
	{
		super(context);
		firstMove = true;
		tempPoint = new TouchPoint();
		tempPoint2 = new TouchPoint();
		linePath = new Path();
		groundPath = new Path();
		this.screenControl = screenControl;
		this.curved = curved;
		initPaints();
	}

	public void initPaints()     //初始化一些画笔
	{
		borderPaint.setStyle(Paint.Style.STROKE);      //边框是描边风格
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setStrokeWidth(4);

		fillPaint.setStyle(Paint.Style.FILL);           //填充时填充风格
		fillPaint.setARGB(76, 255, 255, 255);

		linePaint.setStrokeWidth(4);
		linePaint.setARGB(255, 255, 255, 255);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeMiter(90);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		guidePaint.setStrokeWidth(4);
		guidePaint.setARGB(255, 255, 255, 255);
		guidePaint.setStrokeJoin(Paint.Join.ROUND);
		guidePaint.setStrokeMiter(90);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeCap(Paint.Cap.ROUND);

		linePath.reset();
		groundPath.reset();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		try
		{
			GroundImage groundImage = this.screenControl.getGroundImage();      //得到根部图像资源

			// The ground bitmap's corners mapped into view space give the clip rectangle.
			groundTopLeft = new TouchPoint(0f, 0f).transform(groundImage.getImageMatrix());
			groundBottomRight = new TouchPoint(groundImage.bitmapWidth,
					groundImage.bitmapHeight)
					.transform(groundImage.getImageMatrix());

			canvas.clipRect(groundTopLeft.x, groundTopLeft.y,
					groundBottomRight.x, groundBottomRight.y);
			if (this.curved)
			{
				// midPoint and startPoint are set only by setMidPoint; until it runs, drawing
				// throws and the catch below absorbs it.
				canvas.drawPoint(startPoint.x, startPoint.y, this.linePaint);
				canvas.drawPath(this.linePath, this.linePaint);
			}
			// Fill first and border second, so the outline sits on top of the translucent
			// interior.
			canvas.drawCircle(midPoint.x, midPoint.y, radius, this.fillPaint);   //画正圆
			canvas.drawCircle(midPoint.x, midPoint.y, radius, this.borderPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(screenControl);
		}
	}

	public void setMidPoint(TouchPoint midPoint)
	{
		this.midPoint = midPoint;
		// Padding is the radius plus half the 4-pixel border plus 2; radius 30 gives 30 + 2 + 2 =
		// 34.
		int offset = (int) (radius + borderPaint.getStrokeWidth() / 2.0F) + 2;
		if (!this.curved)         //不是curved的话，只刷新圆所在的区域
		{
			// The box spans the old and new centres, padded by offset and by the radius change.
			// Moving from (100, 100) to (110, 90) with radius 30 unchanged invalidates (66, 56,
			// 144, 134).
			int left = (int) (this.lastX < midPoint.x ? this.lastX: midPoint.x);
			int top = (int) (this.lastY < midPoint.y ? this.lastY: midPoint.y);
			int right = (int) (this.lastX > midPoint.x ? this.lastX: midPoint.x);
			int bottom = (int) (this.lastY > midPoint.y ? this.lastY: midPoint.y);
			int radiusDelta = Math.abs(oldRadius - radius);
			invalidate(left - offset - radiusDelta,
					top - offset - radiusDelta,
					right + offset + radiusDelta,
					bottom + offset + radiusDelta);

		} else
		{
			TouchPoint groundPoint = midPoint.toImageCoords(this.screenControl.getGroundImage().getImageMatrix());
			if (this.firstMove)
			{
				this.firstMove = false;
				this.startPoint = new TouchPoint(midPoint);
				this.linePath.reset();
				this.linePath.moveTo(midPoint.x, midPoint.y);
				this.groundPath.reset();
				this.groundPath.moveTo(groundPoint.x,
						groundPoint.y);
				this.prevMidX = (int) midPoint.x;
				this.prevMidY = (int) midPoint.y;
				this.prevGroundX = (int) groundPoint.x;
				this.prevGroundY = (int) groundPoint.y;
			} else
			{

				// The previous point becomes the control point, and the segment ends halfway to
				// the new point. From last (100, 100) to new (120, 110), this adds quadTo(100,
				// 100, 110, 105).
				int midX = (int) ((midPoint.x + this.lastX) / 2.0F);
				int midY = (int) ((midPoint.y + this.lastY) / 2.0F);
				this.linePath.quadTo(this.lastX, this.lastY, midX, midY);
				this.midGroundX = (int) ((groundPoint.x + this.prevGroundX) / 2.0F);
				this.midGroundY = (int) ((groundPoint.y + this.prevGroundY) / 2.0F);
				this.groundPath.quadTo(this.prevGroundX,
						this.prevGroundY,
						this.midGroundX,
						this.midGroundY);
				this.prevGroundX = (int) groundPoint.x;
				this.prevGroundY = (int) groundPoint.y;
				// These bounds cover the new segment's start, control and end points plus the
				// touch point, padded by offset.
				int xMinBefore = Math.min(SizeFormatter.min(this.prevMidX,
						this.lastX,
						midX), (int) midPoint.x);
				int xMaxBefore = Math.max(SizeFormatter.max(this.prevMidX,
						this.lastX,
						midX), (int) midPoint.x);
				int yMinBefore = Math.min(SizeFormatter.min(this.prevMidY,
						this.lastY,
						midY), (int) midPoint.y);
				int yMaxBefore = Math.max(SizeFormatter.max(this.prevMidY,
						this.lastY,
						midY), (int) midPoint.y);
				invalidate(xMinBefore - offset,
						yMinBefore - offset,
						xMaxBefore + offset,
						yMaxBefore + offset);
				this.prevMidX = midX;
				this.prevMidY = midY;
			}
		}

		// Recorded in both modes so the next call treats this point as the previous one.
		this.lastX = (int) midPoint.x;
		this.lastY = (int) midPoint.y;
	}

	public void setRadius(int radiu)
	{
		int i = 1;
		// Without a ground image the call returns and the radius stays unchanged.
		if (screenControl.getGroundImage() == null)
		{
			return;
		}
		oldRadius = radius; //更新
		radius = radiu;
		// The trail's width is the circle's diameter.
		linePaint.setStrokeWidth(radius * 2);
		float[] mapping = new float[9];
		screenControl.getGroundImage().getImageMatrix().getValues(mapping); //缩放的因子mapping[0]
		// The radius is converted to ground pixels using the ground's x scale, with a floor of 1.
		// Radius 30 at scale 0.5 gives 60, so the width is 120; at scale 100 it truncates to 0 and
		// the width falls back to 2.
		int radius3 =  (int)(radius / mapping[0]);
		if(radius3 >= 1)
		{
			i = radius3;
		}
		guidePaint.setStrokeWidth(i * 2);
	}

	public void resetPath()
	{
		// Straight mode keeps no path, and the paths are cleared by the next setMidPoint.
		if (curved)
		{
			firstMove = true;
		}
	}
}
