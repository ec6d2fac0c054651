/*
 * Prepares an image for sharing on a background task: it makes a small, rotated preview bitmap and
 * writes a full-size copy to the save directory. getUri and getBitmap then read that copy's Uri
 * and the preview. share starts a PrepareImageTask, which shows a non-cancelable progress dialog
 * and runs loadThumbnail and then saveShareImage off the UI thread. Back on the UI thread it
 * dismisses the dialog and passes an integer code to the listener: 0 on success, -1 out of memory,
 * -3 storage full, -4 any other failure. The task writes resultUri and resultBitmap on the outer
 * helper, so the getters hold a run's result only once the listener has been called.
 */
package cn.garrilix.motu.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.RotationUtils;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.ImageSaver;
import cn.garrilix.motu.image.AlphaPaint;

import com.baidu.photowonder.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageShareHelper {
	public interface OnImagePreparedListener {
		void onImagePrepared(int errorcode);
	}

	/**
	 * An AsyncTask can be executed only once, so each instance serves one share call and share
	 * replaces it after it has finished.
	 */
	public class PrepareImageTask extends AsyncTask<Uri, Void, Integer> {

		private ProgressDialog progressDialog;
		private Bitmap scaledBitmap;
		/**
		 * Set by loadThumbnail and reused by saveShareImage, so the thumbnail step must run first
		 * for the saved copy to get the same rotation.
		 */
		private int rotation;

		@Override
		protected Integer doInBackground(Uri... params) {
			return runPrepare(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			// Any exception while building or showing the dialog is swallowed so preparation still
			// runs; onResult ignores a failing dismiss the same way.
			try {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(mContext.getString(R.string.iy));
				progressDialog.setMessage(mContext
						.getString(R.string.jp));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}
		}
		/**
		 * Decodes the source into resultBitmap through BitmapUtils.decodeUri with the arguments 90
		 * and 90, and records the rotation; returns 0, -4 for a null Uri, -2 for a missing file or
		 * -1 on out of memory.
		 */
		private int loadThumbnail(Uri Path_Origin){
			if (Path_Origin == null) {
				return -4;
			}
			rotation = 0;
			try {
				resultBitmap = BitmapUtils.decodeUri(mContext, Path_Origin, 90, 90);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -2;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return -1;
			}
			// Only Uris whose string does not start with "file" get a rotation lookup; file Uris
			// keep rotation 0, and so does the saved copy.
			if(!Path_Origin.toString().startsWith("file")){
				rotation = RotationUtils.getRotation(mContext, Path_Origin, false);
				if(rotation != 0){
					Matrix m = new Matrix();
					m.setRotate(rotation);
					// createBitmap with the matrix returns a rotated copy; with rotation 90 a
					// 60x90 bitmap becomes 90x60.
					resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),resultBitmap.getHeight(), m, true);
				}
			}
			return 0;
		}

		/**
		 * GIF paths are copied as files through ExifUtils.copyImage; any other source is decoded
		 * at full size, drawn over white, rotated by the stored rotation and saved through
		 * ImageSaver. The catch blocks turn failures into the negative codes.
		 */
		private int saveShareImage(Uri Path_Origin){
			int result = 0;
			try {
				// Tests the Uri path's suffix exactly, so only a lowercase ".gif" ending takes the
				// copy branch.
				if (Path_Origin.getPath().endsWith(".gif")) {
					resultUri = ExifUtils.copyImage(mContext,
							Path_Origin.getPath(),
							LibUtil.getSaveDir(),
							"PhotoWonder_share",
							2,
							100);
				}else {
					try {
						Bitmap srcBit = MediaStore.Images.Media.getBitmap(
								mContext.getContentResolver(), Path_Origin);
						// The new ARGB_8888 bitmap is filled with -1, which is opaque white, so
						// transparent parts of the source come out white in the saved copy.
						scaledBitmap = Bitmap.createBitmap(srcBit.getWidth(), srcBit.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas  = new Canvas(scaledBitmap);
						canvas.drawColor(-1);
						canvas.drawBitmap(srcBit, 0, 0, new AlphaPaint());
						srcBit.recycle();
					} catch (IOException e) {
						// An IOException is only logged; if scaledBitmap is still null, the next
						// line throws NullPointerException, which the outer catch maps to -4.
						e.printStackTrace();
					}
					Log.d("position", "mBit:" + scaledBitmap.getWidth() + " " + scaledBitmap.getHeight());
					// Both branches save with the same arguments; the rotated branch first swaps
					// scaledBitmap for a rotated copy.
					if (rotation != 0) {
						Matrix m = new Matrix();
						m.setRotate(rotation);
						scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),scaledBitmap.getHeight(), m, true);
						resultUri = ImageSaver.saveBitmap(mContext, scaledBitmap, LibUtil.getSaveDir(), "PhotoWonder_share",
								0, 100);
					} else {
						resultUri = ImageSaver.saveBitmap(mContext, scaledBitmap, LibUtil.getSaveDir(), "PhotoWonder_share",
									0, 100);
					}
					// Recycled and cleared after saving so the full-size bitmap does not stay in
					// memory between runs.
					scaledBitmap.recycle();
					scaledBitmap = null;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				result =  -1;
			} catch (NullPointerException e) {
				e.printStackTrace();
				result =  -4;
			} catch (IOException e) {
				e.printStackTrace();
				result =  -4;
			} catch (OtherException e) {
				e.printStackTrace();
				result =  -4;
			} catch (SDCardFullException e) {
				e.printStackTrace();
				result =  -3;
			}
			return result;
		}

		/**
		 * Any nonzero thumbnail code, including -1 and -2, becomes -4 and skips the save; a
		 * missing file gives -2 from loadThumbnail and -4 to the listener.
		 */
		protected Integer runPrepare(Uri... params) {
			int result;
			result = loadThumbnail(params[0]);
			if(result == 0){
				result = saveShareImage(params[0]);
			}else{
				result = -4;
			}
			return result;
		}

		/**
		 * Runs on the UI thread after doInBackground, so the listener can touch views.
		 */
		protected void onResult(Integer result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (listener != null)
				listener.onImagePrepared(result);
		}

	}
	private Context mContext;
	private OnImagePreparedListener listener;
	private PrepareImageTask prepareTask;
	private Uri resultUri;
	private Bitmap resultBitmap;
	/**
	 * The task is created up front so that share can always read its status.
	 */
	public ImageShareHelper(Context context) {
		mContext = context;
		prepareTask = new PrepareImageTask();
	}
	/**
	 * Returns false only for a null Uri; a call made while a run is in progress still returns true
	 * but starts nothing.
	 */
	public boolean share(Uri fileUri) {
		if (fileUri == null)
			return false;

		// PENDING runs the existing task, FINISHED gets a fresh task first, and RUNNING is
		// skipped. THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of
		// queuing behind them.
		if(prepareTask.getStatus() != AsyncTask.Status.RUNNING){
			if(prepareTask.getStatus() == AsyncTask.Status.FINISHED){
				prepareTask = new PrepareImageTask();
			}
			prepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUri);
		}
		return true;
	}
	public void setOnImagePreparedListener(OnImagePreparedListener listener) {
		this.listener = listener;
	}
	public Uri getUri(){
		return resultUri;
	}
	public Bitmap getBitmap(){
		return resultBitmap;
	}
}
