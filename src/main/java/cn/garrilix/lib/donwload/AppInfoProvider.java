/*
 * Describes the app behind a download: its display names, the file name, and an icon as either a
 * drawable resource id or a bitmap; UpdateInfo copies each value once when it is built.
 */
package cn.garrilix.lib.donwload;

import android.graphics.Bitmap;

public interface AppInfoProvider {
    String getAppName();

    String getFileName();

    String getApplicationName();

    int getIconDrawableId();

    Bitmap getIconBitmap();

    /**
     * Null-and-zero base class that FileAppInfo extends, overriding the values it supplies.
     */
    public static class EmptyAppInfoProvider implements AppInfoProvider {
        @Override
        public String getAppName() {
            return null;
        }

        @Override
        public String getApplicationName() {
            return null;
        }

        @Override
        public String getFileName() {
            return null;
        }

        @Override
        public int getIconDrawableId() {
            return 0;
        }

        @Override
        public Bitmap getIconBitmap() {
            return null;
        }
    }
}
