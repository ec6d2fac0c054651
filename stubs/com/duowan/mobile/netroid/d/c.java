// Stand-in for Netroid's image loader (com.duowan.mobile.netroid, not served): bound to a queue;
// g() builds the request for a URL.
package com.duowan.mobile.netroid.d;

import com.duowan.mobile.netroid.k;

public class c {
    protected final k queue;
    protected final int option;

    public c(k queue, int option) {
        this.queue = queue;
        this.option = option;
    }

    public com.duowan.mobile.netroid.b.a_2 g(String url, String cacheKey) {
        return new com.duowan.mobile.netroid.b.a_2(url, cacheKey);
    }
}
