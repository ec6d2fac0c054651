/*
 * Lets the user keep a sharp circle or straight band on the current image and blur everything
 * outside it. perform builds a fully blurred copy once. After that, each gesture or seek-bar
 * change calls renderPreview, which paints a cheap white-gradient mask over a copy of the source.
 * When a gesture or adjustment ends, scheduleRefresh runs a Timer task that posts to mHandler, and
 * applyBlur then composes the real result from the blurred pixels into the overlay imageControl.
 * onOk flattens that overlay onto the ground image and onCancel drops it; both then release the
 * bar layout and bitmaps.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.TouchEventWrapper;
import cn.garrilix.lib.MultiTouchEventWrapper;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.BlurBarLayout;
import cn.garrilix.motu.layout.DegreeBarLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives touches on the ground image, seek-bar progress through AlphaUpdateListener, and
 * circle/line switches from the blur bar.
 */
public class GlobalBlurEffect extends GlobalEffect implements View.OnTouchListener, AlphaAnimator.AlphaUpdateListener,
		BlurBarLayout.OnBlurTypeChangeListener {
	private final String TAG = "GlobalBlurEffect";

	protected RelativeLayout screenLayout;

	private BlurBarLayout blurBarLayout;
	private DegreeBarLayout degreeBarLayout;

	private Context mContext;

	private Paint paint;

	// 图片的宽和高
	private int mWidth;
	private int mHeight;

	// 虚化参数
	private int centerX, centerY;
	/**
	 * radius is half the width of the sharp region, in bitmap pixels. minRadius and maxRadius are
	 * set in perform to a tenth of the longer image side and to that full side, and the seek bar
	 * tracks twice radius.
	 */
	private int radius, minRadius, maxRadius;
	private final int idleState = 0;
	private final int dragState = 0;
	private final int zoomState = 0;

	/**
	 * rotationAngle is the band angle in radians and is used only in line mode. lastAngle holds
	 * the two-finger angle from the previous getRotationDelta call.
	 */
	private double lastAngle = 0;
	private double rotationAngle = 0;

	/**
	 * scheduleRefresh makes a fresh Timer and task each time and overwrites these fields, so only
	 * the newest pair can be cancelled later.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;

	// 图片
	private ImageControl imageControl = null;
	/**
	 * Whole-image blur made once in perform. applyBlur reads its pixels into a new array, so every
	 * call starts from the same blurred data.
	 */
	private Bitmap blurredBitmap = null;

	private BlurBarLayout.BlurType blurType = BlurBarLayout.BlurType.ByCircle;

	private TouchEventWrapper gestureTracker = new MultiTouchEventWrapper();
	private PointF touchPoint = new PointF(), midPoint = new PointF();

	/**
	 * 1 means one finger drags the center, 2 means a pinch resizes and rotates, and 0 means no
	 * gesture; stopUpdate checks for 2.
	 */
	private int touchMode = 0;
	private float lastFingerDistance = 0;

	/**
	 * Bound to the looper of the thread that constructs this object, so applyBlur runs there
	 * rather than on the Timer thread. After handling the message it cancels the timer so the
	 * timer's thread can end.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				applyBlur();
				break;
			default:
				break;
			}
			if (refreshTimer != null)
				refreshTimer.cancel();

			if (refreshTimerTask != null)
				refreshTimerTask.cancel();
		}
	};

	/**
	 * Mask color for the area that will be blurred in the preview: white at alpha 0xB2.
	 */
	private final int overlayColor = Color.argb(0xB2, 0xFF, 0xFF, 0xFF);

	public GlobalBlurEffect(EditLayoutController aController) {
		super(aController);

		screenLayout = aController.getScreenControl().getContentLayout();
		mContext = getGroundImage().getImageView().getContext();
	}

	@Override
	public void perform() {
		super.perform();

		blurBarLayout = new BlurBarLayout(mContext, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.j);
		addMenuLayout(blurBarLayout, params);

		blurBarLayout.setType(0);
		degreeBarLayout = blurBarLayout.getBlurSeekBar();

		// Depends on super.perform having already filled blurSourceBitmap.
		mWidth = blurSourceBitmap.getWidth();
		mHeight = blurSourceBitmap.getHeight();

		// Example: a 1000x800 image gives maxRadius 1000 and minRadius 100.
		maxRadius = (mWidth > mHeight ? mWidth : mHeight);
		minRadius = maxRadius / 10;

		// Blurs a pixel copy of the source with fastAverageBlur (argument 7) and wraps the result
		// as blurredBitmap; the source bitmap itself stays sharp.
		int[] data = new int[mWidth * mHeight];
		blurSourceBitmap.getPixels(data, 0, mWidth, 0, 0, mWidth, mHeight);
		CMTProcessor.fastAverageBlur(data, mWidth, mHeight, 7);
		blurredBitmap = Bitmap.createBitmap(data, mWidth, mHeight, Bitmap.Config.ARGB_8888);

		// The overlay is built with the ground image's matrix so that it lines up with the ground
		// image on screen.
		imageControl = new ImageControl(mContext, blurredBitmap, getGroundImage().getImageMatrix(), getScreenControl());

		// Continuing the example, radius is 250, so the seek bar starts at radiusToProgress(500,
		// 100, 1000) = 40000/900 = 44 with integer division.
		radius = mWidth / 4;

		screenLayout.addView(imageControl.getImageView());

		blurBarLayout.setOnBlurTypeChangeListener(this);

		new AlphaAnimator(degreeBarLayout, this, radiusToProgress(radius * 2, minRadius, maxRadius));
		blurBarLayout.setVisibility(View.VISIBLE);

		// While the compare button is held, the overlay is hidden so the unedited image shows and
		// the title changes; releasing the button restores both.
		blurBarLayout.getCompareView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UmengCount.onCompareButtonClick(getClass().getName(), getLayoutController());

					getLayoutController().setTitleRes(R.string.nc);
					imageControl.getImageView().setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					getLayoutController().setTitle(getActivity().getString(R.string.bz));
					imageControl.getImageView().setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				return true;
			}
		});
		centerX = mWidth / 2;
		centerY = mHeight / 2;

		paint = new Paint();
		paint.setColor(overlayColor);
		paint.setStyle(Paint.Style.FILL);

		getGroundImage().getImageView().setOnTouchListener(this);

		touchMode = 1;
		renderPreview();
	}

	@Override
	public void update(int percent) {
		touchMode = 0;
		radius = progressToRadius(percent, minRadius, maxRadius) / 2;
		renderPreview();
	}

	@Override
	public void stopUpdate(int percent, boolean fromSeekbar) {
		if (touchMode == 2)
			return;

		radius = progressToRadius(percent, minRadius, maxRadius) / 2;

		renderPreview();

		scheduleRefresh(true);
	}

	@Override
	public void onBlurTypeChanged(BlurBarLayout.BlurType newType) {
		if (refreshTimer != null)
			refreshTimer.cancel();

		if (refreshTimerTask != null)
			refreshTimerTask.cancel();

		blurType = newType;
		renderPreview();
		scheduleRefresh(true);
	}

	@Override
	public boolean onCancel() {
		super.onCancel();

		// 关闭之前所作的定时器
		if (refreshTimer != null)
			refreshTimer.cancel();

		if (refreshTimerTask != null)
			refreshTimerTask.cancel();

		touchMode = 0;
		applyBlur();

		// 从界面布局中，移除虚化显示的图层
		screenLayout.removeView(imageControl.getImageView());

		if (blurredBitmap != null) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		releaseMenuLayout();
		return true;
	}

	@Override
	public boolean onOk() {
		super.onOk();
		try {		// 取消之前未完成的操作
			if (refreshTimer != null)
				refreshTimer.cancel();

			if (refreshTimerTask != null)
				refreshTimerTask.cancel();

			touchMode = 0;
			applyBlur();
			if (imageControl != null) {
				Bitmap finalBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				Canvas resultCanvas = new Canvas(finalBitmap);
				drawBlendedResult(resultCanvas);
				Bitmap temp = getGroundImage().getBitmap();
				getGroundImage().setBitmap(finalBitmap);

				// The old ground bitmap is recycled unless it is the very object just installed.
				if (temp != finalBitmap)
					temp.recycle();
			}

			screenLayout.removeView(imageControl.getImageView());
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			releaseMenuLayout();
		} catch(Exception e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The null check makes a second call do nothing.
	 */
	private void releaseMenuLayout() {
		if (blurBarLayout != null) {
			removeMenuLayout(blurBarLayout);
			blurBarLayout.release();
			blurBarLayout = null;
		}
	}

	/**
	 * The task runs on the Timer thread and only posts message 0, so the blur itself runs in
	 * mHandler.
	 */
	private void createTimerTask() {
		refreshTimerTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessageDelayed(0, 0);
			}
		};
	}

	/**
	 * Makes a cheap preview: it copies the unblurred source and paints the overlay color over the
	 * area that will be blurred. The color fades in from nearly clear at the edge of the sharp
	 * region to full strength over minRadius pixels; the real blur waits for applyBlur.
	 */
	private void renderPreview() {
		try {
			Bitmap finalBitmap = blurSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas resultCanvas = new Canvas(finalBitmap);

			if (blurType == BlurBarLayout.BlurType.ByCircle) {
				// The gradient is fully clear at the center, faint white at radius, and full
				// overlay color at radius + margin. For example, radius 250 with margin 100 puts
				// the middle stop at 250/350 ≈ 0.71.
				RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius
						+ getBlurMargin(mWidth, mHeight, radius), new int[] { 0, Color.argb(0x0A, 0xFF, 0xFF, 0xFF),
						overlayColor }, new float[] { 0, ((float) radius) / (radius + getBlurMargin(mWidth, mHeight, radius)), 1 },
						Shader.TileMode.CLAMP);
				paint.setShader(radialGradient);

				// 取距离中心最远的角点，使圆覆盖整张图片
				Point farthest = new Point(0, 0);
				if (centerX <= mWidth / 2 && centerY <= mHeight / 2) {
					farthest = new Point(mWidth, mHeight);
				} else if (centerX >= mWidth / 2 && centerY <= mHeight / 2) {
					farthest = new Point(0, mHeight);
				} else if (centerX <= mWidth / 2 && centerY >= mHeight / 2) {
					farthest = new Point(mWidth, 0);
				}
				int distance = (int) (TouchPoint.distance(new Point(centerX, centerY), farthest)) + 2;
				resultCanvas.drawCircle(centerX, centerY, distance, paint);

			} else {
				// The band edges are the lines y*cos - x*sin = centerDist ± radius, which run
				// parallel to the direction (cos, sin) through the center.
				float cosV = (float) Math.cos(rotationAngle);
				float sinV = (float) Math.sin(rotationAngle);
				float centerDist = centerY * cosV - centerX * sinV;
				drawGradientBand(resultCanvas, cosV, sinV, centerDist, radius, paint);
			}

			imageControl.setBitmap(finalBitmap);
			imageControl.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
	}

	/**
	 * Fills the two regions outside a band of half-width halfWidth around the line y*actedX -
	 * x*actedY = d. Each region gets a linear gradient running away from the band over minRadius
	 * pixels.
	 */
	private void drawGradientBand(Canvas canvas, float actedX, float actedY, float d, float halfWidth, Paint paint) {
		float d1 = d + halfWidth;
		float d2 = d - halfWidth;
		// When cos is near zero the edges are vertical lines at centerX ± halfWidth, and the slope
		// formulas below would divide by nearly zero.
		if (Math.abs(actedX) < 0.001) {
			// 竖线
			// 取屏幕延伸的一对点
			float l1 = centerX - halfWidth;
			float l2 = centerX + halfWidth;

			float l11 = centerX + halfWidth;
			float l12 = centerX - halfWidth;
			float ly1 = canvas.getHeight();
			float ly2 = canvas.getHeight();

			// The left region is painted only when its edge lies right of x = 0, and the right
			// region only when its edge lies left of the image width.
			if (l1 > 0) {
				LinearGradient lG = new LinearGradient(l1, 0, l1 - getBlurMargin(mWidth, mHeight, radius), 0, new int[] {
						Color.argb(0x0A, 0xFF, 0xFF, 0xFF), overlayColor }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);

				Path mPath = new Path();
				mPath.moveTo(l1, 0);
				mPath.lineTo(l12, ly2);
				mPath.lineTo(0, mHeight);
				mPath.lineTo(0, 0);
				mPath.close();
				paint.setShader(lG);
				canvas.drawPath(mPath, paint);
			}

			if (l2 < mWidth) {
				LinearGradient lG = new LinearGradient(l2, 0, l2 + getBlurMargin(mWidth, mHeight, radius), 0, new int[] {
						Color.argb(0x0A, 0xFF, 0xFF, 0xFF), overlayColor }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);

				Path mPath = new Path();
				mPath.moveTo(l2, 0);
				mPath.lineTo(mWidth, 0);
				mPath.lineTo(mWidth, mHeight);
				mPath.lineTo(l11, ly1);
				mPath.close();
				paint.setShader(lG);
				canvas.drawPath(mPath, paint);
			}
		} else {
			float lx1 = canvas.getWidth();
			float lx2 = canvas.getWidth();

			// These are the edge crossings with x = 0 and x = canvas width, from y = (d +
			// x*sin)/cos. l1y and l2x lie on the left side for d2 and d1, and l2y and l1x on the
			// right side.
			float l1y = d2 / actedX;
			float l2y = (d2 + lx1 * actedY) / actedX;
			float l1x = (lx1 * actedY + d1) / actedX;
			float l2x = d1 / actedX;

			// 按y坐标对交点排序
			Point p1, p2;
			// p1/p2 are the left-side crossings sorted so that p1 is higher, and p3/p4 are the
			// same on the right.
			if (l1y < l2x) {
				p1 = new Point(0, (int) l1y);
				p2 = new Point(0, (int) l2x);
			} else {
				p1 = new Point(0, (int) l2x);
				p2 = new Point(0, (int) l1y);
			}
			Point p3, p4;
			if (l2y < l1x) {
				p3 = new Point((int) lx1, (int) l2y);
				p4 = new Point((int) lx2, (int) l1x);
			} else {
				p3 = new Point((int) lx2, (int) l1x);
				p4 = new Point((int) lx1, (int) l2y);
			}

			// 根据角度和过中心点的位置进行构造以及上色
			Path mPath = new Path();
			Path mPath1 = new Path();
			Point array[] = null;
			Point array1[] = null;
			paint.setShader(null);

			// Chooses the upper polygon (array) and the lower polygon (array1) by which way the
			// band slopes and where its crossings fall against the top and bottom. In some cases a
			// three-point or full-image polygon replaces the four-point one.
			if (l1y >= l2y) {
				if (p3.y < 0) {
					array = new Point[] { new Point(0, 0), new Point(mWidth, 0), p3, p1 };
				} else if (p3.y > 0 && p3.y <= mHeight) {
					array = new Point[] { new Point(0, 0), new Point(mWidth, 0), p3, p1 };
				} else if (p3.y > mHeight) {
					array1 = new Point[] { new Point(0, 0), new Point(mWidth, 0), new Point(mWidth, mHeight),
							new Point(0, mHeight) };
				}

				if (p2.y > 0 && p2.y <= mHeight) {
					array1 = new Point[] { p2, p4, new Point(mWidth, mHeight), new Point(0, mHeight) };
				} else if (p2.y > mHeight) {
					array1 = new Point[] { p2, p4, new Point(mWidth, mHeight) };
				} else if (p2.y <= 0) {
					array1 = new Point[] { new Point(0, 0), new Point(mWidth, 0), new Point(mWidth, mHeight),
							new Point(0, mHeight) };
				}
			} else { // 与上文对称处理
				if (p1.y < 0) {
					array = new Point[] { new Point(mWidth, 0), p3, p1 };
				} else if (p1.y > 0 && p1.y <= mHeight) {
					array = new Point[] { new Point(0, 0), new Point(mWidth, 0), p3, p1 };
				} else if (p1.y > mHeight) {
					array1 = new Point[] { new Point(0, 0), new Point(mWidth, 0), new Point(mWidth, mHeight),
							new Point(0, mHeight) };
				}

				if (p4.y > 0 && p4.y <= mHeight) {
					array1 = new Point[] { p2, p4, new Point(mWidth, mHeight), new Point(0, mHeight) };
				} else if (p4.y > mHeight) {
					array1 = new Point[] { p2, p4, new Point(0, mHeight) };
				} else if (p4.y <= 0) {
					array1 = new Point[] { new Point(0, 0), new Point(mWidth, 0), new Point(mWidth, mHeight),
							new Point(0, mHeight) };
				}
			}

			// 处理好上色点取的坐标
			Point g1 = new Point((int) (centerX + radius * actedY), (int) (centerY - radius * actedX));
			Point g2 = new Point((int) (centerX + (radius + getBlurMargin(mWidth, mHeight, radius)) * actedY), (int) (centerY - (radius + getBlurMargin(mWidth, mHeight, radius))
					* actedX));
			Point g1_ = new Point((int) (centerX - radius * actedY), (int) (centerY + radius * actedX));
			Point g2_ = new Point((int) (centerX - (radius + getBlurMargin(mWidth, mHeight, radius)) * actedY), (int) (centerY + (radius + getBlurMargin(mWidth, mHeight, radius))
					* actedX));
			// Swaps the pairs so that g1 lies on the upper side, matching the upper polygon in
			// array.
			if (g1.y > g1_.y) {
				int temp = g1.x;
				g1.x = g1_.x;
				g1_.x = temp;

				temp = g1.y;
				g1.y = g1_.y;
				g1_.y = temp;

				temp = g2.x;
				g2.x = g2_.x;
				g2_.x = temp;

				temp = g2.y;
				g2.y = g2_.y;
				g2_.y = temp;
			}

			if (array != null && array.length > 0) {
				mPath.moveTo(array[0].x, array[0].y);
				for (int i = 1; i < array.length; i++)
					mPath.lineTo(array[i].x, array[i].y);
				mPath.close();

				LinearGradient linearGradient = new LinearGradient(g1.x, g1.y, g2.x, g2.y, new int[] {
						Color.argb(0x0A, 0xFF, 0xFF, 0xFF), overlayColor }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);

				paint.setShader(linearGradient);
				canvas.drawPath(mPath, paint);
			}

			if (array1 != null && array1.length > 0) {
				mPath1.moveTo(array1[0].x, array1[0].y);
				for (int i = 1; i < array1.length; i++)
					mPath1.lineTo(array1[i].x, array1[i].y);
				mPath1.close();

				LinearGradient linearGradient = new LinearGradient(g1_.x, g1_.y, g2_.x, g2_.y, new int[] {
						Color.argb(0x0A, 0xFF, 0xFF, 0xFF), overlayColor }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);

				paint.setShader(linearGradient);
				canvas.drawPath(mPath1, paint);
			}
		}
	}

	/**
	 * Copies the blurred pixels and passes them to CMTProcessor with the center, radius and outer
	 * radius radius + margin, plus rotationAngle in line mode. The returned array then becomes the
	 * overlay bitmap; blurredBitmap itself is never written.
	 */
	private void applyBlur() {
		try {
			int[] data1 = new int[mWidth * mHeight];
			blurredBitmap.getPixels(data1, 0, mWidth, 0, 0, mWidth, mHeight);

			if (blurType == BlurBarLayout.BlurType.ByCircle)
				CMTProcessor.blurBackgroundEffectByCircle(data1, mWidth, mHeight, centerX, centerY, radius, radius
						+ getBlurMargin(mWidth, mHeight, radius));
			else
				CMTProcessor.blurBackgroundEffectByLine(data1, mWidth, mHeight, centerX, centerY, radius, radius
						+ getBlurMargin(mWidth, mHeight, radius), (float) rotationAngle);

			Bitmap bitmap = Bitmap.createBitmap(data1, mWidth, mHeight, Bitmap.Config.ARGB_8888);
			imageControl.setBitmap(bitmap);
			imageControl.refresh();
		} catch(Exception e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
	}

	/**
	 * Starts a new Timer that runs the task with no delay, and overwrites the previous timer and
	 * task references.
	 */
	public void scheduleRefresh(boolean imm) {
		refreshTimer = new Timer();
		createTimerTask();

		if (imm)
			refreshTimer.schedule(refreshTimerTask, 0);
		else
			refreshTimer.schedule(refreshTimerTask, 0);
	}

	/**
	 * Returns minRadius for any arguments, so the fade width is a tenth of the longer image side.
	 */
	private int getBlurMargin(int width, int height, int radius) {
		return minRadius;
	}

	// 将原图与虚化图层合成到画布上
	private void drawBlendedResult(Canvas canvas) {
		// Each bitmap is drawn through the ground matrix followed by the inverse of the overlay's
		// matrix, with the overlay painted on top of the ground image.
		Paint mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);

		Matrix inverseMatrix = new Matrix();
		imageControl.getImageMatrix().invert(inverseMatrix);

		Matrix finalDrawMatrix = getGroundImage().getImageMatrix();
		finalDrawMatrix.postConcat(inverseMatrix);

		canvas.drawBitmap(getGroundImage().getBitmap(), finalDrawMatrix, mPaint);
		canvas.drawBitmap(imageControl.getBitmap(), finalDrawMatrix, mPaint);
	}

	/**
	 * Straight-line distance between the first two pointers; it needs at least two pointers down.
	 */
	private float getFingerDistance(TouchEventWrapper mE) {
		double x = mE.getPointerX(0) - mE.getPointerX(1);
		double y = mE.getPointerY(0) - mE.getPointerY(1);

		return (float) Math.sqrt(x * x + y * y);
	}

	// 计算中间点
	private void computeMidpoint(PointF point, TouchEventWrapper mE) {
		point.set((mE.getPointerX(0) + mE.getPointerX(1)) / 2, (mE.getPointerY(0) + mE.getPointerY(1)) / 2);
	}

	// 二指的角度变化
	private double getRotationDelta(TouchEventWrapper mE) {
		double angle = 0;
		if (mE.getPointerCount() >= 2) {
			double x1 = mE.getPointerX(0), x2 = mE.getPointerX(1);
			double y1 = mE.getPointerY(0), y2 = mE.getPointerY(1);
			if (Math.abs(x1 - x2) < 1)
				angle = Math.PI / 2;
			else
				angle = Math.atan((y2 - y1) / (x2 - x1));
		}

		double temp = angle - lastAngle;
		lastAngle = angle;

		return temp;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// cancel previous operation
		if (refreshTimer != null)
			refreshTimer.cancel();

		if (refreshTimerTask != null)
			refreshTimerTask.cancel();

		gestureTracker.setEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchPoint.set(gestureTracker.getX(), gestureTracker.getY());
			touchMode = 1;
			renderPreview();
			break;
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			scheduleRefresh(true);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastFingerDistance = getFingerDistance(gestureTracker);
			// Called only to store the starting angle in lastAngle. Its result is discarded so the
			// first move does not rotate the band by the whole finger angle.
			getRotationDelta(gestureTracker);
			touchPoint.set(gestureTracker.getX(), gestureTracker.getY());
			touchMode = 2;
			computeMidpoint(midPoint, gestureTracker);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				int diffX = 0, diffY = 0;
				try {
					// The delta is measured from the touch point recorded on the previous event.
					diffX = (int) (gestureTracker.getX() - touchPoint.x);
					diffY = (int) (gestureTracker.getY() - touchPoint.y);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The deltas are in the view's touch coordinates and are added unscaled to the
				// bitmap-space center.
				centerX += diffX;
				centerY += diffY;

				touchPoint.set(gestureTracker.getX(), gestureTracker.getY());
			} else if (touchMode == 2) {
				float curDistance = getFingerDistance(gestureTracker);
				float diffDistance = curDistance - lastFingerDistance;

				// The radius changes pixel for pixel with the finger spacing, is clamped to
				// [minRadius/2, maxRadius/2], and is pushed to the seek bar. For example, with
				// limits 50..500 a radius of 248 gives 100*198/450 = 44.
				radius = (int) (radius + diffDistance);
				if (radius > maxRadius / 2)
					radius = maxRadius / 2;
				if (radius < minRadius / 2)
					radius = minRadius / 2;
				int progress = radiusToProgress(radius, minRadius / 2, maxRadius / 2);
				degreeBarLayout.getSeekBar().setProgress(progress);

				lastFingerDistance = curDistance;
				rotationAngle += getRotationDelta(gestureTracker);
			}
			renderPreview();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 1;
			// Re-anchors on the finger still down so the next single-finger move does not jump.
			touchPoint.set(gestureTracker.getRemainingX(), gestureTracker.getRemainingY());
			break;
		}
		return true;
	}
}
