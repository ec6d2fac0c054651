/*
 * Drives the image picker through Robolectric against an in-memory images provider. setUp
 * registers that provider, empties the shared selection and resets the click lock. insertImage
 * writes a real 40x30 image file and its row, start launches the picker, waits for its pages and
 * lays the window out, and page finds a fragment's list by type. One test covers pick mode: folder
 * listing, a folder tap opening the editor, and the back key. The other walks from the home
 * screen's collage tile through template 1001 to the picker, checks the photo limit and the
 * thumbnail strip, and opens the collage editor.
 */
package cn.garrilix.motu.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.collage.CollageTemplateSelectActivity;
import cn.garrilix.motu.collage.render.CollageEditor;
import cn.garrilix.motu.collage.render.CollageItemView;
import cn.garrilix.motu.material.activity.ProductGridAdapter;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The MediaStore images table: rows as inserted, queried newest first. */
    public static class MediaProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the 1-based insert count, set before the add, so the first row gets 1 and
            // the returned URI ends in that id.
            values.put(MediaStore.Images.Media._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored: every row comes back, sorted by
            // DATE_MODIFIED with the largest first. The sort works on a copy, so the stored insert
            // order is kept.
            List<ContentValues> sorted = new ArrayList<ContentValues>(rows);
            Collections.sort(sorted, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    return b.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)
                            .compareTo(a.getAsLong(MediaStore.Images.Media.DATE_MODIFIED));
                }
            });
            // Only the asked-for columns are filled, in projection order, and a column the row
            // lacks becomes null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : sorted) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered under MediaStore.AUTHORITY, so resolver calls on MediaStore image URIs, such
        // as insertImage's, reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The selection is held by the ImagePickerConfig singleton, so it is emptied before each
        // test.
        ImagePickerConfig.getInstance().clearSelection(context);
        // The click lock is static and the clock starts afresh in each test: clear an earlier test's click.
        Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // The target is null because the field is static.
        lastClick.setLong(null, 0);
    }

    private File insertImage(String folder, String name, long date) throws Exception {
        File file = new File(new File(context.getCacheDir(), folder), name);
        // The folder is made first so ImageIO can write into it.
        file.getParentFile().mkdirs();
        // Any name not ending in .png gets JPEG data, so anim.gif holds JPEG bytes under a .gif
        // name.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB),
                name.endsWith(".png") ? "png" : "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // DATE_MODIFIED is the key the provider sorts by, newest first.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Starts the picker and waits for its scan to fill the pages. */
    private ImagePickerActivity start(Intent intent) throws Exception {
        // setClass retargets whatever intent is passed, so a bare one with only extras and one
        // started by another screen both open the picker.
        intent.setClass(context, ImagePickerActivity.class);
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fp);
        // Waits up to 500 x 10 ms, running main-looper tasks, for the pager under R.id.fp to get
        // its adapter.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // A fixed 480x800 measure and layout gives the window a size. The looper is then idled
        // again for work posted during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AdapterView<?> page(ImagePickerActivity activity, Class<? extends Fragment> type) {
        // isInstance is false for null entries, so those are skipped. The first fragment of the
        // type wins, and its root view must be an AdapterView or the cast fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (AdapterView<?>) fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void pickModeListsFoldersAndATapInAFolderOpensTheEditor() throws Exception {
        // The dates 300, 200 and 100 order the rows newest first as shot.jpg, beach.png, anim.gif.
        insertImage("DCIM/Camera", "shot.jpg", 300);
        File trip = insertImage("Trips", "beach.png", 200);
        insertImage("Trips", "anim.gif", 100);
        ImagePickerActivity activity = start(new Intent().putExtra("is_pick_mode", true));

        // Camera comes first and is the only folder on the home page; the gif is left out.
        assertEquals(2, activity.getFolders().size());
        assertEquals("Camera", activity.getFolders().get(0).name);
        assertEquals("Trips", activity.getFolders().get(1).name);
        assertEquals(1, activity.getFolders().get(1).count);
        assertEquals(1, activity.getShownImages().size());
        assertTrue(activity.getShownImages().get(0).path.endsWith("shot.jpg"));

        // The click on R.id.fo shows the folder list. Item 1 is Trips, whose grid under R.id.fr
        // then holds beach.png alone.
        activity.findViewById(R.id.fo).performClick();
        page(activity, FolderListFragment.class).performItemClick(null, 1, 1);
        GridView grid = (GridView) activity.findViewById(R.id.fr);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping it starts the editor activity for a result, with the tapped file's Uri as its
        // data.
        grid.performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoWonder.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(trip), started.intent.getData());

        // Back leaves the folder for the album page, then closes.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first back returns the pager to page 1 and keeps the picker open.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.fp)).getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** Home's Collage tile, the simple tab's template 1001 (layouts of 2, 3 and 4 photos), then the picker. */
    @Test
    public void collageModeFromTheHomeTileTakesUpToTheTemplatesCountAndGoOpensTheEditor() throws Exception {
        // Camera gets dates 500 and 400 and Trips gets 300, 299 and 298, so each folder lists its
        // files in insert order.
        insertImage("DCIM/Camera", "a.jpg", 500);
        insertImage("DCIM/Camera", "b.jpg", 400);
        for (int i = 0; i < 3; i++) {
            insertImage("Trips", "t" + i + ".jpg", 300 - i);
        }
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.u3)).getChildAt(2).performClick();
        // The intent the home screen started opens the template screen.
        CollageTemplateSelectActivity select = Robolectric.buildActivity(CollageTemplateSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView templates = (GridView) ((PullToRefreshGridView) select.findViewById(R.id.la)).getRefreshableView();
        // Polls up to 100 x 50 ms until the template grid's adapter is a ProductGridAdapter.
        for (int i = 0; i < 100 && !(templates.getAdapter() instanceof ProductGridAdapter); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ProductGridAdapter adapter = (ProductGridAdapter) templates.getAdapter();
        int simple1001 = 0;
        // Finds the position of product 1001 by walking forward from 0.
        while (adapter.getProduct(simple1001).getProductId() != 1001) {
            simple1001++;
        }
        // The click passes a real item view from the adapter rather than null.
        templates.performItemClick(adapter.getView(simple1001, null, templates), simple1001, 0);
        // The picker opens with the intent the template screen started for a result.
        ImagePickerActivity activity = start(shadowOf(select).getNextStartedActivityForResult().intent);
        View go = activity.findViewById(R.id.g3);

        // With nothing chosen, Go starts nothing and shows a toast.
        go.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grid = page(activity, ImageGridFragment.class);
        // Positions 0 and 1 on the home grid are a.jpg and b.jpg, the two newest.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.fo).performClick();
        page(activity, FolderListFragment.class).performItemClick(null, 1, 1);
        GridView trips = (GridView) activity.findViewById(R.id.fr);
        // Three more taps make five in all, but the count stays 4 and the toast says none are
        // left. So t1.jpg, the fourth, is the last one accepted and t2.jpg is turned away.
        for (int i = 0; i < 3; i++) {
            trips.performItemClick(null, i, i);
        }
        assertEquals(4, ImagePickerConfig.getInstance().getSelectedCount());
        assertEquals("4 chosen, up to 0 more", ShadowToast.getTextOfLatestToast());

        // A thumbnail tap gives its place back.
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.g5);
        // Tapping the fourth thumbnail frees one place, so the repeated tap on t2.jpg is accepted
        // and the strip has four children again.
        strip.getChildAt(3).performClick();
        trips.performItemClick(null, 2, 2);
        assertEquals(4, strip.getChildCount());

        // With four photos chosen, Go now starts the collage editor for a result.
        go.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollageEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The canvas is found by CANVAS_TAG. Each CollageItemView child must show a bitmap 40 px
        // wide, the width of the source files, and exactly four must be present.
        ViewGroup canvas = (ViewGroup) editor.getWindow().getDecorView().findViewWithTag(CollageEditor.CANVAS_TAG);
        int photos = 0;
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CollageItemView) {
                Bitmap shown = ((BitmapDrawable) ((CollageItemView) canvas.getChildAt(i)).getDrawable()).getBitmap();
                assertEquals(40, shown.getWidth());
                photos++;
            }
        }
        assertEquals(4, photos);
    }
}
