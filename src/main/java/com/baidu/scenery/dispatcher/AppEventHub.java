package com.baidu.scenery.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.scenery.storage.SceneryLogger;

/**
 * The scenery module's worker thread: runs posted work in order and hands events to the
 * DispatchTarget registered for them in RouteRegistry. It also registers the module's receivers,
 * which only hear their broadcasts when registered at run time.
 */
public class AppEventHub {
    private static AppEventHub instance;

    private final Handler handler;
    private Context registeredContext;

    private AppEventHub() {
        HandlerThread thread = new HandlerThread("scenery-event-hub");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AppEventHub getInstance() {
        if (instance == null) {
            instance = new AppEventHub();
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Runs the event's target on the hub thread; an event without a target is dropped.
     */
    public void dispatch(final String event, final Bundle data) {
        final DispatchTarget target = RouteRegistry.getInstance().getEntry(event);
        if (target == null) {
            if (SceneryLogger.isDebug()) {
                SceneryLogger.d("scenery", "dispatch: no target for " + event);
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onEvent(event, data);
            }
        });
    }

    /**
     * Registers PackageChangeReceiver (package added/removed) and ScreenOnReceiver with the
     * application context; later calls for the same application do nothing.
     */
    public synchronized void registerReceivers(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == registeredContext) {
            return;
        }
        registeredContext = appContext;
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        appContext.registerReceiver(new PackageChangeReceiver(), packageFilter);
        appContext.registerReceiver(new ScreenOnReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }
}
