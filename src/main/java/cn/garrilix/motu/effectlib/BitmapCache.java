/*
 * Keeps bitmaps as PNG files in the temporary directory, named by a string key, using static sets
 * shared by every caller. A key must first be passed to register; until then saveIfRegistered does
 * nothing and load returns null. Saving records the key in savedKeys. load decodes a file only for
 * keys recorded there, and returns null when decoding fails or yields a recycled bitmap.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.ImageSaver;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class BitmapCache {

    /**
     * Keys written since the last clear; loadFromDisk reads only these.
     */
    private static Set<String> savedKeys = new HashSet<String>();
    private static Set<String> registeredKeys = new HashSet<String>();

    public static void register(String key) {
        registeredKeys.add(key);
    }

    public static void saveIfRegistered(Context context, String key, Bitmap bitmap) {
        if (registeredKeys.contains(key)) {
            saveToDisk(context, key, bitmap);
        }
    }

    /**
     * Returns null when the key is unregistered, has not been saved since the last clear, cannot
     * be decoded, or decodes to a recycled bitmap.
     */
    public static Bitmap load(Context context, String key) {
        Bitmap bitmap = null;
        if (registeredKeys.contains(key)) {
            bitmap = loadFromDisk(context, key);

            if (bitmap != null) {
                if (bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Only forgets saved keys. Registrations remain, and load returns null for a key until it is
     * saved again.
     */
    public static void clear() {
        savedKeys.clear();
    }

    private static Uri buildUri(String key) {
        // The key and ".png" are appended directly to the temp directory string.
        return Uri.fromFile(new File(LibUtil.getTempDirectory() + key + ".png"));
    }

    private static void saveToDisk(Context context, String key, Bitmap bitmap) {
        savedKeys.add(key);
        try {
            ImageSaver.save(context, bitmap, LibUtil.getTempDirectory(), key, 1, 100);
            savedKeys.add(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OtherException e) {
            e.printStackTrace();
        } catch (SDCardFullException e) {
            e.printStackTrace();
        }
    }

    private static Bitmap loadFromDisk(Context context, String key) {
        Bitmap bitmap = null;
        if (savedKeys.contains(key)) {
            Uri uri = buildUri(key);
            try {
                bitmap = BitmapUtils.decodeUri(context, uri, 9999, 9999);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
