/*
 * Loads local image files into ImageViews off the main thread through a process-wide singleton
 * that owns one thread pool and one ImageCache. display() checks the memory cache first. On a miss
 * it places an AsyncDrawable holding a new LoadTask into the view, runs the task, and then cancels
 * any task the view held before. The task reads the disk cache or else decodes a downsampled
 * bitmap and applies EXIF rotation. Back on the main thread it sets the result only if the view
 * still points to that task. The first image applied after setListener notifies the listener once.
 */
package cn.garrilix.motu.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import cn.garrilix.lib.ExifUtils;
import cn.garrilix.motu.image.cache.ImageCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    /**
     * Decides between the private thread pool (API 11 and up) and plain AsyncTask.execute, both
     * for cache setup and for load tasks.
     */
    private static final boolean sHasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private BlockingQueue<Runnable> mWorkQueue;
    private final Object mExecutorLock = new Object();
    private Executor mExecutor;
    private OnLoadListener mListener;
    private boolean mListenerCalled;

    private Context mContext;

    private static ImageLoader instance = null;
    private static Object INSTANCE_LOCK = new Object();

    private ImageCache mCache;
    private final Object mCacheLock = new Object();
    private ImageCache.CacheParams mCacheConfig;

    private ImageLoader(Context context) {
        this.mContext = context;

        // With 4 cores the pool gets 3 threads; with 1 core it still gets 1.
        final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        int threadCount=1;
        if(CPU_COUNT>1){
            threadCount=CPU_COUNT -1; //cpu核心数不大于1时候，仅开启1个线程，否则减1
        }

        if (sHasHoneycomb && mExecutor == null) {
            synchronized (mExecutorLock) {
                if (mExecutor == null) {
                    mWorkQueue=new LinkedBlockingQueue<Runnable>();
                    // Core and maximum sizes are equal and the LinkedBlockingQueue is unbounded.
                    // The pool therefore stays at threadCount threads, extra tasks wait in
                    // mWorkQueue, and purge() can drop cancelled ones from it.
                    mExecutor = new ThreadPoolExecutor(threadCount, threadCount,
                            1, TimeUnit.SECONDS, mWorkQueue);
                }
            }
        }

        if (mCache == null) {
            synchronized (mCacheLock) {
                if (mCache == null) {
                    // The cache object is created synchronously so that later calls can use it at
                    // once. Its initCache runs on a background thread; on API 11 and up it is the
                    // first task on the pool's queue.
                    mCacheConfig = new ImageCache.CacheParams(context, "");
                    mCache = ImageCache.getInstance(null, mCacheConfig);
                if (sHasHoneycomb) {
                    // 在后台线程初始化缓存
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mCache.initCache();
                        }
                    });
                } else {
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            mCache.initCache();
                            return "";
                        }

                    }.execute("");
                }

                }
            }
        }
    }

    /**
     * The instance is built from the application context on the first call. The context passed on
     * any later call is ignored.
     */
    public static ImageLoader getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new ImageLoader(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * The flag is reset together with the listener so that each newly set listener hears about one
     * loaded image.
     */
    public void setListener(OnLoadListener l) {
        mListenerCalled = false;
        mListener = l;
    }

    /**
     * An existing entry is kept, so the first drawable stored under a key stays in memory.
     */
    private void putCache(String key, BitmapDrawable value) {
        if (getCache(key) == null) {
            mCache.addToMemoryCache(key, value);
        }
    }

    private BitmapDrawable getCache(String key) {
        return mCache.getFromMemoryCache(key);
    }

    /**
     * Returns the task held by the view's AsyncDrawable placeholder. It returns null for a null
     * view, or when the view shows a finished image or any other drawable.
     */
    private static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
                return downloadedDrawable.getLoadTask();
            }
        }

        return null;
    }

    /**
     * 这个imageview是否在加载该path指定的图片
     * 
     * @param key
     * @param task
     * @return
     */
    private static boolean isLoadingFor(String key, LoadTask task) {
        // mPath is assigned only once decodeBitmap starts, so a task still waiting in the queue
        // counts as not loading any path.
        if (task != null) {
            final String path = task.mPath;
            if (path != null && path == key) {
                return true;
            }
        }

        return false;
    }

    /**
     * After cancelLoad, purge() removes cancelled tasks still in the pool's queue so they no
     * longer wait for a thread.
     */
    private void cancelTask(LoadTask task) {
        if (task != null) {
            task.cancelLoad();
            if (sHasHoneycomb) {
                ((ThreadPoolExecutor) mExecutor).purge();
            }
        }
    }

    /**
     * Clears the cache and detaches the listener. The singleton and its pool stay alive for later
     * display() calls.
     */
    public void release() {
        mCache.clearCache();
        mListenerCalled = false;
        mListener = null;
    }

    /**
     * 私有类，加载中时设置到对应imageview的drawable中，持有加载任务
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private LoadTask loadTask;

        public AsyncDrawable(Resources res, LoadTask task) {
            super(res, (Bitmap)null);
            loadTask = task;
        }

        public LoadTask getLoadTask() {
            return loadTask;
        }

        public void clearTask() {
            loadTask = null;
        }
    }

    /**
     * 私有类，加载一张图片的后台任务类
     */
    private class LoadTask extends AsyncTask<String, Void, BitmapDrawable> {
        private BitmapFactory.Options mDecodeOptions;
        private final WeakReference<ImageView> mImageRef;
        private String mPath;
        private String mCacheKey;
        private int mReqWidth;
        private int mReqHeight;
        private int mIndex = -1;
        /**
         * Volatile because cancelLoad sets it on the main thread while the decode steps read it on
         * a pool thread.
         */
        private volatile boolean mCancelled = false;

        /**
         * @param imageView
         * @param reqWidth 最终需要的图片的宽度
         * @param reqHeight
         */
        public LoadTask(ImageView imageView, int reqWidth, int reqHeight) {
            // 弱引用，imageview回收后这里也释放，因此不会造成内存泄漏
            mImageRef = new WeakReference<ImageView>(imageView);

            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
        }

        /**
         * 解析出图片.
         * 
         * @param params 图片的地址
         * @return
         */
        @Override
        protected BitmapDrawable doInBackground(String... params) {
            return decodeBitmap(params);
        }

        /**
         * 解析图片结束，返回主线程更新到imageview控件.
         * 
         * @param drawable 解析的图片
         */
        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            applyDrawable(drawable);
        }

        /**
         * params are path, index, and imgMdf, in that order. The cache key joins path and imgMdf
         * as text: "/sdcard/a.jpg" with 1700 becomes "/sdcard/a.jpg1700", the same key display()
         * builds. A non-numeric index throws NumberFormatException, which is caught, so the task
         * yields null.
         */
        protected BitmapDrawable decodeBitmap(String[] params) {
            try {
                String path = params[0];
                mPath = path;

                mIndex = Integer.parseInt(params[1]);
                String imgMdf = params[2];

                String cacheKey = path + imgMdf;
                mCacheKey = cacheKey;

                // 已缓存，直接获取图片；
                BitmapDrawable drawable = null;
                // A disk hit skips decoding and rotation because the stored bitmap was already
                // sampled and rotated when it was cached.
                Bitmap bitmap = mCache.getFromDiskCache(cacheKey);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                } else {
                    // 图片未缓存，解压图片，并缓存
                    bitmap = decodeSampled(path, mReqWidth, mReqHeight);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(mContext.getResources(), bitmap);

                        mCache.addToCache(cacheKey, drawable);
                        mCache.flush(); //写本地磁盘缓存；
                    }
                }
                return drawable;
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) { // 因为涉及到bitmap的分配，把可能的oom一块捕获；
                return null;
            }
        }

        /**
         * 更新imageview的图片.
         * 
         * @param drawable 加载到的图片
         */
        protected void applyDrawable(BitmapDrawable drawable) {
            // A cancelled task drops its result. It unlinks itself from the view's placeholder
            // only if the placeholder still holds this task, so a newer task's link is left alone.
            if (mCancelled) {
                // 如果该任务被取消了，清理已赋值给imageview对应的值
                final ImageView imageView = mImageRef.get();
                if (imageView != null) {
                    final Drawable inUse = imageView.getDrawable();
                    if (inUse instanceof AsyncDrawable) {
                        final AsyncDrawable asyncDrawable = (AsyncDrawable)inUse;
                        if (this == asyncDrawable.getLoadTask()) {
                            asyncDrawable.clearTask();
                        }
                    }
                }

                return;
            }

            // 把图片更新到imageview
            if (mImageRef != null && drawable != null) {
                final ImageView imageView = mImageRef.get();
                LoadTask taskFromIv = getLoadTask(imageView);
                // The identity check keeps a view that has been reused for another image from
                // receiving this stale result.
                if (this == taskFromIv && imageView != null) {
                    imageView.setImageDrawable(drawable);
                    putCache(mCacheKey, drawable);

                    // mListenerCalled is shared by every task, so only the first successful apply
                    // after setListener calls onImageLoaded.
                    if (!mListenerCalled && mListener != null) {
                        mListenerCalled = true;
                        mListener.onImageLoaded();
                    }
                }
            }
        }

        /**
         * 取消加载
         */
        public void cancelLoad() {
            // The flag is set first so every mCancelled check in the decode path bails out.
            // requestCancelDecode aborts a BitmapFactory decode running with these options.
            // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute.
            mCancelled = true;
            BitmapFactory.Options options = mDecodeOptions;
            if (options != null) {
                options.requestCancelDecode();
            }
            cancel(true);
        }

        /**
         * 按需要的大小解码图片<br>
         * 
         * @param path 加载的图片的路径
         * @param reqWidth 加载的图片的宽度
         * @param reqHeight 加载的图片的高度
         * @return 解码后的bitmap
         */
        private Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
            Bitmap bitmap = null;

            // With inJustDecodeBounds set, the first decodeFile returns no bitmap and only fills
            // outWidth and outHeight.
            mDecodeOptions = new BitmapFactory.Options();
            mDecodeOptions.inJustDecodeBounds = true;

            // 取需要加载的图片的大小宽度信息
            try {
                if (mCancelled) {
                    return null;
                }

                bitmap = BitmapFactory.decodeFile(path, mDecodeOptions);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // 计算缩放倍率
            try {
                mDecodeOptions.inJustDecodeBounds = false;
                int imgWidth = mDecodeOptions.outWidth;
                int imgHeight = mDecodeOptions.outHeight;

                // For a 4000x3000 image and a 400x400 request, the ratios are 10 and 7, and the
                // smaller, 7, is chosen so that both sides stay at or above the request. The
                // decoder rounds inSampleSize down to a power of two, 4, giving 1000x750. An image
                // smaller than the request gives 0, which becomes 1. A request size of 0 throws
                // ArithmeticException, which is caught below.
                int widthScale = imgWidth / reqWidth;
                int heightScale = imgHeight / reqHeight;
                int scale = (widthScale < heightScale) ? widthScale : heightScale;
                scale = (scale > 0) ? scale : 1;
                
                mDecodeOptions.inSampleSize = scale;
                if (mCancelled) {
                    return null;
                }

                // 压缩图片
                bitmap = BitmapFactory.decodeFile(path, mDecodeOptions);
                // The options are cleared once decoding ends, so a later cancelLoad has no decode
                // to abort.
                mDecodeOptions = null;
                if (!mCancelled) {
                    return applyExifRotation(bitmap, Uri.fromFile(new File(path)));
                }
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            } catch (Exception e) {
                // 这里捕获忽略异常，返回已解码的图片
                e.printStackTrace();
            }

            return bitmap;
        }

        private Bitmap applyExifRotation(Bitmap bitmap, Uri uri) {
            Bitmap targetBitmap = bitmap;

            if (bitmap != null && uri != null) {
                // For an EXIF rotation of 90, a 1000x750 bitmap becomes 750x1000 with filtering
                // on. A task cancelled by this point yields null. If memory runs out, the
                // unrotated bitmap is returned.
                int currentRotation = ExifUtils.getRotation(mContext, uri);
                if (currentRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(currentRotation);
                    try {
                        if (!mCancelled) {
                            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                        } else {
                            targetBitmap = null;
                        }
                    } catch (OutOfMemoryError e) {
                        // 旋转失败时返回未旋转的图片
                        e.printStackTrace();
                    }
                }
            }
            return targetBitmap;
        }
    }

    /**
     * The cache key is path plus imgMdf, so the same path with a different imgMdf is a separate
     * entry that gets decoded again.
     */
    public void display(String path, int index, long imgMdf, ImageView imageView, int reqWidth, int reqHeight) {
        // 图片有缓存，直接取缓存设置图片；
        BitmapDrawable drawable = getCache(path + String.valueOf(imgMdf));
        if (drawable != null) {
            imageView.setImageDrawable(drawable);

        } else {
            // 图片未缓存或未加载过，取加载图片的任务；
            LoadTask task = getLoadTask(imageView);
            // A new task starts only when the view is not already loading this path, so repeated
            // binds of the same path reuse the running task.
            if (!isLoadingFor(path, task)) {
                // 该任务未执行
                LoadTask newTask = new LoadTask(imageView, reqWidth, reqHeight);
                // The placeholder is installed before the task runs, so the identity check in
                // applyDrawable sees the new task as current.
                imageView.setImageDrawable(new AsyncDrawable(mContext.getResources(), newTask));

                String indexStr = String.valueOf(index);
                String imgMdfStr = String.valueOf(imgMdf);
                if (sHasHoneycomb) {
                    try{
                        // If the pool rejects or fails the submit, the error is printed and the
                        // view keeps the empty placeholder.
                        newTask.executeOnExecutor(mExecutor, path, indexStr, imgMdfStr);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        newTask.execute(path, indexStr, imgMdfStr);
                    } catch (final RejectedExecutionException e) {
                    }
                }

                /*
                 * 之前的任务，即使图片显示在imageview也不需要，取消下；
                 * 注释：因为不存在mCancelled变量为true后置回为false的情况，因此新建任务的时候，可以把前一个imageview任务取消；
                 */
                cancelTask(task);
            }
        }
    }

    /**
     * onImageLoaded is called on the main thread, at most once per setListener call.
     */
    public interface OnLoadListener {
        public void onImageLoaded();
    }
}
