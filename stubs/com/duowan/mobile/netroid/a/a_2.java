// Stand-in for Netroid's response delivery (com.duowan.mobile.netroid, not served): wraps a Volley
// ResponseDelivery.
package com.duowan.mobile.netroid.a;

import com.android.volley.ResponseDelivery;

public class a_2 {
    private final ResponseDelivery delivery;

    public a_2(ResponseDelivery delivery) {
        this.delivery = delivery;
    }

    public ResponseDelivery getVolleyDelivery() {
        return delivery;
    }
}
