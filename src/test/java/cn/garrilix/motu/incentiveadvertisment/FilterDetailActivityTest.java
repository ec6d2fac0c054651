/*
 * Drives FilterDetailActivity from the first click, through the ad dialog, to applying the filter,
 * and checks what is handed to ImagePickerActivity. Background data is switched on through the
 * ConnectivityManager shadow before the activity is built. After each click the main looper is
 * idled, so posted work such as the dialog and the progress runs before the next assertion.
 */
package cn.garrilix.motu.incentiveadvertisment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.photowonder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class FilterDetailActivityTest {

    /** Download -> ad dialog -> the house ad is clicked -> progress -> apply opens the picker. */
    @Test
    public void watchingTheAdDownloadsTheFilterAndApplyOpensThePicker() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setBackgroundDataSetting(true);
        ActivityController<FilterDetailActivity> controller =
                Robolectric.buildActivity(FilterDetailActivity.class).setup();
        FilterDetailActivity activity = controller.get();

        activity.findViewById(R.id.gb).performClick();
        // Fragment transactions run on the main looper, so the dialog is only found after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        dialog.getView().findViewById(R.id.gb).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l5).getVisibility());

        // The pause and resume are part of the flow under test. idleFor then advances the main
        // looper's clock by four seconds and runs every task that falls due in that span.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l4).getVisibility());
        assertTrue(AdShowStrategy.isAdDisabled());

        activity.findViewById(R.id.l4).performClick();
        // Several activities may have been started, so this skips to the first one aimed at
        // ImagePickerActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !ImagePickerActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        // The picker gets the filter's type and id, and the detail screen finishes itself.
        assertEquals("effect_classic", next.getStringExtra("type"));
        assertEquals(216, next.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
    }
}
