/*
 * Drives touch and automatic focus for a Camera preview: a tap or shutter press turns a preview
 * point into focus and metering areas, starts auto focus through FocusCallback, and onAutoFocus
 * later records success or failure, plays a sound and updates the FocusRenderer. focusState
 * carries each cycle from idle through focusing to success or fail, and a delayed
 * RESET_TOUCH_FOCUS message on the given looper clears the areas and returns it to idle. A capture
 * waiting on focus is handed, when focus ends, to a fresh capture thread that posts a message, so
 * the capture callback runs on the handler's looper. setFocusRenderer, setFocusModes and
 * setPreviewSize must run before taps or shutter clicks, since those paths dereference the
 * renderer and check mInitialized.
 */
package cn.garrilix.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.garrilix.camera.ui.FaceView;
import cn.garrilix.camera.ui.FocusIndicator;
import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.util.CameraHelper;
import cn.garrilix.camera.util.CameraUtil;
import cn.garrilix.lib.logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    private static final String TAG = "CAM_FocusManager";
    // Handler message codes.
    private static final int RESET_TOUCH_FOCUS = 0;
    /**
     * Both capture codes carry a Boolean burst flag in msg.obj; the capture threads always send
     * false, so the handler path never cancels auto focus itself.
     */
    private static final int CAPTURE_CONTINUOUS = 2;
    private static final int CAPTURE_SHUTTER_DOWN = 3;
    /**
     * Used only as a reason string for removeMessages and updateFocusUI, which just log it.
     */
    protected static final String AUTO_FOCUS = "autoFocus";
    private final class ShutterDownCaptureThread extends CaptureThread {
        private ShutterDownCaptureThread() {
            super();
        }
        @Override
        public void restartCapture() {
            // A Thread can be started only once, so the canceled instance is dropped and a new one
            // is stored and started.
            shutterDownCaptureThread = new ShutterDownCaptureThread();
            shutterDownCaptureThread.start();
        }
        @Override
        public void run() {
            Logger2.i(TAG, "ShutterDownCaptureRunnable--run");
            // A cancel that arrives before run executes turns this thread into a no-op.
            if(isCanceled()) {
                return;
            }
            Logger2.i(TAG, "ShutterDownCaptureRunnable--open");
            // Written from this background thread; while capturing, onAutoFocus ignores focus
            // results and updateFocusUI leaves the renderer as it is.
            focusState = STATE_CAPTURING;
            // Posting moves onShutterDownCapture onto the handler's looper instead of running it
            // on this thread.
            mHandler.obtainMessage(CAPTURE_SHUTTER_DOWN, false).sendToTarget();
        }
    }
    private final class ContinuousCaptureThread extends CaptureThread {
        private ContinuousCaptureThread() {
            super();
        }
        @Override
        public void restartCapture() {
            continuousCaptureThread = new ContinuousCaptureThread();
            continuousCaptureThread.start();
        }
        @Override
        public void run() {
            Logger2.i(TAG, "ContinuousCaptureRunnable--run");
            if(isCanceled()) {
                return;
            }
            Logger2.i(TAG, "ContinuousCaptureRunnable--open");
            focusState = STATE_CAPTURING;
            mHandler.obtainMessage(CAPTURE_CONTINUOUS, false).sendToTarget();
        }
    }
    private abstract class CaptureThread extends Thread {
        /**
         * Starts true so that a constructed but unstarted thread reads as canceled; start clears
         * it and cancel sets it again.
         */
        private boolean canceled = true;
        public boolean isCanceled() {
            return canceled;
        }
        public abstract void restartCapture();
        public void cancel() {
            canceled = true;
            Logger2.e(TAG, "CaptureRunnable--cancel");
        }
        @Override
        public synchronized void start() {
            // Cleared before super.start so that run cannot see the initial canceled value.
            canceled = false;
            super.start();    
        }
    }
    private static final int STATE_IDLE = 0; // Focus is not active.
    private static final int STATE_FOCUSING = 1; // Focus is in progress.
    private static final int STATE_CAPTURING = 2; // A capture thread has fired.
    private static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
    private static final int STATE_FAIL = 4; // Focus finishes and fails.
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 5; // Touch focus requested, auto focus not started yet.
    private int focusState = STATE_IDLE;
    /**
     * Both begin as unstarted, canceled instances; restartCapture replaces them each time a
     * capture waits on focus.
     */
    private CaptureThread continuousCaptureThread = new ContinuousCaptureThread();
    private CaptureThread shutterDownCaptureThread = new ShutterDownCaptureThread();
    /**
     * Last focus point in preview coordinates, including the renderer's top offset; (0,0) means no
     * point is remembered.
     */
    private int focusX;
    private int focusY;
    /**
     * False only between startAutoFocus and the following onAutoFocus.
     */
    private volatile boolean autoFocusIdle;
    /**
     * Set by onShutterClick(false) and cleared by onShutterDownCapture and onPreviewStopped; while
     * it is true, further shutter clicks are ignored.
     */
    private volatile boolean doSnapAfterShutterClick;
    /**
     * Checked before doSnapAfterShutterClick in onAutoFocus, so a pending continuous capture wins
     * when both are set.
     */
    private volatile boolean continuousCapturePending;
    private int previewWidth;
    private int previewHeight;
    private boolean mirror;
    private int displayOrientation;
    private FaceView faceView;
    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;
    private boolean meteringAreaSupported;
    private boolean focusAreaSupported;
    private boolean touchFocusEnabled;
    /**
     * Gates updateFocusUI, clearFocus and onSingleTapUp; resetFocus clears it until a renderer,
     * focus modes or a new matrix set it again.
     */
    private boolean mInitialized;
    private FocusRenderer focusRenderer;
	private SoundPool soundPool;
	private int focusSoundId;
	private FocusCallback focusCallback;
    /**
     * Handles the delayed focus reset and the capture messages on the looper given to the
     * constructor.
     */
    private class FocusHandler extends Handler {
        public FocusHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RESET_TOUCH_FOCUS: {
            	Logger2.w(TAG, "RESET_TOUCH_FOCUS--open");
                cancelAutoFocusAndUpdateUi();
                if(CameraHelper.isFaceDetectionSupported()) {
                    focusCallback.startFaceDetection();
                }
                resumeFaceView();
                break;
            }
            case CAPTURE_CONTINUOUS: {
            	Logger2.e(TAG, "CAPTURE_CONTINUOUS");
            	boolean isBurst = (Boolean)msg.obj;
                onContinuousCapture(isBurst);
                break;
            }
            case CAPTURE_SHUTTER_DOWN: {
            	Logger2.e(TAG, "CAPTURE_SHUTTER_DOWN");
            	boolean isBurst = (Boolean)msg.obj;
                onShutterDownCapture(isBurst);
                break;
            }
            }
        }
    }
    private Handler mHandler;
    /**
     * Holds the inverse of the matrix CameraUtil.prepareMatrix builds; it stays the identity until
     * a nonzero preview size is known.
     */
    private Matrix mMatrix;
    public FocusManager(FocusCallback callback, boolean mirror, Looper looper, Context context) {
        mHandler = new FocusHandler(looper);
        mMatrix = new Matrix();
        this.focusCallback = callback;
        setMirror(mirror);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
			AssetFileDescriptor asset = context.getResources().getAssets().openFd("raw/focus_success.ogg");
			// If the asset cannot be opened, the IOException is swallowed and focusSoundId stays
			// 0.
			focusSoundId = soundPool.load(asset, 1);
			asset.close();
		} catch (IOException e) {
		}
    }
    public void setFocusRenderer(FocusRenderer focusRenderer){
    	this.focusRenderer=focusRenderer;
    	// mMatrix is created in the constructor, so this always sets the flag to true.
    	mInitialized = mMatrix != null;
    }
    public void setFocusModes(boolean focusAreaSupported, boolean meteringAreaSupported, boolean touchFocusEnabled){
    	 this.focusAreaSupported=focusAreaSupported;
    	 this.meteringAreaSupported=meteringAreaSupported;
    	 this.touchFocusEnabled=touchFocusEnabled;
    	 mInitialized = true;
    	 autoFocusIdle=true;
    }
    public void setPreviewSize(int previewWidth, int previewHeight) {
    	Logger2.e(TAG, "setPreviewSize["+previewWidth+","+previewHeight+"]");
        // The matrix is rebuilt only when the size changes, but the focus point is recentred on
        // every call.
        if (this.previewWidth != previewWidth
                || this.previewHeight != previewHeight) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            updateMatrix();
        }
        focusX=this.previewWidth / 2;
        // For a 1080x1440 preview with a renderer top offset of 200, the centre is (540, 920).
        focusY=this.previewHeight / 2 +focusRenderer.getStartTop();
    }
    public void updateFocusCenter(){
        focusX=this.previewWidth / 2;
        focusY=this.previewHeight / 2 +focusRenderer.getStartTop();
    }
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }
    private void updateMatrix() {
    	// A zero size would give a degenerate matrix, so the update waits until setPreviewSize
    	// supplies real dimensions.
    	if(previewWidth != 0 && previewHeight != 0){
    		Matrix matrix = new Matrix();
    		CameraUtil.prepareMatrix(matrix, mirror, displayOrientation, previewWidth,
    		        previewHeight);
    		matrix.invert(mMatrix);
    		mInitialized = focusRenderer != null;
    	}
    }
    public void onShutterClick(boolean isDown){
    	// A shutter release focuses first and snaps when focus ends; a press captures at once
    	// through onShutterDownCapture(true), which also cancels auto focus.
    	if(!doSnapAfterShutterClick){
    		if(!isDown){
    			Logger2.d(TAG, "FocusOverlayManager--doSanpAfterShutterClick");
    			// Do snap after focus finishes.
    			doSnapAfterShutterClick = true;
    			// No remembered point, as after prepareTouchCapture or resetFocus, so doFocus
    			// focuses at the centre without requesting a picture.
    			if (focusX == 0 && focusY == 0) {
    				doFocus();
    			} else {
    				onSingleTapUp(focusX, focusY,   true, true);
    			}
    		}else{
    			// Capture the picture right away when the shutter is pressed down.
    			onShutterDownCapture(true);
    		}
    	}    
    }

	public void doFocus() {
		Logger2.d(TAG, "FocusOverlayManager--doFocus");
		// Use the center as a default focus position.
		onSingleTapUp(previewWidth / 2, previewHeight / 2 + focusRenderer.getStartTop(), false,
				false);
	}
    /**
     * A touch capture focuses at the preview centre: the last focus point is forgotten, so the
     * following onShutterClick(false) focuses through doFocus.
     */
    public void prepareTouchCapture() {
        focusX = 0;
        focusY = 0;
    }
    public void setDoSnapAfterShutterClick(boolean doSnapAfterShutterClick){
    	this.doSnapAfterShutterClick = doSnapAfterShutterClick;
    }
     public boolean shouldSetDoSnapAfterShutterDown(){
    	 boolean result = false;
    	 // True when the renderer is visible and either auto focus is still running or a
    	 // shutter-down capture thread has started and not yet been canceled.
    	 if (focusRenderer.getVisibility() == View.VISIBLE) {
			if (autoFocusIdle) {
			        if (!shutterDownCaptureThread.isCanceled()) {
			                result = true;
			        }
			} else {
			        result = true;
			}
    	 }
    	 Logger2.e(TAG, "shouldSetDoSnapAfterShutterDown--"+result);
    	 return result;
     }
    public void onAutoFocus(boolean focused, boolean shutterIsPressed, boolean playSound) {
    	Logger2.d(TAG, "onAutoFocus");
        // Only a cycle started by startAutoFocus is completed here; when idle it only marks focus
        // idle, and onFocusFinished is called in every case.
        if (focusState == STATE_FOCUSING) {
        	boolean hasCapturePending = false;
        	Logger2.e(TAG, "onAutoFocus--"+continuousCapturePending+"--"+doSnapAfterShutterClick);
            // The waiting capture runs on a new thread, so its message reaches the handler after
            // this method has updated the UI and scheduled the reset.
            if(continuousCapturePending) {
            	continuousCaptureThread.cancel();
            	continuousCaptureThread.restartCapture();
            	hasCapturePending = true;
            } else if(doSnapAfterShutterClick) {
            	shutterDownCaptureThread.cancel();
            	shutterDownCaptureThread.restartCapture();
            	hasCapturePending = true;            	
            }
            autoFocusIdle = true;
            if (focused ) {
            	focusState = STATE_SUCCESS;
            } else {
            	focusState = STATE_FAIL;
            }
            updateFocusUI("onAutoFocus--STATE_FOCUSING");
            if(focused && playSound) {
            	soundPool.play(focusSoundId, 1, 1, 0, 0, 1f);
            }
            // With a capture pending, the areas reset after 300 ms; otherwise the focus result
            // stays on screen for 1500 ms.
            if (hasCapturePending) {
                mHandler.removeMessages(RESET_TOUCH_FOCUS);
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, 300);
            } else {
            	mHandler.removeMessages(RESET_TOUCH_FOCUS);
                mHandler
                        .sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, 1500);
            }
        } else if (focusState == STATE_IDLE) {
            autoFocusIdle=true;
        }
        focusCallback.onFocusFinished();
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeFocusAreas(int focusWidth, int focusHeight,
            int x, int y, int previewWidth, int previewHeight,boolean doSnapAfterClick) {
        // One area with weight 1 is created once; later taps overwrite its rect in place.
        if (focusAreas == null) {
            focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        // Convert the coordinates to driver format.
        calculateFocusRect(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight,
                focusAreas.get(0).rect);
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeMeteringAreas(int focusWidth, int focusHeight,
           int x, int y, int previewWidth, int previewHeight,boolean doSnapAfterClick) {

        if (meteringAreas == null) {
            meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        calculateFocusRect(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight,
                meteringAreas.get(0).rect);
    }
    /**
     * Area size is the focus size times areaMultiple, truncated; a 200x200 focus gives a 200x200
     * focus area and a 300x300 metering area. The top-left corner is bounded with CameraUtil.clamp
     * between 0 and the preview size minus the area, then the rectangle is mapped through mMatrix.
     */
    private void calculateFocusRect(int  focusWidth, int focusHeight, float areaMultiple, int x, int y,
            int previewWidth, int previewHeight,  Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int centerX = x;
        int centerY = y;
        int left = CameraUtil.clamp(centerX - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = CameraUtil.clamp(centerY - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        CameraUtil.rectFToRect(rectF, rect);
    }
    public void onSingleTapUp(int x, int y,boolean setDoSnapAtferClick,boolean setDoSnapAtferClickIgnoreLongPress) {
        // Taps are dropped while touch focus is off, before initialisation, or while a focus cycle
        // is running.
        if (!touchFocusEnabled || !mInitialized||focusState == STATE_FOCUSING) {
            return;
        }
        Logger2.d(TAG, "FocusOverlayManager--onSingleTapUp");
        
        // Clear any finished touch focus.
        if(focusAreas != null) {
			if (focusState == STATE_FOCUSING)
				return;

			// A finished result from the last tap is wiped before the new areas are built.
			if (focusState == STATE_SUCCESS || focusState == STATE_FAIL) {
				Logger2.d(TAG, "FocusOverlayManager--onSingleTapUp--resetTouchFocus");
				clearFocus();
			} 
        }
        // A second tap while this one is still being set up is ignored.
        if(focusState==STATE_FOCUSING_SNAP_ON_FINISH )
    		return ;
        // Initialize variables.
        focusState=STATE_FOCUSING_SNAP_ON_FINISH;//lock auto focus
        focusX=x;
        focusY=y;
        int focusWidth=focusRenderer.getFocusWidth();
        int focusHeight=focusRenderer.getFocusHeight();
        int previewWidth=this.previewWidth;
        int previewHeight=this.previewHeight;
        if (focusAreaSupported) {
        	Logger2.d(TAG, "FocusOverlayManager--onSingleTapUp--initializeFocusAreas");
            initializeFocusAreas(focusWidth,
                    focusHeight, x, y, previewWidth, previewHeight,setDoSnapAtferClick);
        }
        if (meteringAreaSupported) {
        	Logger2.d(TAG, "FocusOverlayManager--onSingleTapUp--initializeMeteringAreas");
            initializeMeteringAreas(focusWidth,
                    focusHeight,x, y, previewWidth, previewHeight,setDoSnapAtferClickIgnoreLongPress);
        }
        // Without focus-area support, the renderer shows focus at the centre even though the tap
        // point is kept in focusX and focusY.
        if (!focusAreaSupported) {
        	focusRenderer.setFocusAtCenter(previewWidth, previewHeight);
		} else {
			focusRenderer.setFocusAt(x, y, previewWidth, previewHeight);
		}
        if(CameraHelper.isFaceDetectionSupported()) {
        	focusCallback.stopFaceDetection();
        }
        clearFaceView();
    	// The picture request is registered before auto focus starts, so the callback can act when
    	// focus finishes.
    	if(setDoSnapAtferClick||setDoSnapAtferClickIgnoreLongPress) {
    		focusCallback.takePictureAfterFocus();
    	}
    	Logger2.d(TAG, "FocusOverlayManager--onSingleTapUp--autoFocus");
        // Must come last, since it moves focusState from the lock value to STATE_FOCUSING.
        startAutoFocus();
    }
    public void setStateIdle(){
    	focusState = STATE_IDLE;
    }
    public void onPreviewStopped() {
        doSnapAfterShutterClick = false;
    	focusState = STATE_IDLE;
        clearFocus();  
        updateFocusUI("onPreviewStopped");
    }
    /**
     * Also forgets the focus point and drops mInitialized, so the UI stays untouched until the
     * manager is set up again.
     */
    public void resetFocus() {
    	onPreviewStopped();
    	focusX=0;
		focusY=0;
		mInitialized=false;
    }
    public void releaseSoundPool() {
    	if (soundPool != null) {
    		soundPool.release();
    	}
    }
	private void startAutoFocus() {
		// The state is set before updateFocusUI so the renderer shows focus started; pending
		// resets are removed so an earlier RESET_TOUCH_FOCUS cannot cancel this cycle.
		autoFocusIdle = false;
		focusState = STATE_FOCUSING;
		if (faceView != null) {
			faceView.pause();
		}
		removeMessages(AUTO_FOCUS);
		updateFocusUI(AUTO_FOCUS);
		Log.v(TAG,"Start autofocus.");
		focusCallback.startAutoFocus();
	}
    /**
     * Runs from RESET_TOUCH_FOCUS; the camera's auto focus is canceled only if a cycle is still
     * running, then the state returns to idle.
     */
    private void cancelAutoFocusAndUpdateUi() {
    	Log.v(TAG,"Cancel autofocus with updating ui.");
        clearFocus();
        if (focusState == STATE_FOCUSING) {
        	focusCallback.cancelAutoFocus();
        }
        if (faceView != null) {
            faceView.resume();
        }
        focusState = STATE_IDLE;
        updateFocusUI("cancelAutoFocus");
        removeMessages("cancelAutoFocus");
    }
    /**
     * Ends a continuous capture: the areas are cleared, the state returns to idle, and the pending
     * flag and thread are reset so that later focus results do not trigger it again.
     */
    private void onContinuousCapture(boolean isBurst) {
    	clearFocus();
        if (isBurst) {
        	removeMessages("continuousCapture");
        	focusCallback.cancelAutoFocus();
        }
        focusCallback.doContinuousCapture();
        focusState = STATE_IDLE;
        continuousCapturePending=false;
        continuousCaptureThread.cancel();
    }
    /**
     * Same sequence for a shutter-down capture; clearing doSnapAfterShutterClick lets the next
     * shutter click be handled.
     */
    private void onShutterDownCapture(boolean isBurst) {
    	clearFocus();
    	if (isBurst) {
        	removeMessages("shutterDownCapture");
    		focusCallback.cancelAutoFocus();
    	}
        focusCallback.doShutterDownCapture();
        focusState = STATE_IDLE;
        doSnapAfterShutterClick = false;
        shutterDownCaptureThread.cancel();
    }
    private void clearFaceView() {
    	if(faceView != null && !faceView.isPaused()) {
			faceView.clear();
			faceView.pause();
		}
    }
    private void resumeFaceView() {
    	if(faceView != null && !faceView.isPaused()) {
			faceView.resume();
		}
    }
    public List<Camera.Area> getFocusAreas() {
    	return focusAreas;
    }
    public List<Camera.Area> getMeteringAreas() {
    	return meteringAreas;
    }
    /**
     * Maps focusState onto the renderer; STATE_CAPTURING and STATE_FOCUSING_SNAP_ON_FINISH leave
     * it unchanged, and idle with areas still set changes nothing.
     */
    public  void  updateFocusUI(String title){
    	Logger2.d(TAG, "FocusOverlayManager--updateFocusUI-->"+title);
    	if (!mInitialized)
    		return;
    	FocusIndicator focusRenderer=this.focusRenderer;
    	Log.v(TAG, "updateFocusUI.mState="+focusState);
        if (focusState == STATE_IDLE) {
            if (focusAreas == null) {
            	Logger2.d(TAG, "updateFocusUI--clear");
                focusRenderer.clear();
            } else {
            	Logger2.d(TAG, "updateFocusUI--showStart");
            }
        } else if (focusState == STATE_FOCUSING) {
        	Logger2.d(TAG, "updateFocusUI--showStart");
            focusRenderer.onFocusStarted();
        } else if (focusState == STATE_SUCCESS) {
        	Logger2.d(TAG, "updateFocusUI--STATE_SUCCESS");
            focusRenderer.onFocusSucceeded(false);
        } else if (focusState == STATE_FAIL) {
        	Logger2.d(TAG, "updateFocusUI--STATE_FAIL");
            focusRenderer.onFocusFailed(false);
        }
    }
    /**
     * Does nothing before initialisation, so the areas survive a clear until mInitialized is set.
     */
    public void clearFocus(){
    	if (!mInitialized)
    		return;
    	focusRenderer.clear();
		focusAreas = null;
		meteringAreas = null;
    }
    /**
     * Only RESET_TOUCH_FOCUS is removed whatever the reason; the string is just logged.
     */
    public void removeMessages(String why) {
		Logger2.e(TAG, "removeMessages by "+why);
		mHandler.removeMessages(RESET_TOUCH_FOCUS);
		Logger2.w(TAG, "removeMessages--close");
	}
    /**
     * Implemented by the camera host; the reset and capture callbacks arrive on the handler's
     * looper, the others on whichever thread calls into this manager.
     */
    public interface FocusCallback{
    	public void cancelAutoFocus();
    	public void startAutoFocus();
    	public void startFaceDetection();
    	public void stopFaceDetection();
    	public void takePictureAfterFocus();
    	public void doShutterDownCapture();
    	public void doContinuousCapture();
    	public void onFocusFinished();
	}
}
