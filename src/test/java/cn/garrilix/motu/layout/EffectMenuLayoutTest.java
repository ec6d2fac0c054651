/*
 * Exercises EffectMenuLayout inside the PhotoWonder editor on a 30 by 20 photo of one colour. The
 * tests pick an entry, blend it with the strength bar, open the store from position 0, and apply a
 * filter downloaded there. openPanel writes the photo, opens the editor on it and clicks through
 * to the panel. pick, ok and groundPixel are the steps the tests combine, and each is followed by
 * PhotoWonderEditingTest.settle so queued work finishes. The download test also starts a
 * StandInServer, points UrlConstants at it and afterwards removes the extracted filter.
 */
package cn.garrilix.motu.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.material.activity.MaterialListFragment;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.PhotoWonderEditingTest;
import cn.garrilix.motu.storage.ZipExtractor;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/** The editor's filter panel (list kt, strength bar kv) as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class EffectMenuLayoutTest {

    /**
     * ARGB with red 0xC8 = 200 and green and blue 0x32 = 50, the channel values the assertions
     * below rely on.
     */
    private static final int ORIGINAL = 0xFFC83232;

    private PhotoWonder activity;
    private EffectMenuLayout panel;

    /** Opens a plain red photo and the filter panel's Classic tab (black and white first). */
    @Before
    public void openPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "red.png");
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(ORIGINAL);
        // PNG at quality 100 is lossless, so the file decodes back to exactly ORIGINAL.
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(file), "image/png");
        // Only create() runs here. The loop below then settles, at most 500 times, until the view
        // h4 exists, because it may appear only after further work has run.
        activity = Robolectric.buildActivity(PhotoWonder.class, intent).create().get();
        for (int i = 0; i < 500 && activity.findViewById(R.id.h4) == null; i++) {
            PhotoWonderEditingTest.settle();
        }
        activity.findViewById(R.id.h4).performClick();
        PhotoWonderEditingTest.settle();
        // The panel is not looked up by id; find walks the whole decor view instead.
        panel = (EffectMenuLayout) find(activity.getWindow().getDecorView());
        ((ViewGroup) panel.findViewById(R.id.ks)).getChildAt(1).performClick();
        PhotoWonderEditingTest.settle();
    }

    /**
     * Depth-first in child order. It returns the first EffectMenuLayout reached, or null when the
     * tree has none.
     */
    private static View find(View view) {
        if (view instanceof EffectMenuLayout) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pick(int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) panel.findViewById(R.id.kt);
        // The row view is built fresh from the adapter, and the id passed equals the position, so
        // a listener that reads either one sees the same value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PhotoWonderEditingTest.settle();
    }

    private int groundPixel() {
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        // Pixel (5,5) lies inside the 30 by 20 photo. The cast expects the image view to hold a
        // BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private void ok() throws Exception {
        ((TopBarLayout) activity.findViewById(R.id.mz)).getRightView().performClick();
        PhotoWonderEditingTest.settle();
    }

    @Test
    public void theStrengthBarBlendsOriginalAndFiltered() throws Exception {
        pick(1);
        // Equal red and blue in the preview show that the picked filter turned the pixel grey.
        int preview = panel.getPreviewView().getBitmap().getPixel(5, 5);
        assertEquals(Color.red(preview), Color.blue(preview));
        assertEquals("100%", ((TextView) panel.findViewById(R.id.kw)).getText().toString());
        int grey = Color.red(preview);
        ((VerticalDegreeBarLayout) panel.findViewById(R.id.kv)).getSeekBar().setProgress(40);
        assertEquals("40%", ((TextView) panel.findViewById(R.id.kw)).getText().toString());
        assertEquals(0.4f, panel.getPreviewView().getImageView().getAlpha(), 0.001f);
        // After OK the ground pixel mixes the two. If grey were 100, red would be round(0.6 × 200
        // + 0.4 × 100) = 160, and it may be off by one.
        ok();
        // 60% of the original red channel, 40% of the filtered grey
        assertEquals(Math.round(0.6f * 200 + 0.4f * grey), Color.red(groundPixel()), 1);
    }

    @Test
    public void positionZeroOpensTheStoreForTheTab() throws Exception {
        pick(0);
        // Position 0 starts MaterialSecondaryActivity for a result, with request code 11 and the
        // Classic path as its type.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, store.requestCode);
        assertEquals(MaterialSecondaryActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(ProductType.EFFECT_CLASSIC.getPath(), store.intent.getStringExtra("type"));
        ((TopBarLayout) activity.findViewById(R.id.mz)).getLeftView().performClick();
        PhotoWonderEditingTest.settle();
        // Cancelling with the left view leaves the photo at ORIGINAL.
        assertEquals(ORIGINAL, groundPixel());
    }

    /** The grid of the store's Classic page, once it lists the server's products. */
    private static GridView classicGrid(MaterialSecondaryActivity store) throws Exception {
        // Polls for at most 1500 rounds. Each round walks the fragment tree breadth-first, going
        // only into added fragments, then idles the main looper and sleeps 10 ms so background
        // loading can deliver its results.
        for (int i = 0; i < 1500; i++) {
            List<Fragment> todo = new ArrayList<Fragment>(store.getSupportFragmentManager().getFragments());
            while (!todo.isEmpty()) {
                Fragment f = todo.remove(0);
                if (f.isAdded()) {
                    todo.addAll(f.getChildFragmentManager().getFragments());
                }
                if (f instanceof MaterialListFragment && f.getView() != null
                        && ((MaterialListFragment) f).getProductType() == ProductType.EFFECT_CLASSIC
                        && ((MaterialListFragment) f).getAdapterCount() > 0) {
                    // Returns the grid of the first Classic MaterialListFragment that has a view
                    // and at least one item.
                    return (GridView) ((PullToRefreshGridView) f.getView().findViewById(R.id.la)).getRefreshableView();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("the store's Classic page lists nothing");
    }

    @Test
    public void aFilterDownloadedFromTheStoreIsListedFirstAndApplied() throws Exception {
        // Started before pick(0) so the store's requests reach it. It is stopped in finally even
        // when an assertion fails.
        StandInServer server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        // Registers free space on external storage so the download is not stopped for lack of
        // room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        try {
            pick(0);
            ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
            // Robolectric only records started activities, so the recorded intent is used to build
            // the store by hand.
            MaterialSecondaryActivity store = Robolectric.buildActivity(MaterialSecondaryActivity.class, open.intent)
                    .setup().get();
            // The server's filter 601 ("Old film": brightness +20): a tap downloads it, a second uses it.
            GridView grid = classicGrid(store);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            // Waits, for at most 1500 rounds, until the server has counted the download of 601,
            // DownloadManager holds no task for it and its product file exists.
            for (int i = 0; i < 1500 && (server.count("/material/downloadnum", "601") == 0
                    || DownloadManager.getInstance().getTask("601") != null
                    || !new File(ProductUtils.getProductPath(ProductType.EFFECT_CLASSIC, 601)).exists()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            PhotoWonderEditingTest.settle();
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            // Delivers the store's result intent to the editor as a RESULT_OK answer to the
            // original request.
            shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(store).getResultIntent());
            PhotoWonderEditingTest.settle();

            AdapterView<?> list = (AdapterView<?>) panel.findViewById(R.id.kt);
            // Position 1 is read because position 0 is the store entry; the new filter comes right
            // after it and is selected.
            View first = list.getAdapter().getView(1, null, list);
            assertEquals("Old film", ((TextView) first.findViewById(R.id.text)).getText().toString());
            assertTrue(first.isSelected());
            // Brightness +20 scaled by 1.28 is round(25.6) = 26, so 200 becomes 226 and 50 becomes
            // 76.
            ok();
            // 200, 50, 50 each raised by round(20 * 1.28)
            assertEquals(Color.rgb(226, 76, 76), groundPixel());
        } finally {
            server.stop();
            // Removes the extracted filter so later tests start without it.
            ZipExtractor.removeFolder(ProductUtils.getImgPath(ProductType.EFFECT_CLASSIC, true, 601));
        }
    }
}
