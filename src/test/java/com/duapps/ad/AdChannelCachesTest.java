package com.duapps.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.duapps.ad.admobbanner.AdmobBannerLoader;
import com.duapps.ad.admobbanner.AdmobBannerWrapper;
import com.duapps.ad.admobbanner.BannerCache;
import com.duapps.ad.admobcache.AdWrapperCache;
import com.duapps.ad.admobcache.AdmobInterstitialCacheManager;
import com.duapps.ad.admobcache.AdmobInterstitialWrapper;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdRequester;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.cache.BannerCacheQueue;
import com.duapps.ad.cache.MopubBannerCacheManager;
import com.duapps.ad.cache.MopubBannerWrapper;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.ad.AdEntity;
import com.duapps.ad.facebook.AdPool;
import com.duapps.ad.facebook.FacebookInterstitialAd;
import com.duapps.ad.facebook.FacebookInterstitialLoader;
import com.duapps.ad.mopub.MopubNativeAd;
import com.duapps.ad.mopub.cache.MopubDataCache;
import com.duapps.ad.mopub.load.MopubAdLoader;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.taboola.TaboolaCacheManager;
import com.duapps.ad.taboola.TaboolaNativeAd;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The ad channels' loaders over the no-fill SDK stand-ins; app clocks follow Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.duapps.ad")
public class AdChannelCachesTest {
    /**
     * 7,200,000 ms is the validity window the admob and facebook caches are checked against; the
     * MoPub banner queue uses 240,000 ms instead.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void failedLoadsEndTheirBatchAndReachTheChannelAsErrors() {
        final List<String> events = new ArrayList<String>();
        ChannelCallback recorder = new ChannelCallback() {
            public void loadAdSuccess(String channel, boolean notify) { events.add("ok:" + channel); }
            public void loadAdError(String channel, boolean notify) { events.add("error:" + channel); }
            public void loadAdTimeout(String channel, boolean notify) { events.add("timeout:" + channel); }
        };
        // Taboola asks the SDK's server (answers no fill); the others find no configured unit ids.
        List<AdEntity<?>> loaders = Arrays.<AdEntity<?>>asList(new TaboolaCacheManager(ctx, 7, 3000, 2),
                new AdmobBannerLoader(ctx, 7, 3000, 1), new AdmobInterstitialCacheManager(ctx, 7, 3000),
                new MopubBannerCacheManager(ctx, 7, 3000, 1), new FacebookInterstitialLoader(ctx, 7, 3000),
                new MopubAdLoader(ctx, 7, 3000, 1));
        for (AdEntity<?> loader : loaders) {
            // The callback is set before refresh so that every result delivered later is recorded.
            loader.setChannelCallback(recorder);
            loader.refresh();
        }
        // Idling delivers the posted results; the expected events follow the order in which the
        // loaders were refreshed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error:taboola", "error:admobb", "error:admobis", "error:mopubb",
                "error:fbis", "error:mopub"), events);
        for (AdEntity<?> loader : loaders) {
            // A failed batch leaves each loader marked failed, not loading, and with nothing to
            // poll.
            assertTrue(loader.failed);
            assertFalse(loader.loading);
            assertEquals(0, loader.getCachedCount());
            assertNull(loader.pollAd());
        }
    }

    /**
     * The config instruments the SDK packages so that the shadows below replace their load calls.
     */
    @Test
    @Config(instrumentedPackages = {"com.facebook.ads", "com.google.android.gms.ads", "com.mopub.mobileads"},
            shadows = {OneUnitId.class, SilentFacebookLoad.class, SilentAdmobLoad.class, SilentRequester.class,
            SilentAdmobBannerLoad.class, SilentMopubBannerLoad.class})
    public void loadsThatNeverAnswerEndTheirBatchAtTheirTimeout() throws Exception {
        // Each loader is given 3000 ms, which is exactly the time the final idleFor moves the
        // clock.
        FacebookInterstitialLoader facebook = new FacebookInterstitialLoader(ctx, 7, 3000, 2);
        AdmobInterstitialCacheManager admob = new AdmobInterstitialCacheManager(ctx, 7, 3000, 2);
        TaboolaCacheManager taboola = new TaboolaCacheManager(ctx, 7, 3000, 2);
        AdmobBannerLoader admobBanner = new AdmobBannerLoader(ctx, 7, 3000, 2);
        MopubBannerCacheManager mopubBanner = new MopubBannerCacheManager(ctx, 7, 3000, 2);
        facebook.refresh();
        admob.refresh();
        taboola.refresh();
        admobBanner.refresh();
        mopubBanner.refresh();
        // Runs the refreshes. The silenced SDK loads, and the requester that only reports its
        // start, leave every load unanswered.
        shadowOf(Looper.getMainLooper()).idle();
        // Of each two-ad batch the second load answers, the first never does.
        com.facebook.ads.InterstitialAd facebookAd = field(facebook, "interstitialAd", com.facebook.ads.InterstitialAd.class);
        field(facebookAd, "listener", InterstitialAdListener.class).onError(facebookAd, AdError.NO_FILL);
        InterstitialAd admobAd = field(admob, "interstitialAd", InterstitialAd.class);
        field(admobAd, "listener", AdListener.class).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // Banner views come from the shadows' static last field, which their load calls set.
        AdView admobView = SilentAdmobBannerLoad.last;
        field(admobView, "listener", AdListener.class).onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        MoPubView mopubView = SilentMopubBannerLoad.last;
        field(mopubView, "listener", MoPubView.BannerAdListener.class)
                .onBannerFailed(mopubView, MoPubErrorCode.NO_FILL);
        // With at most one load of each batch answered, all five loaders are still loading.
        assertTrue(facebook.loading && admob.loading && taboola.loading
                && admobBanner.loading && mopubBanner.loading);
        // Moving the main looper's clock 3000 ms fires the timeouts and ends every batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(facebook.loading || admob.loading || taboola.loading
                || admobBanner.loading || mopubBanner.loading);
    }

    @Test
    public void wrapperCachesServeNewestFirstAndDropAdsPastTheirValidity() throws Exception {
        AdmobBannerLoader admobBanner = new AdmobBannerLoader(ctx, 7, 3000, 2);
        // Each loader's private cache is filled through its own add method, while counting and
        // polling are checked through the loader.
        check(admobBanner, field(admobBanner, "cache", BannerCache.class)::add,
                () -> new AdmobBannerWrapper(ctx, 7, new AdView(ctx)), TWO_HOURS);
        AdmobInterstitialCacheManager admobInterstitial = new AdmobInterstitialCacheManager(ctx, 7, 3000, 2);
        check(admobInterstitial, field(admobInterstitial, "wrapperCache", AdWrapperCache.class)::addWrapper,
                () -> new AdmobInterstitialWrapper(ctx, 7, new InterstitialAd(ctx)), TWO_HOURS);
        FacebookInterstitialLoader facebook = new FacebookInterstitialLoader(ctx, 7, 3000, 2);
        check(facebook, field(facebook, "adPool", AdPool.class)::add,
                () -> new FacebookInterstitialAd(ctx, 7, new com.facebook.ads.InterstitialAd(ctx, "fb")), TWO_HOURS);
        MopubBannerCacheManager mopubBanner = new MopubBannerCacheManager(ctx, 7, 3000, 2);
        // The MoPub banner queue keeps ads for 4 minutes, which is 240,000 ms.
        check(mopubBanner, field(mopubBanner, "cache", BannerCacheQueue.class)::addWrapper,
                () -> new MopubBannerWrapper(ctx, 7, new MoPubView(ctx)), 4 * 60 * 1000L);
    }

    @Test
    public void nativeCachesServeWhatTheyHoldAndTaboolaDropsInstalledApps() throws Exception {
        MopubAdLoader mopub = new MopubAdLoader(ctx, 7, 3000, 2);
        MPData data = new MPData();
        field(mopub, "cache", MopubDataCache.class).add(data);
        // The same MPData added twice counts only once.
        field(mopub, "cache", MopubDataCache.class).add(data);
        assertEquals(1, mopub.getCachedCount());
        assertTrue(mopub.pollAd() instanceof MopubNativeAd);
        assertEquals(0, mopub.getCachedCount());

        TaboolaCacheManager taboola = new TaboolaCacheManager(ctx, 7, 3000, 2);
        AdData installed = new AdData();
        // The app's own package counts as installed, so only the offered ad is counted and served.
        installed.packageName = ctx.getPackageName();
        AdData offered = new AdData();
        offered.packageName = "com.example.not.installed";
        @SuppressWarnings("unchecked")
        List<AdData> cached = field(taboola, "cachedAds", List.class);
        cached.addAll(Arrays.asList(installed, offered));
        assertEquals(1, taboola.getCachedCount());
        assertTrue(taboola.pollAd() instanceof TaboolaNativeAd);
        assertEquals(0, taboola.getCachedCount());
        // With the offered ad already taken, the installed one is not served.
        assertNull(taboola.pollAd());
    }

    /** One configured unit id per channel, where the stand-in has none. */
    @Implements(AdConfigManager.class)
    public static class OneUnitId {
        @Implementation
        protected List<String> getFacebookInterstitialIds(int slotId) {
            return Arrays.asList("unit");
        }

        @Implementation
        protected List<String> getAdmobInterstitialIds(int slotId) {
            return Arrays.asList("unit");
        }

        @Implementation
        protected List<String> getAdmobBannerIds(int slotId) {
            return Arrays.asList("unit");
        }

        @Implementation
        protected List<String> getMopubBannerIds(int slotId) {
            return Arrays.asList("unit");
        }
    }

    /**
     * Facebook loads do nothing, so no answer comes until the test calls the listener itself.
     */
    @Implements(com.facebook.ads.InterstitialAd.class)
    public static class SilentFacebookLoad {
        @Implementation
        protected void loadAd() {
        }
    }

    /**
     * Admob interstitial loads likewise return without giving any answer.
     */
    @Implements(InterstitialAd.class)
    public static class SilentAdmobLoad {
        @Implementation
        protected void loadAd(AdRequest request) {
        }
    }

    /** Banner views are not kept by their loaders, so the last one started is kept here. */
    @Implements(AdView.class)
    public static class SilentAdmobBannerLoad extends ShadowViewGroup {
        /**
         * The field is static, so each load overwrites it and its value outlives the test; the
         * test reads it right after its own refresh.
         */
        static AdView last;
        @RealObject
        private AdView view;

        @Implementation
        protected void loadAd(AdRequest request) {
            last = view;
        }
    }

    @Implements(MoPubView.class)
    public static class SilentMopubBannerLoad extends ShadowViewGroup {
        static MoPubView last;
        @RealObject
        private MoPubView view;

        @Implementation
        protected void loadAd() {
            last = view;
        }
    }

    @Implements(AdRequester.class)
    public static class SilentRequester {
        /**
         * Only reports that the request started; no ads or error follow, so Taboola's load stays
         * open until its timeout.
         */
        @Implementation
        protected void requestAds(Integer slotId, int page, LoadCallback callback, int count) {
            callback.onStart();
        }
    }

    /** Two ads half a window apart: the newer is served first, the older lasts exactly its window. */
    private static <W> void check(AdEntity<?> loader, Consumer<W> add, Supplier<W> make, long window) {
        // Trace with a window of 7,200,000 ms: older is added at time t, and newer at t+3,600,000,
        // twice.
        W older = make.get();
        add.accept(older);
        advance(window / 2);
        W newer = make.get();
        add.accept(newer);
        add.accept(newer);
        // At t+7,200,000 the older ad sits exactly at the end of its window and is still counted.
        // The duplicate newer ad counts once, giving 2.
        advance(window - window / 2);
        assertEquals(2, loader.getCachedCount());
        // Newest first: the poll returns the later ad and removes it from the cache.
        assertSame(newer, loader.pollAd());
        assertEquals(1, loader.getCachedCount());
        // One more millisecond puts the older ad past its window, so the count drops to 0.
        advance(1);
        assertEquals(0, loader.getCachedCount());
        add.accept(make.get());
        // A fresh ad left past its window by one millisecond is not served.
        advance(window + 1);
        assertNull(loader.pollAd());
    }

    /**
     * Moves Robolectric's system clock, which the loaders' clocks follow.
     */
    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass throws NoSuchFieldException. type.cast throws if the value has another type.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner));
    }
}
