package cn.garrilix.motu.image.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    @Test
    public void cancelledTaskEndsInOnCancelledNotOnPostExecute() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final CountDownLatch started = new CountDownLatch(1);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return "interrupted";
                }
                return "done";
            }

            protected void onPostExecute(String result) { calls.add("post"); }

            protected void onCancelled(String result) { calls.add("cancelled"); }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        started.await(5, TimeUnit.SECONDS);
        task.cancel(true);
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[cancelled]", calls.toString());
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }
}
