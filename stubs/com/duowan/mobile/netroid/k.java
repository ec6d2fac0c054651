// Stand-in for Netroid's request queue (com.duowan.mobile.netroid, not served): hands on to a
// Volley RequestQueue.
package com.duowan.mobile.netroid;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

public class k {
    private final RequestQueue queue;

    /**
     * @param network      where requests go
     * @param threadPoolSize number of dispatcher threads
     * @param delivery     where answers are delivered; null for the main thread
     */
    public k(com.duowan.mobile.netroid.d.a_2 network, int threadPoolSize, com.duowan.mobile.netroid.a.a_2 delivery) {
        if (delivery != null) {
            queue = new RequestQueue(new NoCache(), network.getVolleyNetwork(), threadPoolSize, delivery.getVolleyDelivery());
        } else {
            queue = new RequestQueue(new NoCache(), network.getVolleyNetwork(), threadPoolSize);
        }
    }

    public void start() {
        queue.start();
    }

    public void stop() {
        queue.stop();
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
