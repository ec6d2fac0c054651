// Stand-in for AppsFlyer, an install attribution service: only the members this app calls.
package com.appsflyer;

/** AppsFlyer's settings. */
public class c {
    private static final c INSTANCE = new c();
    private boolean collectAndroidId;

    public static c ES() {
        return INSTANCE;
    }

    public void cl(boolean value) {
        collectAndroidId = value;
    }

    public boolean EW() {
        return collectAndroidId;
    }
}
