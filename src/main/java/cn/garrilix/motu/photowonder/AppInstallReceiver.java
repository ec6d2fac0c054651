/*
 * Handles package added and package replaced broadcasts. It looks up which effects the installed
 * package unlocks, writes false to each effect's setting and logs an analytics event for each one.
 * It then tells in-process listeners through a local broadcast. Any other action leaves the
 * package name null, and nothing happens.
 */
package cn.garrilix.motu.photowonder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;

import java.util.HashSet;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = null;

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri data = intent.getData();
            // The data URI has the form "package:com.example.app", so the scheme-specific part is
            // just the package name.
            pkgName = data.getSchemeSpecificPart();
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Uri data = intent.getData();
            pkgName = data.getSchemeSpecificPart();
        }

        if (pkgName != null) {

        	Logger2.d("AppInstallReceiver", "received broadcast for installing app: " + pkgName);
        	
        	// The loop below assumes a non-null set. An empty set skips both the loop and the
        	// broadcast.
        	HashSet<String> unlockedEffects = AppSettings.getEffectsUnlockedByApp(pkgName);
        	
        	for (String eff : unlockedEffects) {
        		Logger2.d("AppInstallReceiver", "unlock effect: " + eff);
        		UmengCount.onEvent(context, "激励广告解锁", "激励解锁成功_" + eff);
        		AppSettings.setEffectSetting(eff, false);
        	}
        	
        	// Listeners are only notified when at least one effect was unlocked.
        	if (unlockedEffects.size() > 0) {
        		sendUnlockBroadcast(context, unlockedEffects);
        	}
        }
    }

    /**
     * Public and static so callers other than onReceive can also send it. The set travels as a
     * Serializable extra, and LocalBroadcastManager delivers it only to receivers registered with
     * it in this process.
     */
    public static void sendUnlockBroadcast(Context context, HashSet<String> unlockedEffects) {
    	Logger2.i("AppInstallReceiver", "send unlock effect broadcast");
        Intent intent = new Intent("com.baidu.photowonder.unlocked_effects");
        intent.putExtra("effects_unlocked", unlockedEffects);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
