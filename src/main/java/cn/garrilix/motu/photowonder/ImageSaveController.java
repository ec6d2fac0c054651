/*
 * Saves images into the app's save directory and loads an incoming image for editing. saveUri and
 * saveBitmap pass a Context, a Uri or Bitmap, and an extra object to a background SaveTask. The
 * task copies the file or encodes the bitmap under the next free numbered name, then reports a
 * result code, the saved Uri and the extra to the ResultListener on the main thread. The loading
 * side reads the image Uri from the hosting Activity's intent and starts loadImage with the target
 * size behind a progress dialog. notifyResult closes the dialog and hands the code and bitmap to
 * the BitmapResultListener, so setContext must be given an Activity before loadFromActivityIntent.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.ImageFileUtils;
import cn.garrilix.lib.logging.ImageSaver;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.dailog.SdcardFullDialog;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageSaveController extends ExifUtils{

	private int targetWidth;	// width passed to the image loader
	private int targetHeight;	// height passed to the image loader

	/**
	 * Set only through setContext. loadFromActivityIntent casts it to Activity, and startImageLoad
	 * uses it for the loader and the dialog.
	 */
	private Context mContext;

	/**
	 * result is 0 on success, -1 for OtherException or any other exception, -7 when the SD card is
	 * full and -8 for an IOException. savedUri is null when nothing was saved.
	 */
	public interface ResultListener {
		public void onResult(int result, Uri savedUri, Object extra);
	}

	/**
	 * Holds the latest task, so a second save is refused while that task is still running.
	 */
	private SaveTask saveTask;
	private ResultListener listener;

	private ProgressDialog progressDialog = null;

	public ImageSaveController() { }

	public ImageSaveController(int targetWidth, int targetHeight) {
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}

	/*
	 * copy uri to a new image file in the save directory
	 */
	public boolean saveUri(final Context context, final Uri fileUri, Object extra, ResultListener listener) {
		// The listener is replaced even when no new task starts, so a task that is already running
		// reports to this listener instead of the earlier one.
		this.listener = listener;
		// Despite its name, this flag means a new task was started. The method returns false when
		// the previous task is still running.
		boolean running = false;
		if(saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
			running = true;
			saveTask = new SaveTask();
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, fileUri, extra);
		}
		return running;
	}

	/*
	 * save bitmap as a new image file in the save directory
	 */
	public boolean saveBitmap(final Context context, final Bitmap bitmap, Object extra, ResultListener listener) {
		this.listener = listener;
		boolean running = false;
		if(saveTask == null || saveTask.getStatus() != AsyncTask.Status.RUNNING) {
			running = true;
			saveTask = new SaveTask();
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, extra);
		}
		return running;
	}

	public static Uri saveBitmapToNewFile(Context ctx, Bitmap bitmap) throws OtherException, SDCardFullException, IOException {
		// Picks the smallest suffix from 1 whose file does not exist yet. With prefix_1.jpg and
		// prefix_2.jpg present, the new name is prefix_3. The bitmap is then saved with quality
		// 100.
		String fileName = LibUtil.getFileNamePrefix();
		int i = 1;
		while (fileExistsInDir(LibUtil.getSaveDir(), fileName + "_" +
				String.valueOf(i), AppSettings.getSaveType())) {
			i++;
		}
		fileName += "_" + String.valueOf(i);
		return ImageSaver.save(ctx, bitmap, LibUtil.getSaveDir(), fileName, AppSettings.getSaveType(), 100);
	}

	public static String nextFileBaseName(boolean doRename) {
		String fileName = LibUtil.getFileNamePrefix();
		int i = 1;
		// The save type is read once, so every probe in the loop checks the same extension.
		int saveType = AppSettings.getSaveType();
		while (fileExists(fileName + "_" + String.valueOf(i), saveType)) {
			i++;
		}
		fileName += "_" + String.valueOf(i);
		return fileName;
	}

	// save type 1 is PNG, 0 is JPG
	public static boolean fileExists(String fileName, int saveTye) {
		String path = "";
		if (saveTye == 1) {
			path = LibUtil.getSaveDir() + fileName + ".png";
		} else if (saveTye == 0){
			path = LibUtil.getSaveDir() + fileName + ".jpg";
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * dir is joined to the name with no separator, so it must end with one.
	 */
	public static boolean fileExistsInDir(String dir, String fileName, int saveTye) {
		String path = "";
		if (saveTye == 1) {
			path = dir + fileName + ".png";
		} else if (saveTye == 0){
			path = dir + fileName + ".jpg";
		}
		File file = new File(path);
		return file.exists();
	}

	/*
	 * saves a Uri or Bitmap in the background; params: Context, Uri or Bitmap,
	 * extra object handed back to the listener
	 */
	private class SaveTask extends AsyncTask<Object, Void, Integer> {

		private Uri savedUri;
		private Object extra;

		@Override
		protected Integer doInBackground(Object... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			notifyListener(result);
		}

		protected Integer saveInBackground(Object... params) {
			// params must be ordered Context, then Uri or Bitmap, then extra. Any other object in
			// params[1] saves nothing and still returns 0 with a null savedUri.
			Context context = (Context) params[0];
			extra = params[2];
			// Stays 0 unless one of the catches below maps an exception to its error code.
			int ret = 0;
			try {
				Object object = params[1];
				if (object instanceof Uri) {
					savedUri = copyUriToFile(context, (Uri) object);
				}
				else if (object instanceof Bitmap) {
					savedUri = saveBitmapResult(context, (Bitmap) object);
				}
			} catch (OtherException oe) {
				oe.printStackTrace();
				ret = -1;
			}   catch (SDCardFullException she) {
				she.printStackTrace();
				ret = -7;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				ret = -8;
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
			return ret;
		}

		protected void notifyListener(Integer result) {
			// callback
			if (listener != null) {
				// The listener is cleared after one call, so each started save reports at most
				// once.
				listener.onResult(result, savedUri, extra);
				listener = null;
			}
		}

		private Uri copyUriToFile(final Context context, Uri uri) throws IOException {

			long start = System.currentTimeMillis();

			// Low space only posts the dialog to the main looper. The copy below still goes ahead.
			if(StorageUtils.isSdcardSpaceLow()) {//判断容量大小
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new SdcardFullDialog(context).show();
					}
				});
			}
			Uri result = null;
			File originalFile = null;
			try {
				// This works when the Uri string is a file URI. Other schemes fail here and fall
				// back to ImageFileUtils.getFilePath to resolve a real path. If that also fails,
				// an IOException naming the Uri is thrown.
				originalFile = new File(new URI(uri.toString()));
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
				try {
					String s = ImageFileUtils.getFilePath(context, uri);
					Uri uri1 = Uri.fromFile(new File(s));
					originalFile = new File(new URI(uri1.toString()));

				} catch (URISyntaxException e) {
					throw new IOException("no file path for " + uri, e);
				} catch (Exception e) {
					throw new IOException("no file path for " + uri, e);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				try {
					String s = ImageFileUtils.getFilePath(context, uri);
					Uri uri1 = Uri.fromFile(new File(s));
					originalFile = new File(new URI(uri1.toString()));

				} catch (Exception e) {
					throw new IOException("no file path for " + uri, e);
				}
			}

			String fileNamePath = originalFile.getAbsolutePath();

			String type = ".jpg";
			if (AppSettings.getSaveType() == 1) {
				type = ".png";
			}

			// The destination takes the next free numbered name plus the extension set by the save
			// type. Any file already at that path is deleted first.
			File file = new File(LibUtil.getSaveDir(), nextFileBaseName(fileNamePath.
					equals(LibUtil.getTempDir() + "PhotoWonderCamera.jpg")) + type);
			result = Uri.fromFile(file);

			if (file.exists()) {
				file.delete();
			}

			Logger2.d("MainImageControl", "prepath: " + originalFile.getPath() );
			Logger2.d("MainImageControl", "to path: " + file.getPath() );

			InputStream is = new FileInputStream(originalFile);
			OutputStream out = new FileOutputStream(file);
			int len = 0;
			// Copies in 10 KB chunks until read returns no more bytes.
			byte[] buff = new byte[10 * 1024];
			while ((len = is.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
			is.close();
			out.close();

            Logger2.d("MainImageControl", "rename end time: " +
					(System.currentTimeMillis() - start));

            String saveDir = file.getPath();
            // Files under the temp directory are not passed to the media scanner, so only saved
            // results are registered with the gallery.
            if (!saveDir.startsWith(LibUtil.getTempDir())) {
				ImageFileUtils.scanFile(context, saveDir);
			}

			return result;
		}

		private Uri saveBitmapResult(Context context, Bitmap bitmap) throws OtherException, SDCardFullException, IOException {
			long start = System.currentTimeMillis();

			String fileName = LibUtil.getFileNamePrefix();
			int i = 1;
			// Uses the same lowest-free-suffix numbering as saveBitmapToNewFile, then logs the
			// elapsed time.
			while (fileExistsInDir(LibUtil.getSaveDir(), fileName + "_" + String.valueOf(i), AppSettings.getSaveType())) {
				i++;
			}
			fileName += "_" + String.valueOf(i);
			Uri result = ImageSaver.save(context, bitmap, LibUtil.getSaveDir(), fileName, AppSettings.getSaveType(), 100);
			Logger2.d("MainImageControl", "save end time: " + (System.currentTimeMillis() - start));
			return result;
		}
	}

	public void setContext(Context ctx) { mContext = ctx;}

	public static Uri getImageUriFromIntent(Intent intent) {
		// Tries EXTRA_STREAM first, then an "ImageUri" extra, then the intent data. Any exception
		// leaves the result null.
		Uri uri = null;
		try {
			uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri == null) {
				uri = intent.getParcelableExtra("ImageUri");
			}
			if (uri == null) {
				uri = intent.getData();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	private void startImageLoad(Handler msgHandler, Uri originalUri, boolean isFromCamera) {
		if (originalUri != null) {
			loadImage(mContext, originalUri,
					targetWidth, targetHeight, msgHandler, isFromCamera);
			// The dialog is indeterminate and not cancelable, and it stays up until notifyResult
			// dismisses it.
			progressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.iy),
					mContext.getString(R.string.jp), true, false);
		}
		else {
			// A missing Uri reports -3 with no bitmap and starts no load.
			notifyResult(-3, null);
		}
	}

	public void loadFromActivityIntent(Handler msgHandler) {
		Intent intent = ((Activity)mContext).getIntent();
		Uri originalUri = getImageUriFromIntent(intent);
		// The "pwcamera" extra defaults to false when absent.
		boolean isFromCamera = intent.getBooleanExtra("pwcamera", false);
		startImageLoad(msgHandler, originalUri, isFromCamera);
	}

	public void notifyResult(int code, Bitmap bitmap) {
		try {
			// Failures while dismissing are ignored, so the callback still runs.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) { }
		if (resultCallback != null) {
			resultCallback.onResult(code, bitmap);
		}
	}

	public interface BitmapResultListener {
		public void onResult(int result, Bitmap bitmap);
	}
	private BitmapResultListener resultCallback;
	public void setResultCallback(BitmapResultListener listener) {
		resultCallback = listener;
	}
}
