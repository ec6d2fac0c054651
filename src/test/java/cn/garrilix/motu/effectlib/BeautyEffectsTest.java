/*
 * Runs the beauty effects inside a Robolectric-driven PhotoWonder activity, one test per
 * behaviour, and checks the edited photo pixel by pixel. open() saves the synthetic face as a PNG,
 * starts the activity with an edit intent, and takes its layout controller by reflection. run()
 * then applies an effect by class name, touch() maps image points to view coordinates, and
 * waitChange() polls a ground pixel until an asynchronous render lands. idle() advances the main
 * looper and real time together, so both posted runnables and background work make progress.
 * release() resets the shared makeup state after every test.
 */
package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiHandler;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.effectlib.MakeupConstants.MakeupType;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.MakeupPanelLayout;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The five beauty effects in the editor (PhotoWonder, shown, so OK/Cancel and the views'
 * posted runnables take the program's real path), on a face 200 x 240
 * with dark eyes at (70, 90) and (130, 90) and a mouth band at y 152..158. No face detector runs
 * on the JVM, so every effect takes its no-face path, and the two eye points are placed (the
 * manual path) where an effect needs them.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyEffectsTest {

    /**
     * Reference colours that the asserts compare against: SKIN's red is 0xE0 (224) and MOUTH's is
     * 0xB0 (176), while the eye pixels have red 0x20 (32).
     */
    private static final int SKIN = 0xFFE0B090, MOUTH = 0xFFB05050;
    /**
     * Set by open(), which every test must call before any helper that reads the editor.
     */
    private EditLayoutController controller;

    /**
     * Eye discs use a strict distance < 6, so (76, 90) is exactly 6 px from the left eye's centre
     * and stays SKIN. The mouth band covers x 80..120 inclusive.
     */
    private static Bitmap face() {
        Bitmap b = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 200; x++) {
                boolean eye = Math.hypot(x - 70, y - 90) < 6 || Math.hypot(x - 130, y - 90) < 6;
                boolean mouth = y >= 152 && y <= 158 && x >= 80 && x <= 120;
                b.setPixel(x, y, eye ? 0xFF202020 : mouth ? MOUTH : SKIN);
            }
        }
        return b;
    }

    /** Opens the editor (PhotoWonder) on the face, as an outside app's edit intent would. */
    private void open() throws Exception {
        // Settings are initialised with the application context before the activity is built, and
        // the auto-beauty test later reads them back.
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
        // PNG is lossless, so the decoded photo holds exactly SKIN, MOUTH and the eye colour, and
        // assertEquals can compare against them.
        File file = new File(context.getCacheDir(), "face.png");
        FileOutputStream out = new FileOutputStream(file);
        face().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/png");
        // setup() drives the activity through create, start, resume and visible, so the edit
        // intent is handled as in the running app.
        PhotoWonder activity = Robolectric.buildActivity(PhotoWonder.class, edit).setup().get();
        // The controller field is private, so it is read by reflection.
        Field field = PhotoWonder.class.getDeclaredField("mLayoutController");
        field.setAccessible(true);
        controller = (EditLayoutController) field.get(activity);
        // Polls at most 300 rounds of 10 ms (about 3 s) until the photo view exists. The extra 300
        // ms afterwards lets posted loading finish.
        for (int i = 0; i < 300 && activity.findViewById(R.id.image) == null; i++) {
            idle(10);
        }
        idle(300);
    }

    @After
    public void release() {
        // MakeupManager is reached through getInstance() and makeup's face is class-level state.
        // Both are reset here so the next test's hasFace() polling starts from no face.
        MakeupManager.getInstance().release();
        makeup.clearFace();
    }

    /**
     * Runs millis / 10 rounds: idle(50) is 5 rounds, and anything below 10 does nothing. Each
     * round moves the main looper's clock 10 ms and sleeps 10 ms of real time so background
     * threads can run.
     */
    private void idle(int millis) throws Exception {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private ImageEditor editor() {
        return controller.getScreenControl();
    }

    /**
     * Reads the editor's current ground bitmap on every call, since an effect may replace it.
     */
    private int pixel(int x, int y) {
        return editor().getGroundBitmap().getPixel(x, y);
    }

    /** Waits (at most 3 s) until the ground pixel is no longer old; returns it. */
    private int waitChange(int x, int y, int old) throws Exception {
        // Gives up after 300 rounds (about 3 s) and returns the unchanged pixel, which makes the
        // caller's assertions fail.
        for (int i = 0; i < 300 && pixel(x, y) == old; i++) {
            idle(10);
        }
        return pixel(x, y);
    }

    private BaseEffect run(String className) throws Exception {
        // The class name fills all three EffectEntry arguments. After 50 ms the editor's mEffect
        // is returned, and callers cast it to the effect they expect.
        controller.applyEffectItem(new EffectEntry(className, className, className));
        idle(50);
        return editor().mEffect;
    }

    /** Touches the photo at image point (x, y) (down, or up with up). */
    private void touch(int action, float x, float y) {
        // dispatchTouchEvent takes view coordinates, so the image point goes through the ground
        // image's matrix first.
        Matrix m = editor().getGroundImage().getImageMatrix();
        float[] p = { x, y };
        m.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        editor().getGroundImage().getImageView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    @Test
    public void autoBeautyLevelsSetTheBrightnessAndOkSavesTheLevel() throws Exception {
        open();
        run("GlobalAutoBeautyEffect");
        View menu = controller.getCustomView();
        // (100, 20) is forehead skin, away from the eyes and mouth. Each level change waits for
        // that pixel to differ from its previous value.
        int start = waitChange(100, 20, SKIN);
        ((ViewGroup) menu).getChildAt(5).performClick(); // level 5
        int high = waitChange(100, 20, start);
        ((ViewGroup) menu).getChildAt(1).performClick(); // level 1
        int low = waitChange(100, 20, high);
        // Level 5 must lift red above SKIN's 224, and level 1 must bring it back below level 5's
        // value.
        assertTrue(Color.red(high) > Color.red(SKIN));
        assertTrue(Color.red(low) < Color.red(high));
        controller.getEditTopBar().getRightView().performClick();
        idle(100);
        assertEquals(0, AppSettings.getAutoBeautyLevel());
    }

    @Test
    public void autoBeautyCompareCancelledByTheSystemShowsTheResultAgain() throws Exception {
        open();
        GlobalAutoBeautyEffect effect = (GlobalAutoBeautyEffect) run("GlobalAutoBeautyEffect");
        // A press on the compare view shows the untouched photo (SKIN). A system ACTION_CANCEL
        // must end the compare just as a release would, restoring the beautified pixel.
        int beautified = waitChange(100, 20, SKIN);
        long t = SystemClock.uptimeMillis();
        effect.beautyTouchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(SKIN, pixel(100, 20));
        effect.beautyTouchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(beautified, pixel(100, 20));
    }

    @Test
    public void smileLiftsTheMouthCornersOnceTheEyesArePlaced() throws Exception {
        open();
        GlobalSmileEffect smile = (GlobalSmileEffect) run("GlobalSmileEffect");
        idle(500); // the face search finds nothing: a tip, no warp
        assertEquals(SKIN, pixel(85, 150));
        // Places the eyes by hand at the drawn eye centres (the manual path). Strength 100 then
        // warps the face and strength 0 returns it to the original. (85, 150) sits two rows above
        // the mouth's left end, so a lifted corner brings lip colour into that skin pixel.
        UiHandler.alignFace(editor().getGroundBitmap(), new float[] { 70, 90 }, new float[] { 130, 90 });
        smile.stopUpdate(100, true);
        assertNotEquals(SKIN, pixel(85, 150)); // the lip's left corner moved up
        assertEquals(SKIN, pixel(100, 20));
        smile.stopUpdate(0, true);
        assertEquals(SKIN, pixel(85, 150));
    }

    @Test
    public void eyeEnlargeTapEnlargesTheEyeNearIt() throws Exception {
        open();
        run("PartialEyeEnlargeEffect");
        // (72, 92) is about 2.8 px from the left eye and about 58 px from the right, so the tap
        // selects the left eye.
        assertEquals(SKIN, pixel(76, 90));
        touch(MotionEvent.ACTION_DOWN, 72, 92);
        touch(MotionEvent.ACTION_UP, 72, 92);
        idle(50);
        assertTrue(Color.red(pixel(76, 90)) < 160); // the pupil grew past its rim
        assertEquals(SKIN, pixel(130, 80)); // the other eye was not tapped
    }

    @Test
    public void thinFacePushesAlongTheStroke() throws Exception {
        open();
        run("PartialThinEffect");
        // The stroke runs along row 155, through the mouth band, ending at the mouth's left end (x
        // 80). Pixels 80..95 of that row are then checked for any that are no longer MOUTH.
        touch(MotionEvent.ACTION_DOWN, 60, 155);
        touch(MotionEvent.ACTION_UP, 80, 155);
        idle(50);
        int changed = 0;
        for (int x = 80; x <= 95; x++) {
            if (pixel(x, 155) != MOUTH) {
                changed++;
            }
        }
        assertTrue(changed > 0); // cheek pushed over the mouth's end
        assertEquals(SKIN, pixel(180, 20));
    }

    @Test
    public void makeupPlacesTheEyesPaintsLipstickAndUndoesAdjustments() throws Exception {
        open();
        GlobalMakeupEffect effect = (GlobalMakeupEffect) run("GlobalMakeupEffect");
        // no face: after the search's 1.3 s animation the two eye points are offered to place
        for (int i = 0; i < 40 && !editor().getFlagQ(); i++) {
            idle(100);
        }
        assertTrue(editor().getFlagQ());
        // Points 0 and 1 are set to the drawn left and right eye centres.
        effect.onPointChanged(0, new Point(70, 90));
        effect.onPointChanged(1, new Point(130, 90));
        controller.getEditTopBar().getRightView().performClick(); // OK: align from the points
        // The face is aligned asynchronously after OK, so hasFace() is polled for at most 1 s.
        for (int i = 0; i < 100 && !makeup.hasFace(); i++) {
            idle(10);
        }
        int[] eyes = new int[4];
        // The asserts read indices 0 and 2 as the two eyes' x values.
        makeup.GetEyeCenterPoints(eyes);
        assertEquals(70, eyes[0]);
        assertEquals(130, eyes[2]);

        MakeupPanelLayout menu = (MakeupPanelLayout) controller.getCustomView();
        ListAdapter adapter = menu.getMakeupGallery().getAdapter();
        // Gallery item 1 is clicked with position 1 and id 1. (100, 155) is the middle of the
        // mouth band, while (100, 20) must stay untouched.
        View item = adapter.getView(1, null, menu.getMakeupGallery());
        menu.getMakeupGallery().performItemClick(item, 1, 1);
        int lip = waitChange(100, 155, MOUTH);
        assertNotEquals(MOUTH, lip);
        assertEquals(SKIN, pixel(100, 20));

        // In adjust mode the same onPointChanged callback moves feature point 0 of the lipstick,
        // no longer an eye.
        menu.getAdjustButton().performClick();
        idle(50);
        // The point is copied so the saved x stays fixed even if the manager moves its Point in
        // place.
        Point before = new Point(MakeupManager.getInstance().getFeaturePoints(MakeupType.LIPSTICK).get(0));
        effect.onPointChanged(0, new Point(before.x - 6, before.y));
        assertEquals(before.x - 6, MakeupManager.getInstance().getFeaturePoints(MakeupType.LIPSTICK).get(0).x);
        // Undo must restore the original x, and redo must reapply the 6 px shift.
        effect.undo();
        assertEquals(before.x, MakeupManager.getInstance().getFeaturePoints(MakeupType.LIPSTICK).get(0).x);
        effect.redo();
        assertEquals(before.x - 6, MakeupManager.getInstance().getFeaturePoints(MakeupType.LIPSTICK).get(0).x);
    }
}
