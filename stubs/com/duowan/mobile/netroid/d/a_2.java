// Stand-in for Netroid's network (com.duowan.mobile.netroid, not served): Volley's BasicNetwork over
// the given stack.
package com.duowan.mobile.netroid.d;

import com.android.volley.Network;
import com.android.volley.toolbox.BasicNetwork;

public class a_2 {
    private final Network network;

    public a_2(com.duowan.mobile.netroid.c.b stack, String defaultCharset) {
        this.network = new BasicNetwork(stack.getVolleyStack());
    }

    public Network getVolleyNetwork() {
        return network;
    }
}
