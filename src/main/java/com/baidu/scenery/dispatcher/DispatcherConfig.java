package com.baidu.scenery.dispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared state of one dispatcher app: its version, the revision of its settings, its priority
 * (-1 while unknown) and, per scene of SceneryConstants.keys, a count and a time.
 */
public class DispatcherConfig {
    public int versionCode;
    public int revision;
    public int priority = -1;
    public Map<String, Integer> intCounters = new HashMap<String, Integer>();
    public Map<String, Long> longCounters = new HashMap<String, Long>();

    @Override
    public String toString() {
        return "DispatcherConfig{versionCode=" + versionCode + ", revision=" + revision
                + ", priority=" + priority + ", intCounters=" + intCounters
                + ", longCounters=" + longCounters + "}";
    }
}
