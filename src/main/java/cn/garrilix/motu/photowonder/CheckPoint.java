/*
 * Keeps one snapshot of an edited bitmap as a PNG file in the shared cache folder and later puts
 * it back on the editor. saveBitmapAsync copies the bitmap and hands the copy to a SaveTask, which
 * writes the file on a pool thread and then calls the listener on the main thread. A restore that
 * arrives while that write is still running shows a blocking dialog and records itself in
 * waitingForSave and pendingEffect. onPostExecute then completes it once the file exists;
 * otherwise the file is read at once. deleteAllCheckPoints removes the files of every instance.
 */
package cn.garrilix.motu.photowonder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.effectlib.BitmapCallback;
import cn.garrilix.motu.image.ImageEditor;

import com.baidu.photowonder.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckPoint {
	/**
	 * Ten random lowercase letters plus the .singledat suffix, fixed per instance; saving again
	 * overwrites the same file, and deleteAllCheckPoints finds it by the suffix.
	 */
	private final String fileName = randomFileName() + ".singledat";
	/**
	 * Replaced by saveBitmapAsync whenever it has already run, because an AsyncTask can be
	 * executed only once; onPostExecute compares itself with this field so that only the latest
	 * task finishes a waiting restore.
	 */
	private SaveTask saveTask;
	
	/**
	 * Set when a restore found the save still running, and cleared by whichever path finally loads
	 * the file.
	 */
	private boolean waitingForSave = false;
	private OnFinishListener listener;
	private ImageEditor screenControl;
	private ProgressDialog progressDialog;
	/**
	 * Receives the loaded bitmap once a deferred restoreWithEffect completes; when null, a
	 * deferred restore sets the ground bitmap instead.
	 */
	private BitmapCallback pendingEffect;
	private static final String cacheDir = LibUtil.getCachePath();

	public CheckPoint(ImageEditor screenControl, OnFinishListener listener) {
		saveTask = new SaveTask();
		this.listener = listener;
		this.screenControl = screenControl;
	}

	public void saveBitmapAsync(Bitmap bm) {
		if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
			// asyncTask只能运行一次
			saveTask = new SaveTask();
		}
		try{
			// Null, recycled or config-less bitmaps are dropped silently: no task runs and the
			// listener is not called for this request.
			if (bm == null || bm.getConfig() == null || bm.isRecycled()) {
	  			return;
	  		}
			// Saves an immutable copy so the caller may keep editing or recycle its own bitmap;
			// writeToFile recycles this copy after compressing it.
			bm = bm.copy(bm.getConfig(), false);
			if (null != bm) {
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bm);
			}
	   }catch(OutOfMemoryError e){
		   e.printStackTrace();
		   CrashHandler.reportCrash(screenControl);
	   }
	}

	public void restoreCheckPoint() {
		// Only RUNNING defers; a task still PENDING (nothing saved) or FINISHED falls through and
		// reads whatever file exists.
		if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			waitingForSave = true;
			Logger2.i("CheckPoint", "Waiting");
			Context ct = screenControl.getGroundImageView().getContext();
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(ct, ct.getString(R.string.iy), ct.getString(R.string.iz), true, false);
			return;
		}
		// 如果保存操作已完成
		waitingForSave = false;
		Logger2.i("CheckPoint", "Donot wait");
		// Null when no file was written; the ground bitmap then stays as it is, but the view is
		// still redrawn.
		Bitmap bmp = loadBitmap();
		if (bmp != null) {
			screenControl.setGroundBitmap(bmp);
		}
		screenControl.getGroundImage().getImageView().invalidate();
	}

	// 还原时添加效果
	public void restoreWithEffect(BitmapCallback effect) {
		// 判断checkpoint保存是否完毕
		if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			waitingForSave = true;
			pendingEffect = effect;
			Logger2.i("CheckPoint", "Waiting");
			Context ct = screenControl.getGroundImageView().getContext();
			progressDialog = ProgressDialog.show(ct, ct.getString(R.string.iy), ct.getString(R.string.iz), true, false);
			return;
		}
		// 如果保存操作已完成
		waitingForSave = false;
		Logger2.i("CheckPoint", "Donot wait");
		// The effect is handed null if nothing was saved or loading failed.
		effect.onBitmapReady(loadBitmap());
		pendingEffect = null;
	}

	class SaveTask extends AsyncTask<Bitmap, Integer, Void> {

		@Override
		protected Void doInBackground(Bitmap... param) {
			Logger2.i("CheckPoint", "Save Run");
			writeToFile(param[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Logger2.i("CheckPoint", "Save finished.");
			if(listener != null){
				// Notified on the main thread after each finished save, before any waiting restore
				// is served.
				listener.onFinish();
			}
			// check waiting dialog
			if (waitingForSave && saveTask == this) {
				waitingForSave = false;
				Logger2.i("CheckPoint", "after processing");
				if (pendingEffect != null) {
					pendingEffect.onBitmapReady(loadBitmap());
					pendingEffect = null;
				} else {
					Bitmap bmp;
					bmp = loadBitmap();
					if (bmp != null) {
						screenControl.setGroundBitmap(bmp);
					}
					screenControl.getGroundImage().getImageView().invalidate();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	public interface OnFinishListener {
		void onFinish();
	}

	// 保存位图(同步)
	private synchronized void writeToFile(Bitmap context) {
		// Synchronized on the instance so that two tasks of the same checkpoint on the thread pool
		// never write this file at the same time.
		File file = new File(cacheDir, fileName);
		BufferedOutputStream out = null;
		try {
			(new File(cacheDir)).mkdirs();
			file.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(file));
			Logger2.i("CheckPoint", "prepare to compress");
			// PNG is lossless, so the quality value 100 is ignored and all pixel data is kept.
			context.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
	   	}catch(OutOfMemoryError e){
			   e.printStackTrace();
			   CrashHandler.reportCrash(screenControl);
	    } finally {
			CloseUtils.closeQuietly(out);
		}
		// Besides deleteAllCheckPoints, the file is also removed when the virtual machine exits
		// normally.
		file.deleteOnExit();
		// This is the private copy made in saveBitmapAsync, so recycling it frees that memory
		// without touching the caller's bitmap.
		context.recycle();
	}

	private Bitmap loadBitmap() {
		File file = new File(cacheDir, fileName);

		try {
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.toString());
				// An undecodable file yields the current ground bitmap, so a restore leaves the
				// image unchanged.
				if(bm == null){
					return screenControl.getGroundBitmap();
				}
				final Bitmap src = bm;
				// Decoded bitmaps are immutable by default; a mutable copy lets later edits draw
				// on it, and if the copy fails, the immutable one is returned rather than nothing.
				bm = bm.copy(bm.getConfig(), true);
				if (null == bm) {
					bm = src;
				} else {
					// 释放 资源
					src.recycle();
				}
				return bm;
			}
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			CrashHandler.reportCrash(screenControl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the file is missing or loading threw.
		return null;
	}

	// 随机生成一个文件名
	private String randomFileName() {
		String s = new String();
		for (int i = 0; i < 10; i++) {
			// Math.random() lies in [0, 1), so the offset runs from 0 to 25 and the char from 'a'
			// to 'z'; for example, 0.5 gives 13, which is 'n'.
			s += (char) (Math.random() * 26 + 'a');
		}
		return s;
	}
	private static final FileFilter singleDatFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return false;
			}

			// Matches any name ending in .singledat, whichever instance created it.
			return pathname.getName().matches("^.*\\.singledat$");
		}
	};
	public static void deleteAllCheckPoints(){
		File dir =new File(cacheDir); 
		// listFiles returns null when the folder is missing or cannot be read, hence the check.
		File[] files = dir.listFiles(singleDatFilter);
		if(files != null){
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
}
