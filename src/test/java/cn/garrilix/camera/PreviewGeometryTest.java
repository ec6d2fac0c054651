package cn.garrilix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.RelativeLayout;

import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.ui.PreviewFrameLayout;
import cn.garrilix.camera.util.PreviewSizer;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Preview geometry of the filter camera: where the preview goes on screen, and how a tap on it
 * becomes a focus area for the driver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PreviewGeometryTest {

    private static class NoCamera implements FocusManager.FocusCallback {
        int autoFocusStarts;
        public void cancelAutoFocus() { }
        public void startAutoFocus() { autoFocusStarts++; }
        public void startFaceDetection() { }
        public void stopFaceDetection() { }
        public void takePictureAfterFocus() { }
        public void doShutterDownCapture() { }
        public void doContinuousCapture() { }
        public void onFocusFinished() { }
    }

    @Test
    public void previewFillsTheRoomBetweenTheBarsUntilTheCameraSizeIsKnown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.init(activity);
        DensityUtils.init(activity);
        PreviewSizer sizer = new PreviewSizer(true);
        sizer.setMargins(48, 110);
        PreviewFrameLayout frame = new PreviewFrameLayout(activity, null);

        // No camera size yet: the 360 x 482 room between the bars.
        sizer.setPreviewDisplaySize(frame.applyCameraConfig(sizer, sizer.getPreviewRatio(), activity));
        assertEquals(482, sizer.getPreviewHeight());
        assertFalse(sizer.isFullScreen());

        // A 16:9 camera preview is 640 high on a 360 wide screen and reaches under the bottom bar.
        sizer.setPreviewSize(1280, 720);
        Point shown = frame.applyCameraConfig(sizer, sizer.getPreviewRatio(), activity);
        sizer.setPreviewDisplaySize(shown);
        assertEquals(new Point(360, 640), shown);
        assertTrue(sizer.isFullScreen());
    }

    @Test
    public void layingOutTheFrameKeepsTheSizeTheCameraConfigGave() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 40 px navigation bar: the window is 600 high on the 640 high screen.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(600);
        AppSettings.init(activity);
        DensityUtils.init(activity);
        PreviewSizer sizer = new PreviewSizer(true);
        sizer.setMargins(48, 110);
        sizer.setPreviewSize(1280, 720);
        RelativeLayout root = new RelativeLayout(activity);
        PreviewFrameLayout frame = new PreviewFrameLayout(activity, null);
        root.addView(frame);
        activity.setContentView(root);

        Point shown = frame.applyCameraConfig(sizer, sizer.getPreviewRatio(), activity);
        sizer.setPreviewDisplaySize(shown);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new Point(337, 600), shown);
        assertEquals(shown, new Point(sizer.getPreviewWidth(), sizer.getPreviewHeight()));
        assertEquals(600, frame.getLayoutParams().height);
    }

    @Test
    public void tapAtTopOfPortraitPreviewFocusesOnSensorLeftEdge() {
        Context context = RuntimeEnvironment.getApplication();
        NoCamera camera = new NoCamera();
        FocusRenderer renderer = new FocusRenderer(context);
        assertEquals(72, renderer.getFocusWidth());

        FocusManager focusManager = new FocusManager(camera, false, Looper.getMainLooper(), context);
        focusManager.setFocusRenderer(renderer);
        focusManager.setFocusModes(true, true, true);
        focusManager.setDisplayOrientation(90);
        focusManager.setPreviewSize(1080, 1440);

        // Back camera held upright: the top of the screen is the sensor's left edge (x = -1000).
        focusManager.onSingleTapUp(540, 10, false, false);

        assertEquals(1, camera.autoFocusStarts);
        assertEquals(new Rect(-1000, -67, -900, 67), focusManager.getFocusAreas().get(0).rect);
        // Metering covers 1.5 times the focus square (108 px), still clamped to the top edge.
        assertEquals(new Rect(-1000, -100, -850, 100), focusManager.getMeteringAreas().get(0).rect);
    }
}
