/*
 * Reacts to the broadcast announcing a downloaded update APK. When the intent carries an AppDetail
 * and asks for an install prompt, it opens InstallUpdateDialog through the host activity, passing
 * the detail and a partner app name if one is present.
 */
package cn.garrilix.lib.donwload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.dailog.InstallUpdateDialog;
import cn.garrilix.motu.download.AppDetail;

/**
 * 应用程序的apk下载完成广播接收器
 */
public class AppUpdateApkDownloadedReceiver extends BroadcastReceiver {

    private Activity hostActivity;

    /**
     * The activity is kept for the receiver's lifetime and is used to start the prompt, so the
     * receiver should be registered and unregistered together with that activity.
     */
    public AppUpdateApkDownloadedReceiver(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.i("AppUpdateApkDownloadedReceiver", "收到广播：" + intent);
        String action = intent.getAction();
        if (action.equalsIgnoreCase("cn.garrilix.motu.download.downloaded_update_apk")) {
            AppDetail appDetail = (AppDetail) intent.getSerializableExtra("app_detail");
            // A missing flag reads as false, so the prompt appears only when the sender asks for
            // it explicitly.
            boolean showInstallDialog = intent.getBooleanExtra("show_install_dialog", false);
            if (null != appDetail && showInstallDialog) {
                Logger2.i("AppUpdateApkDownloadedReceiver", "显示更新apk安装提示对话框");
                String partnerAppName = intent.getStringExtra("partner_app_name");

                //跳转到安装提示对话框
                Intent intentInstallUpdate = new Intent(context, InstallUpdateDialog.class);
                intentInstallUpdate.putExtra("app_detail", appDetail);
                if (!TextUtils.isEmpty(partnerAppName)) {
                    intentInstallUpdate.putExtra("partner_app_name", partnerAppName);
                }
                // REORDER_TO_FRONT brings an InstallUpdateDialog that is already running to the
                // front instead of starting a second copy.
                intentInstallUpdate.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                hostActivity.startActivity(intentInstallUpdate);
            }
        }
    }
}
