/*
 * Runs the app's self-update: asking the server for a newer version, fetching partner-app bundle
 * data, starting a silent APK download and prompting the user to install what was downloaded.
 * checkForUpdate sends the request, and CheckUpdateResponseHandler parses the reply into an
 * AppDetail, which the override below stores in UpdateSettings. An update with state 1 then passes
 * through fetchBindingData and tryAutoDownload, which either starts
 * ApplicationUpdateApkDownloadService or reports to the listener. promptInstallIfReady later reads
 * the stored version and detail back from UpdateSettings to decide whether a downloaded APK can be
 * offered.
 */
package cn.garrilix.lib.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import cn.garrilix.lib.ApkUtils;
import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.VersionUtils;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.JsonResultCallback;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.dailog.InstallUpdateDialog;
import cn.garrilix.motu.download.AppDetail;
import cn.garrilix.motu.download.ApplicationUpdateApkDownloadService;
import cn.garrilix.motu.download.DownloadStaticValues;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.photowonder.AppInfo;

import com.baidu.network.UrlConstants;
import com.baidu.photowonder.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUpdateChecker {
    private static AppUpdateChecker instance = null;
    private Context mContext;
    private boolean busy = false;

    private AppUpdateChecker(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance lazily and keeps the application context rather than the
     * caller's, so the static field never holds an Activity. Later calls ignore their context
     * argument.
     */
    public static synchronized AppUpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateChecker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Installs the file at the path apkPathForVersion derives, so the caller must pass the version
     * the download was saved under.
     */
    public void installApk(int versionCode) {
        Logger2.i("ApplicationUpdateChecker", "安装更新apk");
        UmengCount.onEvent(mContext, "应用升级更新", "安装应用更新");
        ApkUtils.installApk(mContext, new File(apkPathForVersion(versionCode)));
    }

    /**
     * An empty partnerName does nothing; otherwise partner downloading is switched off in settings
     * before installation starts.
     */
    public void installBundle(String partnerName) {
        if (!TextUtils.isEmpty(partnerName)) {
            Logger2.i("ApplicationUpdateChecker", "安装捆绑包apk");
            UmengCount.onEvent(mContext, "应用升级更新", "安装捆绑包");
            UpdateSettings.getInstance(mContext).setDownloadPartnerEnabled(false);
            ApkUtils.installDownloadedApk(mContext, partnerName);
        }
    }

    /**
     * Returns true only after starting the install dialog. That needs a stored download version
     * newer than the running one, its APK on disk and a stored AppDetail for the same version.
     * E.g. running 120 with 125 downloaded and a detail for 125 shows the prompt. A detail for 124
     * instead resets the stored version to 0 and deletes the APK so it is fetched again.
     */
    public boolean promptInstallIfReady(Activity activity) {
        UpdateSettings settings = UpdateSettings.getInstance(mContext);
        int curVersion = VersionUtils.getVersionCode(mContext);
        int downloadedVersion = settings.getDownloadUpdateVersion();
        if (downloadedVersion > curVersion) {
            String apkPath = AppUpdateChecker.apkPathForVersion(downloadedVersion);
            File file = new File(apkPath);
            if (file.exists()) {
                AppDetail detail = settings.getUpdateDetail();
                if (detail != null
                        && detail.getVersionCode() == downloadedVersion) {
                    Logger2.i("ApplicationUpdateChecker", "已下载更新信息: " + detail.getUpdateInfo());
                    String partnerName = settings.getDownloadedPartnerApp();
                    // The partner APK is offered only when its recorded name matches the detail's
                    // switch option, ignoring case, and its file exists; otherwise partnerName is
                    // cleared so neither the notification nor the dialog includes it.
                    if (TextUtils.isEmpty(partnerName)
                            || detail.getSwitchOption() == null
                            || !partnerName.equalsIgnoreCase(detail.getSwitchOption().mAppName)
                            || !new File(DownloadStaticValues.downloadDir + partnerName + ".apk").exists()) {
                        partnerName = null;
                    }
                    Logger2.i("ApplicationUpdateChecker", "显示更新apk安装通知");
                    AppUpdateChecker.getInstance(mContext).showUpdateDownloadedNotification(detail, partnerName);
                    Logger2.i("ApplicationUpdateChecker", "显示已下载更新apk安装提示对话框");
                    Intent i = new Intent(activity, InstallUpdateDialog.class);
                    i.putExtra("app_detail", detail);
                    if (!TextUtils.isEmpty(partnerName)) {
                        i.putExtra("partner_app_name", partnerName);
                    }
                    // REORDER_TO_FRONT brings an already running dialog activity forward instead
                    // of stacking a second one.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(i);
                    return true;
                } else {
                    Logger2.e("ApplicationUpdateChecker", "已下载更新包无效，重新下载");
                    settings.setDownloadUpdateVersion(0);
                    file.delete();
                }
            }
        }
        return false;
    }

    /**
     * Update APKs are keyed by version code, e.g. 125 maps to downloadDir + "PhotoWonder_125.apk";
     * installApk, promptInstallIfReady and the cleanup in checkForUpdate all rely on this name.
     */
    public static String apkPathForVersion(int version) {
        return DownloadStaticValues.downloadDir + "PhotoWonder_" + version + ".apk";
    }

    /**
     * Posts a notification that opens InstallUpdateDialog with the detail and, when given, the
     * partner app name; extra_from_notification lets the dialog tell this entry point apart from
     * the direct prompt.
     */
    public void showUpdateDownloadedNotification(AppDetail detail, String appName) {
        Logger2.i("ApplicationUpdateChecker", "showUpdateApkDownloadedNotification");
        UmengCount.onEvent(mContext, "应用升级更新", "显示更新通知");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.dw)
                .setContentTitle(mContext.getString(R.string.o2))
                .setContentText(mContext.getString(R.string.rb));

        Intent it = new Intent(mContext, InstallUpdateDialog.class);
        it.putExtra("app_detail", detail);
        if (!TextUtils.isEmpty(appName)) {
            it.putExtra("partner_app_name", appName);
        }
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("extra_from_notification", true);

        // The stack builder places InstallUpdateDialog's declared parent activities behind it, so
        // back navigation from the notification leads into the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(InstallUpdateDialog.class);
        stackBuilder.addNextIntent(it);

        // FLAG_UPDATE_CURRENT with request code 0 makes a later notification replace the extras of
        // the existing PendingIntent rather than keep the old ones.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 999 makes each new update notification replace the previous one.
        manager.notify(999, notification);
    }

    /**
     * Nothing happens when AppInfo has no instance, and the listener is not called. The check time
     * is saved before the request is sent, so it records attempts rather than successes.
     */
    public void checkForUpdate(final boolean shouldAutoDownloadApk, final boolean showInstallDialog, final boolean showInstallNotification, final UpdateListener listener) {
        AppInfo pwInfo = AppInfo.getInstance();
        if (pwInfo == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("language", pwInfo.getLanguage());

        UpdateSettings.getInstance(mContext).setUpdateCheckTime(System.currentTimeMillis());

        Logger2.i("ApplicationUpdateChecker", "checkForUpdate - 获取app更新数据, shouldAutoDownloadApk: " + shouldAutoDownloadApk);

        VolleyHttpWorker worker = new VolleyHttpWorker(UrlConstants.checkUpdateUrl, HttpWorker.HttpMethod.GET, params);
        // This handler parses the response in its onSuccess before calling onRawResponse, so
        // getDetail() already holds the parsed result here.
        worker.execute(new CheckUpdateResponseHandler(mContext, null) {

            @Override
            protected void onRawResponse(int respCode, JSONObject rawJson, Object extra) {
                AppDetail detail = getDetail();
                // The detail is saved before any further request, so promptInstallIfReady can
                // later compare it with the downloaded version.
                UpdateSettings.getInstance(AppUpdateChecker.this.mContext).setUpdateDetail(detail);

                // Only an available update (state 1) on a build without IS_GOOGLE_PLAY goes on to
                // the bundle request and a possible download; every other outcome goes straight to
                // the listener.
                if (detail != null && !AppConfig.IS_GOOGLE_PLAY && detail.state == 1) {
                    fetchBindingData(detail, shouldAutoDownloadApk, showInstallDialog, showInstallNotification, listener);
                } else {
                    // State 0 means no update applies, so any leftover APK for the reported
                    // version is deleted and the stored ETag is cleared.
                    if (detail.state == 0) {
                        try {
                            File file = new File(AppUpdateChecker.apkPathForVersion(detail.getVersionCode()));
                            if (file.exists()) {
                                file.delete();
                            }
                            UpdateSettings.getInstance(AppUpdateChecker.this.mContext).setPhotowonderEtag(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    notifyCallback(listener, detail);
                }
            }

            @Override
            protected void onFailure(int respCode, String error, Object extra) {
                Logger2.e("ApplicationUpdateChecker", "获取app更新数据失败");
                // A failed request is reported as a new AppDetail with state -1, the same value
                // the parser uses when the running version cannot be read.
                AppDetail detail = new AppDetail();
                detail.state = -1;
                notifyCallback(listener, detail);
            }
        });
    }

    /**
     * listener is optional, and a null listener just gets no result.
     */
    private void notifyCallback(UpdateListener listener, AppDetail detail) {
        if (listener != null) {
            listener.onResult(detail);
        }
    }

    /**
     * The bundle request carries no parameters. On success the partner data is merged into the
     * same detail, which is saved again. Success and failure both call tryAutoDownload with the
     * caller's original flags.
     */
    private void fetchBindingData(final AppDetail detail, final boolean shouldAutoDownloadApk, final boolean showInstallDialog, final boolean showInstallNotification, final UpdateListener listener) {
        Logger2.i("ApplicationUpdateChecker", "检查app捆绑数据");

        Map<String, String> params = null;
        VolleyHttpWorker worker = new VolleyHttpWorker(UrlConstants.bindDownloadUrl, HttpWorker.HttpMethod.GET, params);

        worker.execute(new JsonResultCallback(null) {

            @Override
            protected void onSuccess(int statusCode, JSONObject rawJson, Object extra) {
                detail.parsePartnerData(mContext, rawJson);
                UpdateSettings.getInstance(mContext).setUpdateDetail(detail);
                tryAutoDownload(detail, listener, shouldAutoDownloadApk, showInstallDialog, showInstallNotification);
            }

            @Override
            protected void onFailure(int statusCode, String error, Object extra) {
                Logger2.e("ApplicationUpdateChecker", "获取app捆绑数据失败");
                //捆绑应用返回失败，不影响本体更新
                tryAutoDownload(detail, listener, shouldAutoDownloadApk, showInstallDialog, showInstallNotification);
            }

        });
    }

    /**
     * All three conditions must hold: the caller asked for auto download, the server set
     * is_auto_download, and Wi-Fi is connected. In that branch the service takes over and the
     * listener is not called; otherwise the listener gets the detail.
     */
    private void tryAutoDownload(AppDetail detail, UpdateListener listener, boolean shouldAutoDownloadApk, boolean showInstallDialog, boolean showInstallNotification) {
        if (shouldAutoDownloadApk && detail.isAutoDownload() && NetworkUtils.isWifiConnected(mContext)) {
            Logger2.i("ApplicationUpdateChecker", "tryAutoDownloadApk - 启动更新apk下载服务");
            Intent i = new Intent(mContext, ApplicationUpdateApkDownloadService.class);
            i.putExtra("app_detail", detail);
            i.putExtra("download_silently", true);
            i.putExtra("show_install_dialog", showInstallDialog);
            i.putExtra("show_install_notification", showInstallNotification);
            mContext.startService(i);
        } else {
            notifyCallback(listener, detail);
        }
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean getBusy() {
        return busy;
    }

    /**
     * The state values set in this code are 1 for an available update, 0 for none and -1 for a
     * failed request or an unreadable current version.
     */
    public interface UpdateListener {
        void onResult(AppDetail detail);
    }
}
