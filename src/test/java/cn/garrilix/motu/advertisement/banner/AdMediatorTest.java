/*
 * Checks how the home-banner AdMediator falls back when its providers fail. The listener records
 * each failed provider's AdType in order and counts onAdFailed and onAdLoaded calls. The mediator
 * is handed a connected network state directly, and then showAd runs with the main looper idled.
 * The test expects DU then FACEBOOK to fail, a single onAdFailed, no load and no current provider.
 */
package cn.garrilix.motu.advertisement.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.providers.AdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class AdMediatorTest {

    /** The home banner's default order is DU then Facebook; both SDKs answer "no fill". */
    @Test
    public void fallsThroughEveryFailingProviderThenReportsAdFailed() {
        Context context = RuntimeEnvironment.getApplication();
        final List<AdType> failedProviders = new ArrayList<AdType>();
        // Index 0 counts onAdFailed and index 1 counts onAdLoaded, despite the array's name.
        final int[] adFailed = {0, 0};

        AdMediator mediator = AdMediatorFactory.getAdMediator(context, AdPlacement.HOME_BANNER);
        // A plain FrameLayout as the container, and null for the second argument.
        mediator.init(new FrameLayout(context), null, new AdMediator.MediatorListener() {
            @Override
            public void onAdLoaded(AdMediator.AdInfo info) {
                adFailed[1]++;
            }

            @Override
            public void onProviderFailed(AdProvider provider) {
                failedProviders.add(provider.getAdType());
            }

            @Override
            public void onAdFailed() {
                adFailed[0]++;
            }

            @Override
            public void onAdResumed() {
            }

            @Override
            public void onAdFinished() {
            }

            @Override
            public boolean canShowAd() {
                // Always allows showing, so the listener never stops the mediator from trying each
                // provider.
                return true;
            }

            @Override
            public void onAdClicked() {
            }
        });
        // AdTrigger's network state is static and may be left offline by an earlier test: hand the
        // mediator the connected state as AdTrigger does on a connectivity change.
        mediator.getActivityListener().onNetworkChanged(true, false);
        mediator.showAd(false);
        // Idling runs the providers' failure callbacks that were posted to the main looper, so all
        // results are in before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The failures must arrive in provider order, one entry per provider, with no repeats.
        assertEquals(Arrays.asList(AdType.DU, AdType.FACEBOOK), failedProviders);
        assertEquals("onAdFailed once", 1, adFailed[0]);
        assertEquals("nothing loaded", 0, adFailed[1]);
        // Once every provider has failed, the mediator keeps no current provider.
        assertEquals(null, mediator.getCurrentProvider());
    }
}
