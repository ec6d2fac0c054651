/*
 * Toggle image control that also shows a fixed-size icon centered on the top-right corner of the
 * image it controls. The constructor adds the icon as its own non-rotating, non-scaling
 * ImageControl in the content layout, hidden at first. updateOverlays moves it into place and
 * shows it, and hide hides it. dispatchTouch consults it only while it is visible.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.photowonder.R;

/**在所控制图片的右上角显示一个附加图标的ImageControl
 * @see cn.garrilix.motu.image.ToggleImageControl 继承
 */
public class PreviewOverlayControl extends ToggleImageControl {
	ImageControl overlayControl;
	
	public PreviewOverlayControl(ImageView imageView, Bitmap bitmap,
			ImageView imageView1, Bitmap bitmap1, ImageEditor groundControl) {
		super(imageView, bitmap, imageView1, bitmap1, groundControl);
		
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-2, -2);
		
		//初始化预览图片控制
		Context context = imageView.getContext();
		container = groundControl.getContentLayout();
		ImageView imageview2 = new ImageView(context);
		imageview2.setLayoutParams(layoutparams);
		imageview2.setScaleType(ImageView.ScaleType.MATRIX);
		
		Bitmap previewBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.o_)).getBitmap();
		
		overlayControl = new ImageControl(imageview2, previewBitmap, groundControl);
		
		overlayControl.setRotatable(Boolean.valueOf(false));
		overlayControl.setScalable(false);
		container.addView(overlayControl.imageView);
		overlayControl.imageView.setVisibility(View.INVISIBLE);
	}
	/**有一部分触摸事件向预览图片控制分发触摸
	 *precondition :预览图片是否可见
	 *操作: 可见,则进入预览图片的containsPoint方法
	 * */
	public boolean dispatchTouch(TouchPoint touchPoint, int touchCount) {
		// The icon is INVISIBLE before the first update and GONE after hide, so in both cases the
		// touch is not tested.
		return overlayControl.getImageView().getVisibility()==View.VISIBLE?overlayControl.containsPoint(touchPoint, touchCount):false;
	}
	
	/**更新预览图片 
	 * @param imageControl
	 */
	@Override
	protected void updateOverlays(ImageControl imageControl) {
		super.updateOverlays(imageControl);
		placeOverlay(imageControl);
	}
	/**将预览图片移动到所控制图片的右上角并显示
	 * @param imageControl
	 */
	private void placeOverlay(ImageControl imageControl){
		float f[] = new float[9];
		imageControl.getImageMatrix().getValues(f);
		// Maps the bitmap's top-right corner to the screen and shifts the icon back by half its
		// size: a corner at (400,120) with a 40x40 icon gives a translation of (380,100).
		Point point = TouchPoint.mapPoint(new Point(imageControl.bitmapWidth, 0), imageControl.getImageMatrix());
		Matrix m = new Matrix();
		m.postTranslate(point.x-overlayControl.bitmapWidth/2, point.y-overlayControl.bitmapHeight/2);
		overlayControl.setMatrix(m);
		// Raised above the container's other children so it stays on top of the image.
		overlayControl.imageView.bringToFront();
		overlayControl.imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		super.hide();
		hideOverlay();
	}
	
	private void hideOverlay(){
		if(overlayControl!=null)overlayControl.imageView.setVisibility(View.GONE);
	}
}
