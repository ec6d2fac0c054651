/*
 * Drives the settings screen under Robolectric by clicking its rows one after another in a single
 * test. After each click it checks what the row stores in AppSettings, which screen it starts or
 * which dialog it shows. It then checks the about and notification screens, each built on its own.
 * setUp has to run first: AppSettings.init gives the static settings store its context, the
 * mounted external storage state lets the storage row and the picker run, and the click lock is
 * reset. The click helper moves the shadow clock past the lock window and idles the main looper,
 * so each tap lands and its posted work runs before the assertions read the result.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garrilix.camera.CameraCorrectActivity;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.dailog.ImageSizeDialog;
import cn.garrilix.motu.dailog.StorageDirectoryDialog;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.share.activity.SettingShareActivity;

import com.baidu.photowonder.R;
import com.baidu.ufosdk.FeedbackActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class SettingActivityTest {

    /**
     * Built and resumed by setUp; the test's steps act on this one instance, so state left by
     * earlier clicks carries into later ones.
     */
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so the screen's views and listeners exist before
        // anything is clicked.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The click lock is static: clear what an earlier test (with its own clock) left in it.
        java.lang.reflect.Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // setLong with a null receiver writes the static field; zero clears the recorded time of
        // the last click for this test's clock.
        lastClick.setLong(null, 0);
    }

    /** Clicks a row after the UI lock's 500 ms window has passed. */
    private void click(int id) {
        // 600 ms is more than the 500 ms window, so a tap made through this helper lands outside
        // the lock. The shadow clock is shared, so each call moves time forward for the rest of
        // the test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as a dialog transaction or an
        // activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shownDialog(Class<?> type) {
        // Commits a dialog show() that is still queued, so getFragments can see the dialog.
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        // Fails the test with the missing dialog's simple name instead of returning null.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private Class<?> nextStarted() {
        // getNextStartedActivity removes the oldest recorded start, so each call takes one intent;
        // it gives null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void eachRowDoesWhatItsCodeSays() {
        // Save format: PNG (rx) stores 1, JPG (rw) stores 0, and the chosen button is selected.
        click(R.id.rx);
        assertEquals(1, AppSettings.getSaveType());
        assertTrue(activity.findViewById(R.id.rx).isSelected());
        click(R.id.rw);
        assertEquals(0, AppSettings.getSaveType());
        assertTrue(activity.findViewById(R.id.rw).isSelected());

        // A second tap inside the lock window is ignored.
        activity.findViewById(R.id.rx).performClick();
        // The direct performClick skips the clock advance, so it falls within 500 ms of the
        // previous click and the stored value stays 0.
        assertEquals(0, AppSettings.getSaveType());

        // Camera type: system 1, filter 2; shutter sound toggle stores 1 / 0.
        click(R.id.s4);
        assertEquals(1, AppSettings.getCameraType());
        click(R.id.s3);
        assertEquals(2, AppSettings.getCameraType());
        ToggleButton sound = (ToggleButton) activity.findViewById(R.id.s6);
        // setChecked fires the toggle's change listener directly, so neither the click helper nor
        // the lock window is involved.
        sound.setChecked(true);
        assertEquals(1, AppSettings.getCameraSound());
        sound.setChecked(false);
        assertEquals(0, AppSettings.getCameraSound());

        // Picture size row: the dialog's choice is stored and shown in the label.
        click(R.id.rt);
        DialogFragment sizeDialog = shownDialog(ImageSizeDialog.class);
        ((ViewGroup) sizeDialog.getDialog().findViewById(android.R.id.list)).getChildAt(0).performClick();
        // Child 0 of the dialog's list is the first option, so index 0 must be the stored value.
        assertEquals(0, AppSettings.getImgSizeIndex());
        assertEquals(activity.getString(R.string.l1), ((TextView) activity.findViewById(R.id.rv)).getText().toString());

        // Storage row: "choose a folder" opens the picker (request 1000); its result shows the path.
        click(R.id.ry);
        DialogFragment storageDialog = shownDialog(StorageDirectoryDialog.class);
        ((ViewGroup) storageDialog.getDialog().findViewById(android.R.id.list)).getChildAt(1).performClick();
        // Choosing child 1 starts the picker for a result; the recorded entry carries both the
        // intent and the request code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        assertEquals(PickFileDirectoryActivity.class, shadowOf(pick.intent).getIntentClass());

        File folder = new File(Environment.getExternalStorageDirectory(), "MyPictures");
        folder.mkdirs();
        // The picker is built from the intent the settings screen sent, so it runs as if that
        // screen had launched it.
        PickFileDirectoryActivity picker = Robolectric.buildActivity(PickFileDirectoryActivity.class, pick.intent).setup().get();
        picker.showDirectory(folder);
        // Moves the clock forward before clicking button1, as the click helper does for the
        // settings screen.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult passes the picker's result code and intent into the settings screen's
        // onActivityResult, as the system would do for request 1000.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The label shows the chosen folder's path with a trailing slash added.
        assertEquals(folder.getPath() + "/", ((TextView) activity.findViewById(R.id.s0)).getText().toString());
        assertFalse(AppSettings.isDirectoryDefault());

        // Screens: calibration (no front camera: back camera), share accounts, feedback, about.
        click(R.id.s7);
        Intent correct = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraCorrectActivity.class, shadowOf(correct).getIntentClass());
        // With true as the default, the check fails if the extra is absent, so the extra must
        // actually have been set to false.
        assertFalse(correct.getBooleanExtra("front", true));
        click(R.id.s8);
        assertEquals(SettingShareActivity.class, nextStarted());
        click(R.id.s9);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class, shadowOf(feedback).getIntentClass());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, feedback.getIntExtra("feedback_channel", -1));
        click(R.id.sa);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class, shadowOf(about).getIntentClass());

        // Update check without background data: only a toast.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Background data is turned off before the s_ click, so the update check must stop at the
        // toast.
        shadowOf(cm).setBackgroundDataSetting(false);
        click(R.id.s_);
        // ShadowToast keeps the text of the latest toast shown, which is compared with string ii.
        assertEquals(activity.getString(R.string.ii), ShadowToast.getTextOfLatestToast());

        // About shows the version and its back button closes it.
        SettingAboutActivity aboutActivity = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        // The about screen is built from the intent that the sa click started.
        assertEquals("Version 3.9.0.4", ((TextView) aboutActivity.findViewById(R.id.rn)).getText().toString());
        ((TopBarLayout) aboutActivity.findViewById(R.id.mw)).getLeftView().performClick();
        // isFinishing turns true once finish() is called, which is how the left view's click is
        // detected.
        assertTrue(aboutActivity.isFinishing());

        // Notification settings: on stores 1, off stores 2.
        SettingNotificationActivity notification = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        // This screen is built without an intent. Unlike the camera sound toggle, switching it off
        // stores 2 rather than 0.
        ToggleButton notify = (ToggleButton) notification.findViewById(R.id.s6);
        notify.setChecked(true);
        assertEquals(1, AppSettings.getNotificationSetting());
        notify.setChecked(false);
        assertEquals(2, AppSettings.getNotificationSetting());
    }
}
