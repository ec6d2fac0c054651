/*
 * Tracks network state and which activity is in front for the whole process, and forwards both to
 * registered ad mediators and app-state listeners. All state is static, and the first AdTrigger
 * constructed installs the single connectivity receiver and lifecycle callback; later
 * constructions find them set and only keep their own context. registerAd adds a mediator and
 * immediately pushes the current network state to it. Lifecycle events reach only the mediators
 * whose placement's activity class equals the event activity's class, while changes between
 * foreground and background go to every AppStateListener.
 */
package cn.garrilix.motu.advertisement.banner;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.photowonder.SplashActivity;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import java.util.ArrayList;

public class AdTrigger {
    /**
     * Used to register the connectivity receiver and passed to updateAppState. The receiver stays
     * bound to the context of the first instance that registered it.
     */
    private final Context context;
    private static boolean networkAvailable;
    private static boolean broadband;
    private static BroadcastReceiver networkReceiver;
    private static Application.ActivityLifecycleCallbacks activityCallbacks;
    /**
     * Set on create and resume and cleared on pause, so null means that no activity is resumed
     * right now; the stop and resume logic relies on this.
     */
    private static Activity currentActivity;
    private static boolean inForeground = false;
    /**
     * Static lists shared by every instance and iterated on every network and lifecycle event.
     */
    private static ArrayList<AdMediator> adList = new ArrayList<AdMediator>();
    private static ArrayList<AppStateListener> appStateListeners = new ArrayList<AppStateListener>();

    public AdTrigger(Context context) {
        this.context = context;
        registerNetworkReceiver();
        registerActivityCallbacks();
    }

    /**
     * Pushes the current state at once, so a new mediator does not have to wait for the next
     * connectivity broadcast.
     */
    protected void registerAd(AdMediator ad) {
        adList.add(ad);
        ad.getActivityListener().onNetworkChanged(networkAvailable, broadband);
    }

    private void registerActivityCallbacks() {
        // Guards against registering the callbacks more than once per process.
        if (activityCallbacks != null) {
            return;
        }

        final PhotoWonderApplication application = PhotoWonderApplication.getInstance();
        activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            // Class and hash of the activity that was paused most recently; a hash of 0 means
            // nothing has been paused yet.
            Class<?> lastActivityClass;
            int lastActivityHash;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger2.v("AdTrigger", "onActivityCreated:" + activity.getLocalClassName() + " " + activity.hashCode());
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger2.v("AdTrigger", "onActivityResumed:" + activity.getLocalClassName() + " " + activity.hashCode());
                // Refreshes the ads of the activity that was just left, when a different activity
                // resumes straight after a pause and the one left was not WelcomeActivity.
                // Example: A pauses, then B resumes, and mediators placed on A's class refresh.
                if (lastActivityHash != 0 && lastActivityClass != WelcomeActivity.class && currentActivity == null && lastActivityHash != activity.hashCode()) {
                    for (AdMediator ad : adList) {
                        if (lastActivityClass == ad.getPlacement().getActivityClass()) {
                            ad.getActivityListener().refreshAd();
                        }
                    }
                }

                // True on the first resume after creation, because onActivityCreated already
                // stored this activity. After a pause currentActivity is null, so a return to the
                // activity counts as a resume, not a refresh.
                boolean isActivityRefresh = currentActivity == activity;
                currentActivity = activity;
                // The first resume while marked as in the background flips the state and notifies
                // the app-state listeners.
                if (!inForeground) {
                    Logger2.v("AdTrigger", "应用进入前台");
                    inForeground = true;
                    updateAppState(context);
                }
                for (AdMediator ad : adList) {
                    if (activity.getClass() == ad.getPlacement().getActivityClass()) {
                        if (isActivityRefresh) {
                            ad.getActivityListener().onActivityRefresh(activity);
                        } else {
                            ad.getActivityListener().onActivityResumed(activity);
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger2.v("AdTrigger", "onActivityPaused:" + activity.getLocalClassName() + " " + activity.hashCode());
                lastActivityClass = activity.getClass();
                lastActivityHash = activity.hashCode();
                // Cleared so that a stop with no resume in between can be read as the app going to
                // the background.
                currentActivity = null;

                for (AdMediator ad : adList) {
                    if (activity.getClass() == ad.getPlacement().getActivityClass()) {
                        ad.getActivityListener().onAdPaused();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger2.v("AdTrigger", "onActivityStopped:" + activity.getLocalClassName() + " " + activity.hashCode());
                // When switching from A to B, B's create and resume set currentActivity before A
                // stops, so nothing happens. Pressing Home leaves it null, so the app is marked as
                // in the background.
                if (currentActivity == null) {
                    Logger2.v("AdTrigger", "应用进入后台");
                    inForeground = false;
                    updateAppState(context);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger2.v("AdTrigger", "onActivityDestroyed:" + activity.getLocalClassName() + " " + activity.hashCode());
                // Refreshes ads for a destroyed SplashActivity, or for the activity that was last
                // paused when no other activity, or only one with a different hash, is current.
                if (activity instanceof SplashActivity
                        || lastActivityHash == activity.hashCode() && (currentActivity == null || currentActivity.hashCode() != lastActivityHash)) {
                    for (AdMediator ad : adList) {
                        if (activity.getClass() == ad.getPlacement().getActivityClass()) {
                            ad.getActivityListener().refreshAd();
                        }
                    }
                }
            }
        };

        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    // Activity 生命周期监听相关
    public interface AdLifecycleListener {
        void onNetworkChanged(boolean isNetworkAvailable, boolean isBroadband);

        void onActivityRefresh(Activity activity);

        void onActivityResumed(Activity activity);

        void refreshAd();

        void onAdPaused();
    }


    // 应用状态监听相关
    public interface AppStateListener {
        void onForegroundChanged(boolean inForeground);

        void onNetworkChanged(boolean isNetworkAvailable, boolean broadband);
    }

    /**
     * Runs once per process. The state is read before the receiver is registered, so registerAd
     * already has a value to push.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }

        // 提前检查网络状态
        updateNetworkState(context);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState(context);
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void updateNetworkState(Context context) {
        try {
            // Codes 1 and 3 mean available and broadband, 2 means available without broadband, and
            // any other value means no network.
            switch (NetworkUtils.getNetworkType(context)) {
                case 1:
                case 3:
                    networkAvailable = true;
                    broadband = true;
                    break;

                case 2:
                    networkAvailable = true;
                    broadband = false;
                    break;

                default:
                    networkAvailable = false;
                    broadband = false;
                    break;
            }
            Logger2.v("AdTrigger", "updateNetworkState: mIsNetworkAvailable=" + networkAvailable + ", mIsBroadband=" + broadband);

            if (currentActivity != null) {
                currentActivity.getClass();
            }
            // Mediators are notified first, then app-state listeners, each with the same pair of
            // values.
            for (AdMediator ad : adList) {
                ad.getActivityListener().onNetworkChanged(networkAvailable, broadband);
            }
            for (AppStateListener listener : appStateListeners) {
                listener.onNetworkChanged(networkAvailable, broadband);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the current foreground flag to every app-state listener; exceptions are handled the
     * same way as in updateNetworkState.
     */
    private static void updateAppState(Context context) {
        try {
            Logger2.v("AdTrigger", "updateAppState: mIsInForeground=" + inForeground);
            for (AppStateListener listener : appStateListeners) {
                listener.onForegroundChanged(inForeground);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
