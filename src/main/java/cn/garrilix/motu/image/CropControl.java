/*
 * Crop frame control whose corner points live in a static array shared with CropOverlayView. The
 * constructor replaces that array with five fresh points and turns off rotation and scaling.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class CropControl extends ImageControl {
	public static TouchPoint[] corners;
	private static int sPadding;
	
	public static void setPadding(int padding) {
		sPadding = padding;
	}
	
	public CropControl(ImageView iv, Bitmap bitmap, ImageEditor groundControl) {
		super(iv, bitmap, groundControl);
		
		corners = new TouchPoint[5];
		for (int i=0; i<corners.length; i++)
			corners[i] = new TouchPoint();
		
		setRotatable(Boolean.valueOf(false));
		setScalable(false);
	}

	/**
	 * The matrix is reset first, so only this translation remains.
	 */
	public void translateFrame(float m11, float m12) {
		matrix.reset();
		matrix.postTranslate(m11, m12);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	public static int getPadding() {
		return sPadding;
	}

	// 找到最上侧的角
	public static int findTopIndex() {

		int k = 0;
		// Scans corners 0 to 3; smallest y wins, and on ties the earlier index is kept.
		for (int j = 1; j < 4; j++) {
			if (corners[j].y < corners[k].y)
				k = j;
		}
		return k;
	}
	
	// 比较最上侧的角与下一个角之间的横向差值和纵向差值
	public static boolean isPortrait() {
		
		int i = findTopIndex();
		TouchPoint point = TouchPoint.difference(corners[i],corners[(i + 1) % 4]);
		return !(point.x > point.y);
	}
	
	// 判断裁剪区域是否足够大
	public static boolean isLargeEnough(ImageEditor groundcontrol) {

		int cropArea[] = new int[4];
		groundcontrol.computeCropBounds(cropArea);
		
		int width = cropArea[2];
		int height = cropArea[3];
		// The shorter side must exceed 40: 41 by 300 passes, 40 by 300 fails.
		int border = width <= height ? width : height;
		
		return border > 40;
	}
	
	// 获得裁剪框较短边的长度
	public static float getWidth() {

		float firstWidth = TouchPoint.distance(corners[0], corners[1]);
		float secondWidth = TouchPoint.distance(corners[1], corners[2]);

		// On equal edges the first is returned.
		return !(firstWidth > secondWidth) ? firstWidth : secondWidth;
	}
}
