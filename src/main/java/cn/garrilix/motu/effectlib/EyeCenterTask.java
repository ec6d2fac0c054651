/*
 * Finds the eye positions in the current photo on a worker thread, then on the UI thread reports
 * them to the listener and zooms and pans the ground image and its stickers so the midpoint
 * between the eyes is centred. When the session's handler is ready, computeCenter reads the four
 * eye coordinates from the native makeup code; otherwise it guesses positions from the bitmap size
 * and returns a null result. It stores the eyes, their distance and their midpoint in fields, and
 * applyResult, scaleImage and translateImage read those fields afterwards. The listener is called
 * in this order: onPreExecute, then onValueChanged, then onStrokeEvent, then onFinish.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.EyeCenterResult;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.image.GroundImage;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;

import java.util.List;

public class EyeCenterTask extends AsyncTask{
	
	private ImageEditor session;
	private Point leftEye = new Point();
	private Point rightEye = new Point();
	private int eyeDistance= 0;
	EffectCallback listener = null;
    long startTime = 0;
	/**
	 * Target zoom read from the first execute argument and later multiplied by the fit factor in
	 * applyResult.
	 */
	private float scale = 0.0f;
	private int centerX;
	private int centerY;

	@Override
	protected Object doInBackground(Object... paras) {
		return computeCenter(paras);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		applyResult((EyeCenterResult)result);
	}
	
	public EyeCenterTask(EffectCallback listener, ImageEditor session) {
		this.listener = listener;
		this.session = session;
	}
	
	@Override
	protected void onPreExecute() {
		if(listener != null) {
			listener.onPreExecute();
		}
	}
	
	protected EyeCenterResult computeCenter(Object... params) {
		// The first parameter must be a Float, or the cast throws before anything is computed.
		scale = (Float)params[0];
		EyeCenterResult result = new EyeCenterResult();
		
	      if (session != null&&session.getHandler().isReady()) {
            int[] aPoints = new int[4];
            // The native call fills four ints in this order: left x, left y, right x, right y.
            makeup.GetEyeCenterPoints(aPoints);
            result.count = 1;
            result.points = new EyeCenterResult.EyePoint[result.count];            
    		result.points[0] = result.new EyePoint();
    		
    		result.points[0].left = new PointF();
    		result.points[0].right = new PointF();
    		result.points[0].left.x = aPoints[0];
    		result.points[0].left.y = aPoints[1];
    		result.points[0].right.x = aPoints[2];
    		result.points[0].right.y = aPoints[3];
    		
    		// Straight-line distance between the eyes: for eyes at (100,200) and (160,280), dx is
    		// -60 and dy is -80, which gives 100.
    		float distX = aPoints[0] - aPoints[2];
    		float distY = aPoints[1] - aPoints[3];
    		result.points[0].distance = (int) Math.sqrt(distX * distX + distY * distY);
            

                leftEye.x = (int) result.points[0].left.x;
                leftEye.y = (int) result.points[0].left.y;
                rightEye.x = (int) result.points[0].right.x;
                rightEye.y = (int) result.points[0].right.y;
                eyeDistance = result.points[0].distance;
                centerX = (leftEye.x + rightEye.x)/2;
                centerY = (leftEye.y + rightEye.y)/2;
            }
        else if (session != null) {
            Bitmap groundBitmap = session.getGroundBitmap();

            // Fallback: a third of the shorter side, at least 10. For a 900x600 bitmap this gives
            // 200, so the eyes go at x=340 and x=560 with y=200.
            eyeDistance = groundBitmap.getHeight();
            if (groundBitmap.getHeight() > groundBitmap.getWidth())
                eyeDistance = groundBitmap.getWidth();
            eyeDistance /= 3;
            if (eyeDistance <= 10)
                eyeDistance = 10;
            leftEye.x = groundBitmap.getWidth() / 2 - eyeDistance  / 2 - 10;
            rightEye.x = groundBitmap.getWidth() / 2 + eyeDistance / 2 + 10;
            leftEye.y = (groundBitmap.getHeight() - eyeDistance) / 2;
            rightEye.y = leftEye.y ;
            centerY = (leftEye.y + rightEye.y)/2;
            centerX += groundBitmap.getWidth()/2;
            // A null result makes applyResult skip the zoom, but the listener still receives the
            // guessed eye positions.
            result = null;
        } else {
            return result;
        }

        // Sleeps in 100 ms steps until one second has passed since startTime.
        waitForMinDelay();
		return result;
	}
	
	protected void applyResult(EyeCenterResult result){
		ImageEditor session = this.session;

		boolean isNew = false;
		int count = 0;
		if(listener != null) {
			if (result != null)
				count = result.points.length;
			listener.onValueChanged(count);
			// The listener's return value decides whether the newest sticker is made active after
			// the zoom.
			isNew = listener.onStrokeEvent((result != null && result.points.length > 0), leftEye, rightEye, eyeDistance);
			
		}

		if(result != null && result.points.length > 0) {
            
            int bitmapHeight = eyeDistance * 2;
            
            int oldSize = session.getGroundBitmap().getWidth();
            // Ratio of the photo width to twice the eye distance, times 2/3. For a width of 1200
            // and a distance of 200, the factor is 1200/400*2/3 = 2, so the view zooms; when the
            // factor is 1 or less, nothing moves.
            float factor = (float) oldSize / (float) bitmapHeight  * 2 / 3;
            if (factor > 1 && result != null && result.points.length > 0 && !session.getControlList().isEmpty()) {
                List<ImageControl> imageControls = session.getControlList();
                float moveY;
                // Height of the first sticker scaled to the eye-distance width. A 300x150 sticker
                // with a distance of 200 gives 100, so the centre moves down by 50.
                float viewHeight = imageControls.get(0).bitmapHeight * ((float) eyeDistance / imageControls.get(0).bitmapWidth);
                moveY = viewHeight / 2;
                
                centerY = (int) (centerY + moveY);

                scaleImage(scale*factor);
                translateImage(eyeDistance,oldSize,session.getGroundBitmap().getHeight());
                
                session.getGroundImage().refreshMatrix();
                if (isNew) {
                    int lastIndex = imageControls.size() - 1;
                    session.mControlActiveStickerIndex = lastIndex;
                    session.mStickerBar.show(lastIndex);
                }         
            }
        }
		
		if(listener != null) {
			listener.onFinish();
		}
	}

    /**
     * Scales the ground image and every control by one uniform factor, the smaller of the per-axis
     * ratios between the target and the current scale, so they stay aligned. For example, a target
     * of 2 with a current scale of 0.5 posts a scale of 4.
     */
    private void scaleImage(float afterScale) {

        float[] values = new float[9];
        GroundImage groundImage = session.getGroundImage();
        groundImage.getImageMatrix().getValues(values);

        float factorX = afterScale / values[Matrix.MSCALE_X];
        float factorY = afterScale / values[Matrix.MSCALE_Y];

		float factor = Math.min(factorX,factorY);
		groundImage.getImageMatrix().postScale(factor, factor);
		groundImage.getImageMatrix().getValues(values);
		groundImage.refreshMatrix();
		for (ImageControl imageControl : session.getControlList()) {
			imageControl.getImageMatrix().postScale(factor, factor);
			imageControl.refreshMatrix();
		}
    }

    /**
     * Converts the stored midpoint to view coordinates using the current matrix values, then
     * clamps the visible size to the smaller of the display rect and the scaled bitmap. It posts a
     * translation that puts the midpoint at the centre of that area, net of the existing
     * translation, and shifts every control by the same amount so stickers keep their place.
     */
    private void translateImage(int bitmapHeight, int bitmapWidth, int height ) {
        float[] values = new float[9];
        GroundImage groundImage = session.getGroundImage();
        groundImage.getImageMatrix().getValues(values);
		float realHeight = groundImage.bitmapHeight * values[Matrix.MPERSP_2] * values[Matrix.MSCALE_Y];
		float realWidth = groundImage.bitmapWidth * values[Matrix.MPERSP_2] * values[Matrix.MSCALE_X];
		Point eye = new Point();
        eye.x = (int) (centerX * values[Matrix.MPERSP_2] * values[Matrix.MSCALE_Y]);
        eye.y = (int) (centerY * values[Matrix.MPERSP_2] * values[Matrix.MSCALE_Y]);

		Rect istance = session.getGroundImage().getDisplayRect();
		float rectWidth = istance.width();
		float rectHeight = istance.height();
		
		int tempWidth = (int)(rectWidth < realWidth ? rectWidth:realWidth);
		int tempHeight = (int) (rectHeight < realHeight ? rectHeight:realHeight);
		
		float destinationX = tempWidth/2 - eye.x - values[Matrix.MTRANS_X];
		float destinationY = tempHeight/2 - eye.y - values[Matrix.MTRANS_Y];
		
		groundImage.getImageMatrix().postTranslate((int)destinationX, (int)destinationY);
		groundImage.refreshMatrix();
		for (ImageControl imageControl : session.getControlList()) {
			imageControl.getImageMatrix().postTranslate((int)destinationX,(int) destinationY);
			imageControl.refreshMatrix();
        }
    }

    private void waitForMinDelay() {
        while (System.currentTimeMillis() - startTime < (long) (1.0 * 1000)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
    }
}
