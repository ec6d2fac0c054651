package cn.garrilix.motu.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.download.DownloadUtils;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from a URL or a file in image views, through an ImageCache: a bitmap in memory
 * shows at once; otherwise the loading image shows while a background task takes the file from
 * the disk cache, or downloads it there first, decodes it and puts it in memory. A view shows
 * only the image it was asked for last, so a recycled list row never shows an older request.
 * Without an ImageCache (before addImageCache) images are loaded every time and kept nowhere.
 */
public class ImageLoader {

    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final int imageSize;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;
    private ImageCache.CacheParams cacheParams;
    private final Map<ImageView, LoadTask> pending = new WeakHashMap<ImageView, LoadTask>();

    /**
     * imageSize is the longest side pictures are decoded to; 0 decodes to the view's size when
     * asked to fit the view, else to the screen's.
     */
    public ImageLoader(Context context, int imageSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
    }

    /** Shown while an image loads; null shows nothing. */
    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    /** Uses the cache kept in fm for these params (made there if new), or a new one when fm is null. */
    public void addImageCache(FragmentManager fm, ImageCache.CacheParams params) {
        cacheParams = params;
        imageCache = fm != null ? ImageCache.getInstance(fm, params) : new ImageCache(params);
    }

    /** Forgets the cache kept in fm; the loader keeps using it until closeCache. */
    public void removeImageCache(FragmentManager fm) {
        if (fm != null && cacheParams != null) {
            ImageCache.removeInstance(fm, cacheParams);
        }
    }

    /**
     * Shows url (a URL or a file path) in view. When url is a URL and localPath is not null, the
     * downloaded file is also copied to localPath. fitView decodes to the view's size.
     */
    public void loadImage(String url, ImageView view, String localPath, boolean fitView) {
        load(url, view, localPath, LibUtil.getImageType(url), fitView);
    }

    /** As above, for an image of the given LibUtil IMAGE_TYPE_*, with no local copy. */
    public void loadImage(String url, ImageView view, int imageType, boolean fitView) {
        load(url, view, null, imageType, fitView);
    }

    private void load(String url, ImageView view, String localPath, int imageType, boolean fitView) {
        if (view == null) {
            return;
        }
        LoadTask old = pending.remove(view);
        if (old != null) {
            old.cancel(true);
        }
        if (url == null || url.length() == 0) {
            showLoading(view);
            return;
        }
        BitmapDrawable cached = imageCache != null ? imageCache.getFromMemoryCache(url) : null;
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        showLoading(view);
        LoadTask task = new LoadTask(view, url, localPath, imageType, targetSize(view, fitView));
        pending.put(view, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLoading(ImageView view) {
        if (loadingBitmap != null) {
            view.setImageBitmap(loadingBitmap);
        } else {
            view.setImageDrawable(null);
        }
    }

    private int targetSize(ImageView view, boolean fitView) {
        if (imageSize > 0) {
            return imageSize;
        }
        if (fitView) {
            int size = Math.max(view.getWidth(), view.getHeight());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (size <= 0 && lp != null) {
                size = Math.max(lp.width, lp.height);
            }
            if (size > 0) {
                return size;
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Empties the memory and disk caches. */
    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    public void flush() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    /** Stops pending loads and lets go of the cache's bitmaps. */
    public void closeCache() {
        for (LoadTask task : pending.values()) {
            task.cancel(true);
        }
        pending.clear();
        if (imageCache != null) {
            imageCache.close();
        }
    }

    /** The file holding url's image: the file itself, else the disk cache copy, downloaded first if needed. */
    File fetch(String url, String localPath) throws IOException {
        if (url.startsWith("/")) {
            return new File(url);
        }
        if (url.startsWith("file://")) {
            return new File(url.substring("file://".length()));
        }
        File file = imageCache != null ? imageCache.getDiskCacheFile(url) : null;
        if (file == null) {
            file = download(url);
        }
        if (file != null && localPath != null) {
            // stored as the app stores its materials, the form its readers (EncryptedBitmapLoader) take
            DownloadUtils.saveStream(new FileInputStream(file), localPath);
        }
        return file;
    }

    private File download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                File temp = File.createTempFile("img", null, context.getCacheDir());
                temp.deleteOnExit();
                writeTo(in, temp);
                if (imageCache != null) {
                    InputStream tempIn = new FileInputStream(temp);
                    try {
                        File cached = imageCache.putDiskCache(url, tempIn);
                        if (cached != null) {
                            temp.delete();
                            return cached;
                        }
                    } finally {
                        tempIn.close();
                    }
                }
                return temp;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static void writeTo(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the file scaled down by powers of two while both sides stay at least targetSize
     * (the longer side) allows; JPEG pictures decode without alpha to take half the memory.
     */
    static Bitmap decode(File file, int targetSize, int imageType) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (targetSize > 0 && longest / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = imageType == LibUtil.IMAGE_TYPE_JPG ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        try {
            return BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final ImageView view;
        private final String url;
        private final String localPath;
        private final int imageType;
        private final int targetSize;

        LoadTask(ImageView view, String url, String localPath, int imageType, int targetSize) {
            this.view = view;
            this.url = url;
            this.localPath = localPath;
            this.imageType = imageType;
            this.targetSize = targetSize;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            try {
                File file = fetch(url, localPath);
                Bitmap bitmap = file == null ? null : url.startsWith("/")
                        ? EncryptedBitmapLoader.loadEncryptedBitmap(url) : decode(file, targetSize, imageType);
                if (file != null && !url.startsWith("/") && !url.startsWith("file://")
                        && (imageCache == null || !file.equals(imageCache.getDiskCacheFile(url)))) {
                    file.delete();
                }
                if (bitmap == null) {
                    return null;
                }
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                if (imageCache != null) {
                    imageCache.addToMemoryCache(url, drawable);
                }
                return drawable;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            if (pending.get(view) == this) {
                pending.remove(view);
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
