/*
 * Walks one flow through the photo editor. It opens a green PNG, opens the doodle tool and taps
 * its locked brush, then goes through MaterialShareActivity and the send_share link, handing each
 * result back to the editor. Finally it checks that the brush no longer opens the unlock page and
 * that it draws in its colour. Each step waits in a bounded loop that idles the main looper,
 * because the views and starts it needs appear only after posted work has run. forgetFacebook runs
 * before and after the test, so the PackageChecker answer cached for this test's installed package
 * does not reach other tests.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.view.LockableView;
import cn.garrilix.motu.advertisement.util.PackageChecker;
import cn.garrilix.motu.image.MaskView;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.share.activity.MaterialShareActivity;
import cn.garrilix.motu.share.activity.SendShareActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The locked built-in brush of the doodle tool, the share-to-unlock page, the
 * share through the send_share link, and the unlocked brush draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class ShareUnlockTest {

    /** A Google Play build reads brush locks only with Facebook installed, checked once a process. */
    @Before
    @After
    public void forgetFacebook() throws Exception {
        // Setting the static field back to null drops the cached answer, so the next check is made
        // again.
        Field installed = PackageChecker.class.getDeclaredField("facebookInstalled");
        installed.setAccessible(true);
        installed.set(null, null);
    }

    @Test
    public void sharingUnlocksALockedBrush() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // The package is registered before the editor starts, so the first check by PackageChecker
        // finds it.
        shadowOf(context.getPackageManager()).installPackage(facebook);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory gets 100000 blocks in total, 100000 free and 100000
        // available, so checks for free space see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File file = new File(context.getCacheDir(), "unlock.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 20 by 10 bitmap, filled green before it is saved as a PNG.
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/png");
        PhotoWonder editor = Robolectric.buildActivity(PhotoWonder.class, edit).setup().get();
        // Waits up to 500 rounds of 10 ms for R.id.image; the loop ends as soon as findViewById
        // returns a view.
        for (int i = 0; i < 500 && editor.findViewById(R.id.image) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the decorate tab's third tool is the doodle; its locked brush (the green pen) is tapped
        editor.findViewById(R.id.h3).performClick();
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.n3);
        tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 2);
        MaskView mask = null;
        // Waits for a MaskView and for its draw state to be set. The view is searched for again
        // each round because it may not exist yet.
        for (int i = 0; i < 500 && (mask == null || mask.getmDrawState() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            mask = (MaskView) find(editor.getWindow().getDecorView(), MaskView.class, false);
        }
        // With locked set to true, find returns the first LockableView in depth-first order whose
        // isLocked() is true.
        LockableView locked = (LockableView) find(editor.getWindow().getDecorView(), LockableView.class, true);
        locked.performClick();

        // the unlock page: its button picks the channel
        ShadowActivity shadowEditor = shadowOf(editor);
        // The locked brush starts the unlock page for a result, so the intent is read from the
        // for-result queue.
        Intent page = shadowEditor.getNextStartedActivityForResult().intent;
        assertEquals(MaterialShareActivity.class.getName(), page.getComponent().getClassName());
        MaterialShareActivity share = Robolectric.buildActivity(MaterialShareActivity.class, page).setup().get();
        share.findViewById(R.id.fd).performClick();
        assertTrue(share.isFinishing());
        // Passing the page's result code and intent back runs the editor's onActivityResult for
        // that start.
        shadowEditor.receiveResult(page, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

        // the editor's share task opens the send_share link for the chosen channel
        Intent link = null;
        // The link start appears only after posted work runs, so the loop idles the looper until a
        // for-result start is recorded.
        for (int i = 0; i < 500 && link == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowEditor.getNextStartedActivityForResult();
            link = next == null ? null : next.intent;
            Thread.sleep(10);
        }
        assertEquals("motulite://motu.baidu.com/send_share", link.getDataString());
        // the brush's share picture goes with it
        assertTrue(link.getStringExtra("ShareURI").contains("material_share"));
        SendShareActivity send = Robolectric.buildActivity(SendShareActivity.class, new Intent(link)).setup().get();
        // SendShareActivity finishes at once after handling the link, leaving a result to pass
        // back.
        assertTrue(send.isFinishing());

        // The next checks show that handing the send result back to the editor unlocks the brush.
        shadowEditor.receiveResult(link, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());

        // unlocked, the green pen is picked and draws
        locked.performClick();
        // No new for-result start means tapping the brush no longer leads to the unlock page.
        assertEquals(null, shadowEditor.getNextStartedActivityForResult());
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener pen = (View.OnTouchListener) mask;
        // Calls the mask's OnTouchListener directly with DOWN at (100, 170) and MOVE to (200,
        // 190), which skips touch dispatch and draws one path.
        pen.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 170, 0));
        pen.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 190, 0));
        // The first path drawn on the mask's canvas must use the colour 0xFF1EAA3C.
        assertEquals(0xFF1EAA3C, shadowOf(mask.canvas).getDrawnPathPaint(0).getColor());
    }

    /** The first view of the type under view (with locked, the first locked one). */
    private static View find(View view, Class<?> type, boolean locked) {
        // The view itself is checked before its children, so the outermost match wins; with locked
        // set to false, any instance of the type matches.
        if (type.isInstance(view) && (!locked || ((LockableView) view).isLocked())) {
            return view;
        }
        // The ViewGroup check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, locked);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing in the subtree matches.
        return null;
    }
}
