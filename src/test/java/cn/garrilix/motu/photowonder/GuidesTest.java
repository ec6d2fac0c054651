/*
 * Opens the two guide activities with the extras their callers supply, then checks what they show
 * and that a tap finishes them. guide builds a bare intent for a class. FunctionGuideActivity gets
 * a layout resource and must finish at once when none is given. makeupGuide passes a makeup type
 * and a face flag, and firstPageText reads the text on the pager's first page.
 * PhotoWonderApplication is configured as the application, so its start-up runs before each
 * activity.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.photowonder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class GuidesTest {

    private static Intent guide(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void functionGuideShowsTheLayoutItIsGivenAndATapClosesIt() {
        // As the makeup effect opens its one-time Adjust guide.
        FunctionGuideActivity shown = Robolectric.buildActivity(FunctionGuideActivity.class,
                guide(FunctionGuideActivity.class).putExtra("layoutResource", R.layout.ck)).setup().get();
        // Still open after setup with the layout extra, so the later finishing comes from the tap
        // alone.
        assertFalse(shown.isFinishing());
        shown.findViewById(R.id.mu).performClick();
        assertTrue(shown.isFinishing());

        // Without a layout there is nothing to show.
        assertTrue(Robolectric.buildActivity(FunctionGuideActivity.class,
                guide(FunctionGuideActivity.class)).create().get().isFinishing());
    }

    private static MakeupGuideActivity makeupGuide(boolean hasFace, int makeupIndex) {
        // The extras the makeup effect's showMakeupGuide puts in.
        return Robolectric.buildActivity(MakeupGuideActivity.class, guide(MakeupGuideActivity.class)
                .putExtra("MAKEUP_TYPE", makeupIndex).putExtra("hasface", hasFace)).setup().get();
    }

    private static String firstPageText(MakeupGuideActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.nd);
        // Every type is expected to give exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // findViewById searches the pager's children in order and returns the first view with that
        // id, which is read as the first page's text.
        return ((TextView) pager.findViewById(R.id.nc)).getText().toString();
    }

    @Test
    public void makeupGuideShowsTwoPagesForTheTypeAndCloses() {
        // Types 2, 5 and 0 each have their own first-page string: c4, dn and ev.
        MakeupGuideActivity blush = makeupGuide(true, 2);
        assertEquals(blush.getString(R.string.c4), firstPageText(blush));
        assertEquals(blush.getString(R.string.dn), firstPageText(makeupGuide(true, 5)));
        assertEquals(blush.getString(R.string.ev), firstPageText(makeupGuide(true, 0)));
        // No face: the same hint whatever the type.
        assertEquals(blush.getString(R.string.hc), firstPageText(makeupGuide(false, 2)));

        assertFalse(blush.isFinishing());
        // The tap goes to the activity created for type 2, which must not be finishing before it.
        blush.findViewById(R.id.ne).performClick();
        assertTrue(blush.isFinishing());
    }
}
