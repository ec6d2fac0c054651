/*
 * A started, unbound service that opens the system APK installer for a content URI and then stops
 * itself. If the start came from a notification, an analytics event is recorded first.
 */
package cn.garrilix.motu.photowonder;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.garrilix.lib.UmengCount;

/**
 * 启动 APK 安装界面后即退出。
 */
public class ApkInstallService extends BaseService {

    /**
     * Key of the Uri extra that points at the APK to install.
     */
    public static final String EXTRA_APK_URL = "extra_apk_url";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri uri = (Uri) intent.getExtras().getParcelable(EXTRA_APK_URL);
        if (uri != null) {
            boolean notification = intent.getBooleanExtra("extra_from_notification", false);
            if (notification) {
                UmengCount.onEvent(ApkInstallService.this, "消息推送", "推送APK安装");
            }
            Intent apkIntent = new Intent(Intent.ACTION_VIEW);
            apkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Required because the activity is started from a service context rather than an
            // activity.
            apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(apkIntent);
        }

        // 启动完成立刻退出
        stopSelf();

        // Because the service has already stopped itself, it is not restarted if the process dies.
        return START_NOT_STICKY;
    }
}
