/*
 * Opens IncentiveAdvertisementActivity for a locked effect with no ad SDK filling, then presses
 * its button twice: once before and once after the advertised package is installed. The effect
 * setting in AppSettings stays true while the effect is locked, and the test reads it after each
 * press.
 */
package cn.garrilix.motu.advertisement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.photowonder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class IncentiveAdvertisementActivityTest {

    /**
     * No SDK fills, so the screen shows its house banner for com.baidu.baiducamera. Unlock waits
     * for that app; once it is installed, the button unlocks the effect and the screen closes.
     */
    @Test
    public void unlocksTheEffectOnceTheAdvertisedAppIsInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        // True here means locked; the first press must leave it true and the second must turn it
        // false.
        AppSettings.setEffectSetting("effect_x", true);
        // The extra, stored under the placement index key, names the effect that the screen
        // unlocks.
        Intent intent = new Intent(context, IncentiveAdvertisementActivity.class)
                .putExtra("cn.garrilix.motu.advertisement.activity.placement.index", "effect_x");
        ActivityController<IncentiveAdvertisementActivity> controller =
                Robolectric.buildActivity(IncentiveAdvertisementActivity.class, intent).setup();
        IncentiveAdvertisementActivity activity = controller.get();
        // AdTrigger shows the ad on resume, but its lifecycle callbacks are registered once per
        // process (an earlier test's application here): ask every incentive slot directly.
        for (AdPlacement placement : new AdPlacement[] {AdPlacement.INCENTIVE_AD_1,
                AdPlacement.INCENTIVE_AD_2, AdPlacement.INCENTIVE_AD_3}) {
            // showAd(false) on each of the three incentive slots, since the shown code does not
            // fix which slot this screen uses.
            AdMediatorFactory.getAdMediator(activity, placement).showAd(false);
        }
        // Idling lets the failed SDK answers and the fallback to the house banner run before the
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // The package is not installed yet, so the press keeps the effect locked, the button shows
        // R.string.g_ and the screen stays open.
        activity.findViewById(R.id.fg).performClick();
        assertTrue("still locked", AppSettings.getEffectSetting("effect_x", false));
        assertEquals(context.getString(R.string.g_),
                ((android.widget.Button) activity.findViewById(R.id.fg)).getText().toString());
        assertFalse(activity.isFinishing());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.baidu.baiducamera";
        // Registers the package with the shadowed PackageManager so the next press finds it
        // installed.
        shadowOf(context.getPackageManager()).installPackage(app);
        activity.findViewById(R.id.fg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A default of true means the assertion passes only if false was actually stored.
        assertFalse("unlocked", AppSettings.getEffectSetting("effect_x", true));
        assertTrue(activity.isFinishing());
    }
}
