/*
 * Keeps one snapshot of an editor bitmap in a PNG-encoded ".dat" file with a random ten-letter
 * name in the temp directory. saveAsync copies the bitmap and writes the copy on a background
 * thread through SaveTask. applyResult loads the file back into the ImageEditor at once, or, while
 * the write is still running, sets waitingForSave and shows a progress dialog;
 * SaveTask.onSaveFinished then does the load and closes the dialog. clearCache deletes every
 * ".dat" file in that directory.
 */
package cn.garrilix.motu.photowonder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.Logger;
import cn.garrilix.motu.image.ImageEditor;

import com.baidu.photowonder.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempBitmapStore {

    class SaveTask extends AsyncTask<Bitmap, Void, Void> {
        protected Void doInBackground(Bitmap... files) {
            return saveInBackground(files);
        }

        protected void onPostExecute(Void fileSize) {
            onSaveFinished(fileSize);
        }

        protected Void saveInBackground(Bitmap... files) {
            Logger.i("CheckPoint","Save Run");
            saveBitmap(files[0]);
            return null;
        }

        protected void onSaveFinished(Void fileSize) {
            Logger.i("CheckPoint","Save finished.");
            // Only the current task may apply results; an older task replaced by saveAsync returns
            // here, leaving the flag and dialog to the newer task.
            if (this != saveTask) {
                return;
            }
            try {
                // Clears the flag, applies the saved bitmap if it was waited for, and closes the
                // progress dialog.
                if (waitingForSave) {
                    waitingForSave = false;
                    Logger.i("CheckPoint","after processing");
                    Bitmap bitmap = loadBitmap();
                    if (bitmap != null) {
                        imageEditor.setGroundBitmap(bitmap);
                    }
                    imageEditor.getGroundImage().refresh();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolved once when the class loads; every instance writes to this same directory.
     */
    private static final String cacheDir = LibUtil.getTempDirectory();
    private final String fileName;
    private ProgressDialog progressDialog;
    /**
     * Set by applyResult when the save is still running and cleared in onSaveFinished; both run on
     * the main thread.
     */
    private boolean waitingForSave = false;
    private SaveTask saveTask;
    private ImageEditor imageEditor;
    private int mPosition;

    private static final FileFilter datFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isDirectory() && file.getName().matches("^.*\\.dat$");
        }
    };

    public TempBitmapStore(int position, ImageEditor editor) {
        this.fileName = randomFileName() + ".dat";
        this.saveTask = new SaveTask();
        this.imageEditor = editor;
        mPosition = position;
    }

    public void saveAsync(Bitmap bitmap) {
        // An AsyncTask executes only once, so any task that has already been started is
        // replaced; only a pending one is reused.
        if (saveTask.getStatus() != AsyncTask.Status.PENDING) {
            saveTask = new SaveTask();
        }
        try {
            // Bitmaps that are null, recycled or have no config are skipped, since copying needs a
            // config.
            if (bitmap == null || bitmap.getConfig() == null || bitmap.isRecycled()) {
                return;
            }
            // The immutable copy lets the caller keep changing or recycling the original; the task
            // owns the copy and recycles it after writing.
            Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), false);
            if (bitmapCopy != null) {
                // The pool executor lets several stores save in parallel; saveBitmap is
                // synchronized per instance.
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapCopy);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // OutOfMemoryError goes to the crash handler, which may kill the process.
            CrashHandler.reportCrash(imageEditor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isReady() {
        // True for both PENDING and FINISHED, so getSavedUri also returns a URI when no save has
        // run and the file may not exist.
        return saveTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    public Uri getSavedUri() {
        return isReady() ? Uri.fromFile(new File(cacheDir, fileName)) : null;
    }

    public void applyResult() {
        if (saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            waitingForSave = true;
            Logger.i("CheckPoint", "Waiting");
            Context context = imageEditor.getGroundImageView().getContext();
            // Indeterminate and not cancelable, so the user cannot close it before the save
            // finishes.
            progressDialog = ProgressDialog.show(context,
                    context.getString(R.string.iy), context.getString(R.string.iz), true, false);
        } else {
            waitingForSave = false;
            Logger.i("CheckPoint", "Donot wait");
            Bitmap bitmap = loadBitmap();
            if (bitmap != null) {
                imageEditor.setGroundBitmap(bitmap);
            }
            imageEditor.getGroundImage().refresh();
        }
    }

    private synchronized void saveBitmap(Bitmap bitmap) {
        BufferedOutputStream stream = null;
        File tempFile = new File(cacheDir, fileName);
        try {
            File dir = new File(cacheDir);
            dir.mkdirs();
            tempFile.createNewFile();
            stream = new BufferedOutputStream(new FileOutputStream(tempFile));
            Logger.i("CheckPoint","prepare to compress");
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(imageEditor);
        } finally {
            CloseUtils.closeQuietly(stream);
            // The copy is recycled even when writing failed, so a task cannot be reused with the
            // same bitmap.
            bitmap.recycle();
        }
        tempFile.deleteOnExit();
    }

    private Bitmap loadBitmap(){
        File tempFile = new File(cacheDir, fileName);
        try {
            if (tempFile.exists()) {
                Bitmap src = BitmapFactory.decodeFile(tempFile.toString());
                if (src == null) {
                    // If the file cannot be decoded, the editor's current bitmap is returned, and
                    // applyResult sets that same bitmap again.
                    return imageEditor.getGroundBitmap();
                }
                // Decoded bitmaps are immutable; the mutable copy replaces the original only when
                // the copy succeeds, otherwise the immutable one is returned.
                Bitmap dst = src.copy(src.getConfig(), true);
                if (dst != null) {
                    src.recycle();
                    src = dst;
                }
                return src;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(imageEditor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String randomFileName(){
        String result = new String();
        for(int i = 0 ; i < 10 ; i++){
            // Math.random()*26+97 lies in 97..122, that is 'a' to 'z'; for example 0.5 gives 110,
            // which is 'n'.
            result += (char)(int)( Math.random() * 26 + 97);
        }
        return result;
    }

    public static void clearCache() {
        File directory = new File(cacheDir);
        // listFiles returns null when the directory is missing or unreadable, so the loop is then
        // skipped.
        File[] files = directory.listFiles(datFileFilter);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }
}
