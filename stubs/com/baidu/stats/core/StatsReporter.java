// Stand-in for the Baidu stats library (not served by any registry): only the members this app calls.
package com.baidu.stats.core;

import android.content.Context;

/** Sends collected stats; this stand-in sends nothing. */
public class StatsReporter {
    public StatsReporter(Context context) {
    }

    public void report() {
    }
}
