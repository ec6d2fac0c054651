/*
 * A ShowLimit that allows a show once the interval since the last show has passed and today's
 * stored count is still below maxCount. It zeroes the count when the last show fell on a different
 * calendar day.
 */
package cn.garrilix.motu.advertisement;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyShowLimit extends ShowLimit{


    public DailyShowLimit(Context context, String providerName, int maxCount) {
        super(context, providerName, maxCount);
    }

    @Override
    public boolean canShow(long lastShowDate, long timeIntervalLimit) {
        boolean isEnabled = false;
        long currentTime = System.currentTimeMillis();
        // 首先判断统一再展示的时间间隔是否达到
        if (isIntervalPassed(currentTime, lastShowDate, timeIntervalLimit)) {
            Date currentDate = new Date(currentTime);
            Date lastDate = new Date(lastShowDate);
            String pattern = "yyyMMdd";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);

            // The formatted dates are compared in the default time zone. For example, a last show
            // at 23:50 and a check at 00:10 the next day give different strings, so the count
            // resets to 0 before the check against maxCount. This reset happens only once the
            // interval has passed.
            if (lastDate != null && !(formatter.format(currentDate).equals(formatter.format(lastDate)))) {
                setShowCount(0);
            }

            isEnabled = getShowCount() < maxCount;
        }

        return isEnabled;
    }
}
