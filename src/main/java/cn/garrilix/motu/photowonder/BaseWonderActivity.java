/*
 * Base activity for the app's plain activities. onCreate builds the update-downloaded receiver and
 * calls the a_2 helper. Each onResume reports to analytics, registers that receiver locally, sets
 * the statistics channel and requests splash ads. onPause undoes the analytics session and the
 * registration.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.channel.ChannelUtils;
import cn.garrilix.lib.donwload.AppUpdateApkDownloadedReceiver;

import com.baidu.mobstat.StatService;

public class BaseWonderActivity extends Activity {
    protected String logTag = "BaseWonderActivity";
    private Context mContext = null;

    private BroadcastReceiver updateReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        
        // Created once per activity but registered and unregistered on every resume and pause.
        updateReceiver = new AppUpdateApkDownloadedReceiver(BaseWonderActivity.this);
        
        com.dianxinos.dxservice.core.a_2.dY(BaseWonderActivity.this).Gt();
        com.dianxinos.dxservice.core.a_2.dY(BaseWonderActivity.this).a("act2", Integer.valueOf(1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengCount.onResume(this);
        
        //注册广播接收器
        IntentFilter filter = new IntentFilter("cn.garrilix.motu.download.downloaded_update_apk");
        // A new filter is built on each resume. The receiver only gets update broadcasts while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        
        StatService.setAppChannel(this,
                ChannelUtils.getChannel(BaseWonderActivity.this),
                true);

        // This runs on every resume, so it runs again each time the user returns to the activity.
        PhotoWonderApplication.requestSplashAds(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengCount.onPause(this);
        
        // Must mirror the registration in onResume. Pausing without it would keep delivering to a
        // backgrounded activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
}
