package cn.garrilix.motu.image.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own background task with the same life cycle on every Android version:
 * onPreExecute on the calling (UI) thread, doInBackground on an executor thread, then
 * onPostExecute on the main thread, or onCancelled instead once cancel was called.
 * execute runs tasks one after another; executeOnExecutor(THREAD_POOL_EXECUTOR) runs them side by
 * side. A task runs once: executing it again throws IllegalStateException.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "motu-task-" + count.getAndIncrement());
        }
    };

    /** Up to 8 tasks side by side, 128 more waiting. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 8, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), THREAD_FACTORY);

    /** Runs its tasks one at a time, in the order given, on THREAD_POOL_EXECUTOR. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        next();
                    }
                }
            });
            if (active == null) {
                next();
            }
        }

        private synchronized void next() {
            active = queue.poll();
            if (active != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    };

    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private Params[] params;
    private final FutureTask<Result> future;

    public AsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (CancellationException e) {
                    result = null;
                } catch (InterruptedException e) {
                    result = null;
                } catch (ExecutionException e) {
                    throw new RuntimeException("Error in doInBackground", e.getCause());
                }
                postFinish(result);
            }
        };
    }

    private void postFinish(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                status = Status.FINISHED;
            }
        });
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /** Runs on the main thread instead of onPostExecute when the task was cancelled. */
    protected void onCancelled(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the task cancelled, so onPostExecute will not run; a task not yet started never
     * starts, and a running one is interrupted when mayInterruptIfRunning.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: it has already been "
                    + (status == Status.RUNNING ? "started." : "run."));
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        executor.execute(future);
        return this;
    }
}
