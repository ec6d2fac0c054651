// Stand-in for Netroid's URLConnection stack (com.duowan.mobile.netroid, not served): Volley's
// HurlStack sending the given User-Agent.
package com.duowan.mobile.netroid.c;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;

/**
 * Wraps Volley's HurlStack so each request sent through this stack carries the stored User-Agent,
 * replacing any User-Agent passed in the additional headers.
 */
public class c extends b {
    private final HttpStack stack;

    public c(String userAgent, SSLSocketFactory sslSocketFactory) {
        super(userAgent);
        final HurlStack hurl = new HurlStack(null, sslSocketFactory);
        stack = new HttpStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
                headers.put("User-Agent", c.this.userAgent);
                return hurl.performRequest(request, headers);
            }
        };
    }

    @Override
    public HttpStack getVolleyStack() {
        return stack;
    }
}
