package cn.garrilix.lib.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.File;

/**
 * Loads and saves pictures off the main thread and answers on the main thread.
 *
 * Result codes: 0 done, -1 failed, -7 (save only) no room on the storage; loads also give -5 when
 * memory ran out (see ExifUtils.loadImage).
 */
public class ImageLoader extends ExifUtils {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_SDCARD_FULL = -7;

    public interface LoadCallback {
        /** bitmap is null unless resultCode is 0; outBounds is not used (always null). */
        void onLoaded(int resultCode, Bitmap bitmap, Object outBounds);
    }

    public interface SaveCallback {
        /** uri is the written file's, null unless resultCode is 0. */
        void onSaved(int resultCode, Uri uri);
    }

    /**
     * Decodes uri upright (EXIF orientation applied) and fitted to width x height, then calls back
     * on the main thread.
     */
    public void loadBitmap(Context context, Uri uri, int width, int height,
            final LoadCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && callback != null) {
                    callback.onLoaded(msg.arg1, (Bitmap) msg.obj, null);
                }
            }
        };
        loadImage(context, uri, width, height, handler, false);
    }

    /**
     * Writes the bitmap to exactly path (saveType 1 PNG, else JPEG, quality 100) in the
     * background, then calls back on the main thread with 0, -7 when the storage is full or -1 on
     * any other failure.
     */
    public void saveBitmap(Context context, final Bitmap bitmap, final String path,
            final int saveType, final SaveCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = RESULT_FAILED;
                Uri uri = null;
                try {
                    File file = ImageSaver.writeBitmap(bitmap, path, saveType, 100);
                    uri = Uri.fromFile(file);
                    code = RESULT_OK;
                } catch (SDCardFullException e) {
                    e.printStackTrace();
                    code = RESULT_SDCARD_FULL;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final int resultCode = code;
                final Uri savedUri = uri;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaved(resultCode, savedUri);
                        }
                    }
                });
            }
        }, "ImageLoader.saveBitmap").start();
    }
}
