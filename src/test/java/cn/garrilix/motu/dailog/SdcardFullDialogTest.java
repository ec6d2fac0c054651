/*
 * Shows the storage-full dialog on a bare activity and checks that its title is the string
 * resource kc. It then checks that button1 closes the dialog right away, with no looper idle
 * between the click and the check.
 */
package cn.garrilix.motu.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdcardFullDialogTest {

    @Test
    public void showsStorageFullAndItsButtonCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdcardFullDialog dialog = new SdcardFullDialog(activity);
        dialog.show();
        assertEquals(activity.getString(com.baidu.photowonder.R.string.kc),
                ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
    }
}
