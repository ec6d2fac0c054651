package com.baidu.scenery.dispatcher;

import android.os.Bundle;

/**
 * Handles one scenery event; RouteRegistry maps each event name to its target.
 */
public interface DispatchTarget {
    void onEvent(String event, Bundle data);
}
