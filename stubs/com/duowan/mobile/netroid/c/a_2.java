// Stand-in for Netroid's stack for old Android versions (com.duowan.mobile.netroid, not served):
// the same Volley stack as c.
package com.duowan.mobile.netroid.c;

import com.android.volley.toolbox.HttpStack;

public class a_2 extends b {
    private final c stack;

    public a_2(String userAgent) {
        super(userAgent);
        stack = new c(userAgent, null);
    }

    @Override
    public HttpStack getVolleyStack() {
        return stack.getVolleyStack();
    }
}
