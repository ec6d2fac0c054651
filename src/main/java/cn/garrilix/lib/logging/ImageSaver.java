package cn.garrilix.lib.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.motu.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as picture files. Types are the save types: 0 JPEG (".jpg"), 1 PNG (".png").
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    /**
     * Saves the bitmap as dir + name + the type's extension, replacing a file of that name, and
     * returns its file Uri. Files outside the temp folder are handed to the media scanner.
     *
     * @throws SDCardFullException when the storage has less than 5 MB free
     * @throws OtherException when the storage is not mounted, the type is unknown, the folder
     *         can't be made or the bitmap can't be encoded
     * @throws IOException when writing fails
     */
    public static Uri save(Context context, Bitmap bitmap, String dir, String name, int type,
            int quality) throws OtherException, SDCardFullException, IOException {
        String extension;
        if (type == LibUtil.IMAGE_TYPE_JPG) {
            extension = ".jpg";
        } else if (type == LibUtil.IMAGE_TYPE_PNG) {
            extension = ".png";
        } else {
            throw new OtherException("unknown image type " + type);
        }
        File file = writeBitmap(bitmap, dir + name + extension, type, quality);
        if (context != null && !file.getPath().startsWith(LibUtil.getTempDirectory())) {
            ImageFileUtils.scanFile(context, file.getPath());
        }
        return Uri.fromFile(file);
    }

    public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, int type,
            int quality) throws OtherException, SDCardFullException, IOException {
        return save(context, bitmap, dir, name, type, quality);
    }

    /**
     * Encodes the bitmap to exactly this path (type 1 PNG, any other JPEG), with save's checks.
     */
    static File writeBitmap(Bitmap bitmap, String path, int type, int quality)
            throws OtherException, SDCardFullException, IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new OtherException("no bitmap to save");
        }
        if (!StorageUtils.isSdcardMounted()) {
            throw new OtherException("storage not mounted");
        }
        if (StorageUtils.isSdcardSpaceLow()) {
            throw new SDCardFullException("less than 5 MB free");
        }
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new OtherException("can't make " + folder);
        }
        if (file.exists()) {
            file.delete();
        }
        Bitmap.CompressFormat format = type == LibUtil.IMAGE_TYPE_PNG
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        boolean written;
        try {
            written = bitmap.compress(format, quality, out);
            out.flush();
        } finally {
            CloseUtils.closeQuietly(out);
        }
        if (!written) {
            file.delete();
            throw new OtherException("can't encode bitmap");
        }
        return file;
    }
}
