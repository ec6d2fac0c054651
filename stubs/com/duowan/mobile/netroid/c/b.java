// Stand-in for Netroid's HTTP stack type (com.duowan.mobile.netroid, not served): holds a Volley
// HttpStack.
package com.duowan.mobile.netroid.c;

import com.android.volley.toolbox.HttpStack;

public abstract class b {
    protected final String userAgent;

    protected b(String userAgent) {
        this.userAgent = userAgent;
    }

    public abstract HttpStack getVolleyStack();
}
