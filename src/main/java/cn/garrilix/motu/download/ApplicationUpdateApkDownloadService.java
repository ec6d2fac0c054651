/*
 * Downloads an app-update APK in a started service and reports the result to the rest of the app.
 * Each start intent carries an AppDetail. A higher version code than the one held cancels any
 * running work and starts an ApkDownloadThread, with an optional progress notification whose
 * button pauses and resumes through a registered receiver. The thread's progress, finish and error
 * callbacks update that notification. A successful finish may chain into a partner APK download,
 * whose handler message leads to notifyDownloadComplete. Completion and error both end in
 * stopSelf, and onDestroy cancels the downloads and clears the update checker's busy flag.
 */
package cn.garrilix.motu.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.ResponseListener;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.photowonder.BaseService;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.network.UrlConstants;
import com.baidu.photowonder.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App自更新apk文件下载服务
 */
public class ApplicationUpdateApkDownloadService extends BaseService implements ApkDownloadThread.DownloadListener2 {
    private static final String LOG_TAG = "ApplicationUpdateApkDownloadService";

    public static final String EXTRA_APP_DETAIL = "app_detail";  //AppDetail类型
    public static final String EXTRA_SHOW_INSTALL_DIALOG = "show_install_dialog"; //是否显示安装对话框
    public static final String EXTRA_SHOW_INSTALL_NOTIFICATION = "show_install_notification"; //是否显示安装提示通知
    public static final String EXTRA_DOWNLOAD_SILENTLY = "download_silently"; //静默后台下载更新，不显示下载进度通知

    public static final String ACTION_UPDATE_APK_DOWNLOADED = "cn.garrilix.motu.download.downloaded_update_apk";

    private NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;
    /**
     * Every notify and cancel in this class uses this one ID, so progress, error and pause states
     * replace a single notification.
     */
    public static final int APP_UPDATE_NOTIFICATION_ID = 999;
    /**
     * Set from the intent that started the current version's download; for an equal version code
     * they only move in one direction.
     */
    private boolean showInstallDialog, showInstallNotification, downloadSilently;

    private ApkDownloadThread downloadTask;
    private AppUpdateChecker apkUpdateManager;

    /**
     * Second download thread, for the partner APK, started only after the update APK has finished.
     */
    private cn.garrilix.lib.update.ApkDownloadThread partnerDownloadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Acquired here so later notify and cancel calls can use it directly.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        apkUpdateManager = AppUpdateChecker.getInstance(this);
        // Baseline record so the first start intent's version code has something to compare
        // against.
        appDetail = new AppDetail();
        appDetail.setUpdateType(0);
    }

    private AppDetail appDetail; //服务启动之前本地已有的最新的app更新信息

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null extra skips all work, but the service is still kept started.
        final AppDetail appDetail = (AppDetail) intent.getSerializableExtra(EXTRA_APP_DETAIL);
        Logger2.i(LOG_TAG, "onStartCommand - 待更新app版本号： " + (appDetail != null ? appDetail.getVersionCode() : null));
        Logger2.i(LOG_TAG, "intent extra: " + intent.getExtras());
        if (appDetail != null) {
            // Newer version: restart from scratch. Equal version: only adjust the display flags.
            // Older version: ignored.
            if (appDetail.getVersionCode() > this.appDetail.getVersionCode()) {
                cancelDownloads(true); //中断当前下载，准备更新下载

                this.appDetail = appDetail;
                downloadSilently = intent.getBooleanExtra(EXTRA_DOWNLOAD_SILENTLY, true); //缺省是静默后台更新
                showInstallDialog = intent.getBooleanExtra(EXTRA_SHOW_INSTALL_DIALOG, false);
                showInstallNotification = intent.getBooleanExtra(EXTRA_SHOW_INSTALL_NOTIFICATION, true);
                //******* 更新数据打点 *******
                UmengCount.onEvent(this, "升级网络情况", NetworkUtils.getNetworkTypeName(ApplicationUpdateApkDownloadService.this));
                apkUpdateManager.setBusy(true); //设置更新状态
                Logger2.i(LOG_TAG, "启动更新apk下载线程");
                downloadTask = new ApkDownloadThread(this, this.appDetail);
                downloadTask.setListener(this);
                //创建下载通知栏
                showNotification();
                if (!downloadSilently) //根据条件显示下载通知
                    notificationManager.notify(APP_UPDATE_NOTIFICATION_ID, notificationBuilder.build());
                downloadTask.start(); // after the notification: the thread's callbacks use its builder
            } else if (appDetail.getVersionCode() == this.appDetail.getVersionCode()) {
                //版本号相同时，根据新的参数更新各显示开关
                if (downloadSilently) {
                    // Once a visible download is chosen, a later intent for the same version
                    // cannot make it silent again, because only a true value is re-read.
                    downloadSilently = intent.getBooleanExtra(EXTRA_DOWNLOAD_SILENTLY, true);
                }

                // The install dialog and install notification switches can only be turned on by a
                // repeat intent, never off.
                if (!showInstallDialog) {
                    showInstallDialog = intent.getBooleanExtra(EXTRA_SHOW_INSTALL_DIALOG, false);
                }
                if (!showInstallNotification) {
                    showInstallNotification = intent.getBooleanExtra(EXTRA_SHOW_INSTALL_NOTIFICATION, true);
                }
            }
        }

        //START_REDELIVER_INTENT---当进程异常结束，创建后重新投递原Intent
        return Service.START_REDELIVER_INTENT | Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.i(LOG_TAG, "onDestroy");
        // false keeps a silent download's state untouched, though nothing is left running, because
        // the thread is cancelled anyway.
        cancelDownloads(false);
        apkUpdateManager.setBusy(false);
        // Clears any notification shown by the partner-download notifier.
        DownloadNotifier.getInstance().cancelNotification(this);
        if (receiverRegistered) {
            unregisterReceiver(statusBarReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * restart=true always tears down the notification and its receiver when a builder exists;
     * false does so only for a visible download. The partner thread gets both the static cancel
     * flag and an interrupt.
     */
    private void cancelDownloads(boolean restart) {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        // The builder doubles as the marker that showNotification ran and registered
        // statusBarReceiver.
        if (notificationBuilder != null) {
            if (restart || !downloadSilently) {
                receiverRegistered = false;
                unregisterReceiver(statusBarReceiver);
                notificationManager.cancel(APP_UPDATE_NOTIFICATION_ID);
                notificationBuilder = null;
            }
        }
        if (partnerDownloadTask != null) {
            DownloadNotifier.cancelRequested = true;
            partnerDownloadTask.interrupt();
            partnerDownloadTask = null;
        }
    }

    /**
     * Builds the notification even for silent downloads, so the callbacks always have a builder;
     * posting it is left to the caller. It also registers statusBarReceiver for the click and
     * swipe-away broadcasts.
     */
    private void showNotification() {
        Logger2.i(LOG_TAG, "showNotification");
        final long when = System.currentTimeMillis();
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.dv)
                .setContentTitle(getString(R.string.mx))
                .setWhen(when);
        //定制通知栏
        remoteViews = new RemoteViews(getPackageName(), R.layout.bm);
        // The custom layout shows the start time as hours:minutes, e.g. 14:05, from the same
        // timestamp passed to setWhen.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        remoteViews.setTextViewText(R.id.kb, sdf.format(when));
        //设置操作按钮
        Intent downloadIntent = new Intent("STATUS_BAR_COVER_CLICK_ACTION");
        // Both clickable views send the same broadcast, which statusBarReceiver reads as a
        // pause/resume toggle.
        PendingIntent pendingCoverIntent = PendingIntent.getBroadcast(this,
                0, downloadIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.kf, pendingCoverIntent);
        remoteViews.setOnClickPendingIntent(R.id.kb, pendingCoverIntent);
        //API 10 及以下隐藏文字按钮
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API 10 and lower, that view is hidden, leaving only the other click target.
            remoteViews.setViewVisibility(R.id.kf, View.GONE);
        }
        //清除动作
        Intent clearIntent = new Intent("STATUS_BAR_CLEAR_ACTION");
        // Swiping the notification away sends the clear action, which stops the service.
        notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(this, 0, clearIntent, 0));
        IntentFilter filter = new IntentFilter();
        filter.addAction("STATUS_BAR_COVER_CLICK_ACTION");
        filter.addAction("STATUS_BAR_CLEAR_ACTION");
        // The flag lets onDestroy unregister only while registration is held.
        receiverRegistered = true;
        registerReceiver(statusBarReceiver, filter);
        notificationBuilder.setContent(remoteViews);
        //开启Activity
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setClass(this, WelcomeActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Tapping the notification body opens WelcomeActivity as a launcher entry, not a resume of
        // the download.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    /**
     * On success, reports the version code to the update counter URL with no response listener,
     * and logs the result. It removes a visible progress notification, then stores whether a
     * partner APK is wanted and either starts that download or completes with no partner path.
     */
    @Override
    public void onUpdateApkDownloadFinish(boolean result) {
        Logger2.i(LOG_TAG, "onUpdateApkDownloadFinish - 更新apk下载完成： " + result);
        if (result) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("versioncode", String.valueOf(appDetail.getVersionCode()));
            VolleyHttpWorker worker = new VolleyHttpWorker(getApplicationContext(), UrlConstants.updateCounterUrl, HttpWorker.HttpMethod.GET, params);
            worker.execute((ResponseListener) null);
            //******* 更新数据打点 *******
            UmengCount.onEvent(this, "升级结果", "成功");
        }

        if (!downloadSilently)
            notificationManager.cancel(APP_UPDATE_NOTIFICATION_ID);

        final boolean shouldDownloadPartnerAppNow = appDetail.shouldDownloadPartnerApp(this);
        UpdateSettings.getInstance(this).setDownloadPartnerEnabled(shouldDownloadPartnerAppNow);
        if (shouldDownloadPartnerAppNow) {
            downloadPartnerApk(); //开始下载合作app
        } else {
            notifyDownloadComplete(null);
        }
    }

    /**
     * Persists the downloaded version and the partner path (null when there is none), then sends a
     * local broadcast with the install-dialog flag and AppDetail. On the main looper it shows the
     * install notification if enabled, installs directly only for a visible download, and stops
     * the service.
     */
    private void notifyDownloadComplete(final String partnerApkPath) {
        Logger2.i(LOG_TAG, "发送更新apk下载完成的广播");
        if (appDetail != null) {
            UpdateSettings.getInstance(this).setDownloadUpdateVersion(appDetail.getVersionCode());
            UpdateSettings.getInstance(this).setDownloadedPartnerApp(partnerApkPath);
            final Intent intent = new Intent(ACTION_UPDATE_APK_DOWNLOADED);
            intent.putExtra(EXTRA_SHOW_INSTALL_DIALOG, showInstallDialog);
            intent.putExtra(EXTRA_APP_DETAIL, appDetail);
            // The partner name extra is added only for a non-empty path, so receivers see it
            // missing rather than empty.
            if (!TextUtils.isEmpty(partnerApkPath))
                intent.putExtra("partner_app_name", partnerApkPath);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (showInstallNotification) {
                        Logger2.i(LOG_TAG, "显示更新apk安装通知");
                        AppUpdateChecker.getInstance(ApplicationUpdateApkDownloadService.this).showUpdateDownloadedNotification(appDetail, partnerApkPath);
                    }
                    if (!downloadSilently) {
                        apkUpdateManager.installApk(appDetail.getVersionCode());
                        apkUpdateManager.installBundle(partnerApkPath);
                    }
                    stopSelf(); //停止更新服务
                }
            });
        }
    }

    /**
     * Progress is treated as a percentage against a bar maximum of 100; for example, 42 sets the
     * bar to 42 of 100 and the text to "42%". Silent downloads only log.
     */
    @Override
    public void onUpdateApkDownloadProgress(int progress) {
        Logger2.i(LOG_TAG, "onUpdateApkDownloadProgress - 更新apk下载进度: " + progress);
        if (!downloadSilently) {
            notificationBuilder.setTicker(getString(R.string.mx));
            remoteViews.setProgressBar(R.id.kc, 100, progress, false);
            remoteViews.setTextViewText(R.id.ke, progress + "%");
            notificationBuilder.setContent(remoteViews);
            notificationManager.notify(APP_UPDATE_NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    @Override
    public void onUpdateApkDownloadError(final int errorCode) {
        Logger2.e(LOG_TAG, "onUpdateApkDownloadError - 下载更新apk失败: " + errorCode);
        //******* 更新数据打点 *******
        UmengCount.onEvent(this, "升级结果", "失败");
        // The notice, the toast and stopSelf run on the main looper, whichever thread delivered
        // the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // For a visible download the notification switches to its failed state, swapping
                // which of two views is shown and changing the ticker and texts. Error code 9
                // picks a different toast text from every other code.
                if (!downloadSilently) {
                    notificationBuilder.setTicker(getString(R.string.mu));
                    remoteViews.setTextViewText(R.id.kf, getString(R.string.ms));
                    remoteViews.setViewVisibility(R.id.kc, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.kd, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.ka, getString(R.string.mu));
                    notificationBuilder.setContent(remoteViews);
                    notificationManager.notify(APP_UPDATE_NOTIFICATION_ID, notificationBuilder.build());
                    if (errorCode == 9) {
                        ToastUtils.showShort(getResources().getString(R.string.kb));
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.mw));
                    }
                }
                stopSelf();
            }
        });
    }

    /**
     * Partner download reports back through a main-looper handler instead of the listener
     * interface used by the update thread.
     */
    private void downloadPartnerApk() {
        if (partnerDownloadTask != null) {
            DownloadNotifier.cancelRequested = true;
            partnerDownloadTask = null;
        }
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        Bundle data = (Bundle) msg.obj;
                        Logger2.i(LOG_TAG, "捆绑包下载完成： " + data.getBoolean("result"));
                        // Message 100 carries a Bundle; the "apkName" string is forwarded only
                        // when "result" is true, otherwise completion gets null.
                        notifyDownloadComplete(data.getBoolean("result") ? data.getString("apkName") : null);
                        break;
                }
            }
        };
        Logger2.i(LOG_TAG, "downloadPartnerApk");
        final AppDetail.AppSwitchOption option = appDetail.getSwitchOption();
        // With no switch option, this returns before starting a thread or sending any completion
        // broadcast.
        if (option == null)
            return;
        // The second-to-last argument is true exactly when the update download was not silent, so
        // the partner download follows the same visibility.
        partnerDownloadTask = new cn.garrilix.lib.update.ApkDownloadThread(this, option.mDownUrl,
                option.mIconUrl, option.mAppName,
                option.mEncryptedString,
                !downloadSilently, handler);
        partnerDownloadTask.start();

    }

    private boolean receiverRegistered;


    /**
     * A non-null downloadTask means the click is a pause; null means it is a resume, which needs
     * background data enabled.
     */
    BroadcastReceiver statusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("STATUS_BAR_COVER_CLICK_ACTION")) {
                if (downloadTask != null) {
                    //暂停
                    Logger2.i(LOG_TAG, "暂停更新apk下载");

                    UmengCount.onEvent(context, "断点续传", "暂停");

                    // Pausing cancels and drops the thread, so a resume builds a new
                    // ApkDownloadThread for the same AppDetail.
                    downloadTask.cancel();
                    downloadTask = null;

                    remoteViews.setTextViewText(R.id.kf, context.getString(R.string.ms));
                    notificationBuilder.setContent(remoteViews);
                    notificationManager.notify(APP_UPDATE_NOTIFICATION_ID, notificationBuilder.build());
                } else {
                    //继续
                    Logger2.i(LOG_TAG, "继续更新apk下载");

                    UmengCount.onEvent(context, "断点续传", "继续");
                    if (NetworkUtils.isBackgroundDataEnabled(context)) {
                        if (downloadTask != null && downloadTask.isPaused()) {
                            downloadTask.resumeDownload();
                        } else {
                            downloadTask = new ApkDownloadThread(context, appDetail);
                            downloadTask.setListener(ApplicationUpdateApkDownloadService.this);
                            //******* 更新数据打点 *******
                            UmengCount.onEvent(context, "升级网络情况", NetworkUtils.getNetworkTypeName(ApplicationUpdateApkDownloadService.this));
                            downloadTask.start();
                        }

                        // Resets the notification to its in-progress look: progress bar shown, the
                        // other view hidden, texts changed back.
                        remoteViews.setTextViewText(R.id.ka, context.getString(R.string.o2));
                        remoteViews.setTextViewText(R.id.kf, context.getString(R.string.mr));
                        remoteViews.setViewVisibility(R.id.kc, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.kd, View.INVISIBLE);
                        notificationBuilder.setContent(remoteViews);
                        notificationManager.notify(APP_UPDATE_NOTIFICATION_ID, notificationBuilder.build());
                    } else {
                        ToastUtils.showLongRes(R.string.mt);
                    }
                }
            } else if (intent.getAction().equals("STATUS_BAR_CLEAR_ACTION")) {
                // stopSelf leads to onDestroy, which cancels the thread and clears the busy flag.
                Logger2.i(LOG_TAG, "取消更新apk下载");
                //点击滑动消除
                ApplicationUpdateApkDownloadService.this.stopSelf();
            }
        }
    };
}
