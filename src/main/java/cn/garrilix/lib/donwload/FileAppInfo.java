/*
 * Supplies AppInfoProvider values for one downloaded file: one display name answers both name
 * getters, the file name gets an ".apk" suffix, and the icon is a fixed drawable plus an optional
 * bitmap.
 */
package cn.garrilix.lib.donwload;

import android.graphics.Bitmap;

import com.baidu.photowonder.R;

public class FileAppInfo extends AppInfoProvider.EmptyAppInfoProvider {

    private String appName;
    private String fileName;

    private Bitmap nofiticationRemoteViewsIconBitmap;

    /**
     * baseName "editor" gives the file name "editor.apk"; DownloadHelper passes null for the
     * bitmap, so getIconBitmap returns null there.
     */
    public FileAppInfo(String inAppName, String baseName, Bitmap inNotificationBitmap) {
        appName = inAppName;
        nofiticationRemoteViewsIconBitmap = inNotificationBitmap;
        fileName = baseName + ".apk";
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getApplicationName() {
        return appName;
    }

    @Override
    public int getIconDrawableId() {
        return R.drawable.du;
    }

    @Override
    public Bitmap getIconBitmap() {
        return nofiticationRemoteViewsIconBitmap;
    }
}
