/*
 * Keeps a single, lazily created table that maps string keys to DispatchTarget values, in
 * insertion order. Every read and write holds the instance lock, so lookups and updates from
 * different threads never interleave.
 */
package com.baidu.scenery.dispatcher;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

class RouteRegistry {

    private final Map<String, DispatchTarget> entries;
    private static RouteRegistry instance = null;

    private RouteRegistry() {
        entries = new LinkedHashMap<>();
    }

    public static synchronized RouteRegistry getInstance() {
        if (instance == null) {
            instance = new RouteRegistry();
        }
        return instance;
    }

    /**
     * An empty or null key returns null without touching the map; an unknown key also yields null.
     */
    public synchronized DispatchTarget getEntry(String k) {
        return TextUtils.isEmpty(k) ? null : entries.get(k);
    }

    /**
     * A null or empty map wipes all entries instead of being ignored; otherwise new keys are added
     * and duplicate keys get the new value.
     */
    public synchronized void putEntries(Map<String, DispatchTarget> map) {
        if (map == null || map.isEmpty()) {
            this.entries.clear();
            return;
        }
        this.entries.putAll(map);
    }

    public synchronized void clear() {
        this.entries.clear();
    }
}
