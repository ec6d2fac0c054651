package cn.garrilix.lib;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LibInitializer {

    /**
     * Sets up the shared library parts at start-up: settings, toasts, and the app folders, with a
     * ".nomedia" file in the temp and cache folders so the gallery does not list their pictures.
     */
    public static void init(Context context) {
        AppSettings.init(context);
        ToastUtils.init(context);
        hideFromGallery(LibUtil.getTempDirectory());
        hideFromGallery(LibUtil.getCacheDir());
        LibUtil.getDownloadDir();
    }

    private static void hideFromGallery(String dir) {
        File marker = new File(dir, ".nomedia");
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (IOException e) {
                // the folder can't be written; the gallery may list its files
            }
        }
    }
}
