/*
 * Runs a full-screen camera screen that shows a live, filtered preview through GPUImage, takes a
 * still, shows the filtered result and saves it. onCreate builds the views and loads settings, and
 * onResume opens the camera through CameraHolder.startPreview. startPreview sizes the preview,
 * reads focus support, binds the camera to gpuImage and then posts CODE_REFRESH_PREVIEW and a
 * delayed MSG_PREVIEW_READY to mHandler. A capture runs startCapture, then an optional countdown
 * (MSG_GIF_SPEED and onCaptureStep), then startCaptureWithFocus and takePicture. takePicture
 * writes the JPEG to a temp file, processCapturedFile filters a scaled copy, and MSG_APPLY_FILTER
 * shows it. Saving reloads that file at a larger bound, filters and writes it, then hands off
 * through onSaveFinished. The cameraState integer and mHandler on the main thread are the shared
 * state that keep touches, clicks and camera calls in order.
 */
package cn.garrilix.gpucamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garrilix.camera.CameraCorrectActivity;
import cn.garrilix.camera.FocusManager;
import cn.garrilix.camera.ui.FilterHorizontalScrollView;
import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.ui.FocusStateListener;
import cn.garrilix.camera.ui.PreviewFrameLayout;
import cn.garrilix.camera.ui.RotateImageView;
import cn.garrilix.camera.ui.RotateTextView;
import cn.garrilix.camera.ui.SudokuView;
import cn.garrilix.camera.util.AnimationEndListener;
import cn.garrilix.camera.util.CameraHelper;
import cn.garrilix.camera.util.CameraUtil;
import cn.garrilix.camera.util.PictureSize;
import cn.garrilix.camera.util.PreviewSizer;
import cn.garrilix.camera.util.SizeChooser;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.EnvironmentChecker;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.logging.DensityUtils;
import cn.garrilix.lib.logging.ImageLoader;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.lib.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.dailog.CameraWarningDialog;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.dailog.ExitDialog;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.photowonder.BaseWonderActivity;
import cn.garrilix.motu.photowonder.ImageSaveController;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 拍摄界面的activity
 */
public class ActivityGPUCamera extends BaseWonderActivity implements
        Camera.OnZoomChangeListener, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, FocusManager.FocusCallback,
        TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener {
    private static final String TAG = ActivityGPUCamera.class.getName();
    /**
     * Static, so one lock is shared by every instance of this activity; applyZoomValue holds it
     * while it reads and writes zoom parameters.
     */
    private static Object zoomLock = new Object();

    /**
     * Focus indicator view. initFocusManager gives it to FocusManager, and setupPreview tells it
     * the top margin of the preview.
     */
    protected FocusRenderer focusRenderer;
    /**
     * Holds preview size, margins, display size and the touch-capture rectangle; setupPreview and
     * layoutZoomBar fill it and onTouch queries it.
     */
    protected PreviewSizer previewSizer;

    /**
     * Read from the "GPUCamera.ReturnDirectly" intent extra; when true, onSaveFinished returns the
     * saved URI as the activity result and skips the editor.
     */
    protected boolean returnDirectly; // 是否直接返回结果
    /**
     * Same view that gpuImage renders into; updatePreviewAndPictureSize pins its size, and
     * enableCapture/disableCapture attach or remove this activity as its touch listener.
     */
    protected GPUCameraGLSurfaceView glSurfaceView;
    protected View overlayView;
    protected RotateImageView flashButton;
    protected RotateImageView gridButton;
    protected RotateImageView touchModeButton;
    protected RotateImageView delayButton;
    protected RotateImageView switchCameraButton;
    protected RotateImageView captureButton;
    protected RotateImageView closeButton;
    protected ImageView resultImageView;
    protected RotateImageView retakeButton;
    protected RotateImageView saveButton;
    protected RotateImageView filterSwitchButton;
    protected View resultLayout;
    private TwoWaysRangeSeekBar zoomSeekBar;
    /**
     * Renders the live camera frames with the selected preview filter; selectFilter and
     * retakePicture swap its filter.
     */
    protected GPUImage gpuImage;
    /**
     * Used by startPreview to compute display orientation and to query whether the open camera
     * faces front.
     */
    protected CameraOrientation cameraInfo;
    /**
     * Owns the open camera proxy and current camera id; every open, release and parameter change
     * goes through it.
     */
    protected CameraHolder cameraHolder;
    /**
     * Sets the three focus-support flags from the open camera: a front camera gets all false, a
     * back camera reads them from its parameters. Must run after the camera is opened and before
     * initFocusManager, which copies these flags into FocusManager. When auto focus exists, the
     * camera is also switched to FOCUS_MODE_AUTO.
     */
    private void readCameraParameters() {
        if (cameraHolder == null || cameraHolder.camera == null) {
            return;
        }
        Camera.Parameters params = cameraHolder.camera.getParameters();
        if (params == null) {
            return;
        }
        if (useFrontCamera) {
            focusAreasSupported = false;
            meteringAreasSupported = false;
            autoFocusSupported = false;
        } else {
            focusAreasSupported = CameraUtil.isFocusAreaSupported(params);
            meteringAreasSupported = CameraUtil.isMeteringAreaSupported(params);
            List<String> supportedFocusModes = params
                    .getSupportedFocusModes();
            // A null or empty focus-mode list counts as no auto focus.
            if (supportedFocusModes != null
                    && supportedFocusModes.size() > 0) {
                autoFocusSupported = supportedFocusModes
                        .contains(Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                autoFocusSupported = false;
            }
        }
        if (autoFocusSupported) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraHolder.camera.c(params);
        }
    }

    /**
     * Creates FocusManager once and reuses it on later opens. On reuse it drops the manager's
     * pending messages and updates its mirror flag, because the facing may have changed after a
     * camera switch.
     */
    private void initFocusManager() {
        if (focusManager == null) {
            focusManager = new FocusManager(this, useFrontCamera,
                    getMainLooper(), this);
            focusManager.setFocusRenderer(focusRenderer);
        } else {
            focusManager.removeMessages("initializeFocusManager");
            focusManager.setMirror(useFrontCamera);
        }
        focusManager.setFocusModes(focusAreasSupported,
                meteringAreasSupported, autoFocusSupported);
    }

    private void resetZoomIfSupported() {
        if (isZoomSupported()) {
            resetZoom();
        }
    }

    /**
     * Refreshed by isZoomSupported as a side effect each time it is called.
     */
    private List<Integer> zoomRatios;
    // NOTE : zoomIndex 实际上恒为0
    private int zoomIndex;
    /**
     * Highest zoom step of the current camera, cached by isZoomSupported; applyZoomValue scales
     * the 0..100 slider onto 0..maxZoom with it.
     */
    private float maxZoom;

    /**
     * Besides answering, re-reads maxZoom and zoomRatios from the camera. Zoom counts as usable
     * only for a back camera with maxZoom above 1 and exactly maxZoom + 1 ratios, e.g. maxZoom 30
     * needs 31 entries. Any exception while reading parameters, such as a released camera, is
     * caught and leaves the answer false.
     */
    public boolean isZoomSupported() {
        boolean isZoomSupported = false;
        if (!useFrontCamera) {
            try {
                Camera.Parameters params = cameraHolder.camera.getParameters();
                if (params != null) {
                    if (!params.isZoomSupported()) {
                        maxZoom = 1;
                        zoomRatios = null;
                    } else {
                        maxZoom = params.getMaxZoom();

                        zoomRatios = params.getZoomRatios();
                        isZoomSupported = !(maxZoom <= 1
                                || zoomRatios == null || zoomRatios.size() != maxZoom
                                + 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return isZoomSupported;
    }

    private void resetZoom() {
        zoomIndex = 0;
    }

    /**
     * Sets up the flash button for the camera just opened. A front camera or fewer than two
     * supported modes disables the button. Otherwise it is enabled only in capture mode, and the
     * saved mode is applied if this camera supports it, falling back to FLASH_AUTO.
     * updateFlashIcon then shows either the disabled icon or the icon of the active mode.
     */
    private void initFlashStatus() {
        boolean isFlashEnable = false;
        if (useFrontCamera) {
            flashButton.setEnabled(false);
        } else {
            List<Integer> supportedFlashModes;
            supportedFlashModes = cameraHolder.getSupportedFlashModes();
            Logger2.d("YTL", "initFlashStatus mIsCaptureMode=" + captureMode + "  fm.size()=" + supportedFlashModes.size());
            if (supportedFlashModes.size() >= 2) {
                if (!captureMode) {
                    flashButton.setEnabled(false);
                } else {
                    isFlashEnable = true;
                    flashButton.setEnabled(true);
                }

                // rotatableViews is a HashSet, so re-adding the button on every camera open does
                // not duplicate it.
                if (rotatableViews != null) {
                    rotatableViews.add(flashButton);
                }
                // 初始化Flash模式
                int mode = getSavedFlashMode();
                if (supportedFlashModes.contains(mode)) {
                    cameraHolder.setFlashMode(mode);
                } else if (supportedFlashModes.contains(FLASH_AUTO)) {
                    cameraHolder.setFlashMode(FLASH_AUTO);
                }
            } else {
                flashButton.setEnabled(false);
            }
        }
        updateFlashIcon(isFlashEnable);
    }
    /**
     * The preference key must match the one written in CameraHolder.setFlashMode; with nothing
     * stored it yields FLASH_AUTO (0).
     */
    public int getSavedFlashMode(){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	return sharedPreferences.getInt("flahs_mode", FLASH_AUTO);

    }
    /**
     * Separate GPUImage used for filtering still bitmaps, created lazily; it gets a fresh filter
     * built from the current label each time, apart from the preview's gpuImage.
     */
    private GPUImage filterGpuImage;
    /**
     * Last selected filter; selectFilter compares labels against it to skip reloading the same
     * filter.
     */
    private FilterItem currentFilter;
    /**
     * Filtered copy of the capture shown in the result view; onDestroy recycles it.
     */
    protected Bitmap resultBitmap;
    /**
     * Camera display rotation computed in startPreview and applied to both the camera and
     * gpuImage.
     */
    private int displayRotation;

    protected View focusView;
    private boolean focusAreasSupported;

    private boolean meteringAreasSupported;
    protected boolean autoFocusSupported;
    /**
     * Set on the first finger down and cleared when a second finger arrives, so tap-to-focus only
     * fires for single-finger taps.
     */
    private boolean touchPending;
    /**
     * Both the confirm and the cancel path finish the activity; MSG_DHOW_EXIT_DIALOG routes every
     * fatal camera failure here.
     */
    public void showExitDialog() {
        ExitDialog.create(
                new ConfirmDialog.DismissCallback() {
                    @Override
                    public void onClicked() {
                        finish();
                    }
                }, new ConfirmDialog.OnDismissListener() {
            @Override
            public void onCancel() {
                finish();
            }
        }).show(getFragmentManager(), "");

    }
    private SudokuView sudokuView;
    private View touchHintView;

    /**
     * Views that OrientationTracker rotates as the device turns; a Set, so later re-adds from
     * initFlashStatus or inflateResultLayout are harmless.
     */
    protected Set<FocusStateListener> rotatableViews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    /**
     * Order matters: the content view must be set before any findViewById, and
     * captureState.loadSettings must run before initCameraFacing, which reads autoFrontEnabled.
     * findViews must come before setListeners and initFilterBar, which use the views it looks up.
     * The camera is not opened here; onResume does that.
     */
    protected void initActivity() {
        Intent intent = getIntent();
        returnDirectly = intent.getBooleanExtra(
                "GPUCamera.ReturnDirectly", false);

        // 退出开行相机
        if (AppSettings.isMotuCameraEnabled()) {
            AppSettings.setMotuCameraEnabled(false);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.z);

        DisplayMetrics dm = new DisplayMetrics();
        // Screen density, used in onTouch to turn the 60 dp swipe threshold into pixels.
        density = this.getResources().getDisplayMetrics().density;
        gpuImage = new GPUImage(this);
        // Binds the preview renderer to the GL view q7, the same view findViews later casts to
        // GPUCameraGLSurfaceView.
        gpuImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.q7));

        captureState.loadSettings();
        cameraInfo = new CameraOrientation(this);
        cameraHolder = new CameraHolder();
        cameraHolder.initCameraFacing();
        DensityUtils.init(this);
        previewSizer = new PreviewSizer(true);

        findViews();
        setListeners();
        initFilterBar();
        showFirstUseWarning();

        // The countdown sound is loaded only when the camera-sound setting is non-zero; otherwise
        // soundPool stays null and onCaptureStep skips playback.
        if (captureState.soundEnabled) {
            loadShutterSound();
        }

        updateButtonIcons();


        // add touch capture
        if (AppSettings.getBoolean(24, true)) {
            // Setting 24 defaults to true, so the hint shows until onTouch clears it on the first
            // touch.
            touchHintView.setVisibility(View.VISIBLE);
            touchHintView.setOnTouchListener(this);
        }
    }

    protected void updateButtonIcons() {
        if (captureState.gridEnabled && gridButton != null) {
            if (captureState.gridEnabled) {
                gridButton.setImageResource(R.drawable.dd);
            } else {
                gridButton.setImageResource(R.drawable.db);
            }
        }
        if (captureState.touchEnabled) {
            if (touchModeButton != null) {
                touchModeButton.setImageResource(R.drawable.dg);
            } else {
                touchModeButton.setImageResource(R.drawable.df);
            }
        }
        if (captureState.delayEnabled) {
            if (delayButton != null) {
                delayButton.setImageResource(R.drawable.d7);
            } else {
                delayButton.setImageResource(R.drawable.d6);
            }
        }
    }

    /**
     * Creates rotatableViews, so it must run before any code that adds to that set. The zoom seek
     * bar starts at value 0 and hidden.
     */
    protected void findViews() {
        previewFrame = (PreviewFrameLayout) findViewById(R.id.q6);
        focusRenderer = (FocusRenderer) findViewById(R.id.qb);
        focusView = findViewById(R.id.e4);
        glSurfaceView = (GPUCameraGLSurfaceView) findViewById(R.id.q7);
        overlayView = findViewById(R.id.dy);
        flashButton = (RotateImageView) findViewById(R.id.dz);
        gridButton = (RotateImageView) findViewById(R.id.e0);
        touchModeButton = (RotateImageView) findViewById(R.id.e1);
        delayButton = (RotateImageView) findViewById(R.id.e2);
        switchCameraButton = (RotateImageView) findViewById(R.id.e3);
        captureButton = (RotateImageView) findViewById(R.id.e5);
        closeButton = (RotateImageView) findViewById(R.id.e6);
        filterButton = (RotateImageView) findViewById(R.id.e7);
        touchHintView = findViewById(R.id.eb);
        zoomSeekBar = (TwoWaysRangeSeekBar) findViewById(R.id.e_);
        zoomSeekBar.setSelectedValue(0);
        zoomSeekBar.setVisibility(View.GONE);
        rotatableViews = new HashSet<FocusStateListener>();
        rotatableViews.add(flashButton);
        rotatableViews.add(gridButton);
        rotatableViews.add(touchModeButton);
        rotatableViews.add(delayButton);
        rotatableViews.add(switchCameraButton);
        rotatableViews.add(closeButton);
        rotatableViews.add(captureButton);
        rotatableViews.add(filterButton);
    }

    /**
     * The orientation tracker is only created here; onResume enables it and onPause disables it.
     */
    protected void setListeners() {


        orientationTracker = new OrientationTracker(this);
        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        glSurfaceView.setOnTouchListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        touchModeButton.setOnClickListener(this);
        delayButton.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        zoomSeekBar.setOnRangeSeekBarChangeListener(this);

    }

    /**
     * A pool with a single stream holds just the countdown tick. The asset descriptor is closed
     * right after load; an IOException is only printed, leaving countdownSoundId at its default.
     */
    private void loadShutterSound() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetManager am = getResources().getAssets();
			/* 读取文件 */
            AssetFileDescriptor assetFileDescripor = am.openFd("raw/countdown.ogg");
            countdownSoundId = soundPool.load(assetFileDescripor, 1);
            assetFileDescripor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stub can be inflated only once, so later calls reuse resultLayout and just look up its
     * children again. The filter-switch icon copies the current state of the filter bar. The three
     * buttons take the current orientation without animation so they do not spin in on first show.
     */
    protected void inflateResultLayout() {
        if (resultLayout == null) {
            resultLayout = ((ViewStub) findViewById(R.id.e8)).inflate();
            resultLayout.setVisibility(View.GONE);

        }
        resultImageView = (ImageView) resultLayout.findViewById(R.id.m5);
        retakeButton = (RotateImageView) resultLayout.findViewById(R.id.m3);
        saveButton = (RotateImageView) resultLayout.findViewById(R.id.m2);
        filterSwitchButton = (RotateImageView) resultLayout
                .findViewById(R.id.m4);
        if (filterManager.isScrollViewShown()) {
            filterSwitchButton.setImageResource(R.drawable.dj);
        } else {
            filterSwitchButton.setImageResource(R.drawable.di);
        }
        if (rotatableViews != null) {
            rotatableViews.add(retakeButton);
            rotatableViews.add(saveButton);
            rotatableViews.add(filterSwitchButton);
        }
        retakeButton.setOrientation(mOrientation, false);
        saveButton.setOrientation(mOrientation, false);
        filterSwitchButton.setOrientation(mOrientation, false);
        resultImageView
                .setOnTouchListener(this);
        retakeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        filterSwitchButton.setOnClickListener(this);
    }

    /**
     * Flash modes stored as ints in preferences and in the lists from getSupportedFlashModes;
     * their order there (auto, on, off) drives the cycle in cycleFlashMode.
     */
    private static final int FLASH_AUTO = 0;
    private static final int FLASH_ON = 1;
    private static final int FLASH_OFF = 2;
    /**
     * Takes the orientationIndex saved when the picture was taken. For index 0 or 2 the result
     * image height becomes width * 4 / 3, e.g. a 1080 px wide window gives 1440; for other indexes
     * it fills the parent. It also pins the filter bar's bottom margin to dimension de.
     */
    private void updatePreviewLayout(int lastCaptureRotation2) {

        if (resultImageView != null) {
            if (lastCaptureRotation2 == 0 || lastCaptureRotation2 == 2) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultImageView
                        .getLayoutParams();
                params.height = DisplayUtil.getWindowWidth(this) * 4 / 3;
                resultImageView.setLayoutParams(params);

            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultImageView
                        .getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                resultImageView.setLayoutParams(params);
            }
            int bottomMargin = (int) getResources().getDimension(
                    R.dimen.de);

            if (filterLayout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterLayout
                        .getLayoutParams();
                if (bottomMargin != lp.bottomMargin) {
                    Logger2.e(TAG, "bottomMargin = " + bottomMargin);
                    lp.bottomMargin = bottomMargin;
                    filterLayout.setLayoutParams(lp);
                }
            }
        }
    }

    private LinearLayout filterLayout;
    private FilterHorizontalScrollView filterScrollView;
    private FilterManager filterManager;
    /**
     * Finger x on down and up; their difference decides whether a touch is a horizontal swipe.
     */
    float touchDownX, touchUpX;
    protected float density;

    /**
     * The filter callback always applies the selection, and shows the filter name overlay only
     * while the filter bar is hidden, because the bar already shows which one is selected.
     */
    private void initFilterBar() {

        filterLayout = (LinearLayout) findViewById(R.id.on);
        filterScrollView = (FilterHorizontalScrollView) filterLayout
                .findViewById(R.id.oo);
        filterScrollView.initViews();
        filterManager = new FilterManager(this, filterScrollView,
                new FilterManager.FilterSelectListener() {
                    @Override
                    public void onFilterSelected(FilterItem info) {
                        if (previewReady) {
                            Logger2.e(TAG, "onFilterChanged info.label" + info.label);
                        }
                        selectFilter(info);
                        if (filterManager != null && !filterManager.isScrollViewShown()) {
                            showFilterName(true, true, info.name);
                        }
                    }
                });
    }

    /**
     * Keeps the capture-screen and result-screen filter buttons showing the same state. The zoom
     * bar is laid out again through the handler and resized right away, since the 95 dp filter-bar
     * offset in both depends on whether the bar is shown.
     */
    private void toggleFilterSwitch() {
        if (filterManager.toggleScrollView()) {
            filterButton.setImageResource(R.drawable.dj);
            if (filterSwitchButton != null) {
                filterSwitchButton.setImageResource(R.drawable.dj);
            }
        } else {
            filterButton.setImageResource(R.drawable.di);
            if (filterSwitchButton != null) {
                filterSwitchButton.setImageResource(R.drawable.di);
            }
        }
        mHandler.obtainMessage(MSG_RELAYOUT_ZOOMBAR, true)
                .sendToTarget();

        resizeZoomBar(false);
    }

    /**
     * Asks the media scanner to index the saved file so it appears in the gallery.
     */
    private void scanMediaFile(final Uri uri) {

        sendBroadcast(new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    }

    protected CaptureState captureState = new CaptureState();

    /**
     * Cleared by disableCapture and set by enableCapture; while false, onKeyDown swallows every
     * key, including back.
     */
    protected boolean captureEnabled = true;
    /**
     * Holds one of CAMERA_DEFAULT (closed), STATE_IDLE, STATE_BUSY (focusing), STATE_CAPTURING or
     * SWITCHING_CAMERA; onTouch, onClick and focusAt test it to ignore input mid-capture or
     * mid-switch.
     */
    private int cameraState = 0;

    private final int CAMERA_DEFAULT = 0;
    private final int STATE_IDLE = 1; // preview is active
    private final int STATE_BUSY = 2;
    private final int CODE_TAKING_PICTRURE_TIMEOUT = 10;
    private static final int STATE_CAPTURING = 3;
    private static final int SWITCHING_CAMERA = 4;

    private final int TOUCH_SINGLE = 1;
    private final int TOUCH_DOUBLE = 2;
    private int zoomIndex_captype = 2;
    private boolean zoomFadeAnimationRunning = false;

    /**
     * Created with the activity on the main thread; camera callbacks, animations and background
     * work post here so view changes run on that thread.
     */
    public Handler mHandler = new MainHandler();

    class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The picture arrived, so the screen leaves capture mode for the result view.
                case MSG_CAPTURE_DONE:
                    setCaptureMode(false);
                    break;
                case MSG_DHOW_EXIT_DIALOG: {
                    showExitDialog();
                    break;
                }
                // The grid stub is inflated on first enable and then only shown or hidden; its
                // lines are sized to the current preview dimensions.
                case MSG_UPDATE_GRID: {
                    if (!captureState.gridEnabled) {
                        if (sudokuView != null) {
                            sudokuView.setVisibility(View.GONE);
                        }
                    } else {
                        if (sudokuView == null) {
                            ViewStub sudokuStub = (ViewStub) previewFrame
                                    .findViewById(R.id.q8);
                            sudokuView = (SudokuView) sudokuStub
                                    .inflate();
                        }
                        sudokuView.setVisibility(View.VISIBLE);
                        sudokuView.setGridSize(previewSizer.isPortrait(),
                                previewSizer.getPreviewWidth(),
                                previewSizer.getPreviewHeight());
                        sudokuView.invalidate();
                    }
                    break;
                }

                // Posted by startPreview once the camera is bound; releaseCamera removes a pending
                // one so setupPreview does not run against a closed camera and finish the
                // activity.
                case CODE_REFRESH_PREVIEW: {

                    setupPreview();
                    break;
                }
                // The touch-capture bar layout exists only while touch capture is on; it is
                // inflated lazily, then re-laid out against the current margins each time it is
                // shown.
                case CODE_UPDATE_TOUCH: {
                    if (!captureState.touchEnabled) {
                        if (zoomBarLayout != null) {
                            zoomBarLayout.setVisibility(View.GONE);
                        }
                        break;
                    }

                    if (zoomBarLayout == null) {
                        inflateZoomBar();
                    }
                    refreshZoomBar();
                    zoomBarLayout.setVisibility(View.VISIBLE);

                    break;
                }
                // One countdown step; arg1 is the seconds left, counting 3, 2, 1, 0.
                case MSG_GIF_SPEED: {

                    onCaptureStep(msg.arg1, false);
                    break;
                }
                // Makes sure the result layout exists before MSG_APPLY_FILTER tries to show it.
                case CODE_LOADFINISH_RETURN_DIRECT: {

                    if (resultLayout == null) {
                        inflateResultLayout();
                    }

                    break;
                }
                case MSG_RELAYOUT_ZOOMBAR: {

                    layoutZoomBar();


                    break;
                }
                case MSG_APPLY_ZOOM_VALUE: {
                    applyZoomValue(msg.arg1);
                    break;
                }
                // obj is a Boolean: true shows the zoom bar, false hides it.
                case MSG_SHOW_ZOOM_BAR: {
                    showZoomBar((Boolean) msg.obj);
                    break;
                }
                // Sent 3 s after a zoom gesture or drag ends; it fades the bar out only if the
                // current camera still zooms.
                case MSG_HIDE_ZOOM_BAR: {
                    if (isZoomSupported()) {
                        fadeOutZoomBar();
                    }
                    break;
                }
                // The filtered bitmap is set only in result mode; the layout is made visible in
                // any case, so resultLayout must already be inflated when this arrives.
                case MSG_APPLY_FILTER: {
                    if (resultBitmap != null && !captureMode) {

                        updatePreviewLayout(lastCaptureRotation);
                        resultImageView
                                .setImageBitmap(resultBitmap);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // Sent 500 ms after startPreview, so controls stay disabled until the preview has
                // had time to start.
                case MSG_PREVIEW_READY: {
                    enableCapture();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Codes dispatched by MainHandler.handleMessage; each must stay distinct.
     */
    private static final int MSG_CAPTURE_DONE = 1;
    private final int MSG_DHOW_EXIT_DIALOG = 2;
    private final int MSG_UPDATE_GRID = 3;
    protected final static int CODE_REFRESH_PREVIEW = 4;
    private final static int CODE_UPDATE_TOUCH = 5;
    private final static int MSG_GIF_SPEED = 6;
    protected static final int CODE_LOADFINISH_RETURN_DIRECT = 7;
    private static final int MSG_RELAYOUT_ZOOMBAR = 8;
    private static final int MSG_APPLY_ZOOM_VALUE = 400;
    private static final int MSG_SHOW_ZOOM_BAR = 401;
    private static final int MSG_HIDE_ZOOM_BAR = 402;

    protected static final int MSG_APPLY_FILTER = 403;
    private final static int MSG_PREVIEW_READY = 404;
    /**
     * True while the live preview is showing, false while a captured result is shown; onResume,
     * selectFilter and onKeyDown branch on it.
     */
    protected boolean captureMode = true;

    private boolean previewReadyFlag = false;
    private View captureAnimLayout;
    private RotateImageView captureAnimView;

    private SoundPool soundPool;
    private int countdownSoundId;
    /**
     * Last rounded device orientation in degrees, -1 until the first orientation event.
     */
    private int mOrientation = -1;
    /**
     * Longest-side bound for loading the capture shown on the result screen; openCapturedInEditor
     * reloads at 1200 for saving.
     */
    private int defaultPhotoSize = 800;
    private int photoSize = defaultPhotoSize;
    private ProgressDialog loadingDialog;
    protected boolean previewReady = false;

    /**
     * Set when showZoomBar interrupts a fade so that the fade's end listener does not hide the bar
     * again.
     */
    private boolean zoomFadeRunning = false;
    private View zoomBarLayout;

    private boolean pinchZooming;
    private boolean zoomTouching;
    /**
     * Set when a zoom-bar fade finishes and cleared when a new one starts; showZoomBar uses it to
     * see that a fade is still running.
     */
    protected boolean zoomBarFadeDone;
    /**
     * Finger distance and slider value recorded when the second finger lands; ACTION_MOVE measures
     * pinch progress against them.
     */
    private int initialPinchDistance;
    private int initialZoomProgress;

    /**
     * The first-use hint consumes its touch and turns itself off for good. While capturing or
     * switching cameras every touch is consumed. Otherwise ACTION_UP is resolved in order: end of
     * a zoom gesture, then a horizontal swipe that changes filters, then touch capture inside the
     * touch area, then tap-to-focus. Touches from the filter scroll view (oo) are not handled
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (v.getId() == R.id.eb) {
            touchHintView.setVisibility(View.GONE);
            touchHintView.setOnTouchListener(null);
            AppSettings.putSettingBoolean(24, false);
        } else if (cameraState != STATE_CAPTURING && cameraState != SWITCHING_CAMERA) {
            if (v.getId() != R.id.oo) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger2.w(TAG, "MotionEvent.ACTION_DOWN");
                        touchDownX = event.getX();
                        touchPending = true;
                        break;
                    case MotionEvent.ACTION_UP: {
                        // Ending a pinch only schedules the bar to hide in 3 s and skips swipe,
                        // capture and focus handling for this lift.
                        if (isZoomSupported() && zoomTouching) {
                            if (mHandler.hasMessages(MSG_HIDE_ZOOM_BAR)) {
                                mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);
                            }
                            mHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_BAR, 3000L);
                            zoomTouching = false;
                            handled = true;
                            break;
                        }
                        touchUpX = event.getX();
                        int delta = (int) (touchUpX - touchDownX);
                        // 水平滑动切换滤镜
                        if (Math.abs(delta) > 60.0F * density) {
                            UiLockManager.isFastDoubleClick();
                            Logger2.i(TAG, "----  delta = " + delta);
                            if (delta > 0) {
                                filterManager.selectPrevious();
                                break;
                            }
                            if (delta < 0) {
                                filterManager.selectNext();
                            }
                            break;
                        }
                        // Touch capture wins over focusing when the lift lands inside the
                        // rectangle that layoutZoomBar set.
                        if (captureState.touchEnabled && previewSizer.isInTouchArea(event.getX(), event.getY())) {
                            captureByTouch();
                            break;
                        }
                        if (touchPending) {
                            touchPending = false;
                            focusAt((int) event.getX(), (int) event.getY());
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (captureMode && zoomTouching && event.getPointerCount() == 2) {
                            pinchZooming = true;
                            // Every 5 px of change in finger distance moves the slider one step,
                            // e.g. spreading the fingers 100 px further apart adds 20 to the
                            // starting value.
                            int progressDelta = (pinchDistance(event) - initialPinchDistance) / 5;
                            int progress = initialZoomProgress + progressDelta;
                            Logger2.e(TAG, "MotionEvent.ACTION_MOVE progress = " + progressDelta);
                            Logger2.e(TAG, "MotionEvent.ACTION_MOVE progress = " + progress);
                            if (initialZoomProgress != -1) {
                                zoomSeekBar.setSelectedValue(progress);
                            }
                            handled = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels the pending tap-focus and, when zoom is usable,
                    // records the pinch baseline and shows the zoom bar at once.
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                        touchPending = false;
                        if (captureMode && zoomSeekBar != null && isZoomSupported()) {
                            zoomTouching = true;
                            mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);
                            mHandler.obtainMessage(MSG_SHOW_ZOOM_BAR, true).sendToTarget();
                            if (event.getPointerCount() == 2) {
                                initialPinchDistance = pinchDistance(event);
                                initialZoomProgress = zoomSeekBar.getSelectedValue();
                            }
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Straight-line distance between the first two pointers, truncated to int; fingers 300 px
     * apart horizontally and 400 px vertically give 500.
     */
    private int pinchDistance(MotionEvent event) {
        return (int) Math
                .sqrt((event.getX(0) - event.getX(1))
                        * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1))
                        * (event.getY(0) - event.getY(1)));
    }

    /**
     * Returns false only outside capture mode; a debounced second tap still returns true so
     * onTouch treats the lift as used. The zoom bar is hidden first. With delay on, controls lock
     * and the countdown starts at 3; otherwise FocusManager is asked to prepare a touch capture
     * and fire the shutter.
     */
    protected boolean captureByTouch() {
        if (!captureMode) {
            return false;
        }
        if (!UiLockManager.isFastDoubleClick()) {
            Logger2.d("YTL", "触屏拍照");
            mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);
            mHandler.removeMessages(MSG_SHOW_ZOOM_BAR);
            mHandler.obtainMessage(MSG_SHOW_ZOOM_BAR, false).sendToTarget();
            if (captureState.delayEnabled) {
                disableCapture();
                mHandler.removeMessages(MSG_GIF_SPEED);
                mHandler.obtainMessage(MSG_GIF_SPEED, 3, 0).sendToTarget();
            } else {
                focusManager.prepareTouchCapture();
                focusManager.onShutterClick(useFrontCamera);
            }
        }
        return true;
    }

    /**
     * immediately = true shows the bar, false hides it. The third branch covers a bar that is
     * still visible while a fade-out runs: the fade is cancelled and zoomFadeRunning is set so the
     * fade's end callback leaves the bar visible.
     */
    private void showZoomBar(boolean immediately) {
        if (zoomSeekBar != null) {
            if (immediately && zoomSeekBar.getVisibility() != View.VISIBLE) {
                resizeZoomBar(true);
                zoomSeekBar.setVisibility(View.VISIBLE);
            } else if (!immediately && zoomSeekBar.getVisibility() != View.GONE) {
                zoomSeekBar.setVisibility(View.GONE);
            } else if (immediately && !zoomBarFadeDone) {
                if (zoomSeekBar.getAnimation() != null) {
                    zoomSeekBar.getAnimation().cancel();
                }

                zoomFadeRunning = true;
                zoomSeekBar.clearAnimation();
                mHandler.removeMessages(MSG_SHOW_ZOOM_BAR);
                resizeZoomBar(true);
                zoomSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A 1 s decelerating fade from opaque to clear. At the end the bar is hidden through
     * MSG_SHOW_ZOOM_BAR unless showZoomBar interrupted it; zoomBarFadeDone is set either way.
     */
    private void fadeOutZoomBar() {
        if (zoomSeekBar.getVisibility() == View.VISIBLE) {
            if (!zoomBarFadeDone) {
                zoomSeekBar.clearAnimation();
            }

            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (!zoomFadeRunning && zoomSeekBar.getVisibility() == View.VISIBLE) {
                        mHandler.obtainMessage(MSG_SHOW_ZOOM_BAR, false).sendToTarget();
                    }
                    zoomBarFadeDone = true;
                }

            });
            zoomBarFadeDone = false;
            zoomFadeRunning = false;
            zoomSeekBar.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Negative values are ignored. The slider value is clamped to 0..100 and scaled to a zoom
     * step: value 50 with maxZoom 30 gives step 15. It does nothing before previewReady or without
     * an open camera, and argument or runtime errors from the parameter update are only printed.
     */
    private void applyZoomValue(int aZoomValue) {
        if (isZoomSupported() && aZoomValue >= 0) {
            Logger2.e(TAG, "updateZoomValue ：try to get synchronized LOCK.");
            synchronized (zoomLock) {
                Logger2.e(TAG, "updateZoomValue ：get synchronized LOCK successfully.");
                if (previewReady && cameraHolder.camera != null) {

                    Logger2.e(TAG, "updateZoomValue ：zoom value before is " + aZoomValue);

                    Camera.Parameters params = null;
                    params = cameraHolder.camera.getParameters();
                    if (params != null) {

                        Logger2.e(TAG, "updateZoomValue ：zoom is " + params.getZoom());
                        int value = Math.min(Math.max(aZoomValue, 0), 100);
                        // maxZoom was just refreshed by isZoomSupported above, so the scale
                        // matches the open camera.
                        int ratio = (int) (value * maxZoom / 100);

                        if (ratio < 0) {
                            ratio = 0;
                        } else if (ratio > maxZoom) {
                            ratio = (int) maxZoom;
                        }

                        Logger2.e(TAG, "updateZoomValue ：ratio is " + 100);
                        try {
                            params.setZoom(ratio);
                            cameraHolder.camera.c(params);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }

                        Logger2.e(TAG, "updateZoomValue ：zoom value after is " + ratio);
                    }
                }
            }
        }
    }

    /**
     * orientationIndex at the time of the last capture, saved by applyRotation so the result image
     * can be laid out to match.
     */
    private int lastCaptureRotation = 0;
    protected boolean useFrontCamera = false;

    public final int MODE_BACK = 0;
    public final int MODE_FRONT = 1;
    public final int MODE_OTHER = 2;

    /**
     * The zoom bar is hidden before any capture path. With delay on, the countdown runs first. If
     * FocusManager asks to snap after the shutter is pressed, the capture is left to it by setting
     * that flag. Otherwise focusing and capture start at once.
     */
    protected void startCapture() {
        mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);

        mHandler.removeMessages(MSG_SHOW_ZOOM_BAR);
        mHandler.obtainMessage(MSG_SHOW_ZOOM_BAR, false).sendToTarget();
        if (captureState.delayEnabled) {
            disableCapture();
            mHandler.removeMessages(MSG_GIF_SPEED);
            mHandler.obtainMessage(MSG_GIF_SPEED, 3, 0)
                    .sendToTarget();
        } else if (autoFocusSupported && focusManager.shouldSetDoSnapAfterShutterDown()) {
            focusManager.setDoSnapAfterShutterClick(true);
        } else {
            startCaptureWithFocus();
        }
    }

    /**
     * Debounced, and ignored while capturing or switching cameras. Flash, grid, touch and delay
     * taps do nothing while the result screen is showing.
     */
    @Override
    public void onClick(View v) {
        if (UiLockManager.isFastDoubleClick() || cameraState == SWITCHING_CAMERA
                || cameraState == STATE_CAPTURING) {
            return;
        }
        switch (v.getId()) {
            case R.id.e5: {
                Logger2.d("YTL", "===========btn_capture click");
                startCapture();
                break;
            }

            case R.id.e6: {
                this.finish();
                break;
            }

            // The capture-screen and result-screen filter buttons share one handler, so the filter
            // bar's state is the same on both screens.
            case R.id.e7:
            case R.id.m4: {
                toggleFilterSwitch();
                break;
            }

            case R.id.dz: {
                // 结果界面不处理闪光灯
                if (!isResultShowing()) {
                    cycleFlashMode();
                }
                break;
            }

            case R.id.e0: {
                if (!isResultShowing()) {
                    UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                            "网格");
                    toggleGrid();
                }

                break;
            }

            case R.id.e1: {

                if (!isResultShowing()) {
                    UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                            "触屏");
                    toggleTouchMode();
                }
                break;
            }

            case R.id.e2: {
                if (!isResultShowing()) {
                    UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                            "延时");
                    toggleDelay();
                }

                break;
            }

            case R.id.e3: {
                if (!isResultShowing() && cameraHolder != null
                        && cameraState != SWITCHING_CAMERA
                        && cameraState != STATE_CAPTURING) {
                    UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                            "摄像头切换");
                    // The zoom bar is hidden because the new camera may not zoom, and its old
                    // value does not apply to it.
                    cameraHolder.switchCamera();
                    showZoomBar(false);
                }
                break;
            }

            case R.id.m3: {
                Logger2.d("YTL", "===========btn_back click");
                retakePicture();
                UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                        "拍照后取消");
                break;
            }

            case R.id.m2: {
                openCapturedInEditor();
                UmengCount.onEvent(ActivityGPUCamera.this, "特效相机",
                        "拍照后保存");
                break;
            }

            default:
                break;
        }
    }

    private boolean isResultShowing() {
        return resultLayout != null && resultLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Among the camera states only STATE_IDLE gets through, and front cameras or lenses without
     * auto focus are skipped, so taps never start a focus over another camera call.
     */
    private void focusAt(int x, int y) {
        if (cameraHolder == null || focusManager == null ||
                cameraState == STATE_CAPTURING || cameraState == SWITCHING_CAMERA ||
                cameraState == CAMERA_DEFAULT || cameraState == STATE_BUSY ||
                useFrontCamera || !autoFocusSupported) {
            return;
        }
        focusManager.onSingleTapUp(x, y, true, true);
    }

    /**
     * Only flips the flag and the icon; the grid view itself is shown or hidden later by
     * MSG_UPDATE_GRID.
     */
    private void toggleGrid() {
        captureState.gridEnabled = !captureState.gridEnabled;
        mHandler.sendEmptyMessage(MSG_UPDATE_GRID);
        if (gridButton != null) {
            if (captureState.gridEnabled) {
                gridButton.setImageResource(R.drawable.dd);
            } else {
                gridButton.setImageResource(R.drawable.db);
            }
        }
    }

    /**
     * The touch bar's visibility follows the new flag through CODE_UPDATE_TOUCH.
     */
    private void toggleTouchMode() {
        captureState.touchEnabled = !captureState.touchEnabled;
        mHandler.sendEmptyMessage(CODE_UPDATE_TOUCH);
        if (touchModeButton != null) {
            if (captureState.touchEnabled) {
                touchModeButton.setImageResource(R.drawable.dg);
            } else {
                touchModeButton.setImageResource(R.drawable.df);
            }
        }

    }

    /**
     * Affects only the next capture; saveSettings writes it to setting 22 on pause.
     */
    private void toggleDelay() {
        captureState.delayEnabled = !captureState.delayEnabled;
        if (delayButton != null) {
            if (captureState.delayEnabled) {
                delayButton.setImageResource(R.drawable.d7);
            } else {
                delayButton.setImageResource(R.drawable.d6);
            }
        }
    }

    /**
     * Picks a picture size aimed at width 1200 and a preview size with the same aspect ratio, then
     * sizes the GL surface. Null parameters open the exit dialog. If no picture size is found
     * nothing changes, and any exception is only printed.
     */
    private void updatePreviewAndPictureSize() {

        try {
            Camera.Parameters params = cameraHolder.camera.getParameters();
            if (params == null) {
                Logger2.d("YTL", "updatePreviewAndPictureSize params == null");
                mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                return;
            }
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            final int originPictureWidth = 1200;
            PictureSize originPictureSize = SizeChooser.getOptimalPictureSize(this,
                    pictureSizes,useFrontCamera,
                    originPictureWidth);
            if (originPictureSize != null) {
                Camera.Size previewSize = SizeChooser.getOptimalPreviewSize(this, previewSizes,
                        (double) originPictureSize.width
                                / originPictureSize.height, true);


                int scaledWidth = DisplayUtil.getWindowWidth(this);
                int currentWidth = AppSettings.getCameraScreenWidth();
                // The screen width used never drops below the largest width stored so far; a
                // larger width is stored for next time.
                if(scaledWidth < currentWidth){
                    Logger2.e("YTL","width < lastWidth;  width="+currentWidth+";lastWidth=" + currentWidth);
                    scaledWidth = currentWidth;
                }else{
                    AppSettings.setCameraScreenWidth(scaledWidth);
                }
                // Preview sizes are landscape, so height = preview width * screen width / preview
                // height; a 1280x720 preview on a 1080 px screen gives 1920.
                previewHeight = previewSize.width * scaledWidth
                        / previewSize.height;

                Logger2.e("YTL", "previewSize = " + previewSize.width + "x" + previewSize.height
                        + "  pictureSize = " + originPictureSize.toString()
                        + "  ScreenWidth = " + scaledWidth);

                params.setPreviewSize(previewSize.width, previewSize.height);
                params.setPictureSize(originPictureSize.width,
                        originPictureSize.height);
                previewSizer.setPreviewSize(previewSize.width, previewSize.height);
                cameraHolder.camera.setParameters(params);
                glSurfaceView.setFixedSize(scaledWidth, previewHeight);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Puts the preview filter back, clears the result image and reopens the current camera, whose
     * preview was stopped after the capture. Capture mode returns only if the camera opened;
     * otherwise startPreview has already posted the exit dialog.
     */
    protected void retakePicture() {

        if (gpuImage != null && currentFilter != null && currentFilter.gpuFilter != null) {

            gpuImage.setFilter(currentFilter.gpuFilter);
        }
        resultImageView.setImageBitmap(null);
        cameraHolder.releaseCamera();
        cameraHolder.openCurrentCamera(false);
        if (cameraHolder.camera != null) {
            setCaptureMode(true);
            glSurfaceView.setOnClickListener(this);
        }
    }

    /**
     * Returns early, re-enabling controls, when no camera is open, and does nothing if a capture
     * is already running. JPEG rotation is applied before the shot. State becomes STATE_CAPTURING
     * for the whole call, which blocks touches and clicks until the picture callback resets it.
     */
    private void takePicture() {

        Logger2.d("YTL", "takePicture==============");
        if (cameraHolder == null || cameraHolder.camera == null) {
            enableCapture();
            return;
        }

        if (isCapturingNow()) { // just in case
            Logger2.d("YTL", "isCapturing==============");
            return;
        }

        // Set rotation.
        cameraHolder.applyRotation();

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Camera.ShutterCallback shutterCall = null;
        Camera.ShutterCallback soundShutterCall = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };
        // With camera sound set to 0 the system, music and notification streams are muted for the
        // capture; the picture callback and the failure path below both unmute them.
        if (AppSettings.getCameraSound() == 0) {

            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        } else {
            shutterCall = soundShutterCall;
        }

        setState(STATE_CAPTURING);
        try {
            System.gc();
            cameraHolder.camera.a(shutterCall,
                    null,
                    null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            Log.d("YTL", "onPictureTaken=============");
                            if (AppSettings.getCameraSound() == 0) {
                                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                            }
                            // 处理成文件
                            File file = new File(new File(LibUtil.getTempDirectory()), "camera_original");
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(file);
                                fileOutputStream.write(data);
                                fileOutputStream.close();
                                processCapturedFile(file.getAbsolutePath(), photoSize, false);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                enableCapture();
                                Log.d("YTL", "File not found: " + e.getMessage());

                            } catch (IOException e) {
                                e.printStackTrace();
                                enableCapture();
                                Log.d("YTL", "Error accessing file: " + e.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                enableCapture();
                                Log.d("YTL", "Error Exception: " + e.getMessage());
                            } finally {
                                CloseUtils.closeQuietly(fileOutputStream);
                            }
                            // These run whether or not processing succeeded, so the screen always
                            // moves to the result state and the camera state returns to
                            // CAMERA_DEFAULT.
                            mHandler.sendEmptyMessage(CODE_LOADFINISH_RETURN_DIRECT);
                            mHandler.sendEmptyMessage(MSG_CAPTURE_DONE);
                            camera.stopPreview();
                            setState(CAMERA_DEFAULT);
                        }
                    }, 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
            //相机挂了
            setState(STATE_IDLE);
            enableCapture();
            if (AppSettings.getCameraSound() == 0) {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            }
        }
    }

    /**
     * Controls are locked first, and every early exit unlocks them again. Environment readiness,
     * free storage and an open camera are checked in that order, each with its own toast. With
     * auto focus the shot is taken when focus completes, or after 3 s by captureTimeoutRunnable,
     * which cancels focus and takes it anyway; the focus callback removes that fallback.
     */
    protected void startCaptureWithFocus() {
        disableCapture();
        if (!EnvironmentChecker.isReady(this)) {
            ToastUtils.showShortRes(R.string.ka);
            enableCapture();
            return;
        }
        // 存储空间不足
        if (StorageUtils.isSdcardSpaceLow()) {
            ToastUtils.showShortRes(R.string.kb);
            enableCapture();
            return;
        }
        if (cameraHolder == null || cameraHolder.camera == null) {
            enableCapture();
            return;
        }
        // The preview click listener is removed so a tap on it cannot start a second capture;
        // retakePicture and onResume put it back.
        glSurfaceView.setOnClickListener(null);

        if (cameraHolder.camera.getParameters() == null) {
            takePicture();
            return;
        }
        if (autoFocusSupported) {
            cameraHolder.camera
                    .autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(
                                boolean paramAnonymousBoolean,
                                Camera paramAnonymousCamera) {

                            mHandler.removeCallbacks(captureTimeoutRunnable);
                            try {
                                takePicture();
                            } catch (Exception e) {
                                e.printStackTrace();
                                takePicture();
                            }
                        }
                    });
            mHandler.postDelayed(captureTimeoutRunnable, 3000L);
        } else {
            takePicture();
        }
    }

    /**
     * Loads the file scaled to fit size x size and mirrors it for the front camera. With
     * applyFilterTakePicture true (the save path) it filters the bitmap and saves it, showing a
     * toast if filtering fails. With false (the result path) it keeps the bitmap as sourceBitmap,
     * filters it into resultBitmap and posts MSG_APPLY_FILTER. A failed load finishes the
     * activity.
     */
    private void processCapturedFile(String filePath, int size, final boolean applyFilterTakePicture) {
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadBitmap(this, Uri.fromFile(new File(filePath)),
                size, size,
                new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(int resultCode,
                                         Bitmap bitmap, Object outBounds) {
                        Logger2.d("YTL", "onFileLoaded========");
                        if (bitmap == null) {
                            finish();
                            ToastUtils.showShortRes(R.string.is);
                            enableCapture();
                            return;
                        } else {
                            Logger2.d("YTL", "onFileLoaded======== bm "+ bitmap.getWidth()+":"+bitmap.getHeight());
                        }


                        if (applyFilterTakePicture) {

                            if (useFrontCamera) {
                                bitmap = BitmapFilters.flip(bitmap,
                                        true);
                            }

                            if (bitmap == null) {
                                finish();
                                ToastUtils.showShortRes(R.string.is);
                                return;

                            } else {
                                try {

                                    Bitmap filterBitmap = applyFilterToBitmap(bitmap);
                                    if (filterBitmap != null) {
                                        saveBitmap(filterBitmap);
                                    } else {
                                        ToastUtils.showShortRes(R.string.is);
                                    }


                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            sourceBitmap = bitmap;
                            if (useFrontCamera) {
                                sourceBitmap = BitmapFilters.flip(sourceBitmap,
                                        true);
                            }
                            // Out-of-memory or any other failure while filtering opens the exit
                            // dialog; controls are re-enabled in every case.
                            try {
                                applyFilterInBackground();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                            } finally {
                                enableCapture();
                            }
                        }

                    }

                });
    }


    /**
     * URI from the gallery save, set in saveToGallery and used by onSaveFinished for the media
     * scan and the next screen.
     */
    protected Uri savedUri;

    /**
     * Save progress dialog; saveBitmap and saveToGallery report errors or success through it, and
     * onSaveFinished runs from its success callback.
     */
    protected MotuProgressDialog progressDialog;

    /**
     * Unfiltered capture at the 800 bound; each filter change on the result screen filters it
     * again into resultBitmap.
     */
    protected Bitmap sourceBitmap;

    private RotateImageView filterButton;

    /**
     * Builds a fresh filter from the current label and applies it to sourceBitmap, returning null
     * when the source is missing or recycled. loadFilterAsync calls it on a worker thread and
     * applyFilterInBackground on its caller's thread.
     */
    public Bitmap applyFilterToSource() throws InterruptedException {
        Bitmap bm = null;
        if (filterGpuImage == null) {
            filterGpuImage = new GPUImage(this);
        }
        if (currentFilter != null) {
            filterGpuImage.setFilter(FilterManager.createFilter(this,
                    currentFilter.label));
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            if (sourceBitmap != null) {
                bm = filterGpuImage.V(sourceBitmap);
            }
        }
        return bm;
    }

    /**
     * Same filtering as applyFilterToSource but on a given bitmap. Any exception or out-of-memory
     * error yields null, which the save path turns into a toast.
     */
    public Bitmap applyFilterToBitmap(Bitmap bitmap) throws InterruptedException {
        if (filterGpuImage == null) {
            filterGpuImage = new GPUImage(this);
        }
        if (currentFilter != null) {
            filterGpuImage.setFilter(FilterManager.createFilter(this,
                    currentFilter.label));
        }
        Bitmap bm = null;
        try {
            if (bitmap != null) {
                bm = filterGpuImage.V(bitmap);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Shows the progress dialog, then writes the bitmap to PhotoWonderCamera.jpg in the temp
     * directory in the configured save format. Result -7 and -1 show different error messages on
     * the dialog; 0 passes the temp URI on to saveToGallery.
     */
    public void saveBitmap(Bitmap bitmap) {
        showSavingDialog();
        ImageLoader imageLoader = new ImageLoader();
        String directory = LibUtil.getTempDirectory();
        String imageFileName = directory + "PhotoWonderCamera.jpg";
        imageLoader.saveBitmap(this, bitmap, imageFileName,
                AppSettings.getSaveType(),
                new ImageLoader.SaveCallback() {
                    @Override
                    public void onSaved(int resultCode, Uri uri) {

                        switch (resultCode) {
                            case -7: {
                                if (progressDialog != null) {
                                    progressDialog.showError(R.string.k4,
                                            R.string.jz);
                                }
                                break;
                            }
                            case -1: {
                                if (progressDialog != null) {

                                    progressDialog.showError(R.string.k4,
                                            R.string.k0);
                                }

                                break;
                            }
                            case 0: {
                                saveToGallery(uri);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Reads the original JPEG again at the 1200 bound instead of reusing the 800-bound result
     * bitmap, so the saved photo is larger than the one shown on screen.
     */
    protected void openCapturedInEditor() {
        File captureFile = new File(new File(LibUtil.getTempDirectory()), "camera_original");
        processCapturedFile(captureFile.getAbsolutePath(),
                1200, true);
    }

    /**
     * Filters on the calling thread, then posts MSG_APPLY_FILTER so the result is shown from the
     * handler.
     */
    protected void applyFilterInBackground() {
        try {
            resultBitmap = applyFilterToSource();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.sendEmptyMessage(MSG_APPLY_FILTER);
    }

    /**
     * Only a first selection or a different label triggers work. On the result screen the captured
     * source is filtered again off the main thread. In capture mode the preview filter is swapped
     * at once and an analytics event records the label.
     */
    private void selectFilter(final FilterItem info) {
        boolean ifLoad = false;

        if (info != null) {
            if (currentFilter == null) {
                ifLoad = true;
            }
            if (currentFilter != null && currentFilter.label != null
                    && info != null && info.label != null) {
                ifLoad = !currentFilter.label.equals(info.label);
            }
            if (ifLoad) {
                if (!captureMode) {
                    currentFilter = info;
                    loadFilterAsync();
                } else {
                    currentFilter = info;
                    gpuImage.setFilter(currentFilter.gpuFilter);
                    if (currentFilter != null) {
                        UmengCount.onEvent(this, "特效相机", currentFilter.label);
                    }
                }
            }
        }
    }

    /**
     * A dialog is created only when none is showing, so repeated saves reuse it. Success leads to
     * onSaveFinished, cancel drops the reference, and errors leave the dialog to show its own
     * message.
     */
    private void showSavingDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // 弹出保存对话框
            progressDialog = MotuProgressDialog
                    .create(this,
                            R.string.lp, 0);
            progressDialog.setCancelable(false);
            progressDialog
                    .setListener(new MotuProgressDialog.ProgressListener() {
                        @Override
                        public void onSuccess() {
                            onSaveFinished();
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onCancel() {

                            progressDialog = null;
                        }
                    });
        }
    }

    /**
     * Scans the saved file, then either returns its URI as the activity result or opens the next
     * screen: the result page for the sources launchResultPage accepts, otherwise the editor.
     * captureMode is set back to true, so onResume reopens the camera when this screen comes back.
     */
    protected void onSaveFinished() {
        progressDialog = null;
        scanMediaFile(savedUri);

        if (returnDirectly) {
            Intent data = new Intent();
            data.setData(savedUri);
            setResult(RESULT_OK, data);
            finish();
        } else {
            if (launchResultPage()) {
                return;
            }
            Intent intent = new Intent(this, PhotoWonder.class);

            intent.putExtra("fromcamera", true);
            intent.putExtra("pwcamera", true);

            intent.putExtras(new Bundle());
            // 设置来源为相机拍摄
            intent.putExtra("activity_enter", 3);
            intent.putExtra("isotherprogamme", false);
            intent.setData(savedUri);
            startActivity(intent);
        }
        captureMode = true;
        if (currentFilter != null) {
            UmengCount.onEvent(this, "特效相机", currentFilter.label + "保存");
        }

    }

    /**
     * Uses the caller's "activity_enter" extra (0 when missing); returns true only when it started
     * the result page, so onSaveFinished does not also open the editor.
     */
    private boolean launchResultPage() {
        int from = getIntent().getIntExtra(
                "activity_enter", 0);
        if (ResultPageActivity.isSaveShareSource(from)) {
            Intent intent = new Intent(ActivityGPUCamera.this,
                    ResultPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("share_uri", savedUri.toString());
            bundle.putInt("activity_enter", from);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Copies the temp file into the gallery. Codes -8 and -1 show a generic save error and log an
     * analytics event, -7 shows the other error, and 0 stores the new URI and shows one of two
     * success messages depending on whether the save directory is the default and the device is
     * supported.
     */
    protected void saveToGallery(Uri uri) {
        new ImageSaveController().saveUri(ActivityGPUCamera.this, uri,
                null, new ImageSaveController.ResultListener() {
                    @Override
                    public void onResult(int resultCode, Uri resultUri,
                                         Object extraData) {
                        switch (resultCode) {
                            case -8:
                            case -1: {
                                UmengCount
                                        .onEvent(ActivityGPUCamera.this,
                                                "相机错误",
                                                "save_error");
                                if (progressDialog != null) {
                                    progressDialog.showError(
                                            R.string.k4,
                                            R.string.k0);
                                }
                                break;
                            }
                            case -7:
                                if (progressDialog != null) {
                                    progressDialog.showError(
                                            R.string.k4,
                                            R.string.jz);
                                }
                                break;
                            case 0: {
                                savedUri = resultUri;

                                if (progressDialog != null) {
                                    if (LibUtil.getSaveDir().equals(LibUtil
                                            .getDefaultSaveDirectory())
                                            && DeviceUtils
                                            .isSupported(ActivityGPUCamera.this)) {
                                        progressDialog
                                                .showSuccess(
                                                        R.string.k5,
                                                        0);
                                    } else {
                                        progressDialog
                                                .showSuccess(
                                                        R.string.k7,
                                                        0);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * Empty SeekBar callbacks; the zoom slider reports through the TwoWaysRangeSeekBar overloads
     * further down.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void setState(int state) {
        cameraState = state;
    }

    /**
     * The answer depends only on cameraState being STATE_CAPTURING.
     */
    private boolean isCapturingNow() {
        if (cameraState == STATE_CAPTURING) {
            if (cameraHolder.camera.air()) {

            }
            return true;
        }
        return false;
    }

    /**
     * Quadrant of the device orientation, 0..3, derived in OrientationTracker and used for JPEG
     * rotation and result layout.
     */
    private int orientationIndex = 0;

    /**
     * Animates every rotatable view to the new orientation in degrees.
     */
    private void rotateButtons(int orientation, int rotation) {
        for (FocusStateListener listener : rotatableViews) {
            listener.setOrientation(orientation, true);
        }
    }

    @Override
    public void onZoomChange(int arg0, boolean arg1, Camera arg2) {

    }

    /**
     * While controls are locked every key is consumed. Back on the result screen retakes the
     * picture instead of leaving; in capture mode back goes to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!captureEnabled) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && !captureMode) {
            retakePicture();

            UmengCount.onEvent(this, "CameraStill",
                    "recam");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = super.onKeyDown(keyCode, event);
            return handled;
        }

        return super.onKeyDown(keyCode, event);
    }

    private OrientationTracker orientationTracker;

    /**
     * Turns raw sensor degrees into a quadrant and rotates the buttons and filter bar only when
     * the quadrant changes.
     */
    private class OrientationTracker extends OrientationEventListener {

        private int baseOrientationOffset =  CameraHelper.getOrientationOffset();

        public OrientationTracker(Context context) {
            super(context);

        }

        @Override
        public void onOrientationChanged(final int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // The device-specific offset is removed first, and rounding is relative to the
            // previous value so small wobble near a boundary does not flip the result.
            int adjustedOrientation =  CameraUtil.roundOrientation(
                    orientation - baseOrientationOffset,
                    mOrientation);

            int newIndex = orientationIndex;
            if (mOrientation != adjustedOrientation) {
                mOrientation = adjustedOrientation;
                // Adding 45 centers each quadrant on its angle: 80 degrees gives 125 / 90 = 1, 0
                // gives 0, and 350 gives 395 % 360 / 90 = 0.
                newIndex = (mOrientation + 45) % 360 / 90;
            }
            if (orientationIndex != newIndex) {
                orientationIndex = newIndex;
                // Quadrants 0, 1, 2, 3 map to rotation values 4, 3, 2, 1 for the filter manager.
                int rotation = 4 - orientationIndex % 4;
                rotateButtons(mOrientation, rotation);

                if (filterManager != null) {
                    filterManager.setRotateDirection(rotation);
                }
            }
        }

    }

    /**
     * Opens the camera-correction screen for the front or back camera.
     */
    private void openCameraCorrect(boolean isFront) {

        Intent intent = new Intent(this, CameraCorrectActivity.class);
        intent.putExtra("front", isFront);
        startActivity(intent);
    }

    /**
     * Keeps the camera proxy and camera id together; every open goes through startPreview, and
     * releaseCamera is the single path that nulls the proxy.
     */
    public class CameraHolder {
        /**
         * Releases the current camera before the new state is set, then tries the other facing and
         * falls back to the same one if the other is missing. If neither exists, the exit dialog
         * is posted and the state stays SWITCHING_CAMERA.
         */
        public void switchCamera() {
            releaseCamera();

            setState(SWITCHING_CAMERA);
            boolean useFront = !useFrontCamera;
            if (!CameraUtil.hasCamera(useFront)) {
                useFront = !useFront;
                if (!CameraUtil.hasCamera(useFront)) {
                    mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                    return;

                }
            }
            if (focusManager != null) {
                focusManager
                        .removeMessages("switchCamera");
            }
            useFrontCamera = useFront;

            cameraId = CameraUtil.getCameraId(useFrontCamera);

            openCameraById(cameraId);

        }

        // 当前摄像头的id
        private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

        private void openCameraById(int cameraId) {
            startPreview(cameraId, false);
        }

        /**
         * Starts on the front camera only when autoFrontEnabled (setting 23, default true, saved
         * as the last facing on pause) and a front camera exists; an exception falls back to
         * camera id 0.
         */
        public void initCameraFacing() {
            try {
                if (captureState.autoFrontEnabled
                        && CameraUtil.hasCamera(true)) {
                    useFrontCamera = true;
                    cameraId = CameraUtil.getCameraId(true);

                }
            } catch (Exception e) {
                e.printStackTrace();
                cameraId = 0;
            }

        }

        public void openCurrentCamera(boolean isNormalEnter) {

            startPreview(cameraId, isNormalEnter);

        }

        /**
         * An id of -1 throws; any other failure while opening returns null, which startPreview
         * turns into the exit dialog.
         */
        private jp.co.cyberagent.android.gpuimage.camera.d.b openCameraDevice(int cameraId) {
            if (-1 == cameraId) {
                throw new IllegalStateException(
                        "Can't find any camera device.");
            }
            jp.co.cyberagent.android.gpuimage.camera.d.b camProxy = null;
            try {
                camProxy = jp.co.cyberagent.android.gpuimage.camera.e.c(ActivityGPUCamera.this, cameraId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return camProxy;
        }

        /**
         * A pending CODE_REFRESH_PREVIEW is removed first, because setupPreview finishes the
         * activity when it finds no camera. After release the state is CAMERA_DEFAULT, focus is
         * reset and controls are locked; an exception part-way leaves the later steps undone and
         * is only printed.
         */
        private void releaseCamera() {
            mHandler.removeMessages(CODE_REFRESH_PREVIEW);

            if (camera != null) {
                try {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    jp.co.cyberagent.android.gpuimage.camera.c.aim().release();
                    camera = null;
                    setState(CAMERA_DEFAULT);
                    if (focusManager != null) {
                        focusManager.resetFocus();

                    }
                    disableCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Order matters: sizes must be set before the focus flags are read, the flags before
         * initFocusManager, and the display orientation before the camera is bound to gpuImage.
         * The preview refresh is posted at once, while controls stay locked until
         * MSG_PREVIEW_READY 500 ms later.
         */
        @SuppressLint("NewApi")
        private void startPreview(int cameraId, boolean isNormalEnter) {

            camera = openCameraDevice(cameraId);
            if (camera == null) {
                mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                return;
            }
            // On one specific device model, auto-exposure lock is turned on for the front camera
            // and off for the back one when the camera supports it.
            final String model = android.os.Build.MODEL;
            if ("Nexus 5".equals(model)) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    if (parameters.isAutoExposureLockSupported()) {
                        parameters.setAutoExposureLock(useFrontCamera);
                        camera.setParameters(parameters);
                    }
                }
            }
            updatePreviewAndPictureSize();
            readCameraParameters();
            initFocusManager();
            displayRotation = CameraUtil.getCameraDisplayOrientation(cameraInfo,
                    ActivityGPUCamera.this, useFrontCamera);

            if (cameraHolder.camera != null) {

                cameraHolder.camera.setDisplayOrientation(displayRotation);
            }

            if (focusManager != null) {
                int mDisplayRotation = CameraUtil.getDisplayOrientation(
                         CameraUtil.getDisplayRotation(ActivityGPUCamera.this),
                        this.cameraId);
                focusManager.setDisplayOrientation(mDisplayRotation);
            }

            CameraOrientation.CameraInfo cameraInfo = new CameraOrientation.CameraInfo();
            ActivityGPUCamera.this.cameraInfo.queryCameraInfo(this.cameraId, cameraInfo);
            // Front-facing frames are mirrored horizontally in the preview.
            final boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImage.a(camera,
                    displayRotation,
                    flipHorizontal, false);
            setState(STATE_IDLE);
            mHandler.sendEmptyMessage(CODE_REFRESH_PREVIEW);
            mHandler.sendEmptyMessageDelayed(MSG_PREVIEW_READY, 500);
            if (focusManager != null) {
                focusManager
                        .setStateIdle();
            }

        }

        /**
         * Null whenever no camera is open.
         */
        private jp.co.cyberagent.android.gpuimage.camera.d.b camera;

        /**
         * Maps the camera's flash modes to FLASH_* ints in the order auto, on, off; modes outside
         * these three are dropped. No camera, null parameters or an exception give an empty list.
         * A camera with only off and torch gives [FLASH_OFF], one entry, so initFlashStatus
         * disables the button.
         */
        private List<Integer> getSupportedFlashModes() {
            List<Integer> fm = new ArrayList<Integer>();
            List<String> supportedFlashModes = null;
            if (camera != null) {
                Camera.Parameters parameters = null;
                try {
                    parameters = camera.getParameters();
                    if (parameters == null) {
                        return fm;
                    }
                    supportedFlashModes = parameters.getSupportedFlashModes();
                } catch (Exception e) {
                    e.printStackTrace();
                    supportedFlashModes = null;
                }
                if (supportedFlashModes != null) {
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        fm.add(FLASH_AUTO);
                    }
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        fm.add(FLASH_ON);
                    }
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        fm.add(FLASH_OFF);
                    }
                }
            }
            return fm;
        }

        /**
         * The mode is saved before the camera is touched, so it persists even when parameters come
         * back null. An unknown mode leaves the flash setting unchanged. It needs an open camera.
         */
        public void setFlashMode(int mode) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(ActivityGPUCamera.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("flahs_mode", mode).commit();


            Camera.Parameters parameters = null;
            parameters = camera.getParameters();
            if (parameters == null) {
                Logger2.d("YTL","setFlashMode params is null.");
                return;
            }
            switch (mode) {
                case FLASH_AUTO:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case FLASH_ON:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case FLASH_OFF:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                default:
                    break;
            }
            camera.setParameters(parameters);

        }

        /**
         * Releases the camera, then drops FocusManager's pending messages.
         */
        public void onPause() {
            releaseCamera();

            if (focusManager != null) {
                focusManager
                        .removeMessages("onPause");
            }
        }

        /**
         * Errors from starting focus are only printed; the focus timeout posted by startAutoFocus
         * still resets the state.
         */
        private void autoFocus(Camera.AutoFocusCallback aCallback) {
            try {
                camera.autoFocus(aCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void cancelAutoFocus() {

            camera.cancelAutoFocus();

        }

        /**
         * Sets the JPEG rotation from facing, the current quadrant and the display orientation,
         * and records the quadrant in lastCaptureRotation for the result layout.
         */
        private void applyRotation() {

            int mDisplayRotation = CameraUtil.getDisplayOrientation(
                    CameraUtil.getDisplayRotation(ActivityGPUCamera.this),
                    cameraId);
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                params.setRotation(CameraUtil
                        .getJpegRotation(ActivityGPUCamera.this,
                                useFrontCamera, orientationIndex,
                                mDisplayRotation));
                lastCaptureRotation = orientationIndex;
                camera.setParameters(params);
            }
        }
    }

    /**
     * Controls stay locked until the preview is ready. The camera is opened only in capture mode;
     * on the result screen it stays closed and controls are unlocked at once. An open failure
     * shows the exit dialog and skips the rest.
     */
    @Override
    protected void onResume() {
        super.onResume();

        captureState.onResumeSettings();
        UmengCount.trackPageView(this, "进入特效相机");
        disableCapture();
        if (filterManager != null) {
            filterManager.onResume();
        }
        if (captureMode) {
            try {
                cameraHolder.openCurrentCamera(true);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_DHOW_EXIT_DIALOG);
                return;
            }
        } else {
            enableCapture();
        }

        if (orientationTracker != null) {
            orientationTracker.enable();
        }
        if (cameraHolder.camera != null) {
            glSurfaceView.setOnClickListener(this);
        }
        if (gpuImage != null) {
            gpuImage.onResume();
        }
    }

    /**
     * Stops any running countdown and releases the camera. If the release throws, the method
     * returns before saving settings and disabling the orientation tracker.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (captureAnimView != null && captureAnimLayout != null) {
            captureAnimView.clearAnimation();
            captureAnimView.setImageDrawable(null);
            captureAnimLayout.setVisibility(View.GONE);
            mHandler.removeMessages(MSG_GIF_SPEED);
        }

        try {
            cameraHolder.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        captureState.saveSettings();

        if (orientationTracker != null) {
            orientationTracker.disable();
        }
        if (gpuImage != null) {
            gpuImage.ahK();
        }
    }

    /**
     * Drops the filter manager and the focus and shutter sound pools, then recycles the source and
     * result bitmaps; errors while recycling are only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (filterManager != null) {
            filterManager.setListener(null);
            filterManager.release();
            filterManager = null;
        }
        if (focusManager != null) {
            focusManager.releaseSoundPool();
            focusManager = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 拍照全部设置同步的类
    public class CaptureState {

        /**
         * Grid and touch capture are not persisted, so each launch starts with both off.
         */
        public boolean gridEnabled = false;
        public boolean touchEnabled = false;
        public boolean delayEnabled = false;

        public boolean soundEnabled = false;
        public boolean autoFrontEnabled = false;

        /**
         * Delay comes from setting 22, front-camera start from setting 23 (default true), and
         * sound is on for any non-zero camera-sound setting.
         */
        public void loadSettings() {
            delayEnabled = AppSettings.getBoolean(22);

            autoFrontEnabled = AppSettings.getBoolean(
                    23, true);
            int soundType = AppSettings.getCameraSound();
            if (soundType != 0) {
                soundEnabled = true;
            }
        }

        /**
         * Setting 23 gets the current facing, so the next launch reopens the camera that was last
         * used.
         */
        void saveSettings() {
            AppSettings.putSettingBoolean(
                    22, delayEnabled);
            AppSettings.putSettingBoolean(
                    23,
                    ActivityGPUCamera.this.useFrontCamera);
        }

        void onResumeSettings() {

        }
    }

    /**
     * true resets zoom, re-reads flash support and the switch button, and refreshes the touch bar
     * for the newly opened camera. false hides the grid and the touch bar behind the result;
     * setupPreview brings the grid back through MSG_UPDATE_GRID.
     */
    protected void setCaptureMode(boolean isCaptureMode) {
        if (isCaptureMode) {

            this.captureMode = true;
            if (resultLayout != null) {
                resultLayout.setVisibility(View.GONE);
            }
            if (resultImageView != null) {
                resultImageView.setImageBitmap(null);
            }

            // 拍摄完毕，重置缩放设定
            resetZoomIfSupported();

            // 初始化flash icon
            initFlashStatus();
            updateSwitchCameraVisibility();

            // 刷新touchcap
            mHandler.sendEmptyMessage(CODE_UPDATE_TOUCH);
        } else {
            this.captureMode = false;
            if (sudokuView != null) {
                sudokuView.setVisibility(View.GONE);
            }

            if (zoomBarLayout != null) {
                zoomBarLayout.setVisibility(View.GONE);
            }

        }
    }

    protected void updateSwitchCameraVisibility() {
        // 前后摄像头都有时才显示切换摄像头
        if (CameraUtil.hasCamera(true)
                && CameraUtil.hasCamera(false)) {
            switchCameraButton.setVisibility(View.VISIBLE);
            rotatableViews.add(switchCameraButton);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while capturing or switching. Moves to the next supported mode and wraps: with
     * [AUTO, ON, OFF], ON goes to OFF and OFF goes back to AUTO. If the current mode is not in the
     * list, the first entry is used.
     */
    private void cycleFlashMode() {
        if (cameraState == SWITCHING_CAMERA || cameraState == STATE_CAPTURING) {
            return;
        }
        UmengCount.onEvent(this, "特效相机", "闪光灯");
        int idx = getFlashModeIndex();
        final List<Integer> fm = cameraHolder.getSupportedFlashModes();
        if (fm.size() == 0) {
            return;
        }

        int index = 0;
        try {
            index = fm.indexOf(idx);
        } catch (Exception e) {
        	 
            e.printStackTrace();
            index = -1;
        }
         
        if (index == -1) { // not found in fm
            index = 0;
        } else {
            index = (index + 1) % fm.size();
        }
         
        idx = fm.get(index);
        cameraHolder.setFlashMode(idx);
        updateFlashIcon(true);

    }

    /**
     * Returns a FLASH_* value, not a list position: -1 for the front camera, for no supported
     * modes or for a mode outside auto, on and off.
     */
    protected int getFlashModeIndex() {
        if (useFrontCamera) {
            return -1;
        }
        int ret = -1;
        if (cameraHolder.getSupportedFlashModes().size() > 0) {
            Camera.Parameters parameters = cameraHolder.camera.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                if (flashMode != null) {
                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                        ret = FLASH_AUTO;
                    } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                        ret = FLASH_ON;
                    } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        ret = FLASH_OFF;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * false shows the disabled icon; otherwise the icon matches the active mode, and an unknown
     * mode leaves the icon unchanged.
     */
    protected void updateFlashIcon(boolean isFlashEnable) {
        if (!isFlashEnable) {
            flashButton.setImageResource(R.drawable.rg);
        } else {
            switch (getFlashModeIndex()) {
                case FLASH_AUTO:

                    flashButton.setImageResource(R.drawable.d8);
                    break;
                case FLASH_ON:

                    flashButton.setImageResource(R.drawable.d_);
                    break;
                case FLASH_OFF:

                    flashButton.setImageResource(R.drawable.d9);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shown at most once: the counter under "camera_warning310" is bumped when the dialog appears,
     * and the check needs it below 1 and camera type 2. Confirming releases the camera and opens
     * the correction screen for the current facing; dismissing only shows a toast.
     */
    protected void showFirstUseWarning() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        int warning = preferences.getInt(
                "camera_warning310", 0);

        if (warning < 1 && AppSettings.getCameraType() == 2) {

            CameraWarningDialog.create(
                    new ConfirmDialog.DismissCallback() {
                        @Override
                        public void onClicked() {
                            ToastUtils
                                    .showShortRes(R.string.cq);

                        }
                    },
                    new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onClicked() {
                            try {
                                cameraHolder.camera.aio().release();
                                cameraHolder.onPause();
                                Logger2.e(TAG,"mCamera.mCameraInstance.getCamera().release();");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            openCameraCorrect(useFrontCamera);
                        }

                    }).show(getFragmentManager(), "");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("camera_warning310",
                    warning + 1).commit();
        }
    }

    private RotateTextView filterNameText;
    protected PreviewFrameLayout previewFrame;
    protected FocusManager focusManager;
    /**
     * Space in dp kept clear above the preview for the top bar (48) and below it for the bottom
     * controls (110); zoomBarMarginDp is the extra lift while the filter bar is shown.
     */
    private float filterMarginTopDp = 48 + 0;
    private float filterMarginBottomDp = 50 * 2 + 10;
    private float zoomBarMarginDp = 95.0F;
    /**
     * GL surface height computed in updatePreviewAndPictureSize.
     */
    private int previewHeight;

    /**
     * With no camera the activity finishes with a toast. Otherwise it sets margins and display
     * size in previewSizer, gives FocusManager the preview size (the screen size when parameters
     * are unavailable), positions the filter bar and zoom bar, shows the grid and enters capture
     * mode.
     */
    private void setupPreview() {
        if (cameraHolder == null || cameraHolder.camera == null) {
            finish();
            ToastUtils.showShortRes(R.string.is);
        } else {

            final int topMargin = DensityUtils.dipToPx(filterMarginTopDp);
            final int bottomMargin = DensityUtils.dipToPx(filterMarginBottomDp);
            if (overlayView != null && focusView != null && previewSizer != null) {
                previewSizer.setMargins(topMargin, bottomMargin);
            }
            Camera.Parameters params = cameraHolder.camera.getParameters();
            if (params != null && previewSizer != null && previewFrame != null) {
                previewSizer.setPreviewDisplaySize(previewFrame.applyCameraConfig(previewSizer, previewSizer.getPreviewRatio(), this));
                focusManager.setPreviewSize(previewSizer.getPreviewWidth(),
                        previewSizer.getPreviewHeight());

            } else {
                focusManager.setPreviewSize(DensityUtils.screenWidth,
                        DensityUtils.screenHeight);
            }

            if (filterLayout != null && focusView != null
                    && previewSizer != null) {
                // When the preview does not fill the screen, the filter bar sits right under it:
                // screen 1920, top 144 and preview 1440 give 336 px. Full screen uses the fixed
                // 110 dp bottom margin.
                int adjustMargin = !previewSizer.isFullScreen() ? (previewSizer
                        .getScreenHeight() - topMargin - previewSizer
                        .getPreviewHeight()) : bottomMargin;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) filterLayout
                        .getLayoutParams();
                if (adjustMargin != lp.bottomMargin) {
                    lp.bottomMargin = adjustMargin;
                    filterLayout.setLayoutParams(lp);
                }
            }

            focusRenderer.updateStartFromTop(false, topMargin);

            initTextHint();

            mHandler.sendEmptyMessage(MSG_UPDATE_GRID);
            previewReady = true;

            layoutZoomBar();


            setCaptureMode(true);

        }
    }

    /**
     * Runs only once; the label starts hidden, takes the current orientation and then rotates with
     * the other views.
     */
    protected void initTextHint() {
        if (filterNameText == null) {
            filterNameText = (RotateTextView) findViewById(R.id.ea);

            filterNameText.setVisibility(View.GONE);
            filterNameText.setOrientation(mOrientation, false);
            rotatableViews.add(filterNameText);

        }

    }

    /**
     * The label fades to clear when fadeout is true and stays opaque otherwise, for 2 s with
     * short_textLength and 1 s without. At the end it is cleared and hidden in both cases.
     */
    private void showFilterName(boolean fadeout, boolean short_textLength,
                                String aFilterString) {

        if (filterNameText != null) {
            float endAlpha = fadeout ? 0 : 1;
            long duration = short_textLength ? 2000 : 1000;
            AlphaAnimation animation = new AlphaAnimation(1, endAlpha);
            animation.setDuration(duration);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    filterNameText.setText("");
                    filterNameText.setVisibility(View.GONE);
                }
            });
            filterNameText.setText(aFilterString);
            filterNameText.setVisibility(View.VISIBLE);
            filterNameText.startAnimation(animation);
        }
    }

    /**
     * Dragging the slider cancels a pending hide so the bar stays up while in use.
     */
    @Override
    public void onStartTrackingTouch(final TwoWaysRangeSeekBar bar,
                                  int currValue) {
        if (mHandler.hasMessages(MSG_HIDE_ZOOM_BAR)) {
            mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);
        }
    }

    /**
     * A pending apply is removed before posting the new value, so fast drags only apply the latest
     * value.
     */
    @Override
    public void onProgressChanged(final TwoWaysRangeSeekBar bar,
                                    int currValue, boolean isFromUser) {

        Logger2.w(TAG, "onRangeSeekBarValuesChanged  value = " + currValue);
        mHandler.removeMessages(MSG_APPLY_ZOOM_VALUE);
        mHandler.obtainMessage(MSG_APPLY_ZOOM_VALUE, currValue, 0)
                .sendToTarget();
    }

    /**
     * Releasing the slider schedules the bar to hide after 3 s.
     */
    @Override
    public void onStopTrackingTouch(final TwoWaysRangeSeekBar bar,
                                 int value) {

        if (mHandler.hasMessages(MSG_HIDE_ZOOM_BAR)) {
            mHandler.removeMessages(MSG_HIDE_ZOOM_BAR);
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_BAR, 3000);
    }

    /**
     * Skipped when no camera is open. The state becomes BUSY, and FOCUS_TIMEOUT later
     * focusTimeoutRunnable ends the attempt if the camera never answers.
     */
    @Override
    public void startAutoFocus() {
        if (autoFocusSupported && cameraState != CAMERA_DEFAULT) {
            setState(STATE_BUSY);
            cameraHolder
                    .autoFocus(autoFocusCallback);

            mHandler.postDelayed(focusTimeoutRunnable, FOCUS_TIMEOUT);
        }
    }

    /**
     * Only acts during a focus attempt: the state returns to idle, focus is cancelled, and
     * takePictureAfterFocus then applies the focus and metering areas.
     */
    @Override
    public void cancelAutoFocus() {

        if (autoFocusSupported && cameraState == STATE_BUSY) {
            setState(STATE_IDLE);
            cameraHolder.cancelAutoFocus();
            takePictureAfterFocus();
        }
    }

    /**
     * FocusManager's signal that focusing ended; state returns to idle so taps are accepted again.
     */
    @Override
    public void onFocusFinished() {
        setState(STATE_IDLE);
    }

    @Override
    public void doContinuousCapture() {
    }

    /**
     * Called back by FocusManager; it starts the same focus-and-capture path as the shutter
     * button.
     */
    @Override
    public void doShutterDownCapture() {
        startCaptureWithFocus();

    }

    /**
     * Milliseconds before a focus attempt is treated as failed.
     */
    private static final int FOCUS_TIMEOUT = 3000;

    /**
     * Fallback posted by startAutoFocus: cancels focus and reports it as not focused.
     */
    private final class FocusTimeoutTask implements Runnable {
        @Override
        public void run() {
            cancelAutoFocus();
            onAutoFocusDone(false);
        }
    }

    /**
     * Fallback posted by startCaptureWithFocus: cancels focus and takes the picture without it.
     */
    private final class CaptureTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (cameraHolder != null && cameraHolder.camera != null) {
                cameraHolder.cancelAutoFocus();
            }
            takePicture();
        }
    }

    /**
     * Removes the focus timeout, then passes the result to onAutoFocusDone.
     */
    private final class AutoFocusListener implements
            Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused,
                                Camera aCamera) {
            mHandler.removeCallbacks(focusTimeoutRunnable);
            onAutoFocusDone(focused);

        }
    }

    private final FocusTimeoutTask focusTimeoutRunnable = new FocusTimeoutTask();
    private final CaptureTimeoutTask captureTimeoutRunnable = new CaptureTimeoutTask();

    @Override
    public void startFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {
    }

    /**
     * Takes no picture: it only writes FocusManager's focus and metering areas to the camera, for
     * the areas it supports. It runs when the state is idle, the static flag checked here is set
     * and a camera is open.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void takePictureAfterFocus() {

        if (cameraState == STATE_IDLE && jp.co.cyberagent.android.gpuimage.camera.a_2.cCv
                && cameraHolder != null && cameraHolder.camera != null) {
            Camera.Parameters params = cameraHolder.camera.getParameters();
            if (params == null) {
                return;
            }
            if (focusAreasSupported) {
                params.setFocusAreas(focusManager.getFocusAreas());
            }
            if (meteringAreasSupported) {
                params.setMeteringAreas(focusManager.getMeteringAreas());
            }

            // set auto focus areas and metering areas
            cameraHolder.camera
                    .c(params);
        }
    }

    /**
     * One shared callback object, so every focus request reports through onAutoFocusDone.
     */
    private final AutoFocusListener autoFocusCallback = new AutoFocusListener();

    /**
     * Steps 3, 2 and 1 each show an image and play a one-second animation whose end posts the next
     * lower step. Step 3 inflates the overlay on first use. Step 0 hides it and fires the shutter
     * through FocusManager, preparing a touch capture first when touch mode is on. The tick sound
     * plays only on steps 1 to 3.
     */
    private void onCaptureStep(int sec, boolean isAuto) {

        switch (sec) {
            case 0: {
                captureAnimView.clearAnimation();
                captureAnimView.setImageDrawable(null);
                captureAnimLayout.setVisibility(View.GONE);

                if (captureState.touchEnabled) {
                    focusManager.prepareTouchCapture();
                }
                focusManager.onShutterClick(useFrontCamera);

                break;
            }
            case 1: {
                captureAnimView.clearAnimation();
                captureAnimView.setImageResource(R.drawable.s5);
                break;
            }
            case 2: {
                captureAnimView.clearAnimation();
                captureAnimView.setImageResource(R.drawable.s7);
                break;
            }
            case 3: {
                if (captureAnimView == null) {
                    inflateCaptureAnim();
                }
                captureAnimView.clearAnimation();
                captureAnimView.setImageResource(R.drawable.s6);
                captureAnimLayout.setVisibility(View.VISIBLE);

                break;
            }
            default:
                break;
        }

        if (sec != 0) {// 只有数字，才需要播放动画
            playCaptureAnimation(sec);
        }

        if (captureState.soundEnabled && soundPool != null && sec > 0
                && sec <= 3) {
            soundPool.play(countdownSoundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Loads the countdown animation, forces each part to 1000 ms, and on end posts sec - 1,
     * replacing any queued step so only one countdown chain runs.
     */
    private void playCaptureAnimation(final int sec) {

        final AnimationSet animationSet = (AnimationSet) AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.n);
        for (Animation ant : animationSet.getAnimations()) {
            ant.setDuration(1000);
        }
        final int next = sec - 1;
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.removeMessages(MSG_GIF_SPEED);
                mHandler.obtainMessage(MSG_GIF_SPEED, next, 0)
                        .sendToTarget();

            }
        });
        captureAnimView.clearAnimation();
        captureAnimView.startAnimation(animationSet);
    }

    /**
     * While disabled, this activity becomes the filter strip's touch listener; onTouch consumes
     * those touches while capturing or switching, and filter clicks are turned off.
     */
    private void setControlsEnabled(boolean enabled) {

        if (filterScrollView == null || filterManager == null)
            return;
        if (!enabled) {
            filterScrollView
                    .setOnTouchListener(this);
            filterManager.setClickable(false);

        } else {
            filterScrollView.setOnTouchListener(null);
            filterManager.setClickable(true);
        }

    }

    /**
     * Locks the buttons and filter strip and detaches this activity from preview touches, so
     * pinch, swipe, tap and touch capture are inactive until enableCapture.
     */
    protected void disableCapture() {
        Logger2.d("YTL", "---> captureDisEnabled");
        captureEnabled = false;
        flashButton.setEnabled(false);
        setControlsEnabled(false);
        captureButton.setEnabled(false);
        delayButton.setEnabled(false);
        switchCameraButton.setEnabled(false);
        closeButton.setEnabled(false);
        glSurfaceView.setOnTouchListener(null);
    }

    /**
     * Mirror of disableCapture; it re-enables the flash button even when initFlashStatus turned it
     * off.
     */
    protected void enableCapture() {
        Logger2.d("YTL", "---> captureEnabled");
        captureEnabled = true;
        flashButton.setEnabled(true);
        setControlsEnabled(true);
        captureButton.setEnabled(true);
        delayButton.setEnabled(true);
        switchCameraButton.setEnabled(true);
        closeButton.setEnabled(true);
        glSurfaceView.setOnTouchListener(this);
    }

    // 设置拍摄动画
    private void inflateCaptureAnim() {
        // The stub inflates once; the overlay then joins the rotatable views and takes the current
        // orientation.
        captureAnimLayout = ((ViewStub) previewFrame
                .findViewById(R.id.qd)).inflate();
        captureAnimView = (RotateImageView) captureAnimLayout
                .findViewById(R.id.m0);
        this.rotatableViews.add(captureAnimView);
        captureAnimView.setOrientation(mOrientation, false);

    }

    /**
     * A ViewStub inflates only once; CODE_UPDATE_TOUCH calls this only while zoomBarLayout is
     * still null.
     */
    private void inflateZoomBar() {
        zoomBarLayout = ((ViewStub) previewFrame
                .findViewById(R.id.qc)).inflate();
        refreshZoomBar();
    }

    private void refreshZoomBar() {
        if (zoomBarLayout != null) {

            layoutZoomBar();

        }

    }

    /**
     * The bar's bottom margin is the part of the full-screen preview hidden behind the bottom
     * padding, plus 95 dp while the filter bar shows. The touch-capture rectangle then runs from
     * the preview top down to the preview bottom minus that margin, so touches over the bars do
     * not trigger a capture.
     */
    private void layoutZoomBar() {
        if (zoomBarLayout != null) {

            int pictorialFilterMargin = filterManager.isScrollViewShown() ? DensityUtils
                    .dipToPx(zoomBarMarginDp) : 0;

            int adjusterMargin = 0;
            if (previewSizer.isFullScreen()) {
                // Example: top padding 0, preview 2000 px and screen 1920 give a visible bottom of
                // 1920; with a bottom padding of 330 the margin is 330, or 615 once the 285 px
                // filter lift is added.
                float previewBottom = previewSizer.getPaddingTop() + previewSizer.getPreviewHeight();
                float visibleBottom = previewBottom >= previewSizer.getScreenHeight()
                        ? previewSizer.getScreenHeight() : previewBottom;
                adjusterMargin = (int) (previewSizer.getPaddingBottom()
                        - (previewSizer.getScreenHeight() - visibleBottom));
            }
            // 有任何一个看到的地方都需要调整
            int adjustMargin = adjusterMargin + pictorialFilterMargin;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomBarLayout
                    .getLayoutParams();
            if (adjustMargin != lp.bottomMargin) {
                lp.bottomMargin = adjustMargin;
                zoomBarLayout.setLayoutParams(lp);
            }

            previewSizer.setTouchArea((float) 0,
                    previewSizer.getPaddingTop(),
                    previewSizer.getScreenWidth(),
                    previewSizer.getPaddingTop()
                            + previewSizer.getPreviewHeight()
                            - adjustMargin);

        }

    }

    /**
     * Does nothing while the slider is hidden unless forceShow is set. The slider's parent is
     * lifted by the empty space under a smaller-than-screen preview plus the 95 dp filter-bar
     * lift: screen 1920, top 144 and preview 1440 give 336, or 621 with a 285 px lift.
     */
    private void resizeZoomBar(boolean forceShow) {
        if (zoomSeekBar.getVisibility() != View.VISIBLE && !forceShow) {
            return;
        }

        RelativeLayout zoombarParent = (RelativeLayout) this
                .findViewById(R.id.e9);

        Logger2.e(TAG, "resizeZoomBarParams");
        int pictorialFilterMargin = filterManager.isScrollViewShown() ? DensityUtils
                .dipToPx(zoomBarMarginDp) : 0;

        int screenBottomPadding = previewSizer.isFullScreen() ? 0 : (previewSizer
                .getScreenHeight()
                - previewSizer.getPaddingTop() - previewSizer
                .getPreviewHeight());

        // 有任何一个看到的地方都需要调整
        int adjustMargin = screenBottomPadding + pictorialFilterMargin;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoombarParent
                .getLayoutParams();
        if (adjustMargin != lp.bottomMargin) {
            lp.bottomMargin = adjustMargin;
            Logger2.e(TAG, "layoutParamsTouchcap.bottomMargin = " + lp.bottomMargin);
            zoombarParent.setLayoutParams(lp);
        }
    }

    /**
     * Passes the focus result to FocusManager and returns the state to idle.
     */
    private void onAutoFocusDone(boolean focused) {
        if (focusManager != null) {
            focusManager.onAutoFocus(focused, false, true);
        }
        setState(STATE_IDLE);
    }

    /**
     * At most one filter task runs at a time; a filter change made while it runs is dropped.
     */
    private AsyncTask<Void, Void, Bitmap> loadTask;

    /**
     * Shows a loading dialog, filters sourceBitmap on the thread pool and posts MSG_APPLY_FILTER.
     * A null or recycled result finishes the activity with a toast.
     */
    private void loadFilterAsync() {


        if (loadTask == null
                || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected void onPreExecute() {
                    showLoading(0);
                }

                @Override
                protected Bitmap doInBackground(Void... arg0) {
                    try {
                        resultBitmap = applyFilterToSource();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return resultBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    dismissLoading();
                    if (resultBitmap == null || resultBitmap.isRecycled()) {
                        finish();
                        ToastUtils.showShortRes(R.string.is);
                    }
                    mHandler.sendEmptyMessage(MSG_APPLY_FILTER);
                }


            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Safe to call when nothing is showing; it clears the reference so showLoading can create a
     * new dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {

            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Does nothing if a dialog is already up; textId 0 uses the default loading string.
     */
    private void showLoading(int textId) {
        if (loadingDialog == null) {
            if (textId != 0) {
                loadingDialog = ProgressDialog.show(this, null,
                        getString(textId));

            } else {
                loadingDialog = ProgressDialog.show(this, null,
                        getString(R.string.iy));
            }
        }
    }
}
