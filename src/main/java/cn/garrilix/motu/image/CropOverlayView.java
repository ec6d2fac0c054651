/*
 * Overlay for the crop screen that dims the image outside the crop frame, outlines the frame,
 * draws a three-by-three guide grid inside it and prints the crop size. It reads the static
 * CropControl.corners, using corners 0 to 3 as the frame and corner 4 as the text center.
 * setGroundControl must run before the first draw, since it builds the paints, grid points and
 * image bounds that onDraw uses. Exceptions during drawing are printed and reported through
 * CrashHandler rather than thrown.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

public class CropOverlayView extends View {
	private AlphaPaint gridPaint; //Grid参考线画笔
	private Path clipPath; //镂空区域路径
	private Path maskPath; //遮盖路径
	private int width;     //线宽
	private AlphaPaint borderPaint; //外框画笔
	private TouchPoint topLeft; 
	private TouchPoint bottomRight;
	private AlphaPaint maskPaint; //遮盖画笔
	private Rect clipRect;
	private Context mContext;
	private ImageEditor groundControl;

	private static int sImageWidth;
	private static int sImageHeight;
    
	//剪裁界面数字参数
	private String lastSizeText;
	private AlphaPaint textPaint; //文字画笔
	private TouchPoint[][] gridPoints; //参考线端点
	private final int maxTextSize = 45;

	public CropOverlayView(Context context) {
		super(context);
	
		gridPaint = new AlphaPaint();
		lastSizeText = "";
		borderPaint = new AlphaPaint();
		maskPaint = new AlphaPaint();
		textPaint = new AlphaPaint();
		maskPath = new Path();
		clipPath = new Path();			
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// This clip is applied before save, so it also limits the grid and text drawn after
			// restore.
			canvas.clipRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
			
			//保存画布
			canvas.save();
			//镂空处路径
			clipPath.moveTo(CropControl.corners[0].x,
					CropControl.corners[0].y);
			clipPath.lineTo(CropControl.corners[1].x,
					CropControl.corners[1].y);
			clipPath.lineTo(CropControl.corners[2].x,
					CropControl.corners[2].y);
			clipPath.lineTo(CropControl.corners[3].x,
					CropControl.corners[3].y);
			clipPath.lineTo(CropControl.corners[0].x,
					CropControl.corners[0].y);
			
			// Reset to the view's size at draw time rather than the size seen in setGroundControl.
			clipRect.set(0, 0, getWidth(), getHeight());

			canvas.clipRect(clipRect);
			
			try{
				// With the frame removed from the clip, the border shows only its outer half and
				// the mask covers only the area outside the frame. A failure here is logged and
				// drawing goes on.
				canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			canvas.drawPath(clipPath, borderPaint);
			//镂空路径以外遮盖一个蒙版路径,供绘制
			maskPath.moveTo(0, 0);
			maskPath.lineTo(sImageWidth, 0);
			maskPath.lineTo(sImageWidth, sImageHeight);
			maskPath.lineTo(0, sImageHeight);
			maskPath.lineTo(0, 0);

			canvas.drawPath(maskPath, maskPaint);
			// Both paths are reused fields; without a reset each draw would append another
			// outline.
			maskPath.reset(); //复位路径
			clipPath.reset();
			//恢复画布
			canvas.restore();

			drawGrid(canvas);

			drawSizeText(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.reportCrash(groundControl);
		}

	}
	

	/**
	 * 页面上显示裁切区域x*y的字符
	 */
	private void drawSizeText(Canvas canvas ) {
		int[] args = new int[4];
		
		groundControl.computeCropBounds(args);
		
		String curText = args[2] + "×" + args[3];
		float textWidth = measureTextWidth(textPaint, curText);
		float textHeight = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;

		// The font is refitted only when the text changes; otherwise only the width is measured
		// again at the current size.
		if (!lastSizeText.equals(curText) ) {
			float frameWidth = CropControl.getWidth();
			
			if (frameWidth <= textWidth) {

				// Shrinks one step at a time until the text is narrower than the frame's shorter
				// side. It then tries one step larger, up to 45, and keeps that size only if it
				// still fits.
				while (frameWidth <= textWidth) {
					textPaint.setTextSize(textPaint.getTextSize() - 1);
					textWidth = measureTextWidth(textPaint, curText);
				}

				if (frameWidth > textWidth
						&& textPaint.getTextSize() < maxTextSize) {
					textPaint.setTextSize(textPaint.getTextSize() + 1);
					textWidth = measureTextWidth(textPaint, curText);
					if (frameWidth <= textWidth) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						textWidth = measureTextWidth(textPaint, curText);
					}
				}

			} else {
				// With spare room, the size grows one step at a time until the text reaches the
				// frame width or the size reaches 45.
				while (frameWidth > textWidth
						&& textPaint.getTextSize() < maxTextSize) {
					textPaint.setTextSize(textPaint.getTextSize() + 1);
					textWidth = measureTextWidth(textPaint, curText);
				}

			}

			textWidth = textPaint.measureText(curText);
			textHeight = textPaint.getFontMetrics().descent
					- textPaint.getFontMetrics().ascent;
			lastSizeText = curText;
		}

		// The text is centered horizontally on corner 4, with its baseline half a line height
		// below it.
		canvas.drawText(lastSizeText, CropControl.corners[4].x
				- textWidth / 2, CropControl.corners[4].y + textHeight / 2,
				textPaint);
	}

	/**
	 * 绘制Grid线条
	 */
	private  void drawGrid(Canvas canvas) {
		gridPoints[0][0].set(CropControl.corners[0].x * 2 / 3 + CropControl.corners[1].x / 3, CropControl.corners[0].y  * 2 / 3
				+ CropControl.corners[1].y / 3);
		gridPoints[2][1].set(CropControl.corners[0].x / 3 + CropControl.corners[1].x * 2 / 3, CropControl.corners[0].y / 3
				+ CropControl.corners[1].y * 2 / 3);
		gridPoints[1][0].set(CropControl.corners[1].x * 2 / 3 + CropControl.corners[2].x / 3, CropControl.corners[1].y * 2 / 3
				+ CropControl.corners[2].y / 3);
		gridPoints[3][1].set(CropControl.corners[1].x / 3 + CropControl.corners[2].x * 2 / 3, CropControl.corners[1].y / 3
				+ CropControl.corners[2].y * 2 / 3);
		gridPoints[2][0].set(CropControl.corners[2].x * 2 / 3 + CropControl.corners[3].x / 3, CropControl.corners[2].y * 2 / 3
				+ CropControl.corners[3].y / 3);
		gridPoints[0][1].set(CropControl.corners[2].x / 3 + CropControl.corners[3].x * 2 / 3, CropControl.corners[2].y / 3
				+ CropControl.corners[3].y * 2 / 3);
		gridPoints[3][0].set(CropControl.corners[0].x / 3 + CropControl.corners[3].x * 2 / 3, CropControl.corners[0].y / 3
				+ CropControl.corners[3].y * 2 / 3);
		gridPoints[1][1].set(CropControl.corners[0].x * 2 / 3 + CropControl.corners[3].x / 3, CropControl.corners[0].y  * 2 / 3
				+ CropControl.corners[3].y / 3);

		// Each line is drawn twice: first 2 px wider in one color, then at normal width in another
		// on top.
		gridPaint.setColor(mContext.getResources().getColor(R.color.av));
		gridPaint.setStrokeWidth(width+2);
		for (int j = 0; j < 4; j++) {
			TouchPoint line[] = gridPoints[j];
			canvas.drawLine(line[0].x, line[0].y,
					line[1].x, line[1].y, gridPaint);
		}
		gridPaint.setColor(mContext.getResources().getColor(R.color.au));
		gridPaint.setStrokeWidth(width);
		for (int i = 0; i < 4; i++) {
			TouchPoint line[] = gridPoints[i];
			canvas.drawLine(line[0].x, line[0].y,
					line[1].x, line[1].y, gridPaint);
		}

	}

	/**
	 * 设置groundControl,初始化
	 */
	public void setGroundControl(ImageEditor groundControl) {
		this.groundControl = groundControl;
		width = mContext.getResources().getDimensionPixelSize(R.dimen.h1);
		
		GroundImage groundControlBitmap = groundControl.getGroundImage();
		// Bounds come from mapping the bitmap's (0,0) and (width,height) through the image matrix;
		// onDraw clips between them.
		topLeft = new TouchPoint(0, 0)
				.transform(groundControlBitmap.getImageMatrix());
		bottomRight = new TouchPoint(groundControlBitmap.bitmapWidth,
				groundControlBitmap.bitmapHeight)
				.transform(groundControlBitmap.getImageMatrix());

		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(mContext.getResources().getColor(R.color.at));
		borderPaint.setStrokeWidth(width * 2);

		maskPaint.setColor(mContext.getResources().getColor(R.color.as));
		maskPaint.setStyle(Paint.Style.FILL);

		clipRect = new Rect(0, 0, getWidth(), getHeight());
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(45);
		textPaint.setShadowLayer(5, 3, 3, 0xee333333 );

		gridPoints = new TouchPoint[4][2];

		for (int i = 0; i < gridPoints.length; i++)
			for (int j = 0; j < gridPoints[i].length; j++)
				gridPoints[i][j] = new TouchPoint();
		// The mask size comes from the image view and is stored in static fields shared by every
		// instance.
		sImageHeight = groundControl.getGroundImage().getImageView().getHeight();
		sImageWidth = groundControl.getGroundImage().getImageView().getWidth();
	}

	/**
	 * 计算文字宽度
	 */
	public static int measureTextWidth(Paint paint, String text) {
		if (text == null || text.length() <= 0) {
			return 0;
		}
		int nLen = text.length();
		float[] widths = new float[nLen];
		paint.getTextWidths(text, widths);
		int textWidth = 0;
		// Glyph widths are rounded up before summing, so two 10.2 px glyphs give 22.
		for (int i = 0; i < nLen; i++) {
			textWidth += (int) Math.ceil(widths[i]);
		}
		return textWidth;
	}

	/**
	 * setGroundControl must run again before the next draw, since drawGrid needs the grid points.
	 */
	public void release() {
		gridPoints = new TouchPoint[4][2];
		for (int i = 0; i < gridPoints.length; i++)
			for (int j = 0; j < gridPoints[i].length; j++)
				gridPoints[i][j] = null;
		gridPoints = null;
	}

}
