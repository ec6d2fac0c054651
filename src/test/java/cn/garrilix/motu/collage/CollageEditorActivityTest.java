/*
 * Drives the collage editor activity end to end under Robolectric. setUp writes two blank PNGs of
 * different widths, selects them in the static ImagePickerConfig and opens the editor on bundled
 * template 1001. Each test can then tell the photos apart by bitmap width. Helpers collect the
 * cell views from the canvas children, compute a cell centre from its layout margins, dispatch
 * touches there and reach the private renderer by reflection. The tests cover drag swapping,
 * replacement through the picker, background colour, saving to the result page, the rendered
 * bitmap, edge margins and the free layouts. The picker selection is cleared both before and after
 * each test.
 */
package cn.garrilix.motu.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.collage.render.CollageEditor;
import cn.garrilix.motu.collage.render.CollageItemView;
import cn.garrilix.motu.collage.ui.widget.BackgroundEditorWidget;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photonow.ResultPageActivity;

import com.baidu.photowonder.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollageEditorActivityTest.TranslatingPath.class)
public class CollageEditorActivityTest {
    /**
     * Robolectric's legacy Path.offset maps (x, y) to (dx * y, dy), which empties the cells'
     * hit regions (PathCellRenderer.prepare); this one translates as Android does.
     */
    @Implements(value = Path.class, isInAndroidSdk = false)
    public static class TranslatingPath extends ShadowLegacyPath {
        /**
         * Robolectric injects the Path instance this shadow stands for, so offset acts on the real
         * object.
         */
        @RealObject
        private Path path;

        /**
         * A translation matrix applied with transform moves every point by (dx, dy). For example,
         * offset(10, 5) maps (2, 3) to (12, 8).
         */
        @Implementation
        @Override
        protected void offset(float dx, float dy) {
            Matrix translation = new Matrix();
            translation.setTranslate(dx, dy);
            path.transform(translation);
        }
    }

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, along with the photos
     * written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance per test, so this is always the current test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private CollageEditorActivity activity;
    private RelativeLayout canvas;

    /** Two photos (40x30 and 20x60) picked for the bundled simple template 1001 (two cells side by side). */
    @Before
    public void setUp() throws Exception {
        // The click lock is static and the clock starts afresh in each test: clear an earlier test's click.
        Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        ImagePickerConfig config = ImagePickerConfig.getInstance();
        config.clearSelection(context);
        // Pick order fixes cell order: a.png (40 wide) goes in the first cell and b.png (20 wide)
        // in the second. The width assertions depend on this.
        config.addImage(context, photo("a.png", 40, 30));
        config.addImage(context, photo("b.png", 20, 60));
        open(ProductType.JIGSAW_SIMPLE);
    }

    /**
     * Loads the bundled templates of the type and keeps the last one whose product id matches. If
     * none matches, the test fails.
     */
    private ProductInformation template(ProductType type, int id) {
        ProductInformation template = null;
        for (ProductInformation info : ProductUtils.loadCollageTemplates(type, context, 2, false)) {
            if (info.getProductId() == id) {
                template = info;
            }
        }
        assertNotNull(template);
        return template;
    }

    /** Opens the editor on the bundled template 1001 of type. */
    private void open(ProductType type) {
        Intent intent = new Intent(context, CollageEditorActivity.class);
        intent.putExtra(CollageEditorActivity.EXTRA_MATERIAL_MODEL, template(type, 1001));
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs anything posted during startup before the canvas is looked up.
        activity = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every helper below reads this field, so open must run first, and again whenever a test
        // switches the template type.
        canvas = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag(CollageEditor.CANVAS_TAG);
    }

    @After
    public void tearDown() {
        // Clearing here as well keeps this class's static selection from reaching other test
        // classes.
        ImagePickerConfig.getInstance().clearSelection(context);
    }

    private Uri photo(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /**
     * Keeps only the CollageItemView children, in child order, and skips every other child of the
     * canvas.
     */
    private List<CollageItemView> cells() {
        List<CollageItemView> cells = new ArrayList<CollageItemView>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CollageItemView) {
                cells.add((CollageItemView) canvas.getChildAt(i));
            }
        }
        return cells;
    }

    /**
     * Throws ClassCastException if a cell's drawable is not a BitmapDrawable.
     */
    private static int photoWidth(CollageItemView cell) {
        return ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Computes the centre in canvas coordinates from the margins and the explicit size. For
     * example, leftMargin 10 and width 100 give x = 60. This relies on width and height being real
     * pixel sizes in the layout params.
     */
    private static float[] centre(CollageItemView cell) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.getLayoutParams();
        return new float[] {lp.leftMargin + lp.width / 2f, lp.topMargin + lp.height / 2f};
    }

    /**
     * Builds a single-pointer event with equal down and event times and meta state 0. It is
     * recycled right after dispatch returns.
     */
    private void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the private field mRenderer by name, so renaming that field breaks every test that
     * calls this helper.
     */
    private CollageEditor editor() throws Exception {
        Field field = CollageEditorActivity.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (CollageEditor) field.get(activity);
    }

    @Test
    public void photosFillTheCellsInPickOrderAndDraggingOneOntoTheOtherSwapsThem() {
        List<CollageItemView> cells = cells();
        assertEquals(2, cells.size());
        assertEquals(40, photoWidth(cells.get(0)));
        assertEquals(20, photoWidth(cells.get(1)));
        // The first cell lies left of the second, which confirms the side-by-side layout.
        assertTrue(centre(cells.get(0))[0] < centre(cells.get(1))[0]);

        // Pressing on the first cell and moving and releasing over the second counts as a drag
        // from one cell onto the other.
        touch(MotionEvent.ACTION_DOWN, centre(cells.get(0)));
        touch(MotionEvent.ACTION_MOVE, centre(cells.get(1)));
        touch(MotionEvent.ACTION_UP, centre(cells.get(1)));

        // The widths have traded places, so the two photos were swapped between the cells.
        assertEquals(20, photoWidth(cells.get(0)));
        assertEquals(40, photoWidth(cells.get(1)));
    }

    @Test
    public void tappingAPhotoAndReplaceAwaitsThePickerAndPutsItsPhotoIntoThatCell() throws Exception {
        CollageItemView second = cells().get(1);
        // A down and an up at the same point form a tap, which must make the panel eq visible.
        touch(MotionEvent.ACTION_DOWN, centre(second));
        touch(MotionEvent.ACTION_UP, centre(second));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eq).getVisibility());

        // Clicking er must start ImagePickerActivity for a result, and that request is captured
        // here.
        activity.findViewById(R.id.er).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        Intent picked = new Intent().setData(photo("c.png", 50, 50));
        // Returns the new 50-wide photo as the picker's result. Idling then lets the activity load
        // it into the tapped second cell and leave the first untouched.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40, photoWidth(cells().get(0)));
        assertEquals(50, photoWidth(cells().get(1)));
    }

    @Test
    public void aColourFromTheBackgroundPanelPaintsTheCanvas() {
        BackgroundEditorWidget panel = (BackgroundEditorWidget) activity.findViewById(R.id.en);
        ((ViewGroup) panel.findViewWithTag("colors")).getChildAt(4).performClick();

        ColorDrawable background = (ColorDrawable) canvas.getChildAt(0).getBackground();
        assertEquals(BackgroundEditorWidget.COLORS[4], background.getColor());
    }

    private void mountStorage() {
        // Registers 100000 blocks as total, free and available for the external storage directory,
        // so a save finds room to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The top bar's save, through its progress dialog (2 s) to the result page: the file it is given. */
    private String save() throws Exception {
        ((TopBarLayout) activity.findViewById(R.id.ed)).getRightView().performClick();
        // Polls 300 times at 20 ms, about 6 s, which covers the 2 s progress dialog. Each pass
        // idles the main looper so the posted save steps run.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
            if (result != null) {
                assertEquals(ResultPageActivity.class.getName(), result.intent.getComponent().getClassName());
                // Returns the share_uri extra that the editor hands to the result page for the
                // saved file.
                return result.intent.getStringExtra("share_uri");
            }
        }
        throw new AssertionError("no result page");
    }

    @Test
    public void aSaveAfterATemplateOrBackgroundChangeWritesTheChangedCollageAnew() throws Exception {
        // Storage must be mounted before the first save, or no file could be written.
        mountStorage();
        String first = save();
        activity.findViewById(R.id.ei).performClick();
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CollageTemplateSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        // Delivers template 1002 as the chooser's result, which relays the same editor in place.
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, new Intent()
                .putExtra(CollageEditorActivity.EXTRA_MATERIAL_MODEL, template(ProductType.JIGSAW_SIMPLE, 1002)));
        // 1002 stacks the two photos
        assertTrue(centre(cells().get(0))[1] < centre(cells().get(1))[1]);
        String second = save();
        // Different values show that the second save wrote a new file rather than returning the
        // first one.
        assertNotEquals(first, second);

        ((ViewGroup) activity.findViewById(R.id.en).findViewWithTag("colors")).getChildAt(4).performClick();
        assertNotEquals(second, save());
    }

    @Test
    public void saveWritesAnImageDrawingEachPhotoIntoItsCell() throws Exception {
        mountStorage();
        CollageEditor editor = editor();
        // Calls the renderer directly, skipping the progress dialog and the result page.
        Uri uri = editor.saveResult();
        assertNotNull(uri);
        File saved = new File(uri.getPath());
        assertTrue(saved.length() > 0);

        Bitmap result = editor.renderResult();
        // Robolectric's shadow bitmap keeps a text description of every draw into it, and that
        // text is searched for each cell's placement.
        String drawn = shadowOf(result).getDescription();
        // Scales canvas coordinates to a 1020-wide output. For example, a 510-wide canvas gives a
        // ratio of 2, so a cell at leftMargin 15 is expected at 30.
        float ratio = 1020f / canvas.getLayoutParams().width;
        for (CollageItemView cell : cells()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.getLayoutParams();
            // The placement text is built in the format the shadow uses for a bitmap drawn into a
            // rectangle, with each value truncated to an int.
            String place = "at (" + (int) (lp.leftMargin * ratio) + "," + (int) (lp.topMargin * ratio)
                    + ") with height=" + (int) (lp.height * ratio) + " and width=" + (int) (lp.width * ratio);
            assertTrue(drawn, drawn.contains(place));
        }
    }

    /** The save clips each photo with its cell's path: edge 5 leaves one margin all round. */
    @Test
    public void aClassicEdgeOfFiveLeavesTheSameMarginOnEverySide() {
        // Reopens the editor on the classic template, replacing the activity that setUp created.
        open(ProductType.JIGSAW_CLASSIC);
        activity.findViewById(R.id.em).performClick();
        View plus = activity.findViewById(R.id.eo).findViewWithTag("edge_plus");
        // Five presses of edge_plus raise the edge to 5.
        for (int i = 0; i < 5; i++) {
            plus.performClick();
        }
        RectF drawn = new RectF();
        // Each clip path's bounds are local to its cell. Offsetting them by the cell's margins and
        // taking the union gives the outermost drawn area in canvas coordinates.
        for (CollageItemView cell : cells()) {
            RectF bounds = new RectF();
            cell.getClipPath().computeBounds(bounds, true);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.getLayoutParams();
            bounds.offset(lp.leftMargin, lp.topMargin);
            drawn.union(bounds);
        }
        ViewGroup.LayoutParams size = canvas.getLayoutParams();
        // Scales 30 template units on a 1020 base to the canvas width. For example, a 510-wide
        // canvas gives 15 px. The 1.5 px tolerance absorbs rounding.
        float edge = 30f * size.width / 1020;
        assertEquals(edge, drawn.left, 1.5f);
        assertEquals(edge, drawn.top, 1.5f);
        assertEquals(edge, size.width - drawn.right, 1.5f);
        assertEquals(edge, size.height - drawn.bottom, 1.5f);
    }

    @Test
    public void theTwoFreeLayoutsPlaceThePhotosDifferently() {
        open(ProductType.JIGSAW_BG);
        ViewGroup layouts = (ViewGroup) activity.findViewById(R.id.ep).findViewWithTag("templates");
        List<String> placed = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // Applies each of the first two entries in the "templates" row. It records both cells'
            // image matrices as one string per layout.
            layouts.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            placed.add(cells().get(0).getImageMatrix() + " " + cells().get(1).getImageMatrix());
        }
        assertNotEquals(placed.get(0), placed.get(1));
    }

    @Test
    public void whereTwoFreePhotosOverlapATouchHitsTheOneShownOnTop() throws Exception {
        open(ProductType.JIGSAW_BG);
        List<CollageItemView> cells = cells();
        for (CollageItemView cell : cells) {
            // Identity matrices draw both photos from the canvas origin, so they overlap at (5,
            // 5).
            cell.setImageMatrix(new Matrix());
        }
        // the first picked photo (40 wide, item 0) is the top view
        assertEquals(40, photoWidth(cells.get(cells.size() - 1)));
        // hitItem must report item 0, the item shown on top, rather than the item underneath.
        assertEquals(0, editor().hitItem(5, 5));
    }
}
