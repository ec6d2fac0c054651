/*
 * Robolectric tests that drive ResultPageActivity the way the editor opens it. setUp saves a small
 * one-colour bitmap to mounted external storage and keeps its Uri. open builds the launch intent
 * around that Uri and a fixed card list, then runs the activity to its resumed state. The helpers
 * cards and card read the card views back through the list's adapter. await pumps the main looper
 * while background threads finish, so checks on thumbnails, server text and scrolling can poll
 * until true or fail after ten seconds.
 */
package cn.garrilix.motu.photonow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.dialog.MotuAlertDialog;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photonow.result.FilterAdapter;
import cn.garrilix.motu.photowonder.ImageSaveController;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.WelcomeActivity;
import cn.garrilix.motu.share.activity.SendShareActivity;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The result page as the editor opens it after saving (PhotoWonder.openResultPage). */
@RunWith(RobolectricTestRunner.class)
public class ResultPageActivityTest {

    private Application app;
    /**
     * Uri of the bitmap saved in setUp; open sends it as share_uri, and the tests compare started
     * intents against it.
     */
    private Uri photo;
    /**
     * The card list the last open call sent, kept so a test can count the page's card views
     * against it after the banner entries were added.
     */
    private ArrayList<CardItemType> cards;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saving the bitmap needs external storage reported as mounted, and the registered block
        // counts give a free-space query on that directory room to report.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The flag is static and outlives a test, so it is reset here rather than left at whatever
        // an earlier test set.
        PhotoWonder.fromCamera = false;
        // A 120x80 bitmap filled with one colour, saved as a new file; the returned Uri is the
        // photo the result page is told to show.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        photo = ImageSaveController.saveBitmapToNewFile(app, bitmap);
    }

    /** The editor's card list for a photo edited with no tool (buildResultCards). */
    private ResultPageActivity open() {
        // Seven fixed cards, after which addBannerItems adds its entries to the same list, so the
        // final count is known only after that call.
        cards = new ArrayList<CardItemType>(Arrays.asList(CardItemType.ONCE_MORE,
                CardItemType.SHARE, CardItemType.DECORATION, CardItemType.BUBBLE, CardItemType.MOSAIC,
                CardItemType.FILTER, CardItemType.NEWS));
        CardItemType.addBannerItems(cards);
        // setup runs create, start and resume, so the list is built and laid out before any test
        // reads it.
        Intent intent = new Intent(app, ResultPageActivity.class)
                .putExtra("fromCG", false).putExtra("fromcamera", false)
                .putExtra("share_uri", photo.toString()).putExtra("activity_enter", 1)
                .putExtra("card_type_list", cards).putExtra("isotherprogamme", false);
        return Robolectric.buildActivity(ResultPageActivity.class, intent).setup().get();
    }

    /** The list's card views (as its adapter gives them), without header and footer. */
    private static ArrayList<View> cards(Activity page) {
        ListView list = (ListView) page.findViewById(R.id.q2);
        ArrayList<View> views = new ArrayList<View>();
        // Skips header and footer positions: with 2 headers, 11 items and 1 footer, positions 2
        // through 9 are built. Each view is inflated fresh through getView with no recycled view.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            views.add(list.getAdapter().getView(i, null, list));
        }
        return views;
    }

    /** The card whose view holds the view id, or whose title (py) reads the string. */
    private static View card(Activity page, int id, int titleRes) {
        // Returns the first match in list order; titleRes 0 skips the title comparison, so the id
        // alone decides.
        for (View card : cards(page)) {
            TextView title = (TextView) card.findViewById(R.id.py);
            if (card.findViewById(id) != null && (titleRes == 0
                    || page.getString(titleRes).equals(title.getText().toString()))) {
                return card;
            }
        }
        // An AssertionError makes a missing card fail the test at this point rather than as a null
        // dereference later.
        throw new AssertionError("no such card");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls with a ten-second wall-clock deadline; each round advances the paused main looper
        // by 10 ms so posted work and timers run, then sleeps so background threads get time.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // lets layout passes run too
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turned true in the last
        // round still passes.
        assertTrue("not in time", done.call());
    }

    @Test
    @Config(qualifiers = "w360dp-h1500dp") // tall enough to lay every card out
    public void showsItsCardsWithThePhotosFilterThumbnailsAndATapReturnsThatFilter() throws Exception {
        ResultPageActivity page = open();
        assertEquals(cards.size(), cards(page).size()); // one view per card, banners included
        assertNotNull(card(page, R.id.q1, 0));
        assertNotNull(card(page, R.id.q5, R.string.ns));
        assertNotNull(card(page, R.id.q0, 0));

        // The filter strip is found inside the card titled j6; the wait needs both the adapter to
        // reach five filters and layout to have made child views for them.
        final AdapterView<?> thumbs = (AdapterView<?>) card(page, R.id.pz, R.string.j6).findViewById(R.id.pz);
        final FilterAdapter filters = (FilterAdapter) thumbs.getAdapter();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return filters.getCount() == 5 && thumbs.getChildCount() == 4; // four fit across the card
            }
        });
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            assertEquals(View.VISIBLE, thumbs.getChildAt(i).getVisibility()); // the first one was the placeholder row
        }
        // Every filter's thumbnail must be square at the fy dimension in pixels, even though the
        // source photo is 120x80.
        int size = app.getResources().getDimensionPixelSize(R.dimen.fy);
        for (int i = 0; i < filters.getCount(); i++) {
            Bitmap thumb = filters.getFilter(i).getDataBitmap();
            assertEquals(size, thumb.getWidth());
            assertEquals(size, thumb.getHeight());
        }
        // Building position 1 with no convertView gives a fresh view whose label can be read.
        View second = filters.getView(1, null, thumbs);
        assertEquals("Rosy", ((TextView) second.findViewById(R.id.text)).getText().toString());

        // Tapping position 1 must return RESULT_OK with the portrait-effect path as type and id 2,
        // and finish the page.
        thumbs.performItemClick(second, 1, filters.getItemId(1));
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(ProductType.EFFECT_PORTRAIT.getPath(), shadow.getResultIntent().getStringExtra("type"));
        assertEquals(2, shadow.getResultIntent().getIntExtra("id", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void againReturnsToTheHomeScreen() {
        ResultPageActivity page = open();
        // Expected: WelcomeActivity with CLEAR_TOP, from_save_and_share and activity_enter 4, and
        // the photo Uri as data; HomeScreenTest's theResultPagesOneMoreReopensItsSource shows that
        // tab 4 reopens the picker.
        card(page, R.id.q1, 0).findViewById(R.id.q1).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_save_and_share", false));
        // Masking checks the CLEAR_TOP bit alone, so any other flags the page adds do not affect
        // the assertion.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(4, home.getIntExtra("activity_enter", 0));
        assertEquals(photo, home.getData());
    }

    @Test
    public void stickerCardReturnsTheStickerToolToTheEditor() {
        ResultPageActivity page = open();
        // The click goes to the view with id px inside the card titled j5; the result must carry
        // exit false and the sticker path as type.
        card(page, R.id.px, R.string.j5).findViewById(R.id.px).performClick();
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(false, shadow.getResultIntent().getBooleanExtra("exit", true));
        assertEquals(ProductType.STICKER.getPath(), shadow.getResultIntent().getStringExtra("type"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareGridsMoreExpandsItAndATapOpensSendShare() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // One extra package installed in the shadow package manager; with it the share grid shows
        // 4 items collapsed and 5 after the more button.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ResultPageActivity page = open();
        View share = card(page, R.id.q5, R.string.ns);
        GridView grid = (GridView) share.findViewById(R.id.q5);
        assertEquals(4, grid.getAdapter().getCount());
        Button more = (Button) share.findViewById(R.id.px);
        more.performClick();
        assertEquals(5, grid.getAdapter().getCount());
        // After expanding, the button's text must change to string c7.
        assertEquals(page.getString(R.string.c7), more.getText().toString());

        Adapter items = grid.getAdapter();
        // The first item must open SendShareActivity for result with request code 100 and the
        // photo Uri as ShareURI; resolving through the package manager checks the target whether
        // the intent names the class or not.
        grid.performItemClick(items.getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult send = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, send.requestCode);
        assertEquals(SendShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(send.intent, 0).activityInfo.name);
        assertEquals(photo.toString(), send.intent.getStringExtra("ShareURI"));
    }

    @Test
    public void withoutThePhotosUriThePageSaysSoAndCloses() {
        // Only isotherprogamme is set, so share_uri is absent; the page must finish during setup
        // and show toast la.
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class,
                new Intent(app, ResultPageActivity.class).putExtra("isotherprogamme", false)).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(app.getString(R.string.la), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsCardShowsTheServersNews() throws Exception {
        // Port 0 lets the server pick a free port; the base URL has to be set before open so the
        // page's news request reaches this server.
        StandInServer server = StandInServer.start(new File("."), 0);
        try {
            UrlConstants.setBaseUrl(server.baseUrl());
            ResultPageActivity page = open();
            View news = card(page, R.id.q0, 0);
            final TextView title = (TextView) news.findViewById(R.id.py);
            final ImageView banner = (ImageView) news.findViewById(R.id.q0);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Width must equal three times height, which a 600x200 banner meets and so
                    // does a scaled copy such as 300x100.
                    return "Photo tips of the week".equals(title.getText().toString())
                            && banner.getDrawable() instanceof BitmapDrawable // the server's 600x200 banner
                            && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth()
                            == 3 * ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight();
                }
            });
            // its open type 3 asks before downloading
            news.findViewById(R.id.px).performClick();
            // The tap must leave a MotuAlertDialog showing.
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof MotuAlertDialog && ask.isShowing());
        } finally {
            // Runs even when an assertion fails: the server is stopped and the shared Volley queue
            // released so the next test does not inherit it.
            server.stop();
            VolleyHttpWorker.releaseQueue(app);
        }
    }

    @Test
    public void tappingTheScrollGuideScrollsTheCardsUp() throws Exception {
        ResultPageActivity page = open();
        final ListView list = (ListView) page.findViewById(R.id.q2);
        // Advancing 100 ms first lets the initial layout settle before the baseline top offset is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final int top = list.getChildAt(0).getTop();
        page.findViewById(R.id.q4).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Passes once the list has scrolled: either a later item is first visible or the
                // first child sits higher than it did.
                return list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < top;
            }
        });
    }
}
