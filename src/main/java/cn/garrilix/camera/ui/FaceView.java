/*
 * Draws the focus drawable over each camera-detected face. setFaces stores the latest Camera.Face
 * array, but a switch between an empty and a non-empty array is held back 70 ms through mHandler,
 * and later arrays replace the pending one. onDraw maps each face rect through a matrix built from
 * the mirror flag, display orientation and view size, then enlarges it to a square at least the
 * drawable's size, keeps it on screen and draws it. pause makes setFaces ignore input,
 * setBlockDraw suppresses drawing, and clear drops the faces.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;

import cn.garrilix.camera.util.CameraUtil;
import cn.garrilix.lib.logging.Logger2;

import com.baidu.photowonder.R;

public class FaceView extends View implements OrientationListener, FocusIndicator {
	private Camera.Face[] faces;

	private RectF focusRect;

	private int focusWidth;
	private int focusHeight;
	private Drawable focusDrawable;
	private Matrix mMatrix;
	private boolean mirror;
	private boolean paused;
	private int mColor;
	private Paint paint;
	private int displayOrientation;
	private int rotateDirection;
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Volatile so a value set from another thread is seen by onDraw.
	 */
	private volatile boolean blockDraw;

	public FaceView(Context context) {
		super(context);
		mMatrix = new Matrix();
		focusRect = new RectF();
		initResources();
	}

	public FaceView(Context context, AttributeSet attr) {
		super(context, attr);
		mMatrix = new Matrix();
		focusRect = new RectF();
		initResources();
	}

	/*
	 * 在有人脸和无人脸之间切换时，延迟70ms再更新faces
	 */
	private Camera.Face[] pendingFaces;
	private boolean facesUpdatePending = false;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the view;
	 * message 1 applies pendingFaces and redraws.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				facesUpdatePending = false;
				faces = pendingFaces;
				invalidate();
				break;
			}
		}
	};

	/**
	 * Only one delayed message is queued at a time. Example: with two faces shown, an empty array
	 * starts the 70 ms wait. If a one-face array then arrives, this.faces still has two entries,
	 * so the else branch cancels the wait and shows one face at once. A null on either side is
	 * always applied immediately.
	 */
	public void setFaces(Camera.Face[] faces) {
		if (paused)
			return;

		if (this.faces != null && faces != null
				&& ((faces.length > 0 && this.faces.length == 0) || (faces.length == 0 && this.faces.length > 0))) {
			pendingFaces = faces;
			if (!facesUpdatePending) {
				facesUpdatePending = true;
				mHandler.sendEmptyMessageDelayed(1, 70);
			}
		} else {
			if (facesUpdatePending) {
				facesUpdatePending = false;
				mHandler.removeMessages(1);
			}
			this.faces = faces;
			invalidate();
		}
	}

	private void initResources() {
		Resources resources = getResources();
		focusDrawable = resources.getDrawable(R.drawable.rd);
		focusWidth = focusDrawable.getIntrinsicWidth();
		focusHeight = focusDrawable.getIntrinsicHeight();
		mColor = resources.getColor(R.color.a1);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	/**
	 * Read only by onDraw; no redraw is requested here.
	 */
	public void setDisplayOrientation(int orientation) {
		displayOrientation = orientation;
		Logger2.d("CAM FaceView", "mDisplayOrientation=" + orientation);
	}

	public void setRotateDirection(int deg) {
		rotateDirection = deg;
		invalidate();
	}

	@Override
	public void onOrientationChanged(int orientation, boolean isPortrait) {
		int rotate = RotationUtil.toRotateDirection(orientation, mOrientation);
		setRotateDirection(rotate);
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
		Logger2.d("CAM FaceView", "mMirror=" + mirror);
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void setBlockDraw(boolean blockDraw) {
		this.blockDraw = blockDraw;
	}

	/**
	 * 获取最后一次人脸识别的活动区域,若不存在人脸则返回null
	 */
	public Rect getLastestFaceRect() {
		// 最后的识别结果
		if (faces != null && faces.length != 0) {
			// Returns the stored face's own Rect, in Camera.Face coordinates rather than view
			// pixels.
			return faces[0].rect;
		}
		// 还没开始人脸识别 或 没有识别到人脸
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!blockDraw && faces != null && faces.length > 0) {
			boolean isLandscapeMode;
			int width = this.getWidth();
			int height = this.getHeight();

			// Swaps width and height when the view's shape disagrees with the display rotation.
			// Example: a 1080x1920 view with orientation 0 is treated as 1920x1080, so offx is
			// -420 and offy is 420, centring the rotated area on the view.
			if (height > width && (displayOrientation == 0 || displayOrientation == 180)
					|| width > height && (displayOrientation == 90 || displayOrientation == 270)) {
				isLandscapeMode = true;
			} else {
				isLandscapeMode = false;
			}

			if (isLandscapeMode) {
				int tmp = width;
				width = height;
				height = tmp;
			}

			CameraUtil.prepareMatrix(mMatrix, mirror, displayOrientation, width, height);
			int offx = (this.getWidth() - width) / 2;
			int offy = (this.getHeight() - height) / 2;
			canvas.save();
			for (int i = 0; i < faces.length; i++) {
				// Faces scoring below 50 are skipped unless the a_2.cCT flag is set.
				if (jp.co.cyberagent.android.gpuimage.camera.a_2.cCT || faces[i].score >= 50) {
					// 根据faces坐标计算focusRect
					focusRect.set(faces[i].rect);
					mMatrix.mapRect(focusRect);

					paint.setColor(mColor);

					// 将focus矩形扩展至正方形
					focusRect.offset(offx, offy);
					// Shifts the box up and left, then grows it by 26 px on every side; for
					// example, a mapped 100x80 box becomes 152x132.
					focusRect.offset(-13, -26);
					focusRect.inset(-26, -26);
					// Pads a box narrower than the drawable by half the shortfall plus 26 on each
					// side. With focusWidth 200 and width 152, each side grows by 50, giving 252.
					if (focusRect.width() < focusWidth) {
						focusRect.inset(-(focusWidth - focusRect.width()) / 2 - 26, 0);
					}
					if (focusRect.height() < focusHeight) {
						focusRect.inset(0, -(focusHeight - focusRect.height()) / 2 - 26);
					}
					// Grows the shorter side to match the longer one so the drawable is drawn
					// square.
					if (focusRect.width() < focusRect.height()) {
						focusRect.inset(-(focusRect.height() - focusRect.width()) / 2, 0);
					} else if (focusRect.height() < focusRect.width()) {
						focusRect.inset(0, -(focusRect.width() - focusRect.height()) / 2);
					}

					// 位置处理
					if (focusRect.left < 0) {
						focusRect.offset(0 - focusRect.left, 0);
					} else if (focusRect.right > this.getWidth()) {
						focusRect.offset(this.getWidth() - focusRect.right, 0);
					}

					if (focusRect.top < 0) {
						focusRect.offset(0, 0 - focusRect.top);
					} else if (focusRect.bottom > this.getHeight()) {
						focusRect.offset(0, this.getHeight() - focusRect.bottom);
					}

					focusDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
							(int) focusRect.bottom);
					focusDrawable.draw(canvas);
				}
			}
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	public int getFocusWidth() {
		return focusWidth;
	}

	public int getFocusHeight() {
		return focusHeight;
	}

	/**
	 * The focus callbacks only request a redraw; face drawing does not depend on focus state.
	 */
	@Override
	public void onFocusStarted() {
		postInvalidate();
	}

	@Override
	public void onFocusSucceeded(boolean timeout) {
		postInvalidate();
	}

	@Override
	public void onFocusFailed(boolean timeout) {
		postInvalidate();
	}

	@Override
	public void clear() {
		faces = null;
		postInvalidate();
	}

}
