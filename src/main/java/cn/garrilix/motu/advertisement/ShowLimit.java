/*
 * Keeps a per-provider show counter in the "show_strategy" SharedPreferences file. Subclasses
 * decide in canShow by combining isIntervalPassed with that counter and maxCount.
 */
package cn.garrilix.motu.advertisement;

import android.content.Context;

public abstract class ShowLimit {

    protected Context context;
    protected String showKey;
    protected int maxCount;

    /**
     * @param maxCount 最大广告数上限
     */
    public ShowLimit(Context context, String providerName, int maxCount) {
        this.context = context;
        // The key includes the provider name, so each provider has its own counter, and two limits
        // built with the same name share one counter.
        this.showKey = "show_count_every_day_" + providerName;
        this.maxCount = maxCount;
    }

    /**
     *
     * @param lastShowDate 上次展示时间
     * @param timeIntervalLimit 间隔时间
     * @return true：可以展示，false：不可展示
     */
    public abstract boolean canShow(long lastShowDate, long timeIntervalLimit);

    protected boolean isIntervalPassed(long currentDate, long lastShowDate, long timeIntervalLimit) {
        // A lastShowDate of 0 means there has been no earlier show, so showing is allowed at once.
        // For example, with a 60000 ms interval, a last show at 1000 and a current time of 50000,
        // the gap is 49000 and the check is false.
        return lastShowDate == 0 || (currentDate - lastShowDate) >= timeIntervalLimit;
    }

    protected void setShowCount(int count) {
        // commit() writes synchronously, so an immediate getShowCount sees the new value.
        context.getSharedPreferences("show_strategy", Context.MODE_PRIVATE).edit().putInt(showKey, count).commit();
    }

    protected int getShowCount() {
        return context.getSharedPreferences("show_strategy", Context.MODE_PRIVATE).getInt(showKey, 0);
    }

    public void incrementShowCount() {
        setShowCount(getShowCount() + 1);
    }

}
