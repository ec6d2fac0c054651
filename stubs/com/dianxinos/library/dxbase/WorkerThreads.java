// Stand-in for the DX base library (not served by any registry): only the members this app calls.
package com.dianxinos.library.dxbase;

import android.os.HandlerThread;
import android.os.Looper;

public class WorkerThreads {
    private static HandlerThread thread;

    /** The shared background looper. */
    public static synchronized Looper getWorkerLooper() {
        if (thread == null) {
            thread = new HandlerThread("dxbase-worker");
            thread.start();
        }
        return thread.getLooper();
    }
}
