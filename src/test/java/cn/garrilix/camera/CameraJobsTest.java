/*
 * Drives the filter camera and the calibration screens under Robolectric. The JpegCamera shadow
 * replaces Camera: autofocus succeeds and every shot delivers the JPEG made in setUp, both posted
 * to the paused main looper. setUp registers one back camera and sets its size parameters. The
 * tests move time forward with idle and poll, also sleeping briefly, until the expected view,
 * dialog or started activity appears. Static state (the refusal count, camera info, the click
 * lock) is reset around each test or before each click.
 */
package cn.garrilix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrilix.camera.ui.FilterHorizontalScrollView;
import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.home.welcome.CameraItem;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The filter camera from the home tile to the editor, and the camera calibration, on Robolectric's
 * camera: one back camera whose pictures are a small JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraJobsTest.JpegCamera.class)
public class CameraJobsTest {

    /** Robolectric's camera, answering autofocus with success and every shot with a JPEG, later on the main looper like a device. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set in setUp before any test shoots; the same bytes answer every shot, so any difference
         * between two results comes from the app's processing.
         */
        static byte[] jpeg;
        /**
         * Each takePicture call made while this is above zero uses one refusal and throws instead
         * of shooting.
         */
        static int refusals;
        /**
         * The Camera being shadowed, handed back to the callbacks as the camera that produced the
         * result.
         */
        @RealObject private Camera real;

        @Implementation
        protected void autoFocus(final Camera.AutoFocusCallback callback) {
            // Posted rather than called directly, so the result arrives only when the test idles
            // the main looper, as it would arrive later on a device.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() { callback.onAutoFocus(true, real); }
            });
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // The three-argument form delegates with a null postview, so refusals and delivery are
            // handled in one place.
            takePicture(shutter, raw, null, jpegCallback);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, final Camera.PictureCallback jpegCallback) {
            // The throw comes before the shutter callback, so a refused shot triggers no callback
            // at all.
            if (refusals > 0) {
                refusals--;
                throw new RuntimeException("takePicture failed");
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() { jpegCallback.onPictureTaken(jpeg, real); }
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor turned 90 degrees, as on a typical back camera.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Opens the camera just registered only to write its parameter strings, then releases it
        // so the activity under test can open it.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "1280x720,640x480");
        params.set("picture-size-values", "1600x1200,1280x720");
        params.set("max-num-focus-areas", "1");
        camera.setParameters(params);
        camera.release();

        // 64x48 image whose left 32 columns are painted and whose right half stays black, so the
        // picture is not one flat colour.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = picture.getGraphics();
        paint.setColor(new java.awt.Color(200, 120, 60));
        paint.fillRect(0, 0, 32, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        JpegCamera.jpeg = out.toByteArray();
    }

    @After
    public void tearDown() {
        // refusals is static; resetting it keeps an unused refusal from making the next test's
        // first shot fail.
        JpegCamera.refusals = 0;
        // Clears the registry so the next setUp registers camera 0 again from an empty list.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void homeTileOpensTheCameraWhichShootsWithTheChosenFilterSavesAndOpensTheEditor() throws Exception {
        // The strip's 13th filter ("lomopath"), then its 15th ("hei_bai"): two looks, two pictures.
        int[] lomo = pixels(shoot(12));
        // Each call goes through a new home screen and camera, so the two pictures differ only in
        // the chosen filter.
        int[] blackAndWhite = pixels(shoot(14));
        // Both pictures come from the same JPEG, so different pixels show that the chosen filter
        // changed the result.
        assertFalse(Arrays.equals(lomo, blackAndWhite));
    }

    private static int[] pixels(File file) {
        // Decodes the saved file and copies all width*height pixels in row order for a whole-image
        // comparison.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** From the home tile: the look at index look of the strip, a shot, saved and opened in the editor. */
    private File shoot(int look) throws Exception {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CameraItem.launchCamera(home);
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        // The home tile launches the camera for a result with request code 4.
        assertEquals(4, open.requestCode);
        shadowOf(home).getNextStartedActivity();
        // Built with the launching intent, so the camera sees the extras the home screen set.
        ActivityGPUCamera camera = Robolectric.buildActivity(ActivityGPUCamera.class, open.intent).setup().get();
        // Lets the work the camera posted to the main looper during its first 600 ms run.
        idle(600);

        // The look is chosen and kept for the next time.
        FilterHorizontalScrollView strip = (FilterHorizontalScrollView) camera.findViewById(R.id.oo);
        // Clicked directly instead of through click, so the static click lock is cleared here as
        // well.
        unlockClicks();
        strip.getLinearLayout().getChildAt(look).performClick();
        // The index of the chosen look is stored under saved_camera_filter in the default
        // preferences.
        assertEquals(look, PreferenceManager.getDefaultSharedPreferences(camera).getInt("saved_camera_filter", -1));

        // Shoot: focus, picture, then the still with the filter on the result screen.
        click(camera, R.id.e5);
        // Up to 300 rounds of 100 ms looper time plus a 10 ms real sleep, so work on other threads
        // can also progress, until m5 is an ImageView that has a drawable.
        for (int i = 0; i < 300 && !(camera.findViewById(R.id.m5) instanceof ImageView
                && ((ImageView) camera.findViewById(R.id.m5)).getDrawable() != null); i++) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(camera.findViewById(R.id.m2).isShown());
        click(camera, R.id.m2);
        Intent editor = null;
        // Polls the same way until the camera has started an activity; getNextStartedActivity
        // returns null until then.
        for (int i = 0; i < 300 && editor == null; i++) {
            idle(100);
            Thread.sleep(10);
            editor = shadowOf(camera).getNextStartedActivity();
        }
        assertEquals(PhotoWonder.class.getName(), editor.getComponent().getClassName());
        // The editor must be told it was entered with code 3.
        assertEquals(3, editor.getIntExtra("activity_enter", 0));
        Uri saved = editor.getData();
        // The URI's path is the saved file, which must exist directly in LibUtil.getSaveDir().
        File file = new File(saved.getPath());
        assertTrue(file.isFile());
        assertEquals(new File(LibUtil.getSaveDir()), file.getParentFile());
        return file;
    }

    @Test
    public void aShotTheCameraRefusedCanBeTakenAgain() throws Exception {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CameraItem.launchCamera(home);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityGPUCamera camera = Robolectric.buildActivity(ActivityGPUCamera.class, open).setup().get();
        idle(600);
        // The first press of the shutter hits the refusal and throws inside takePicture; the
        // second press must still reach the result screen.
        JpegCamera.refusals = 1;
        click(camera, R.id.e5);
        idle(600);
        click(camera, R.id.e5);
        // findViewById returns null until the result layout exists, so the loop waits for m2
        // before the isShown check.
        for (int i = 0; i < 300 && camera.findViewById(R.id.m2) == null; i++) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(camera.findViewById(R.id.m2).isShown());
    }

    @Test
    public void calibrationStoresThePreviewTurnAndThePictureTurnChosen() throws Exception {
        // front=false selects the back camera, matching the false first argument in both
        // getCameraRotation reads.
        Activity activity = Robolectric.buildActivity(CameraCorrectActivity.class,
                new Intent().putExtra("front", false)).setup().get();
        // Start, turn the preview once, then call it upright: 90 + 90 degrees is stored.
        button(activity, android.R.id.button1);
        choice(activity, 1);
        choice(activity, 0);
        assertEquals(180, AppSettings.getCameraRotation(false, true));

        // Take the test picture, mark the thumbnail turned 180 degrees and confirm.
        button(activity, android.R.id.button1);
        // The picture dialog appears only after the test shot completes, so this polls in 10 ms
        // steps.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof CameraCorrect4PicDialog); i++) {
            idle(10);
            Thread.sleep(10);
        }
        CameraCorrect4PicDialog pictures = (CameraCorrect4PicDialog) ShadowDialog.getLatestDialog();
        pictures.findViewById(R.id.ju).performClick();
        pictures.findViewById(R.id.jw).performClick();
        // The picture turn of 180 degrees is read back as 2, while the preview turn above is read
        // back in degrees.
        assertEquals(2, AppSettings.getCameraRotation(false, false));
        // Confirming the picture dialog also ends the calibration activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmOnTheCorrectionDialogReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCorrectDialog dialog = new CameraCorrectDialog(activity);
        // Starts at 0, which differs from BUTTON_POSITIVE (-1), so the assert shows the listener
        // actually ran.
        final int[] which = {0};
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int button) { which[0] = button; }
        });
        // A detached view that only carries the confirm id is passed straight to the dialog's
        // onClick.
        View confirm = new View(activity);
        confirm.setId(R.id.jy);
        dialog.onClick(confirm);
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
    }

    @Test
    public void filterViewMadeInCodeShowsItsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code from a name and a drawable; setText then replaces the name.
        FilterView filter = new FilterView(activity, "Lomo", R.drawable.r6);
        assertEquals("Lomo", filter.getText());
        filter.setText("Mono");
        assertEquals("Mono", filter.getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedFocusShowsTheFailedFrameAndASucceededOneTheOtherFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRenderer renderer = new FocusRenderer(activity);
        renderer.layout(0, 0, 400, 400);
        renderer.setFocusAtCenter(400, 400);
        // Drawable r8 must match the frame drawn after a failed focus, and r7 the frame drawn
        // after a successful one.
        assertEquals(frameEdge(activity, R.drawable.r8), focusFrameEdge(renderer, false));
        assertEquals(frameEdge(activity, R.drawable.r7), focusFrameEdge(renderer, true));
    }

    /**
     * Runs one focus cycle, draws the renderer into a 400x400 bitmap and samples one pixel inside
     * the left edge of the centred frame on row 200: a focus width of 100 gives x = 151.
     */
    private static int focusFrameEdge(FocusRenderer renderer, boolean succeeded) {
        renderer.onFocusStarted();
        if (succeeded) {
            renderer.onFocusSucceeded(false);
        } else {
            renderer.onFocusFailed(false);
        }
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(shown));
        return shown.getPixel((400 - renderer.getFocusWidth()) / 2 + 1, 200);
    }

    /**
     * Samples column 1 of the drawable's middle row, the spot that matches the one sampled in the
     * drawn frame.
     */
    private static int frameEdge(Activity activity, int drawable) {
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return frame.getPixel(1, frame.getHeight() / 2);
    }

    private static void idle(long millis) {
        // Advances the paused main looper clock and runs every task that falls due, including the
        // JpegCamera posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id) throws Exception {
        unlockClicks();
        activity.findViewById(id).performClick();
    }

    /** The click lock is static: clear what an earlier click (or test) left in it. */
    private static void unlockClicks() throws Exception {
        // Sets the private static sLastClickTime to 0 through reflection.
        java.lang.reflect.Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /**
     * The dialogs are shown with the empty tag; executing pending transactions lets a dialog that
     * was just committed be found.
     */
    private static DialogFragment dialog(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    private static void button(Activity activity, int id) {
        // Idles 10 ms after the click so work the click posted runs before the test goes on.
        dialog(activity).getDialog().findViewById(id).performClick();
        idle(10);
    }

    private static void choice(Activity activity, int index) {
        ((ViewGroup) dialog(activity).getDialog().findViewById(android.R.id.list)).getChildAt(index).performClick();
        idle(10);
    }
}
