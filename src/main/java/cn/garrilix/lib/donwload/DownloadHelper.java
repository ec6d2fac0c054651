/*
 * Turns a URL into either a new download shown with a progress dialog or an install of an APK that
 * is already complete. downloadOrResume derives a base name, asks getDownloadState about the APK
 * and info files under DownloadStaticValues.tempDir, and then hands the work to the
 * DownloadManager singleton.
 */
package cn.garrilix.lib.donwload;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.lib.StringUtil;
import cn.garrilix.motu.download.DownloadStaticValues;

import java.io.File;

public class DownloadHelper {
    /** Sets up the download manager on the application context before any download starts. */
    public static void init(Context context) {
        DownloadManager.getInstance(context.getApplicationContext());
    }

    public static void downloadApp(Context context, String url)
    {
        downloadOrResume(context, url, null, null);
    }

    /**
     * Example: for a url ending in "/dl/editor.apk" with no fileName, extractFileName gives
     * "editor", which becomes both the on-disk base name and the display name. An empty url
     * returns without doing anything.
     */
    public static void downloadOrResume(Context context, String url, String fileName, String downloadString) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String inAppName;
        if (TextUtils.isEmpty(fileName)) {
            inAppName = extractFileName(url);
            if (TextUtils.isEmpty(inAppName)) {
                inAppName = StringUtil.toFileName(url);
            }
            fileName = inAppName;
        } else {
            inAppName = StringUtil.toFileName(fileName);
        }

        int downloadState = getDownloadState(context, inAppName);
        switch (downloadState) {
            case -1:
            case 0: {
                FileAppInfo appInfo = new FileAppInfo(fileName, inAppName, null);
                // The arguments go in as (context, inAppName, fileName), which the constructor
                // stores as its fileName and appName, so the start notification text begins with
                // the display name held in fileName.
                UiConfigProvider configProvider = new DownloadUiConfig(context, inAppName, fileName);

                // File size is passed as 0, and the target directory is the same tempDir that
                // getDownloadState checks; states -1 and 0 both start the download this way.
                DownloadInfo downloadInfo = new DownloadInfo(url, 0, DownloadStaticValues.tempDir, downloadString, appInfo, configProvider);
                DownloadManager.getInstance(context).startDownloadWithDialog(downloadInfo);
                break;
            }
            case 1: {
                // The same path that getDownloadState found together with a completed flag.
                String apkpath = DownloadStaticValues.tempDir + inAppName + ".apk";
                DownloadManager.getInstance(context).installApk(apkpath);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the text between the last slash and the last dot. It returns null when either is
     * missing or at index 0, or when the dot comes before the slash; "a/b.c.apk" gives "b.c".
     */
    public static String extractFileName(String fileFullName) {
        String fileName = null;
        if (!TextUtils.isEmpty(fileFullName)) {
            int start = fileFullName.lastIndexOf("/");
            int end = fileFullName.lastIndexOf(".");
            if (start >= 1 && end >= 1 && end > start) {
                fileName = fileFullName.substring(start + 1, end);
            }
        }
        return fileName;
    }

    // -1: no apk file, 0: apk present but download not finished, 1: download finished
    public static int getDownloadState(Context context, final String inAppname) {
        if (TextUtils.isEmpty(inAppname)) {
            return -1;
        }

        int downloadState = -1;
        final File apkfile = new File(DownloadStaticValues.tempDir + inAppname + ".apk");
        String infopath = DownloadStaticValues.tempDir + inAppname + ".info";
        // An info file on its own never counts: the flag is read from the .info file only when the
        // APK exists, giving 1 when readDownloadFlag is true and 0 otherwise.
        if (apkfile.exists()) {
            downloadState = DownloadManager.getInstance(context).readDownloadFlag(infopath)
                    ? 1 : 0;
        }

        return downloadState;
    }

}
