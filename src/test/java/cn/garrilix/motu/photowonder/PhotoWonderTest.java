/*
 * Starts PhotoWonder with an ACTION_EDIT intent typed image/png and checks both outcomes: a
 * readable file is shown at its own size in the image view, while a missing file makes the
 * activity finish. waitFor idles the main looper until the chosen condition holds, for about five
 * seconds. A separate test checks that MotuToastDialog.showToast calls its listener's onDismissed
 * on the main thread.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor opens the photo an outside intent hands it, and closes on a bad one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWonderTest {

    private static Intent editIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/png");
        return intent;
    }

    /**
     * forFinish picks the condition, true waiting for isFinishing and false for the image view to
     * exist; on time-out it returns quietly and the caller's asserts decide.
     */
    private static void waitFor(PhotoWonder activity, boolean forFinish) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (forFinish ? activity.isFinishing() : activity.findViewById(R.id.image) != null) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void opensThePhotoOfAnOutsideIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "edit-me.png");
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        PhotoWonder activity = Robolectric.buildActivity(PhotoWonder.class,
                editIntent(Uri.fromFile(file))).create().get();
        waitFor(activity, false);
        ImageView ground = (ImageView) activity.findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) ground.getDrawable()).getBitmap();
        // The 20 by 10 size comes back unchanged, so the photo is shown at its own size rather
        // than scaled on load.
        assertEquals(20, shown.getWidth());
        assertEquals(10, shown.getHeight());
    }

    @Test
    public void aBadUriClosesTheEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "gone.png"));
        PhotoWonder activity = Robolectric.buildActivity(PhotoWonder.class,
                editIntent(missing)).create().get();
        // Waits for isFinishing rather than checking right after create, since the finish can come
        // after create returns.
        waitFor(activity, true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTimedToastReportsItsCloseOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Thread[] closedOn = new Thread[1];
        // The listener only records which thread runs onDismissed.
        MotuToastDialog.showToast(activity, R.string.iz, 0, 20, new MotuToastDialog.ToastListener() {
            @Override
            public void onDismissed() {
                closedOn[0] = Thread.currentThread();
            }
        });
        for (int i = 0; i < 500 && closedOn[0] == null; i++) {
            // idleFor moves the main looper's clock forward 10 ms each round, so closes scheduled
            // with a delay come due; a plain idle would not advance time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Fails if onDismissed ran on any other thread, or never ran and left the slot null.
        assertEquals(Looper.getMainLooper().getThread(), closedOn[0]);
    }
}
