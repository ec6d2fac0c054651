/*
 * Opens PhotoWonder on a 120 by 60 PNG, red on its left half and blue on its right, through an
 * edit intent, then drives the editor the way taps would: a tab and a list item open an effect,
 * the bar with id mz closes it through its left or right view, and other ids are clicked directly.
 * Every step that starts background work is followed by settle, which idles the main looper until
 * the shared AsyncTask pool has nothing running or queued. Assertions read the shown bitmap from
 * the image view, bar visibility and enabled state, started activities, saved files and laid-out
 * view bounds.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photonow.ResultPageActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Jobs 4-7 as a user runs them in the editor: an Edit-list effect through OK and Cancel, the main
 * bar's undo/redo, save, and back with an unsaved edit.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoWonderEditingTest {

    /**
     * Rebuilt by openPhoto before each test, so no test sees another test's edits.
     */
    private PhotoWonder activity;

    @Before
    public void openPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with free blocks, which the save test needs before anything can be
        // written to the card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "halves.png");
        Bitmap photo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 60; y++) {
                // The split at x = 60 tells which part of the photo survived: after a square crop
                // the pixel at (1, middle) is still red, and after the crop is undone the corner
                // (119, 59) is blue again.
                photo.setPixel(x, y, x < 60 ? Color.RED : Color.BLUE);
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(file), "image/png");
        activity = Robolectric.buildActivity(PhotoWonder.class, intent).create().get();
        // The image view shows up only once the photo has loaded, so this waits for it for up to
        // 500 settles.
        for (int i = 0; i < 500 && activity.findViewById(R.id.image) == null; i++) {
            settle();
        }
    }

    /** Runs the main looper until the background saves, loads and filter tasks are done. */
    public static void settle() throws Exception {
        // The cast to ThreadPoolExecutor gives access to the active count and the queue, which
        // show when background work is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Breaks only from the fourth round on and only with nothing active or queued, because
            // a task posted by an early idle may not have reached the pool yet; the idle after the
            // loop then delivers results the last task posted.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && i > 2) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap ground() {
        // The ground photo is the bitmap inside the image view's drawable; the cast fails if that
        // drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private TopBarLayout bar(int id) {
        return (TopBarLayout) activity.findViewById(id);
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int[] pixels(Bitmap b) {
        // Copies every pixel row by row with the stride set to the width, so two arrays compare
        // equal only for bitmaps of the same size and colours.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** A tab of the bottom menu, then the item at position of its list. */
    private void openEffect(int tab, int position) throws Exception {
        activity.findViewById(tab).performClick();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.n3);
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // passed again as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Measures and places the screen at the display's size, as the window would. */
    private void layOut() {
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        View root = activity.findViewById(android.R.id.content);
        // Forces an exact measure and layout at the display's size so that getWidth, getTop and
        // similar return real bounds after each effect opens.
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
    }

    /** Edit tab, its list's Crop item, then the crop bar's 1:1 ratio. */
    private void cropSquare() throws Exception {
        openEffect(R.id.h1, 0);
        ViewGroup bar = (ViewGroup) find(activity.getWindow().getDecorView(), CropBarLayout.class);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        settle();
    }

    @Test
    public void anEditEffectRunsThroughCancelAndOk() throws Exception {
        cropSquare();
        // The left view backs out of the crop: the ground keeps its full 120 width and the bar
        // with id mw is visible again.
        bar(R.id.mz).getLeftView().performClick();
        settle();
        assertEquals(120, ground().getWidth());
        assertEquals(View.VISIBLE, bar(R.id.mw).getVisibility());

        cropSquare();
        // The right view applies the crop: width and height match within 2 pixels, the width drops
        // below 120, and mx becomes enabled.
        bar(R.id.mz).getRightView().performClick();
        settle();
        assertEquals(ground().getHeight(), ground().getWidth(), 2);
        assertTrue(ground().getWidth() < 120);
        assertEquals(View.VISIBLE, bar(R.id.mw).getVisibility());
        assertTrue(activity.findViewById(R.id.mx).isEnabled());
    }

    @Test
    public void aBubbleIsDrawnIntoThePhotoLoadedUnscaledAndTheNextEffectRuns() throws Exception {
        openEffect(R.id.h3, 1); // Decorate, Bubbles
        ((AdapterView<?>) activity.findViewById(R.id.n5)).performItemClick(null, 0, 0);
        // Counts the lines of Robolectric's bitmap description, which records the draws made onto
        // the bitmap, so a higher count after confirming shows the bubble was drawn into the
        // photo.
        int drawn = shadowOf(ground()).getDescription().split("\n").length;
        bar(R.id.mz).getRightView().performClick();
        settle();
        assertTrue(shadowOf(ground()).getDescription().split("\n").length > drawn);

        // A crop straight after the bubble shows the editor is ready to run another effect.
        cropSquare();
        bar(R.id.mz).getRightView().performClick();
        settle();
        assertEquals(ground().getHeight(), ground().getWidth(), 2);
    }

    @Test
    public void theMainBarUndoesAndRedoesTheEffect() throws Exception {
        cropSquare();
        bar(R.id.mz).getRightView().performClick();
        settle();
        // Keeps the cropped side so the redo step can be checked against it.
        int side = ground().getWidth();

        activity.findViewById(R.id.mx).performClick();
        settle();
        // The test expects the click on mx to bring back the full 120-wide photo with its blue
        // corner and to enable my.
        assertEquals(120, ground().getWidth());
        assertEquals(Color.BLUE, ground().getPixel(119, 59));
        assertTrue(activity.findViewById(R.id.my).isEnabled());
        // The wide photo is fitted to the frame's width again, not shown at the square's scale.
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        // Lays out only the image view at its layout params' size so getImageMatrix reflects the
        // fit for that frame.
        image.layout(0, 0, image.getLayoutParams().width, image.getLayoutParams().height);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // Fitted to the width means 120 times the matrix's x scale equals the view's width, for
        // example a 720-wide frame gives a scale of 6, with no horizontal offset.
        assertEquals(image.getLayoutParams().width, 120 * matrix[Matrix.MSCALE_X], 1);
        assertEquals(0, matrix[Matrix.MTRANS_X], 1);

        activity.findViewById(R.id.my).performClick();
        settle();
        assertEquals(side, ground().getWidth());
        // Back at the newest step, my is disabled again.
        assertFalse(activity.findViewById(R.id.my).isEnabled());
    }

    @Test
    public void saveWritesTheEditedPhotoAndOpensTheResultPage() throws Exception {
        cropSquare();
        bar(R.id.mz).getRightView().performClick();
        settle();
        Bitmap edited = ground();

        bar(R.id.mw).getRightView().performClick();
        settle();
        // The save starts the result page with request code 6 and puts the saved file's Uri, as a
        // string, in the share_uri extra.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, page.requestCode);
        assertEquals(ResultPageActivity.class.getName(), page.intent.getComponent().getClassName());
        Uri saved = Uri.parse(page.intent.getStringExtra("share_uri"));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(edited.getWidth(), file.getWidth());
        assertEquals(Color.RED, file.getPixel(1, file.getHeight() / 2));
        // Comparing every pixel, not just the size, shows the file holds exactly the edited photo,
        // which needs a lossless save.
        assertTrue(Arrays.equals(pixels(edited), pixels(file)));

        // With JPEG chosen in the settings, the photo undone to is saved as JPEG bytes.
        AppSettings.setSaveType(0);
        // Goes back past the crop before saving again, so the second file is the undone photo
        // written with the newly chosen save type.
        activity.findViewById(R.id.mx).performClick();
        settle();
        bar(R.id.mw).getRightView().performClick();
        settle();
        String jpeg = Uri.parse(shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra("share_uri")).getPath();
        FileInputStream in = new FileInputStream(jpeg);
        // Reads the first two bytes as one big-endian number; every JPEG file starts with the
        // bytes FF D8.
        assertEquals(0xFFD8, in.read() << 8 | in.read());
        in.close();
        assertTrue(jpeg.endsWith(".jpg"));
    }

    @Test
    public void effectBarsFillTheWidthAndKeepClearOfTheTopBar() throws Exception {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        layOut();
        View photo = activity.findViewById(R.id.image); // centred in the photo's area
        // Equal gaps on the left and the right show the image view is centred across its parent.
        assertEquals(((View) photo.getParent()).getWidth() - photo.getRight(), photo.getLeft());
        int[][] sliders = {{R.id.h1, 2}, {R.id.h1, 3}, {R.id.h2, 5}}; // tone, sharpen, smile
        for (int[] effect : sliders) {
            openEffect(effect[0], effect[1]);
            layOut();
            // Some of these effects use a TwoWaysRangeSeekBar and others a plain SeekBar, so the
            // search falls back to the second type.
            View slider = find(activity.getWindow().getDecorView(), TwoWaysRangeSeekBar.class);
            if (slider == null) {
                slider = find(activity.getWindow().getDecorView(), SeekBar.class);
            }
            // More than half the display's width is taken to mean the slider fills the width.
            assertTrue(slider.getWidth() > width / 2);
            // Cancels each effect before the next one opens, so the next search finds only the new
            // effect's slider.
            bar(R.id.mz).getLeftView().performClick();
            settle();
        }
        // The bottom of the mz bar is the line both later effects must stay below.
        int barBottom = bar(R.id.mz).getBottom();
        openEffect(R.id.h3, 3); // mosaic: its undo and redo go below the title
        layOut();
        ViewGroup undoRedo = (ViewGroup) find(activity.getWindow().getDecorView(),
                MosaicUndoRedoLayout.class);
        // Adds the first child's top to its parent's top, because getTop is measured from the
        // view's own parent.
        assertTrue(undoRedo.getTop() + undoRedo.getChildAt(0).getTop() >= barBottom);
        bar(R.id.mz).getLeftView().performClick();
        settle();
        openEffect(R.id.h3, 4); // frame: its strip sits at the bottom, off the Cancel button
        layOut();
        assertTrue(activity.findViewById(R.id.n5).getTop() >= barBottom);
    }

    @Test
    public void backAfterAnUnsavedEditAsksBeforeLeaving() throws Exception {
        cropSquare();
        bar(R.id.mz).getRightView().performClick();
        settle();
        // Sends the back key straight to onKeyUp after the crop was applied but before anything
        // was saved.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(activity.isFinishing());
        // The dialog fragment is looked up under an empty tag; android.R.id.button1 is the
        // dialog's positive button, and pressing it makes the activity finish.
        DialogFragment asked = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        asked.getDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
