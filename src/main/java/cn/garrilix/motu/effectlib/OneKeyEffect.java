/*
 * Runs a one-tap filter over the ground image on a background AsyncTask, with results cached per
 * effect. perform adds a ProcessTask to a static queue shared by every subclass. startNextTask
 * runs only one task at a time, guarded by the static isTaskRunning flag that finishTask clears
 * before starting the next. A task reuses a cached result of matching size, or copies the bitmap,
 * lets the subclass's applyEffect change the copy and caches it. It then writes the pixels back
 * into the ground bitmap.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class OneKeyEffect extends BaseEffect {

    private static Queue<ProcessTask> pendingTasks =
            new LinkedBlockingQueue<ProcessTask>();

    private static boolean isTaskRunning = false;

    protected ImageControl groundImage = null;
    protected TopBarLayout topBar = getLayoutController().getEditTopBar();

    public OneKeyEffect(EditLayoutController lc) {
        super(lc);
        mShouldDetectFace = true;
    }

    @Override
    public void perform() {
        // The ground image is captured on the first perform and reused by later runs of this
        // instance.
        if (groundImage == null) {
            groundImage = getGroundImage();
        }
        pendingTasks.add(new ProcessTask());
        startNextTask();
    }

    protected void startNextTask() {
        if (!isTaskRunning && !pendingTasks.isEmpty()) {
            isTaskRunning = true;
            ProcessTask task = pendingTasks.poll();
            // The ground bitmap itself is passed, so a successful task overwrites its pixels in
            // place.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[] { groundImage.getBitmap() });
        }
    }

    @Override
    public boolean onCancel() {
        // Cancel and ok both release the skin smoothing processor, empty the cache and make the
        // ground image view the only content; ok also re-enables face detection when the effect
        // asked for it.
        SmoothSkinProcessor.release();
        BitmapCache.clear();
        getScreenControl().getContentLayout().removeAllViews();
        getScreenControl().addView(getGroundImage().getImageView());
        return true;
    }

    @Override
    public boolean onOk() {
        SmoothSkinProcessor.release();
        BitmapCache.clear();
        getScreenControl().getContentLayout().removeAllViews();
        getScreenControl().addView(getGroundImage().getImageView());
        if (mShouldDetectFace) {
            getScreenControl().getHandler().setFaceDetectEnabled(true);
        }
        return true;
    }

    /**
     * Derives the cache key from the default toString form "package.Class@hash": for
     * "a.b.FooEffect@1f2e" the text between the last '.' and the last '@' is "FooEffect".
     */
    protected String getLabel() {
        String name = this.toString();
        int endLoc = name.lastIndexOf('@');
        int startLoc = name.lastIndexOf('.');
        return name.substring(startLoc + 1, endLoc);
    }

    /** Drops the cached results, so the next run filters afresh. */
    protected void clearEffectCache() {
        BitmapCache.clear();
    }

    protected void registerCache() {
        BitmapCache.register(getLabel());
    }

    protected abstract boolean applyEffect(Context context, Bitmap bitmap);

    protected class ProcessTask extends AsyncTask {

        private Dialog progressDialog;

        @Override
        protected Object doInBackground(Object... arg0) {
            return applyToBitmaps((Bitmap[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishTask((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            topBar.getLeftView().setEnabled(false);
            topBar.getLeftView().setClickable(false);
            // The top bar's left button stays disabled until finishTask; only the effect labeled
            // OneKeyOriginalEffect runs without a loading dialog.
            if (!getLabel().equals("OneKeyOriginalEffect")) {
                progressDialog = getLayoutController().createLoadingDialog();
                progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Returns true only after filtered pixels are written into bitmaps[0]; a missing or
         * recycled input, a failed applyEffect, an exception or out-of-memory return false.
         */
        protected Boolean applyToBitmaps(Bitmap... bitmaps) {
            if (bitmaps == null || bitmaps.length <= 0
                    || bitmaps[0] == null || bitmaps[0].isRecycled()) {
                return false;
            }

            final Context context = getActivity();
            final String label = getLabel();
            Bitmap cached = null;
            boolean isValidCache = false;

            // A cached result is reused only if it loaded, is not recycled and matches the input's
            // width and height.
            isValidCache = ((cached = BitmapCache.load(context, label)) != null)
                    && !cached.isRecycled();

            isValidCache = isValidCache && (cached.getWidth() == bitmaps[0].getWidth()
                    && (cached.getHeight() == bitmaps[0].getHeight()));

            if (!isValidCache) {

                try {
                    // The effect runs on a mutable copy, so the input keeps its pixels until the
                    // final write.
                    cached = bitmaps[0].copy(bitmaps[0].getConfig(), true);
                    if (!applyEffect(getLayoutController().getActivity(), cached)) {
                        cached.recycle();
                        return false;
                    }
                } catch (OutOfMemoryError e) {
                    CrashHandler.reportCrash(getScreenControl());
                    return false;
                } catch (Exception e) {
                    return false;
                }

                try {
                    // The cache gets its own copy, saved on a separate thread, because cached is
                    // recycled in the finally below; that thread recycles its copy after saving.
                    final Bitmap copy = cached.copy(cached.getConfig(), true);
                    new Thread() {

                        @Override
                        public void run() {
                            if (copy != null && !copy.isRecycled()) {
                                BitmapCache.saveIfRegistered(context, label, copy);
                                copy.recycle();
                            }
                        }
                    }.start();
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }

            }

            if (cached == null || cached.isRecycled()) {
                return false;
            }

            try {
                int width = cached.getWidth();
                int height = cached.getHeight();
                if (width != bitmaps[0].getWidth() || height != bitmaps[0].getHeight()) {
                    return false;
                }
                int[] pixels = new int[width * height];
                cached.getPixels(pixels, 0, width, 0, 0, width, height);
                bitmaps[0].setPixels(pixels, 0, width, 0, 0, width, height);
                return true;
            } catch (Exception ex) {
                return false;
            } catch (OutOfMemoryError e) {
                return false;
            } finally {
                cached.recycle();
            }

        }

        /**
         * The queue always moves on, even after a failed run; only a successful run refreshes the
         * image.
         */
        protected void finishTask(Boolean result) {
            if (result) {
                groundImage.refresh();
            }
            topBar.getLeftView().setEnabled(true);
            topBar.getLeftView().setClickable(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isTaskRunning = false;
            startNextTask();
        }
    }
}
