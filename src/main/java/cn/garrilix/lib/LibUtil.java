package cn.garrilix.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on external storage and the names of the files it writes there.
 * Every folder path ends with "/", so callers join file names to it directly.
 */
public class LibUtil {

    private static final String STORAGE_ROOT =
            Environment.getExternalStorageDirectory().getPath() + "/photowonder/";

    /** Cached ad images and other downloaded pictures; placements append their own name. */
    public static final String CACHE_DIR = STORAGE_ROOT + "cache/";

    /** Alias of CACHE_DIR, the prefix of ad placement cache files. */
    public static final String CACHE_PREFIX = CACHE_DIR;

    /** File the camera app writes to when started with a capture intent made here. */
    private static final String CAPTURE_FILE_NAME = "capture.jpg";

    /** Image types, coded as the save types: 0 JPEG, 1 PNG, 2 GIF. */
    public static final int IMAGE_TYPE_JPG = 0;
    public static final int IMAGE_TYPE_PNG = 1;
    public static final int IMAGE_TYPE_GIF = 2;

    /** The app's root folder, for example /sdcard/photowonder/. */
    public static String getStorageRootPath() {
        return STORAGE_ROOT;
    }

    /** Folder of temporary files (camera shots, crash and share images); never media-scanned. */
    public static String getTempDirectory() {
        return ensureDir(STORAGE_ROOT + "temp/");
    }

    /** Alias of getTempDirectory. */
    public static String getTempDir() {
        return getTempDirectory();
    }

    public static String getCacheDir() {
        return ensureDir(CACHE_DIR);
    }

    /** Alias of getCacheDir. */
    public static String getCachePath() {
        return getCacheDir();
    }

    /** Downloaded material packages (zip files) before they are unpacked. */
    public static String getDownloadDir() {
        return ensureDir(STORAGE_ROOT + "download/");
    }

    /** Root of the unpacked material data, one folder per product type. */
    public static String getDataDir() {
        return STORAGE_ROOT + "material/";
    }

    /** Alias of getDataDir: product folders are built on it. */
    public static String getRootPath() {
        return getDataDir();
    }

    /** Pictures downloaded for the app's own screens (update and promotion images). */
    public static String getImageDir() {
        return ensureDir(STORAGE_ROOT + "image/");
    }

    /** Where saved photos go unless the user picked another folder: DCIM/PhotoWonder/. */
    public static String getDefaultSaveDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + "/PhotoWonder/";
    }

    /**
     * The folder saved photos go to now: the one stored in the settings (the default folder
     * unless the user picked another), with a trailing "/". Falls back to the default folder when
     * the stored one can't be made.
     */
    public static String getSaveDir() {
        String path = AppSettings.isDirectoryDefault() ? getDefaultSaveDirectory()
                : AppSettings.getDirectoryDefaultPath();
        if (path == null || path.length() == 0) {
            path = getDefaultSaveDirectory();
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ensureDir(getDefaultSaveDirectory());
        }
        return path;
    }

    /** Base name of a new saved photo, for example "PhotoWonder_20140512"; callers add "_n". */
    public static String getFileNamePrefix() {
        return "PhotoWonder_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** 2 for a ".gif" URL, 1 for ".png", else 0 (JPEG), case ignored. */
    public static int getImageType(String url) {
        if (url != null) {
            String lower = url.toLowerCase(Locale.US);
            if (lower.endsWith(".gif")) {
                return IMAGE_TYPE_GIF;
            } else if (lower.endsWith(".png")) {
                return IMAGE_TYPE_PNG;
            }
        }
        return IMAGE_TYPE_JPG;
    }

    /** Makes a camera intent write its picture to the capture file in the temp folder. */
    public static void setupCaptureIntent(Intent intent) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile()));
    }

    /** Alias of setupCaptureIntent. */
    public static void prepareCaptureIntent(Intent intent) {
        setupCaptureIntent(intent);
    }

    /**
     * The picture of a capture result: the intent's data when it has one, else the capture file
     * when the camera wrote it, else null.
     */
    public static Uri getCaptureUri(Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        File file = getCaptureFile();
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** Alias of getCaptureUri. */
    public static Uri getUriFromIntent(Intent data) {
        return getCaptureUri(data);
    }

    private static File getCaptureFile() {
        return new File(getTempDirectory(), CAPTURE_FILE_NAME);
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
