package cn.garrilix.motu.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two levels of image cache: decoded images in memory (least recently used go first, sized in
 * kilobytes), and image files in a folder on disk, one file per key named by the key's MD5 (a
 * downloaded file as it came, or a bitmap compressed by addToCache), trimmed oldest first when
 * the folder grows past its limit. A cache made through
 * getInstance lives in a retained fragment, so it survives the activity being recreated.
 */
public class ImageCache {

    private static final String TAG_PREFIX = "ImageCache:";
    /** JPEG quality of bitmaps written by addToCache (bitmaps with alpha are written as PNG). */
    private static final int COMPRESS_QUALITY = 80;

    /** Sizes and folder of a cache. */
    public static class CacheParams {
        /** Kilobytes of bitmaps kept in memory. */
        public int memCacheSize = 5 * 1024;
        /** Bytes of files kept on disk. */
        public long diskCacheSize = 20L * 1024 * 1024;
        public File diskCacheDir;

        /** The disk folder is "images" (or "images_" + uniqueName) in the app's cache folder. */
        public CacheParams(Context context, String uniqueName) {
            String name = uniqueName == null || uniqueName.length() == 0 ? "images" : "images_" + uniqueName;
            diskCacheDir = new File(context.getCacheDir(), name);
        }

        /**
         * Sets the memory cache to this share of the largest heap the app may use; between 0.01
         * and 0.8.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final CacheParams params;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final Object diskLock = new Object();

    public ImageCache(CacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                Bitmap bitmap = drawable.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache kept for these params' folder in fm, made and kept there the first time; with a
     * null fm, a new cache kept nowhere.
     */
    public static ImageCache getInstance(FragmentManager fm, CacheParams params) {
        if (fm == null) {
            return new ImageCache(params);
        }
        String tag = TAG_PREFIX + params.diskCacheDir.getAbsolutePath();
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        if (fragment.cache == null) {
            fragment.cache = new ImageCache(params);
        }
        return fragment.cache;
    }

    /** Forgets the cache kept in fm for these params' folder. */
    public static void removeInstance(FragmentManager fm, CacheParams params) {
        Fragment fragment = fm.findFragmentByTag(TAG_PREFIX + params.diskCacheDir.getAbsolutePath());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void addToMemoryCache(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            memoryCache.put(key, drawable);
        }
    }

    public BitmapDrawable getFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    /** Puts the drawable in memory and its bitmap, compressed, on disk. */
    public void addToCache(String key, BitmapDrawable drawable) {
        addToMemoryCache(key, drawable);
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bitmap = drawable.getBitmap();
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                COMPRESS_QUALITY, bytes);
        try {
            putDiskCache(key, new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The image kept on disk for key, decoded, or null. */
    public Bitmap getFromDiskCache(String key) {
        File file = getDiskCacheFile(key);
        return file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Makes the disk folder; slow on some storage, so callers run it off the UI thread. */
    public void initCache() {
        synchronized (diskLock) {
            if (!params.diskCacheDir.isDirectory()) {
                params.diskCacheDir.mkdirs();
            }
        }
    }

    /** The cached file for key, or null when there is none. */
    public File getDiskCacheFile(String key) {
        if (key == null) {
            return null;
        }
        synchronized (diskLock) {
            File file = new File(params.diskCacheDir, hashKey(key));
            if (!file.isFile()) {
                return null;
            }
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
    }

    /**
     * Copies the stream into the disk cache under key and returns the cached file, or null when
     * key is null or the copy failed. The stream is not closed.
     */
    public File putDiskCache(String key, InputStream in) throws IOException {
        if (key == null) {
            return null;
        }
        synchronized (diskLock) {
            if (!params.diskCacheDir.isDirectory() && !params.diskCacheDir.mkdirs()) {
                return null;
            }
            File file = new File(params.diskCacheDir, hashKey(key));
            File part = new File(params.diskCacheDir, hashKey(key) + ".part");
            ImageLoader.writeTo(in, part);
            if (!part.renameTo(file)) {
                part.delete();
                return null;
            }
            trimDisk();
            return file;
        }
    }

    private void trimDisk() {
        File[] files = params.diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= params.diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (File f : files) {
            if (total <= params.diskCacheSize * 9 / 10) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    /** Empties both levels. */
    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskLock) {
            File[] files = params.diskCacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /** Files are written whole as they come in, so there is nothing pending to write out. */
    public void flush() {
    }

    /** Drops the bitmaps held in memory; the files on disk stay for next time. */
    public void close() {
        memoryCache.evictAll();
    }

    static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /** Keeps a cache across activity re-creation. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
