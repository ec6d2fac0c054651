/*
 * Keeps one process-wide registry of material downloads keyed by string and starts each
 * DownloadTask at most once on a bounded thread pool. A task enters the map in startTask and
 * leaves it in removeTask, which DownloadTask calls from onPostExecute; until then, a second start
 * with the same key is ignored and getTask returns the running task. Registered list adapters are
 * told to redraw whenever a task is removed.
 */
package cn.garrilix.motu.material.download;

import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import android.os.AsyncTask;

import cn.garrilix.lib.logging.Logger2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getName();
    /**
     * Shared by all three executors; threads are numbered from 1 and run at minimum priority.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * With 5 core threads and a queue of 10, the first 5 tasks get threads and the next 10 wait.
     * Later tasks add threads up to 128, and beyond that the oldest waiting task is dropped to
     * make room.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(threadFactory);

    public final static Executor FIXED_THREAD_POOL = Executors.newFixedThreadPool(2, threadFactory);
    private static DownloadManager instance;
    private ConcurrentHashMap<String, DownloadTask> tasks;
    private final CopyOnWriteArrayList<WeakReference<BaseAdapter>> adapters = new CopyOnWriteArrayList<WeakReference<BaseAdapter>>();
    /**
     * startTask only ever uses this pool, since the field is not reassigned.
     */
    private Executor executor = THREAD_POOL_EXECUTOR;

    private DownloadManager() {
        tasks = new ConcurrentHashMap<String, DownloadTask>();
    }

    public static synchronized DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void startTask(String key, DownloadTask tastTask) {
        // A duplicate key leaves the running task in place; the passed task is not executed here.
        if (tasks.containsKey(key)) {
            Logger2.d(TAG, "task ");
        } else {
            tasks.put(key, tastTask);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                tastTask.executeOnExecutor(executor);
            } else {
                // executeOnExecutor does not exist before Honeycomb, so the platform's default
                // AsyncTask execution is used there.
                tastTask.execute();
            }
        }
    }

    public DownloadTask getTask(String key) {
        return tasks.get(key);
    }

    public void removeTask(String key) {
        tasks.remove(key);
        notifyAdapters();
    }

    /**
     * A list showing downloaded materials is told to redraw when a download ends (removeTask runs
     * on the UI thread then). Held weakly, so a closed panel's adapter is not kept.
     */
    public void registerAdapter(BaseAdapter adapter) {
        adapters.add(new WeakReference<BaseAdapter>(adapter));
    }

    private void notifyAdapters() {
        for (WeakReference<BaseAdapter> ref : adapters) {
            BaseAdapter adapter = ref.get();
            if (adapter == null) {
                // Removing inside the loop works because CopyOnWriteArrayList iterates a snapshot;
                // this is how collected adapters get pruned.
                adapters.remove(ref);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void removeAllListeners() {
        // Tasks stay in the map and keep running; only their listeners are cleared.
        for (String key : tasks.keySet()) {
            DownloadTask downloadTask = tasks.get(key);
            if (downloadTask != null) {
                downloadTask.clearListeners();
            }
        }
    }
}
