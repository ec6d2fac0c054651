/*
 * Runs the material screens against a StandInServer that is started fresh for each test, with
 * UrlConstants pointed at it and free space registered for external storage. await is the common
 * wait: it idles the main looper and sleeps until a condition holds, and fails after 15 seconds.
 * allFragments, openDetail, openCategory and gridOf locate what a test then clicks. Progress is
 * observed through the server's request counts for /material/downloadnum, through DownloadManager
 * tasks, through the home product list and through files on disk.
 */
package cn.garrilix.motu.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.download.BottomGalleryAdapter;
import cn.garrilix.motu.download.DownloadStaticValues;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.effectlib.AddingEffectType;
import cn.garrilix.motu.effectlib.EffectEntry;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.layout.XListView;
import cn.garrilix.motu.material.activity.MaterialDetailActivity;
import cn.garrilix.motu.material.activity.MaterialListFragment;
import cn.garrilix.motu.material.activity.MaterialManagerActivity;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.activity.widget.DownloadProgressButton;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The material center against the stand-in server: home groups, a category, a detail, a download
 * that the editor's sticker strip places into a photo, its deletion, and the new-material check
 * at startup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class MaterialCenterTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        // Room on the card, or downloads stop at the "card full" dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The condition is checked before the clock, so one that is already true returns at once.
     * Otherwise each round idles the main looper and sleeps 10 ms so background threads can
     * finish, and the assertion fails once 15 s of wall time have passed.
     */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Breadth-first over the support fragments and their child fragments. Fragments that are not
     * added are listed, but their children are not visited.
     */
    private static List<Fragment> allFragments(FragmentActivity activity) {
        List<Fragment> all = new ArrayList<Fragment>();
        List<Fragment> todo = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            all.add(f);
            if (f.isAdded()) {
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return all;
    }

    /**
     * Waits until the TextView o4 has any text, which is the sign used here that the detail for id
     * has arrived.
     */
    private MaterialDetailActivity openDetail(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialDetailActivity.class);
        intent.putExtra("material_id", id);
        final MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class, intent)
                .setup().get();
        await("the detail", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.o4)).getText().length() > 0;
            }
        });
        return detail;
    }

    /**
     * True when the home product list holds id; duplicate entries make no difference.
     */
    private static boolean listed(int id) {
        for (ProductInformation p : ProductUtils.getHomeProductList(RuntimeEnvironment.getApplication())) {
            if (p.mProductId == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeListsTheServersGroups() throws Exception {
        MaterialActivity home = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        final XListView list = (XListView) home.findViewById(R.id.lo);
        await("the groups", new Callable<Boolean>() {
            public Boolean call() {
                // The count is taken from the wrapped adapter, because the HeaderViewListAdapter's
                // own count also includes header and footer views.
                return list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
    }

    /** Opens the category screen of type and waits for the page of listType to list something. */
    private static MaterialListFragment openCategory(ProductType type, final ProductType listType)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialSecondaryActivity.class);
        intent.putExtra("type", type.getPath());
        final MaterialSecondaryActivity screen = Robolectric.buildActivity(MaterialSecondaryActivity.class, intent)
                .setup().get();
        // A one-element array lets the anonymous Callable store the match. The loop does not stop
        // at the first match, so the last fragment found wins.
        final MaterialListFragment[] page = new MaterialListFragment[1];
        await("the " + listType.getPath() + " page", new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : allFragments(screen)) {
                    if (f instanceof MaterialListFragment && f.getView() != null
                            && ((MaterialListFragment) f).getProductType() == listType
                            && ((MaterialListFragment) f).getAdapterCount() > 0) {
                        page[0] = (MaterialListFragment) f;
                    }
                }
                return page[0] != null;
            }
        });
        return page[0];
    }

    private static GridView gridOf(MaterialListFragment page) {
        // The grid inside the page's PullToRefreshGridView la.
        return (GridView) ((PullToRefreshGridView) page.getView().findViewById(R.id.la)).getRefreshableView();
    }

    @Test
    public void stickerCategoryListsItsProducts() throws Exception {
        // materials.json has two products of type 5 (sticker): 101 and 102.
        assertEquals(2, openCategory(ProductType.STICKER, ProductType.STICKER).getAdapterCount());
    }

    @Test
    public void downloadedStickerReachesTheEditorStripAndManageDeletesIt() throws Exception {
        MaterialDetailActivity detail = openDetail(101);
        assertEquals("Smiles", ((TextView) detail.findViewById(R.id.o4)).getText().toString());
        // 101 is not on the home list before the download, so the later listed(101) shows that the
        // download added it.
        assertFalse(listed(101));

        ((DownloadProgressButton) detail.findViewById(R.id.ny)).performClick();
        await("the download", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one downloadnum request for 101 shows the download was reported once.
                return listed(101) && server.count("/material/downloadnum", "101") == 1;
            }
        });
        File pictures = new File(ProductUtils.getProductSubDir(ProductType.STICKER, 101));
        // After the download the product's directory holds four files.
        assertEquals(4, pictures.list().length);
        assertTrue(AppSettings.isMaterialUsed(101));

        // The editor: Decorate, Stickers; the strip opens on the recent stickers, the download's.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A blank 120 by 90 photo is enough, since only what is drawn from the sticker is checked.
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final PhotoWonder editor = Robolectric.buildActivity(PhotoWonder.class,
                new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(photo), "image/png")).setup().get();
        await("the photo", new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.image) != null;
            }
        });
        editor.findViewById(R.id.h3).performClick();
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.n3);
        tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
        await("the sticker strip", new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.j6) != null;
            }
        });
        // The click lock is static: clear what an earlier test (with its own clock) left in it.
        Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        editor.findViewById(R.id.j6).performClick();
        // The controller is private, so reflection reads it to reach the ImageEditor that holds
        // the placed sticker.
        Field field = PhotoWonder.class.getDeclaredField("mLayoutController");
        field.setAccessible(true);
        ImageEditor screen = ((EditLayoutController) field.get(editor)).getScreenControl();
        // The first control is the sticker just placed, and its centre must have the downloaded
        // picture's colour.
        Bitmap sticker = screen.getControlList().get(0).getBitmap();
        assertEquals(0xFFF5A623, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // Robolectric's legacy graphics records in a bitmap's description what is drawn into it.
        // Tagging the sticker therefore lets the ground bitmap show, after OK, that the sticker
        // was drawn there.
        shadowOf(sticker).setDescription("sticker 101");
        ((TopBarLayout) editor.findViewById(R.id.mz)).getRightView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen.getGroundBitmap()).getDescription().contains("sticker 101"));

        // The manage screen: enter select mode, pick the sticker, delete.
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), MaterialManagerActivity.class);
        manage.putExtra("type", ProductType.STICKER.getPath());
        final MaterialManagerActivity manager = Robolectric.buildActivity(MaterialManagerActivity.class, manage)
                .setup().get();
        final MaterialListFragment[] page = new MaterialListFragment[1];
        await("the downloaded stickers", new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : allFragments(manager)) {
                    if (f instanceof MaterialListFragment && f.getView() != null
                            && ((MaterialListFragment) f).getProductType() == ProductType.STICKER
                            && ((MaterialListFragment) f).getAdapterCount() > 0) {
                        page[0] = (MaterialListFragment) f;
                    }
                }
                return page[0] != null;
            }
        });
        ((TopBarLayout) manager.findViewById(R.id.ob)).getRightView().performClick();
        // The select mode is entered first, then item 0 is tapped. After the click on lc, the
        // sticker must be gone from the home list and from disk.
        GridView grid = gridOf(page[0]);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        page[0].getView().findViewById(R.id.lc).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(listed(101));
        assertFalse(pictures.exists());
    }

    @Test
    public void downloadedFrameIsDrawnAroundThePhotoInTheEditor() throws Exception {
        MaterialListFragment frames = openCategory(ProductType.FRAME_N, ProductType.FRAME_N);
        GridView grid = gridOf(frames);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        await("the frame", new Callable<Boolean>() {
            public Boolean call() {
                // Done once 301's download was reported to the server and DownloadManager no
                // longer holds a task for it.
                return server.count("/material/downloadnum", "301") == 1
                        && DownloadManager.getInstance().getTask("301") == null;
            }
        });

        // The editor's frame strip: 0 opens the material center, 1 is the downloaded frame.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The editor part is built by hand on a plain Activity, with AppSettings initialised
        // first, so no photo file has to be loaded.
        AppSettings.init(RuntimeEnvironment.getApplication());
        EditLayoutController controller = new EditLayoutController();
        controller.initLayout(Robolectric.buildActivity(Activity.class).create().get(), -1);
        controller.getScreenControl().init(controller, photo);
        controller.getPhotoSession().setOriginalBitmap(photo);
        // All three strings of the entry name the frame effect. Applying it fills the strip whose
        // position 1 is checked below.
        controller.applyEffectItem(new EffectEntry("AddingNewFrameEffect", "AddingNewFrameEffect", "AddingNewFrameEffect"));
        shadowOf(Looper.getMainLooper()).idle();
        // its strip icon is the material center's copy of the frame's icon
        assertNotNull(((BottomGalleryAdapter) controller.getAdapterView().getAdapter())
                .loadBitmap(1, DownloadStaticValues.DataType.ICON_FILE));
        // Position 1, passed as both position and id, selects the downloaded frame.
        controller.getAdapterView().performItemClick(null, 1, 1);
        // onOk must succeed before the ground bitmap holds the framed photo. The frame scales by
        // 60/600 = 0.1, so its 60-pixel corners become 6, and the bottom right one starts at (60 -
        // 6, 40 - 6) = (54,34).
        assertTrue(controller.getScreenControl().mEffect.onOk());
        // Legacy graphics notes what is drawn into a bitmap in its description: the frame's
        // corners (60 of the template's 600) sit in the photo's corners, the bottom right at (54,34).
        assertTrue(shadowOf(controller.getScreenControl().getGroundBitmap()).getDescription()
                .contains("at (54,34) with height=6 and width=6"));
    }

    @Test
    public void effectStripDrawsItsMaterialCenterEntry() throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        BottomGalleryAdapter strip = new BottomGalleryAdapter(RuntimeEnvironment.getApplication(),
                AddingEffectType.BLUSH, true, null);
        // Checks only that position 0 yields a view without throwing.
        assertNotNull(strip.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void paidMaterialStaysUndownloaded() throws Exception {
        // materials.json marks 104 not free; without a purchase its button does not download.
        MaterialDetailActivity detail = openDetail(104);
        ((DownloadProgressButton) detail.findViewById(R.id.ny)).performClick();
        // Checked at once: the click created no download task for 104.
        assertNull(DownloadManager.getInstance().getTask("104"));
        // Half a second plus an idle gives any request that was sent time to reach the server
        // before its count is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.count("/material/downloadnum", "104"));
    }

    @Test
    public void startupCheckAddsTheNewMaterialCounts() throws Exception {
        // A last check at 0 makes every product newer than it, and lets the finished check be seen
        // as a time above 0.
        AppSettings.setLastMaterialCheck(0);
        // the job alone: the start-up service would also load the ad configuration for later tests
        new MaterialCheckJob().onPostStartup(RuntimeEnvironment.getApplication());
        await("the new-material check", new Callable<Boolean>() {
            public Boolean call() {
                return AppSettings.getLastMaterialCheck() > 0;
            }
        });
        // Two stickers (type 5) are newer than 0.
        assertEquals(2, AppSettings.getProductCount("sticker"));
    }
}
