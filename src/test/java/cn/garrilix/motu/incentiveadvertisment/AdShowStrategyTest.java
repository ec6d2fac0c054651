/*
 * Checks the ad rules of AdShowStrategy under Robolectric: a first show is allowed, a show within
 * an hour of the last is refused, one re-show a day is allowed, and four recorded shows or
 * disableAd stop the ad. setUp moves the default time zone so no day boundary falls inside a test,
 * and tearDown restores it. The tests set the timing by writing last_show_time straight into the
 * show_strategy preferences.
 */
package cn.garrilix.motu.incentiveadvertisment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdShowStrategyTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private TimeZone savedZone;
    private Context context;

    @Before
    public void setUp() {
        // The daily limit compares calendar days in the default zone: pick a zone where it is
        // about noon now, so "an hour ago" is always the same day.
        savedZone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // now % 24 h is the UTC time of day, and adding the offset lands local time on 12:00; at
        // 15:00 UTC, for example, the offset is -3 h. The offset stays within (-12 h, 12 h], so
        // the int cast cannot overflow.
        int offset = (int) (12 * HOUR - now % (24 * HOUR));
        TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
        context = RuntimeEnvironment.getApplication();
        AdShowStrategy.init(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * commit() writes before it returns, so the next shouldShowAd reads the new time.
     */
    private void setLastShow(long time) {
        context.getSharedPreferences("show_strategy", Context.MODE_PRIVATE).edit()
                .putLong("last_show_time", time).commit();
    }

    @Test
    public void firstShowThenOneHourGapAndOneReshowPerDay() {
        assertTrue(AdShowStrategy.shouldShowAd());
        AdShowStrategy.recordShow();
        assertFalse("within an hour of the last show", AdShowStrategy.shouldShowAd());

        // 61 minutes ago, just past the one-hour gap.
        setLastShow(System.currentTimeMillis() - HOUR - 60 * 1000L);
        assertTrue(AdShowStrategy.shouldShowAd());
        // No recordShow runs between the two calls, so the test expects the true answer above to
        // count as the day's re-show.
        assertFalse("daily limit of one re-show", AdShowStrategy.shouldShowAd());
    }

    @Test
    public void fourShowsOrADownloadStopTheAd() {
        for (int i = 0; i < 4; i++) {
            AdShowStrategy.recordShow();
        }
        // One millisecond after the epoch is far past the hour gap, so only the count of four can
        // refuse the ad here.
        setLastShow(1L);
        assertFalse(AdShowStrategy.shouldShowAd());

        // Clearing the whole file drops every stored value, after which a show is allowed again.
        context.getSharedPreferences("show_strategy", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(AdShowStrategy.shouldShowAd());
        AdShowStrategy.disableAd();
        assertFalse(AdShowStrategy.shouldShowAd());
    }
}
