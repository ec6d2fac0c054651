/*
 * Checks AppInstallReceiver end to end. Two effects are registered in AppSettings as unlocked by
 * different packages, and a listener on the local broadcast manager collects unlock notices. A
 * package-added intent naming one of the packages is fed to a new receiver. The test then expects
 * that effect's setting flipped, the other untouched, and one broadcast listing only that effect;
 * a replaced package that unlocks nothing must send none.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.garrilix.lib.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    @Test
    public void installingThePackageUnlocksItsEffectOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // AppSettings gets the context before any unlock entry is added or read.
        AppSettings.init(app);
        AppSettings.addUnlockApp("frame_gift", "com.example.game");
        AppSettings.addUnlockApp("sticker_gift", "com.example.other");

        final List<Intent> unlocked = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocked.add(intent);
            }
        }, new IntentFilter("com.baidu.photowonder.unlocked_effects"));

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        // The manifest's receiver entry takes the system's package broadcasts.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one receiver must resolve for the broadcast, and it must be AppInstallReceiver.
        assertEquals(1, receivers.size());
        assertEquals(AppInstallReceiver.class.getName(), receivers.get(0).activityInfo.name);

        new AppInstallReceiver().onReceive(app, added);
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // collected intents are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Defaults are chosen opposite to the expected values: frame_gift with default true must
        // read false, and sticker_gift with default false must read true, so neither passes by
        // falling back to its default.
        assertFalse(AppSettings.getEffectSetting("frame_gift", true));
        assertTrue(AppSettings.getEffectSetting("sticker_gift", false));
        assertEquals(1, unlocked.size());
        assertEquals(Set.of("frame_gift"), unlocked.get(0).getSerializableExtra("effects_unlocked"));

        // A package that unlocks nothing sends no broadcast.
        new AppInstallReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.none")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unlocked.size());
    }
}
