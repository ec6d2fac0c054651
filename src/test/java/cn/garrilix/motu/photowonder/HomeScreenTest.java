/*
 * Robolectric tests for start-up and the home screen: splash timing, the home banner offline and
 * online, the four tiles and settings, camera and picker round trips, the reopen intents the
 * result page sends, the first-start filter promotion, and house ads served to the home banner and
 * the result page. Each test runs against a StandInServer on a free port with the base URL pointed
 * at it. setUp and tearDown both clear static ad state by reflection, so no test inherits
 * mediators or configs from another. home builds a resumed WelcomeActivity as the splash opens it,
 * and the waiting helpers pump the main looper while network threads answer.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.banner.AdTrigger;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.view.NativeAdView;
import cn.garrilix.motu.collage.CollageTemplateSelectActivity;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.incentiveadvertisment.FilterDetailActivity;
import cn.garrilix.motu.incentiveadvertisment.FilterEntryDialogFragment;
import cn.garrilix.motu.material.MaterialActivity;
import cn.garrilix.motu.photonow.ResultPageActivity;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The banner test replaces this server partway through, so tearDown stops whichever one is
     * current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared both before and after each test, so state left by tests in other classes is
        // dropped as well as this class's own.
        resetAds();
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetAds();
    }

    /**
     * One application per process in the app: drop the ad registry and mediators a test's
     * application leaves, so each test's activities drive fresh ones.
     */
    private static void resetAds() throws Exception {
        // Collections are replaced with new empty ones and the other fields are set to null.
        setStatic(AdTrigger.class, "activityCallbacks", null);
        setStatic(AdTrigger.class, "networkReceiver", null);
        setStatic(AdTrigger.class, "currentActivity", null);
        setStatic(AdTrigger.class, "adList", new ArrayList<Object>());
        setStatic(AdMediatorFactory.class, "registry", null);
        setStatic(AdMediatorFactory.class, "mediators", new HashMap<Object, Object>());
        // The placement configs are cursors a mediator reads once: fresh mediators need fresh ones.
        for (java.lang.reflect.Field field : AdConfigManager.class.getDeclaredFields()) {
            // Matches every field whose name ends in Config plus the singleton instance, so a new
            // placement field named that way is reset with no change here.
            if (field.getName().endsWith("Config") || field.getName().equals("instance")) {
                setStatic(AdConfigManager.class, field.getName(), null);
            }
        }
    }

    @Test
    public void splashOpensTheHomeScreenAfterThreeSecondsAndFinishesTwoLater() {
        // Uptime is read before building, so each deadline below counts from just before onCreate.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A fresh install: a non-zero guide version and the new-user flag are expected right after
        // launch.
        assertNotEquals(0, AppSettings.getWelcomeGuideVersion(splash));
        assertTrue(AppSettings.isNewUser(splash));

        // Each deadline is bracketed 100 ms early and late: nothing started at 2.9 s but the home
        // intent by 3.1 s; still open at 4.9 s but finishing by 5.1 s.
        idleUntil(start + 2900);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idleUntil(start + 3100);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_splash", false));
        idleUntil(start + 4900);
        assertFalse(splash.isFinishing());
        idleUntil(start + 5100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannerShowsTheLocalItemOfflineAndTheServersCarouselItemOnline() throws Exception {
        // With the server stopped the banner fetch cannot succeed, so the banner must show the
        // bundled a3i drawable.
        server.stop();
        ImageView offline = waitForBanner(home().get());
        assertEquals(R.drawable.a3i, shadowOf(offline.getDrawable()).getCreatedFromResId());

        // The new server has a new port, so the base URL is set again before the second home
        // screen is built.
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        ImageView online = waitForBanner(home().get());
        assertNotEquals(R.drawable.a3i, shadowOf(online.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachTileOpensItsScreenAndBackAsksToExit() throws Exception {
        WelcomeActivity activity = home().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.u3);
        assertEquals(4, tiles.getChildCount());

        // No camera on the host: the camera type defaults to 1, the system camera.
        assertEquals(1, AppSettings.getCameraType());
        // Camera tile with type 1 starts the system capture action with request code 2; after
        // setCameraType(2) it starts ActivityGPUCamera with request code 4.
        click(tiles, 0);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);
        AppSettings.setCameraType(2);
        click(tiles, 0);
        ShadowActivity.IntentForResult filterCamera = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityGPUCamera.class.getName(), filterCamera.intent.getComponent().getClassName());
        assertEquals(4, filterCamera.requestCode);

        click(tiles, 1);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("is_pick_mode", false));
        click(tiles, 2);
        assertEquals(CollageTemplateSelectActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        click(tiles, 3);
        assertEquals(RecommandSPActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.home_settings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // Back must not finish the screen; it adds a ConfirmDialog under the empty tag, and
        // executePendingTransactions commits it so the lookup finds it.
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof ConfirmDialog);
    }

    @Test
    public void aCapturedPhotoGoesToTheEditorAndNextOpensTheCameraAgain() throws Exception {
        ActivityController<WelcomeActivity> controller = home();
        WelcomeActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        Uri photo = Uri.parse("file:///sdcard/photo.jpg");
        // Pausing first puts the activity in the state it would be in while the camera was on top.
        controller.pause();
        // Request code 2 is the system-camera code seen in the tile test; RESULT_OK with a photo
        // Uri must open the editor for result with that Uri as data and fromcamera true.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoWonder.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(photo, editor.intent.getData());
        assertTrue(editor.intent.getBooleanExtra("fromcamera", false));

        // The editor asks for the next photo and finishes: back home, the camera opens again.
        WelcomeActivity.requestNext();
        activity.onActivityResult(editor.requestCode, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());

        // After a pick, the editor's next goes back to the picker under it: coming home later
        // opens nothing.
        controller.pause().resume();
        click((ViewGroup) activity.findViewById(R.id.u3), 1);
        assertEquals(ImagePickerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // Clears the picker intent so the null check after the next resume sees only what that
        // resume starts.
        shadow.clearNextStartedActivities();
        controller.pause();
        WelcomeActivity.requestNext();
        controller.resume();
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void theResultPagesOneMoreReopensItsSource() {
        ActivityController<WelcomeActivity> controller = home();
        ShadowActivity shadow = shadowOf(controller.get());
        // newIntent delivers the reopen intent to the live activity: tab 4 must open the picker in
        // pick mode and tab 3 the capture action for result.
        controller.newIntent(again(4));
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("is_pick_mode", false));
        controller.newIntent(again(3));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
        // The home button of the result page (1) only shows the home screen.
        shadow.clearNextStartedActivities();
        controller.newIntent(again(1));
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void theFilterPromotionShowsOnAFirstStartOnlyAndLeadsToTheFilterPage() {
        // The promotion is looked up in the support fragment manager under the tag AdDialog;
        // clicking gb in its dialog must open FilterDetailActivity with from_dialog set.
        WelcomeActivity first = home().get();
        DialogFragment promotion =
                (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("AdDialog");
        assertTrue(promotion instanceof FilterEntryDialogFragment);
        promotion.getDialog().findViewById(R.id.gb).performClick();
        Intent detail = shadowOf(first).getNextStartedActivity();
        assertEquals(FilterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("from_dialog", false));

        // A second home screen built in the same test must find no AdDialog.
        assertEquals(null, home().get().getSupportFragmentManager().findFragmentByTag("AdDialog"));
    }

    @Test
    public void theServedHouseAdsShowOnTheHomeBannerAndTheResultPage() throws Exception {
        // Runs before home so the ad configuration is already stored when the home screen's ad
        // code reads it.
        fetchAdConfig();
        WelcomeActivity activity = home().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tw);
        shadowOf(Looper.getMainLooper()).idle();
        // A single banner page is expected; its first child's first child must be the served
        // NativeAdView.
        assertEquals(1, pager.getAdapter().getCount());
        NativeAdView banner = (NativeAdView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        banner.performClick();
        Intent target = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommandSPActivity.class.getName(), target.getComponent().getClassName());
        // The click must open RecommandSPActivity with the served page path joined to the server's
        // base URL.
        assertEquals(server.baseUrl() + "/pages/tips.html", target.getStringExtra("sp_recommand_url"));

        // The result page with its default cards: the first banner's card holds the ad slot (fv).
        Application app = RuntimeEnvironment.getApplication();
        ViewGroup slot = resultPageAdSlot();
        String title = "";
        // Polls up to 500 rounds of about 10 ms, reading the title of the slot's first
        // NativeAdView until it matches; an empty slot counts as an empty title.
        for (int i = 0; i < 500 && !title.equals("Photo tips of the week"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            title = slot.getChildCount() == 0 ? ""
                    : ((NativeAdView) slot.getChildAt(0)).getTitleView().getText().toString();
        }
        slot.getChildAt(0).performClick();
        // The start is looked up on the application's shadow, where the result page's ad click is
        // recorded.
        target = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommandSPActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/pages/tips.html", target.getStringExtra("sp_recommand_url"));
    }

    @Test
    public void aResultPageAdForAMaterialListOpensThatList() throws Exception {
        fetchAdConfig();
        // The served share-page item opens the material list (page 2) instead of a web page.
        AppSettings.setAdContext(AppSettings.getAdContext()
                .replaceAll("\"page_id\"\\s*:\\s*3", "\"page_id\":2"));
        // Mediators built before the rewrite would still hold the old placement data, so the ad
        // state is cleared again before the page opens.
        resetAds();
        Application app = RuntimeEnvironment.getApplication();
        ViewGroup slot = resultPageAdSlot();
        // Waits only for any ad view to appear, up to 500 rounds.
        for (int i = 0; i < 500 && slot.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        slot.getChildAt(0).performClick();
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialActivity.class.getName(), target.getComponent().getClassName());
    }

    /** Runs the start-up jobs until the served ad configuration is stored. */
    private static void fetchAdConfig() throws Exception {
        // startCommand with flags 0 and start id 1 runs the service's start-up jobs; the loop then
        // idles until AppSettings holds an ad context or 500 rounds pass, and makes no assertion
        // of its own.
        Robolectric.buildService(PostStartupService.class).create().startCommand(0, 1);
        for (int i = 0; i < 500 && AppSettings.getAdContext() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the result page with its default cards and returns the first banner card's ad slot (fv). */
    private static ViewGroup resultPageAdSlot() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the Uri string of a file in the cache directory is passed; the test writes no file
        // there.
        Uri photo = Uri.fromFile(new File(app.getCacheDir(), "saved.jpg"));
        Activity page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("share_uri", photo.toString())).setup().get();
        ListView list = (ListView) page.findViewById(R.id.q2);
        ViewGroup slot = null;
        // Builds card views from position 0 and stops at the first one that contains fv; the loop
        // has no bound of its own.
        for (int i = 0; slot == null; i++) {
            slot = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.fv);
        }
        return slot;
    }

    private static Intent again(int tab) {
        // The intent the result page's again button sends, as ResultPageActivityTest checks:
        // from_save_and_share, CLEAR_TOP and the tab in activity_enter.
        return new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("from_save_and_share", true).putExtra("activity_enter", tab)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static ActivityController<WelcomeActivity> home() {
        Context app = RuntimeEnvironment.getApplication();
        // from_splash is set as the splash sets it; the controller is returned so tests can pause,
        // resume and send new intents.
        return Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("from_splash", true)).setup();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds private fields too, but only those declared on the given class;
        // an unknown name throws NoSuchFieldException.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because every field set through this helper is static.
        field.set(null, value);
    }

    private static void idleUntil(long uptime) {
        // Advances the paused main looper by the gap from now to the target: a target of start
        // plus 2900 with 50 ms already passed idles 2850 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static void click(ViewGroup tiles, int index) throws Exception {
        // The click lock is static: clear what an earlier click (or test) left in it.
        setStatic(UiLockManager.class, "sLastClickTime", 0L);
        // The tile is clicked directly, so the test needs no layout pass or touch events.
        tiles.getChildAt(index).performClick();
    }

    /** Waits for the network answer (and the image download) on real threads. */
    private static ImageView waitForBanner(Activity activity) throws Exception {
        // Idles the looper and sleeps 20 ms per round for up to ten seconds of wall time, so the
        // network answer and the image download on other threads can land.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tw);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0) {
                ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.gf);
                Drawable drawable = image.getDrawable();
                if (drawable != null) {
                    // Once the first page's gf image has a drawable, the adapter must hold exactly
                    // one item.
                    assertEquals(1, pager.getAdapter().getCount());
                    return image;
                }
            }
            Thread.sleep(20);
        }
        // Reached only when the deadline passes with no drawable shown.
        throw new AssertionError("no banner");
    }
}
