/*
 * Counts photos per day in memory and saves each photo to ImageListDb on a worker thread.
 * recordPhoto bumps the count for the photo's day, posts the insert, then applies pending work:
 * days listed in pendingDays are dropped from the counts, and a nonzero pendingDeleteTs posts a
 * delete of rows up to that time.
 */
package com.baidu.resultcard.common;

import android.content.Context;
import android.os.Handler;

import com.dianxinos.library.dxbase.WorkerThreads;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoCounter {

    private static PhotoCounter instance;

    private Context mContext;
    private Handler mHandler;

    private ConcurrentHashMap<Long, Integer> dayCounts = new ConcurrentHashMap<>();
    private HashSet<Long> pendingDays = new HashSet<>();

    private volatile long pendingDeleteTs = 0L;

    private PhotoCounter(Context context) {
        mContext = context;
        mHandler = new Handler(WorkerThreads.getWorkerLooper());
    }

    public static PhotoCounter getInstance(Context context) {
        if (instance == null) {
            synchronized (PhotoCounter.class) {
                if (instance == null) {
                    instance = new PhotoCounter(context);
                }
            }
        }
        return instance;
    }

    // 按天计数，在后台线程入库，并处理待清除的天数和待删除的记录
    public void recordPhoto(final long time, final String path) {
        // Whole days since the epoch in UTC: time 172,800,000 ms gives day 2, and any later time
        // on that same day also gives 2.
        long day = time / 1000 / 60 / 60 / 24;

        if (dayCounts.containsKey(day)) {
            dayCounts.put(day, dayCounts.get(day) + 1);
        } else {
            dayCounts.put(day, 1);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageListDb.getInstance(mContext).insertImage(time, path);
            }
        });

        synchronized (pendingDays) {
            if (pendingDays.size() > 0) {
                for (Long aLong : pendingDays) {
                    dayCounts.remove(aLong);
                }
                pendingDays.clear();
            }
        }

        if (pendingDeleteTs > 0) {
            // Copied to a local so the posted task deletes with this value; resetting to 0
            // afterward keeps the same delete from being posted again on the next photo.
            final long ts = pendingDeleteTs;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageListDb.getInstance(mContext).delete(ts);
                }
            });
            pendingDeleteTs = 0;
        }
    }
}
