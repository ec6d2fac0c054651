/*
 * Static helpers for installing downloaded APKs, starting the download service, opening or
 * launching a recommended app, and listing user-installed apps. installDownloadedApk finds the
 * file in the download temp directory and passes it to installApk. startDownload and
 * startDownloadService both build their intent with buildDownloadIntent, so the extras the service
 * receives are defined in one place.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.download.ApkDownloadService;
import cn.garrilix.motu.download.DownloadStaticValues;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ApkUtils {
    /**
     * Returns false without starting anything when the file is missing, is a directory or is
     * empty; otherwise it returns installApk's result.
     */
    public static boolean installDownloadedApk(Context context, String appId) {
        // appId is appended directly to DownloadStaticValues.tempDir, so that path must already
        // end with a separator.
        File savePath = new File(DownloadStaticValues.tempDir + appId +
                ".apk");
        boolean result = false;
        if (savePath.exists() && !savePath.isDirectory() && savePath.length() != 0) {
            result = ApkUtils.installApk(context, savePath);
        }

        return result;
    }

    /**
     * A true result means the installer activity was started, not that installation finished.
     */
    public static boolean installApk(Context context, File apkFile) {
        jp.co.cyberagent.android.gpuimage.camera.f.i("ApkUtils", "安装apk: " + apkFile.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets this start an activity from a non-Activity context such as a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // This call is outside the try, so a failure to start the activity propagates instead of
        // returning false.
        context.startActivity(intent);

        return true;
    }

    public static void startDownload(Context context, String appId, String appUrl,
                                 String iconUrl, String encryptedString) {
        startDownloadService(context, appId, appUrl, iconUrl, null, null, null,
                encryptedString, 0, true);
    }

    public static void startDownloadService(Context context, String appId, String appUrl,
                                String iconUrl, String title, String desc, String packageName,
                                String encryptedString, int type, boolean notify) {
        Intent intent = buildDownloadIntent(context, appId, appUrl, iconUrl, title, desc,
                packageName, encryptedString, type, notify);
        context.startService(intent);
    }

    /**
     * appId travels under the "app_name" key; title, desc and packageName are added only when
     * non-empty, so the receiver sees those extras absent rather than empty.
     */
    public static Intent buildDownloadIntent(Context context, String appId, String appUrl,
                         String iconUrl, String title, String desc, String packageName,
                         String encryptedString, int type, boolean notify) {
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra("app_url", appUrl);
        intent.putExtra("icon_url", iconUrl);
        intent.putExtra("app_name", appId);
        intent.putExtra("apk_encrypted_string", encryptedString);
        intent.putExtra("apk_download_type", type);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("app_title", title);
        }

        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra("app_desc", desc);
        }

        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("app_pkg_name", packageName);
        }

        // The flag is carried as an int: true sends 996, false sends 0.
        int downloadNtifyValue = notify ? 996 : 0;
        intent.putExtra("app_dl_notify", downloadNtifyValue);

        return intent;
    }

    /**
     * Launches packageName if it is installed; otherwise opens uploadUrl through RecommendItem, in
     * the store or in a browser depending on AppConfig.IS_GOOGLE_PLAY.
     */
    public static void openRecommend(Context context, String packageName, String uploadUrl) {
        if (!PackageUtils.isPackageInstalled(context, packageName)) {
            RecommendItem recommendItem = new RecommendItem();
            recommendItem.setUrl(uploadUrl);

            if (AppConfig.IS_GOOGLE_PLAY) {
                recommendItem.openInGooglePlay(context);
            } else {
                recommendItem.openInBrowser(context);
            }
        } else {
            IntentLauncher.launchApp(context, packageName);
        }
    }

    public static List<ApplicationInfo> getUserApps(Context context) {
        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        // 查询所有已经安装的程序
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);

        for (ApplicationInfo app : applicationInfoList) {
            // flags & FLAG_SYSTEM is 0 exactly when the bit is clear, so this keeps non-system
            // apps; the result is a new list, empty if nothing qualifies.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 非系统应用
                if (!context.getPackageName().equals(app.packageName)) {// 不包括自身
                    list.add(app);
                }
            }
        }

        return list;
    }
}
