package cn.garrilix.motu.photowonder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdConfigJob;
import cn.garrilix.motu.material.MaterialCheckJob;

/**
 * Runs the jobs that wait until the app has started (stats, topic and new-material checks, the ad
 * configuration). The splash screen starts it once its own setup is done; each job runs once per
 * start, and a failing job does not stop the others.
 */
public class PostStartupService extends Service {
    private static final String TAG = "PostStartupService";

    /**
     * Work done once after startup. Jobs start their own requests and return at once.
     */
    public interface Job {
        public void onPostStartup(Context context);
    }

    public static void start(Context context) {
        context.startService(new Intent(context, PostStartupService.class));
    }

    protected Job[] createJobs() {
        return new Job[] {
                new MaterialCheckJob(),
                new AdConfigJob()
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (Job job : createJobs()) {
            try {
                job.onPostStartup(getApplicationContext());
            } catch (Exception e) {
                Logger2.e(TAG, "job failed: " + job.getClass().getSimpleName() + " " + e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
