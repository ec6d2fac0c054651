/*
 * Provides a drawable overlay whose ARGB_8888 bitmap has the ground image's pixel size, with a
 * canvas wrapped around that bitmap. paintBitmap draws a source onto it and then records a mosaic
 * checkpoint. onBitmapReady swaps in a finished effect bitmap and points the same canvas at it, so
 * later paints land on the new bitmap.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import cn.garrilix.motu.effectlib.BitmapCallback;
import cn.garrilix.motu.layout.EditLayoutController;

public class CanvasImageView
	extends ImageView
	implements BitmapCallback
{
	public Bitmap bitmap;
	public Canvas canvas;

	private EditLayoutController mLayoutController;
	private GroundImage groundImage;
  
	 public CanvasImageView(Context context, boolean enabled, EditLayoutController layoutController)
	 {  
		super(context);   //调用ImageView的构造函数
		mLayoutController = layoutController;
		groundImage = layoutController.getScreenControl().getGroundImage(); //存放背景的底图
		setScaleType(ImageView.ScaleType.MATRIX);   //重要，设置缩放类型为Matrix
		bitmap = Bitmap.createBitmap(groundImage.getBitmap().getWidth(),  //结构新的bitmap
                                     groundImage.getBitmap().getHeight(),
				    Bitmap.Config.ARGB_8888);
		setImageBitmap(this.bitmap);        //设置imageView上绘制的图片
		canvas = new Canvas(this.bitmap);   //在这上面绘制

		float[] mapping = new float[9];
		groundImage.getImageMatrix().getValues(mapping);   //获得groundImageView的matrix数值
	  }

	//将指定的bitmap映射到画布上，假如底图大一些，那只显示左上角的一个图片
	public void paintBitmap(Bitmap source) {
		// An identity matrix draws the source at the canvas origin without scaling.
		Matrix matrix = new Matrix();
		AlphaPaint paint = new AlphaPaint();

		canvas.drawBitmap(source, matrix, paint);        //将buffer中的数据即操作图像渲染到原图上
		// The checkpoint comes after the draw so that it captures the new pixels.
		mLayoutController.getMosaicController().addCheckPoint(this.bitmap, false);    //发存档消息
	}

	@Override
	public void onBitmapReady(Bitmap newBitmap) {
		// Null or recycled bitmaps are ignored, and the view keeps its current bitmap.
		if ((newBitmap == null) || (newBitmap.isRecycled())) {
			return;
		}
		try {
			bitmap = newBitmap;
			setImageBitmap(bitmap);
			// The canvas must follow the swap, or paintBitmap would keep drawing into the replaced
			// bitmap.
			canvas.setBitmap(bitmap);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
