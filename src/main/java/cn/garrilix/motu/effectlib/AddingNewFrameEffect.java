/*
 * Puts a photo frame over the ground image in the editor and, on confirm, merges the two into a
 * new ground bitmap. A frame reaches applyBitmap either as a ready bitmap or as a FileItem
 * material, which is unzipped if needed, parsed into a FrameTemplate and rendered at a size taken
 * from the ground image. Both paths build or reuse the single overlay ImageControl held in
 * currentControl, then rescale and recentre the ground image beneath it. onOk draws the controls
 * onto a fresh bitmap that replaces the ground bitmap, while onCancel discards the overlay. The
 * screen is locked while a frame is applied and unlocked again by onOk or onCancel.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.garrilix.lib.BitmapFrameRenderer;
import cn.garrilix.lib.FrameTemplate;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.adapter.EffectItemLoader;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;
import cn.garrilix.motu.storage.ZipExtractor;

import com.baidu.photowonder.R;

import java.io.File;

public class AddingNewFrameEffect extends AddingEffect {
	/**
	 * Template points use a 600 by 600 reference space, so loadFromMaterial multiplies them by the
	 * ground size divided by 600; for example, a pointBx of 600 on a 1200 wide ground gives 1200.
	 */
	private final float referenceWidth = 600;
	private final float referenceHeight = 600;
	
	/**
	 * This is the most recently produced frame bitmap. getMatrix reads its size, so it must be
	 * assigned before any new ImageControl is built.
	 */
	private Bitmap frameBitmap = null;
	private Matrix mMatrix = null;
	/**
	 * getMatrix writes these letterbox offsets when it fits the frame into the ground display
	 * rect.
	 */
	protected double offsetX, offsetY;


	private EffectItemLoader frameController;
	/**
	 * This is non-null only when the effect was opened through perform(namePath, prevPos), and
	 * onOk sends the completion event only in that case.
	 */
	private String mMaterialTypeReport;
	
	public AddingNewFrameEffect(EditLayoutController layoutController) {
		super(layoutController);
		
		defaultTipRes = 0;
	}

	@Override
    public void perform(){
        super.perform();
		mMaterialTypeReport = null;
		frameController = new EffectItemLoader(AddingEffectType.FRAME, this, getLayoutController());
    }
	
	@Override
	public void perform(String namePath, int prevPos){
		super.perform();	
		super.perform(namePath, prevPos);
		mMaterialTypeReport = namePath;
		frameController = new EffectItemLoader(AddingEffectType.FRAME, this, getLayoutController());
		// Only a position greater than 0 is selected, loaded and scrolled to, so a result of 0 or
		// below leaves the list untouched.
		int currentPosition = frameController.findPositionByName(prevPos);
		if (currentPosition > 0){
			frameController.getDownloadAdapter().selectItem(currentPosition);
			frameController.load(currentPosition);
			// 滑动到对应位置
			getLayoutController().getAdapterView().setSelection(currentPosition);
		}	
	}

	@Override
	public void updateView(String modelName, int prevPos) {
		super.updateView(modelName, prevPos);
		
		
		// This follows the same reselection path as perform(namePath, prevPos) but clears the
		// report name, so a later onOk sends no material-center event.
		mMaterialTypeReport = null;
		frameController = new EffectItemLoader(AddingEffectType.FRAME, this, getLayoutController());
		int currentPosition = frameController.findPositionByName(prevPos);
		if (currentPosition > 0){
			frameController.getDownloadAdapter().selectItem(currentPosition);
			frameController.load(currentPosition);
			// 滑动到对应位置
			getLayoutController().getAdapterView().setSelection(currentPosition);
		}
	}



	@Override
	public boolean onCancel() {
		
		// Cancelling drops the overlay and recycles its bitmap, and it leaves the ground bitmap as
		// it was.
		getScreenControl().setLocked(false);
		clear();
		return true;
	}

	@Override
	public boolean onOk() {
		try {
			getScreenControl().setLocked(false);
			if (currentControl != null) {
				
				UmengCount.onEvent(mContext, "素材之相框",UmengCount.lastEventId);
				
				// The output takes the overlay bitmap's pixel size, so the merged result has the
				// frame's dimensions, not the ground's.
				Bitmap bitmap = Bitmap.createBitmap(currentControl.bitmapWidth, currentControl.bitmapHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawControls(canvas);

				Bitmap oldBitmap = getGroundImage().getBitmap();
				getGroundImage().setBitmap(bitmap);

				// The replaced ground bitmap is recycled only when it is a different object, so a
				// bitmap still in use is never freed.
				if (oldBitmap != bitmap) {
					oldBitmap.recycle();
				}

				// This must run after the swap, because clear recycles the overlay bitmap, which
				// the canvas has already copied.
				clear();

				UmengCount.onEvent(mContext, "美化场景-使用素材次数","相框使用素材");
				if (mShouldDetectFace) {
					getScreenControl().getHandler().setFaceDetectEnabled(true);
				}
				if (mMaterialTypeReport != null){
					UmengCount.onEvent(getActivity(), "素材中心-各类素材用一用","完成量" + mMaterialTypeReport);
				}
				return true;
			} else {
				// With no frame chosen, confirming shows a toast and returns false, and the screen
				// is already unlocked.
				ToastUtils.showLongRes(R.string.ik);
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
		return false;
	}

	@Override
	public ImageControl applyBitmap(Bitmap bitmap,Object object) {
		getScreenControl().setLocked(true);
		ImageControl imageControl = null;
		// A non-null bitmap is used as is; otherwise the object must be a FileItem, and a null
		// item makes this return null.
		if (bitmap != null) {
			frameBitmap = bitmap;
			imageControl = createImageControl();
		} else {
			FileItem fileItem = (FileItem) object;
			if (fileItem != null){
				imageControl = loadFromMaterial(fileItem);
			}
		}
		return imageControl;
	}

	private ImageControl createImageControl() {

		if (currentControl == null) {

			// This relies on frameBitmap having been assigned just before, because getMatrix sizes
			// the overlay from it.
			mMatrix = getMatrix();
			currentControl = new ImageControl(mContext, frameBitmap, mMatrix, getScreenControl());
			rootLayout.addView(currentControl.getImageView());

			// Scaling comes before centring because centerFrame reads the ground matrix after the
			// scale. In the other order, the later postScale about the origin would move the
			// ground off centre.
			matchFrameScale();
			centerFrame();

			// The ground is added first and the frame second, so imageControls lists them in that
			// order.
			imageControls.add(getGroundImage());
			imageControls.add(currentControl);
		} else {
			// If the new frame has the same pixel size, the existing control is kept and only its
			// bitmap is swapped; the old bitmap is recycled unless it is the same object.
			if (currentControl.getBitmap().getHeight() == frameBitmap.getHeight()
					&& currentControl.getBitmap().getWidth() == frameBitmap.getWidth()) {
				Bitmap bitmap = currentControl.getBitmap();
				currentControl.setBitmap(frameBitmap);
				if (bitmap != frameBitmap) {
					bitmap.recycle();
				}

				matchFrameScale();
				centerFrame();

			} else {

				// A size change rebuilds the control: clear recycles the old overlay bitmap and
				// nulls currentControl before a new one is created.
				clear();

				mMatrix = getMatrix();
				currentControl = new ImageControl(mContext, frameBitmap, mMatrix, getScreenControl());
				rootLayout.addView(currentControl.getImageView());

				matchFrameScale();
				centerFrame();

				imageControls.add(getGroundImage());
				imageControls.add(currentControl);
			}

		}

		return currentControl;
	}

	private ImageControl loadFromMaterial(FileItem frameItem) {
		FrameTemplate frameTemplate;
		// A selected item is a downloaded material. It is unzipped from targetPath into sourcePath
		// when the directory or its config file is missing, and an unzip failure returns null.
		// sourcePath + "config" assumes sourcePath ends with a separator.
		if (frameItem.selected) {


			String sourcePath = frameItem.sourcePath;

			File targetDir = new File (sourcePath);
			
			File file = new File (sourcePath + "config");
			
			boolean deployed = targetDir.exists () && file.exists ();
			if (!deployed) {
				if (!targetDir.exists ()) {
					targetDir.mkdirs ();
				}
				try {
					ZipExtractor.unzipFile (frameItem.targetPath, frameItem.sourcePath);
				} catch (Exception e) {
					e.printStackTrace ();
					return null;
				}
			}

			frameTemplate = new FrameTemplate(mContext, frameItem.sourcePath, false);
			
	        try {        		
	        		//get material name for downloaded material
	        		String path = frameItem.sourcePath;
	        		while (path.endsWith ("/")) {
	        			path = path.substring(0, path.length () - 1);
	        		}
	        		path.substring (path.lastIndexOf ("/") + 1);
        
	        } catch (Exception e) {
	        	e.printStackTrace ();
	        }
		}else{
			// An unselected item loads from the bundled frame_n_img/<fileName>/ directory.
			frameTemplate = new FrameTemplate(mContext, "frame_n_img/" + frameItem.fileName + "/", true);
		}
		
		int width = getGroundImage().getBitmap().getWidth();
		int height = getGroundImage().getBitmap().getHeight();
		

		// For a 1200x900 ground with pointBx 600 and pointBy 400, width1 is (int)(400*1.5)=600 and
		// width2 is (int)(600*2.0)=1200, so imageSize is {1200, 600}. Equal template points force
		// a square of the larger side.
		int width1 = (int) (frameTemplate.pointBy * (height / referenceHeight));
		int width2 = (int) (frameTemplate.pointBx * (width / referenceWidth));

		int size;

		if (width1 > width2) {
			size = width1;
		} else {
			size = width2;
		}

		int[] imageSize = { width2, width1 };

		if (frameTemplate.pointBy == frameTemplate.pointBx) {
			imageSize[0] = size;
			imageSize[1] = size;
		}
		
		// These are the per-axis factors from template units to rendered pixels; in the example,
		// deltaY is 600/400=1.5 and deltaX is 1200/600=2.
		double deltaY = (double) imageSize[1] / frameTemplate.pointBy;
		double deltaX = (double) imageSize[0] / frameTemplate.pointBx;

		frameBitmap = BitmapFrameRenderer.createFrameBitmap (frameTemplate, imageSize, width, height);

		// The ground layout is reset before fitGroundImage and centerFrame post their scale and
		// translation onto its matrix.
		getGroundImage().resetLayout();
		getScreenControl().setLocked(true);

		if (currentControl == null) {

			mMatrix = getMatrix();
			currentControl = new ImageControl(mContext, frameBitmap, mMatrix, getScreenControl());
			rootLayout.addView(currentControl.getImageView());

			imageControls.add(getGroundImage());
			imageControls.add(currentControl);
		} else {

			// Reuse follows the same rules as in createImageControl, but here the ground is fitted
			// with fitGroundImage instead of matchFrameScale.
			if (currentControl.getBitmap().getHeight() == frameBitmap.getHeight()
					&& currentControl.getBitmap().getWidth() == frameBitmap.getWidth()) {
				Bitmap bitmap = currentControl.getBitmap();
				currentControl.setBitmap(frameBitmap);
				if (bitmap != frameBitmap) {
					bitmap.recycle();
				}
			} else {

				clear();

				mMatrix = getMatrix();
				currentControl = new ImageControl(mContext, frameBitmap, mMatrix, getScreenControl());
				rootLayout.addView(currentControl.getImageView());

				imageControls.add(getGroundImage());
				imageControls.add(currentControl);
			}

		}

		int mOAy = frameTemplate.pointAy;
		int mOAx = frameTemplate.pointAx;
		int mOBx = frameTemplate.pointBx;
		int mOBy = frameTemplate.pointBy;	
		int imgW = mOBx - mOAy;
		int imgH = mOBy - mOAx;
		fitGroundImage(imgW,imgH,deltaY,deltaX);
		
		centerFrame();

		return currentControl;
	}

	private void fitGroundImage(int w,int h,double deltaY,double deltaX){
		int groundImageW = getGroundImage().getBitmap().getWidth();
		// Each factor is 1 - (2*scaled - 1)/groundDimension; for example, w=100 and deltaY=1.5 on
		// a 900 high ground gives 1-299/900, about 0.668. Both factors are capped so neither
		// exceeds 1.
		float offsetY = 1-((int) (w * deltaY) * 2.0f - 1.0f) / getGroundImage().getBitmap().getHeight();
		float offsetX=1-((int) (h * deltaX) * 2.0f - 1.0f) / groundImageW;			
	
		offsetY = offsetY > 1 ? 1 : offsetY;
		offsetX = offsetX > 1 ? 1 : offsetX;
		getGroundImage().getImageMatrix().postScale(offsetX, offsetY);
		getGroundImage().refreshMatrix();	
	}	

	private void matchFrameScale() {
		float frameM[] = new float[9];
		float groundM[] = new float[9];
		getGroundImage().getImageMatrix().getValues(groundM);
		currentControl.getImageMatrix().getValues(frameM);

		float curHeight = getGroundImage().bitmapHeight * groundM[Matrix.MPERSP_2] * groundM[Matrix.MSCALE_Y];
		float curWidth = getGroundImage().bitmapWidth * groundM[Matrix.MPERSP_2] * groundM[Matrix.MSCALE_X];

		float tarHeight = currentControl.bitmapHeight * frameM[Matrix.MPERSP_2] * frameM[Matrix.MSCALE_Y];
		float tarWidth = currentControl.bitmapWidth * frameM[Matrix.MPERSP_2] * frameM[Matrix.MSCALE_X];
		// The choice of f makes the scaled ground cover the frame on both axes. For example, a
		// 800x600 ground under a 400x400 frame gives an aspect ratio of 1.33, which is above 1, so
		// f=400/600 and the ground becomes about 533x400.
		float f = (1.0 >= tarHeight / tarWidth / (curHeight / curWidth)) ? tarWidth / curWidth : tarHeight / curHeight;

		getGroundImage().getImageMatrix().postScale(f, f);
		getGroundImage().refreshMatrix();
	}

	private void centerFrame() {
		float frameM[] = new float[9];
		float imageM[] = new float[9];
		getGroundImage().getImageMatrix().getValues(imageM);
		currentControl.getImageMatrix().getValues(frameM);

		float curHeight = getGroundImage().bitmapHeight * imageM[Matrix.MPERSP_2] * imageM[Matrix.MSCALE_Y];
		float curWidth = getGroundImage().bitmapWidth * imageM[Matrix.MPERSP_2] * imageM[Matrix.MSCALE_X];

		Rect groundRect = getScreenControl().getGroundImage().getDisplayRect();
		float tarWidth = groundRect.width();
		float tarHeight = groundRect.height();

		float[] coordinate = new float[2];

		// The shift moves the ground's scaled box so it is centred in the display rect: with a
		// 1000 wide rect, an 800 wide image and a translation of 0, it moves right by 100.
		coordinate[0] = (tarWidth - curWidth) / 2.0f - imageM[Matrix.MTRANS_X];
		coordinate[1] = (tarHeight - curHeight) / 2.0f - imageM[Matrix.MTRANS_Y];

		getGroundImage().getImageMatrix().postTranslate(coordinate[0], coordinate[1]);
		getGroundImage().refreshMatrix();
	}

	@Override
	protected Matrix getInverseMatrix() {
		Matrix matrix = new Matrix();
		// This needs a non-null currentControl. The boolean result of invert is ignored, so a
		// singular matrix yields whatever invert left in the new matrix.
		currentControl.getImageMatrix().invert(matrix);
		return matrix;
	}

	@Override
	protected void clear() {
		super.clear();

		if (currentControl != null) {
			// After this, frameBitmap may point at a recycled bitmap, so every path that reuses it
			// assigns a new bitmap first.
			currentControl.getBitmap().recycle();
			currentControl = null;
		}
	}

	/**
	 * 获取矩阵
	 */
	protected Matrix getMatrix() {
		// The frame is fit-centred in the ground's display rect. For a 1000x800 rect and a 500x500
		// frame, minRatio is 1.6, the frame shows at 800x800, offsetX is 100 and offsetY is 0.
		Rect groundRect = getScreenControl ().getGroundImage().getDisplayRect();
        int windowWidth = groundRect.width();
        int windowHeight = groundRect.height();
        
        int frameWidth = frameBitmap.getWidth ();
        int frameHeight = frameBitmap.getHeight ();
        
        /**
         * 辅助计算部分
         */
        Matrix matrix = new Matrix ();
        double ratioW = windowWidth * 1.0 / frameWidth;
        double ratioH = windowHeight * 1.0 / frameHeight;
        double minRatio = ratioW < ratioH ? ratioW : ratioH;
        offsetX = (windowWidth - frameWidth * minRatio) / 2;
        offsetY = (windowHeight - frameHeight * minRatio) / 2;
        matrix.postScale ((float) minRatio, (float) minRatio);
        matrix.postTranslate ((float) offsetX, (float) offsetY);
		return matrix;
	}
}
