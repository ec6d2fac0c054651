// Stand-in for Netroid's image request (com.duowan.mobile.netroid, not served): a URL with its
// cache key and the headers set in prepare().
package com.duowan.mobile.netroid.b;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final String url;
    private final String cacheKey;
    private final Map<String, String> headers = new HashMap<String, String>();

    public a_2(String url, String cacheKey) {
        this.url = url;
        this.cacheKey = cacheKey;
    }

    /**
     * Called once before the request is sent.
     */
    public void prepare() {
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
