package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.ImageFileUtils;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads pictures the way they are meant to be seen: EXIF orientation applied, scaled to fit the
 * size asked for. Subclasses get loadImage, which decodes off the main thread and reports to a
 * Handler.
 */
public class ExifUtils {

    /** Result codes posted by loadImage as arg1 of message 1. */
    public static final int LOAD_OK = 0;
    public static final int LOAD_FAILED = -1;
    public static final int LOAD_OUT_OF_MEMORY = -5;

    private static final String[] EXTENSIONS = {".jpg", ".png", ".gif"};

    /**
     * Decodes uri in a background thread and posts message what=1 to handler, arg1 the result code
     * (0, -1 when it can't be read, -5 out of memory) and obj the bitmap (null unless 0). The
     * bitmap fits in targetWidth x targetHeight (no limit when either is 0 or less) and is turned
     * upright by its EXIF orientation, except for shots of the app's own camera (isFromCamera),
     * which it writes upright and without orientation.
     */
    public void loadImage(final Context context, final Uri uri, final int targetWidth,
                          final int targetHeight, final Handler handler, final boolean isFromCamera) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = LOAD_FAILED;
                Bitmap bitmap = null;
                try {
                    bitmap = decodeUpright(appContext, uri, targetWidth, targetHeight, !isFromCamera);
                    if (bitmap != null) {
                        code = LOAD_OK;
                    }
                } catch (OutOfMemoryError e) {
                    code = LOAD_OUT_OF_MEMORY;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(1, code, 0, bitmap).sendToTarget();
            }
        }, "ExifUtils.loadImage").start();
    }

    private static Bitmap decodeUpright(Context context, Uri uri, int targetWidth, int targetHeight,
                                        boolean readExif) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int rotation = readExif ? getRotation(context, uri) : 0;
        // The limits apply to the upright picture, so a quarter turn swaps them for the stored one.
        boolean quarterTurn = rotation == 90 || rotation == 270;
        int maxW = quarterTurn ? targetHeight : targetWidth;
        int maxH = quarterTurn ? targetWidth : targetHeight;
        boolean limited = maxW > 0 && maxH > 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The editor draws into the photo it is handed, also when it needs no scaling or turning.
        options.inMutable = true;
        if (limited) {
            // The largest power of two that still leaves the picture at least as big as the limit.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxW
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxH) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        if (limited) {
            float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
        }
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /** Clockwise degrees (0, 90, 180 or 270) the picture's EXIF orientation asks for; 0 if none. */
    public static int getRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            return ExifUtil.exifOrientationToDegrees(exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (Exception e) {
            return 0;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /** True when the file at path decodes as a picture with a size. */
    public static boolean isSupportedImage(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    /** True when uri opens and decodes as a picture with a size. */
    public static boolean isImageValid(Context context, Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            decode(context, uri, bounds);
        } catch (Exception e) {
            return false;
        }
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    /**
     * A decoration picture: from the app's assets when isAsset, else from a downloaded material
     * file, read as the download stored it (encrypted). Null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path, boolean isAsset) {
        return isAsset ? BitmapUtils.decodeAsset(context, path)
                : EncryptedBitmapLoader.loadEncryptedBitmap(path);
    }

    /**
     * Copies the file at srcPath unchanged to dir + name plus the extension of type (0 ".jpg",
     * 1 ".png", 2 ".gif"), replacing a file of that name, hands it to the media scanner unless it
     * is in the temp folder, and returns its Uri. quality is not used: the bytes are copied as
     * they are. The checks are ImageSaver's.
     *
     * @throws SDCardFullException when the storage has less than 5 MB free
     * @throws OtherException when the storage is not mounted, the type is unknown or the folder
     *         can't be made
     * @throws IOException when reading or writing fails
     */
    public static Uri copyImage(Context context, String srcPath, String dir, String name, int type,
                                int quality) throws IOException, OtherException, SDCardFullException {
        if (type < 0 || type >= EXTENSIONS.length) {
            throw new OtherException("unknown image type " + type);
        }
        if (!StorageUtils.isSdcardMounted()) {
            throw new OtherException("storage not mounted");
        }
        if (StorageUtils.isSdcardSpaceLow()) {
            throw new SDCardFullException("less than 5 MB free");
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new OtherException("can't make " + dir);
        }
        File target = new File(folder, name + EXTENSIONS[type]);
        InputStream in = new FileInputStream(srcPath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
        if (!target.getPath().startsWith(LibUtil.getTempDirectory())) {
            ImageFileUtils.scanFile(context, target.getPath());
        }
        return Uri.fromFile(target);
    }
}
