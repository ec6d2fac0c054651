/*
 * Checks that TopBarLayout's default left view calls the OnBackClickListener, and that a left view
 * installed with its own click listener keeps that listener instead.
 */
package cn.garrilix.motu.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopBarLayoutTest {

    @Test
    public void leftViewGoesBackUnlessItHasItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopBarLayout bar = new TopBarLayout(activity);
        final List<String> calls = new ArrayList<String>();
        bar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            public void onBackClick() { calls.add("back"); }
        });
        // The first click, on the default left view, reports to the back listener.
        bar.getLeftView().performClick();

        // The editor's cancel button keeps its own listener (EditLayoutController.setLeftButton).
        View cancel = new View(activity);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { calls.add("cancel"); }
        });
        bar.setLeftView(cancel);
        bar.getLeftView().performClick();
        // Exactly these two entries show that the second click reached only the cancel listener
        // and not the back listener as well.
        assertEquals("[back, cancel]", calls.toString());
    }
}
