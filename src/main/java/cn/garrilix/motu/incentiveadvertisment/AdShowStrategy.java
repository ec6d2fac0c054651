/*
 * Decides from stored preferences whether an incentive ad may be shown, and records each showing.
 * All state lives in the "show_strategy" SharedPreferences file: a disable flag, a show counter
 * and the last show time. Call init with a context before any other method, because every other
 * method reads through the static appContext. shouldShowAd checks the disable flag, then the
 * four-show cap, then whether this is the first show, and hands the interval check to a
 * DailyShowLimit; recordShow updates the counter and the time.
 */
package cn.garrilix.motu.incentiveadvertisment;

import android.content.Context;

import cn.garrilix.motu.advertisement.DailyShowLimit;
import cn.garrilix.motu.advertisement.ShowLimit;

/**
 * 激励广告播放策略
 */
public class AdShowStrategy {
    private static Context appContext;

    public static void init(Context context){
        appContext = context;
    }

    public static boolean shouldShowAd(){
        if (isAdDisabled()) {
            // 用户已经看过广告，不再展示
            return false;
        }
        // The cap is checked before the first-show case, so a disabled or capped state always
        // wins.
        if (hasReachedShowLimit()) {
            // 无视间隔，总次数已超过限制
            return false;
        }
        // 判断与上次展示的间隔
        if (getShowCount() == 0){
            // 从来没有展示过
            return true;
        }else{
            // The increment below is made on this ShowLimit, not on this class, so show_count
            // grows only through recordShow.
            ShowLimit limit = new DailyShowLimit(appContext, "filterAd", 1);
            // The interval passed is 60 * 60 * 1000 = 3,600,000 ms, one hour, measured against the
            // stored last show time.
            if (limit.canShow(getLastShowTime(), 60 * 60 * 1000)) {
                limit.incrementShowCount();
                return true;
            }
        }
        return false;
    }

    public static void recordShow(){
        incrementShowCount();
        // Stored as epoch milliseconds; getLastShowTime returns 0 until this has run once.
        saveLastShowTime(System.currentTimeMillis());
    }

    private static int getShowCount(){
        return appContext.getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .getInt("show_count" , 0);
    }

    private static void incrementShowCount(){
        // Reads the count and writes count + 1 with a synchronous commit, so the next getShowCount
        // sees the new value.
        int count = getShowCount();
        appContext.getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .edit()
                .putInt("show_count" , count + 1)
                .commit();
    }

    private static long getLastShowTime(){
        return appContext.getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .getLong("last_show_time" , 0);
    }
    private static void saveLastShowTime(long time){
        appContext.getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_show_time" , time)
                .commit();
    }

    private static boolean hasReachedShowLimit(){
        // Counts 0 to 3 pass and 4 blocks; after four recordShow calls, shouldShowAd returns
        // false.
        return getShowCount() >= 4;
    }

    public static boolean isAdDisabled(){
        return appContext
                .getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .getBoolean("ad_disable" , false);
    }
    /**
     * Once set, shouldShowAd returns false on every later call; nothing in this class clears the
     * flag.
     */
    public static void disableAd(){
        appContext
                .getSharedPreferences("show_strategy", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("ad_disable" , true)
                .commit();
    }
}
