/*
 * Runs a camera orientation calibration for the front or back camera, as chosen by the "front"
 * intent extra. It first shows a live preview and a chain of dialogs. In the rotate dialog the
 * user turns the preview in 90-degree steps until it looks upright, and accepting stores
 * displayRotation as the primary option. A confirm dialog then takes a picture. The picture is
 * written to a temp file, reloaded as a bitmap and shown in a picker offering 0, 90, 180 and 270
 * degrees. Picking one and pressing OK stores pictureRotation as the secondary option. Every
 * dismiss or cancel finishes the activity, and so does onPause.
 */
package cn.garrilix.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrilix.lib.CameraUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.logging.ImageLoader;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.dailog.ConfirmDialogFactory;
import cn.garrilix.motu.dailog.CorrectDialogFactory;
import cn.garrilix.motu.dailog.RotateDialogFactory;
import cn.garrilix.camera.util.CameraHelper;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class CameraCorrectActivity extends BaseWonderFragmentActivity {

    /**
     * Opened in openCamera, shared with CameraPreview and released in onPause; stays null when
     * opening threw.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private ImageView imageView;
    /**
     * Read once from the intent; it decides which camera opens, the rotation defaults, the
     * mirroring and which facing the saved options belong to.
     */
    private boolean front;
    private OrientationEventListener orientationListener;
    /**
     * Quarter-turn index 0..3 of the device tilt, kept current by the orientation listener and
     * read by takePicture.
     */
    private int orientationIndex = 0;
    private int cameraId = -1;
    
    /**
     * Preview display orientation in degrees, stepped by 90 and wrapped below 360 by
     * rotateDisplay.
     */
    private int displayRotation;
    /**
     * A Surface.ROTATION_* index from 0 to 3, not degrees; the picker marks this slot and writes
     * the user's choice back here.
     */
    private int pictureRotation;
    private Bitmap pictureBitmap;
    private CameraCorrectDialog correctDialog;
    
    
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Uses a fixed name in the temp directory, so each shot overwrites the previous one.
            File pictureFile = new File(new File(LibUtil.getTempDirectory()), "camera_correct");
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                // Reached only after the stream closed without error, so the loader reads a
                // complete file.
                processPicture(pictureFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                Logger2.d("CameraCorrectActivity", "File not found: " + e.getMessage());
                finish();
            } catch (IOException e) {
                Logger2.d("CameraCorrectActivity", "Error accessing file: " + e.getMessage());
                finish();
            }

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        front = getIntent().getBooleanExtra("front", false);
        imageView = (ImageView) findViewById(com.facebook.ads.R.id.image);
        
        // initRotation has to run before openCamera, which applies displayRotation as soon as the
        // camera is open.
        initRotation();
        openCamera();
        startOrientationListener();
        // openCamera leaves camera null when opening threw, and the activity ends here.
        if (camera == null) {
            finish();
        } else {
			try{
				camera.setDisplayOrientation(displayRotation);
			}catch(Exception e){
				e.printStackTrace();
				finish();
			}
		
            // The preview is attached before the container is sized, and the first dialog appears
            // only once the camera is live.
            cameraPreview = new CameraPreview(this, camera);
            previewContainer = (FrameLayout) findViewById(R.id.h9);
            previewContainer.addView(cameraPreview);
            
            updatePreviewLayout();
            showCorrectDialog(front);
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing here reopens the camera, so the activity finishes once the camera is released.
        releaseCamera();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the preview and restarts the dialog chain from its first step.
        updatePreviewLayout();
        if (correctDialog != null) {
            correctDialog.dismiss();
        }
        showCorrectDialog(front);
    }

    private void openCamera(){
		try{
			// Below API 9 only the default camera can be opened. From API 9 on, the id for the
			// requested facing is looked up, and -1 falls back to the default camera.
			if (Build.VERSION.SDK_INT >= 9) {
	            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	            cameraId = CameraUtils.findCameraId(front);
	            if (cameraId == -1) {
	                camera = Camera.open();
	            } else {
	                camera = Camera.open(cameraId);
	            }
	        } else {
	            camera = Camera.open();
	        }
	        
	        camera.setDisplayOrientation(displayRotation);
		}catch(Exception e){
			// If open threw, camera stays null, which onCreate checks.
			e.printStackTrace();
			finish();
		}
    }
    
    
    private void initRotation() {
    	displayRotation = CameraUtils.getCameraOrientation(this, front);
    	pictureRotation = CameraUtils.getCameraRotation(this, front);

    	// A lookup result of -1 is treated as ROTATION_0.
    	if(pictureRotation==-1){
    		pictureRotation = 0 ;
    	}

    	Logger2.d("XYZ","initRotation  mPictureRot = " + pictureRotation);
	}


	/**
	 * Fills the display width and derives the height by treating the preview size as landscape.
	 * For example, a 1080-pixel-wide display and a 1920x1080 preview give 1080*1920/1080 = 1920
	 * pixels of height.
	 */
	private void updatePreviewLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point(display.getWidth() , display.getHeight());
        Camera.Parameters param = camera.getParameters();
        if (param != null) {
            Camera.Size bestSize = param.getPreviewSize();
            
            int pw = displaySize.x;
            int ph = (int) (1.0f * pw * bestSize.width / bestSize.height);
            try{
	            camera.setParameters(param);
            }catch(Exception e){
            	e.printStackTrace();
            }
	    
	        FrameLayout.LayoutParams pl = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
	        pl.width = pw;
	        pl.height = ph;
	        previewContainer.setLayoutParams(pl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if(correctDialog != null && correctDialog.isShowing()){
			correctDialog.dismiss();
		}
    }

    private void startOrientationListener() {
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Adding 45 rounds to the nearest quarter turn: 80 degrees gives 125/90 = 1, 330
                // gives 15/90 = 0, and the listener's unknown value -1 gives 44/90 = 0.
                int current = ((orientation + 45) % 360) / 90;
                if (orientationIndex != current) {
                	orientationIndex = current;
                	
                }
            }
        };
        orientationListener.enable();
    }
    
    
    private void processPicture(String path) {
    	// Asks the loader for the saved file with 640 by 640 bounds, and the result arrives in
    	// onLoaded. With a null bitmap nothing changes and no picker appears.
    	new ImageLoader().loadBitmap(this, Uri.fromFile(new File(path)), 640,  640, 
                new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(int requestId, Bitmap bt, Object extra) {
                if(bt != null) {
                	
                	Bitmap bitmap = bt;
                	// Front-camera pictures pass through BitmapFilters.mirror before they are
                	// shown and rotated for the picker.
                	if(front){
                		if (bitmap != null ) {
                			bitmap = BitmapFilters.mirror(bitmap, true);
						}
                	}

                	pictureBitmap = bitmap;
                	
                	imageView.setImageBitmap(pictureBitmap);
                    // The captured picture replaces the live preview behind the picker.
                    cameraPreview.setVisibility(View.GONE);
                    showCorrectionDialog();
                }
            }
        });
    }
    
    private void releaseCamera() {
        try{
        	// The field is cleared after release, so a second call does nothing.
        	if(camera != null) {
	            camera.release();
	            camera = null;
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    private void takePicture() {
    	if (camera != null) {
    		// The screen rotation and the camera id give the image rotation in degrees passed to
    		// computeRotation. Its result is set as the picture rotation on the parameters before
    		// the shot.
    		int ori = CameraUtils.getScreenRotationDegrees(this);

    		
    		int orientation = CameraUtils.computeDisplayOrientation(ori, cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(computeRotation(this, front, orientationIndex, orientation));
            camera.setParameters(parameters);
            
            try{
            	// Asynchronous: the JPEG bytes arrive in pictureCallback, and the shutter and raw
            	// callbacks are null.
            	camera.takePicture(null, null, pictureCallback);
            }catch(RuntimeException e){
            	e.printStackTrace();
            }
        }
    }

    /**
     * Subtracts the image rotation in quarter turns from the tilt index, brings the result into
     * 0..3 with +5 mod 4, then converts it to degrees. The conversion is mirrored when
     * CameraHelper flags the camera as reversed. For example, index 0 and imageRotation 90 give
     * -1, then 4 % 4 = 0. A non-reversed camera then gets 90, and a reversed one gets (4-0)+3 = 7,
     * 630 % 360 = 270.
     */
    private int computeRotation(Context context, boolean front, int currentOrientationIndex, int imageRotation) {
        int rot = 0;
        boolean reverse = front ? CameraHelper.frontReversed : CameraHelper.backReversed;
        rot += currentOrientationIndex;
        rot -= imageRotation / 90;
        rot = (rot + 5) % 4;
         
        
        if (reverse) {
        	rot = (4 -rot) + 3;
        	rot = rot * 90 % 360;
        } else {
        	rot = (rot + 1) * 90 % 360;
        }
        return rot;
    }

    private void rotateDisplay() {
    	try{
    		// Steps 90 degrees and wraps, so 270 becomes 0. The preview is stopped while the
    		// orientation changes and started again afterwards.
    		displayRotation = (displayRotation + 90) % 360;
    		camera.stopPreview();
    		camera.setDisplayOrientation(displayRotation);
    		camera.startPreview();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
	/**
	 * Start of the dialog chain: dismissing finishes the activity, and confirming opens the rotate
	 * dialog.
	 */
	private void showCorrectDialog(boolean front) {
		CorrectDialogFactory.create(
				new ConfirmDialog.DismissCallback() {

					@Override
					public void onClicked() {
						finish();
					}
				},
				new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onClicked() {
						showRotateDialog();
					}
				}, 
				front)
				.show(getFragmentManager(), "");
	}

	private void showRotateDialog() {
		
		RotateDialogFactory.create(
				new ConfirmDialog.ChoiceCallback() {
					@Override
					public void onChoice(int which) {
						// Choice 0 accepts the current preview orientation, stores it for this
						// facing and moves on to the picture step. Choice 1 turns the preview
						// another quarter turn, and other values do nothing.
						if(which == 0){
							CameraUtils.setCameraOptionPrimary(
									CameraCorrectActivity.this, front, displayRotation);
							showConfirmDialog();
						}else if(which == 1){
							rotateDisplay();
						}
					}
				},
				new ConfirmDialog.DismissCallback() {

					@Override
					public void onClicked() {
						CameraCorrectActivity.this.finish();
					}
				})
				.show(getFragmentManager(), "");
	}
	
	private void showConfirmDialog() {
		ConfirmDialogFactory.create(
				new ConfirmDialog.DismissCallback() {

					@Override
					public void onClicked() {
						CameraCorrectActivity.this.finish();
					}
				},
				new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onClicked() {
						// Takes the picture using the preview orientation the user just accepted.
						takePicture();
					}
				})
				.show(getFragmentManager(), "");
	}
	
	/**
	 * Builds the picker. Each slot's background is a thumbnail of the picture turned 0, 90, 180 or
	 * 270 degrees. A marker, made from a resource image by resizeWithBackground at 124 dp square,
	 * becomes the foreground of the slot matching pictureRotation. For example, density 2 gives
	 * 248 pixels.
	 */
	private void showCorrectionDialog(){
		final CameraCorrect4PicDialog correct4PicDialog = new CameraCorrect4PicDialog(this);

		Bitmap temp0 = pictureBitmap ;
		Bitmap temp1 = BitmapFilters.rotate(pictureBitmap, 90);
		Bitmap temp2 = BitmapFilters.rotate(pictureBitmap, 180);
		Bitmap temp3 = BitmapFilters.rotate(pictureBitmap, 270);
		correct4PicDialog.setThumbBackground0(new BitmapDrawable(BitmapFilters.createThumbnail(temp0)));
		correct4PicDialog.setThumbBackground1(new BitmapDrawable(BitmapFilters.createThumbnail(temp1)));
		correct4PicDialog.setThumbBackground2(new BitmapDrawable(BitmapFilters.createThumbnail(temp2)));
		correct4PicDialog.setThumbBackground3(new BitmapDrawable(BitmapFilters.createThumbnail(temp3)));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		float density  = dm.density;
		float targetSize = 124 * density;

		final Bitmap thumb = BitmapFilters.resizeWithBackground(BitmapFactory.decodeResource(getResources(), 
				R.drawable.ly), (int) (targetSize), 
				(int) (targetSize), Color.BLACK, 100);
		
		Bitmap blankBase = Bitmap.createBitmap(thumb);
		
		// The case labels are the indexes 0..3, matching pictureRotation, and any other value
		// marks no slot.
		switch (pictureRotation) {
		case Surface.ROTATION_0:
			correct4PicDialog.setThumbBitmap0(thumb);
			break;
		case Surface.ROTATION_90:
			correct4PicDialog.setThumbBitmap1(thumb);
			break;
		case Surface.ROTATION_180:
			correct4PicDialog.setThumbBitmap2(thumb);
			break;
		case Surface.ROTATION_270:
			correct4PicDialog.setThumbBitmap3(thumb);
			break;
		default:
			break;
		}
		
		// blankBase filled with color value 0; it is set on every slot to clear the markers when
		// the choice changes.
		final Bitmap blank = BitmapFilters.fillColor(blankBase, 0);
		
		correct4PicDialog.setButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every click first clears all four slots, so exactly one slot is marked after a
				// thumbnail pick.
				correct4PicDialog.setThumbBitmap0(blank);
				correct4PicDialog.setThumbBitmap1(blank);
				correct4PicDialog.setThumbBitmap2(blank);
				correct4PicDialog.setThumbBitmap3(blank);
				// -4000..-4003 come from the thumbnails for 0, 90, 180 and 270 degrees
				switch (which) {
					case -4000:
						correct4PicDialog.setThumbBitmap0(thumb);
						pictureRotation = Surface.ROTATION_0;
						break;
					case -4001:
						pictureRotation = Surface.ROTATION_90;
						correct4PicDialog.setThumbBitmap1(thumb);
						break;
					case -4002:
						correct4PicDialog.setThumbBitmap2(thumb);
						pictureRotation = Surface.ROTATION_180;
						break;
					case -4003:
						correct4PicDialog.setThumbBitmap3(thumb);
						pictureRotation = Surface.ROTATION_270;
						break;
				case DialogInterface.BUTTON_POSITIVE:
				{
					dialog.dismiss();
					
					// Stores the chosen quarter-turn index for the current facing, then shows a
					// toast, reports an event labeled by facing and closes the activity.
					CameraUtils.setCameraOptionSecondary(CameraCorrectActivity.this, front, pictureRotation);

					Logger2.d("XYZ","mFront = " + front + "   mPictureRot = " + pictureRotation);
					
					ToastUtils.showShortRes(R.string.ci);

					UmengCount.onEvent(CameraCorrectActivity.this, "摄像头方向矫正",getUmengLabel(front));

					CameraCorrectActivity.this.finish();
				}
					break;
					
				default:
					break;
				}
			}
		});
		// Canceling, which includes the dialog's close view, ends the calibration.
		correct4PicDialog.setCancelCallback(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CameraCorrectActivity.this.finish();
			}
		});

		// The loader callback that leads here arrives after loading, so show() is skipped if the
		// activity is already finishing, as it is after onPause.
		if (!isFinishing()) {
			correct4PicDialog.show();
		}
	}
	
	private String getUmengLabel(boolean front) {

		return front ? "矫正前置" : "矫正后置";
	}
}
