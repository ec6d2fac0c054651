/*
 * On each network-change broadcast, calls DxCore's network hook. It then starts an update check
 * only if at least a day has passed since the stored check time and background data is enabled
 * over a Wi-Fi connection.
 */
package cn.garrilix.motu.cloudpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.motu.download.NetworkUtils;

import com.dianxinos.dxservice.core.DxCore;

import jp.co.cyberagent.android.gpuimage.camera.f;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long lastCheckTime = UpdateSettings.getInstance(context).getUpdateCheckTime();
        long interval = System.currentTimeMillis() - lastCheckTime;
        // The elapsed time is shown in whole minutes: 5,400,000 ms divided by 60,000 gives 90.
        f.i("NetworkStateReceiver", "上次检查更新时间后已过：" + interval / DateUtils.MINUTE_IN_MILLIS + " 分钟");
        DxCore.getInstance(context).onNetworkChanged();

        // For example, a check 23 hours ago gives an interval below DAY_IN_MILLIS, so nothing
        // runs.
        if (interval >= DateUtils.DAY_IN_MILLIS) {
            if (NetworkUtils.isBackgroundDataEnabled(context) && NetworkUtils.isWifiConnected(context)) {
                f.i("NetworkStateReceiver", "网络切换到WIFI环境，开始检查更新");
                AppUpdateChecker.getInstance(context).checkForUpdate(true, false, true, null);
            }
        }
    }
}
