package com.baidu.scenery.dispatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stores dispatcher configs (as JSON, one per package) and the time each package was last added.
 */
public class ConfigStore {
    private static final String PREFS_NAME = "scenery_dispatcher";
    private static final String KEY_CONFIG = "config_";
    private static final String KEY_LAST_ADDED = "last_added_";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * When the package was last added (ms), or 0 if never recorded.
     */
    public static long getLastAddedTime(Context context, String packageName) {
        return getPrefs(context).getLong(KEY_LAST_ADDED + packageName, 0L);
    }

    public static void setLastAddedTime(Context context, String packageName, long time) {
        getPrefs(context).edit().putLong(KEY_LAST_ADDED + packageName, time).commit();
    }

    /**
     * When the package was first installed (ms), or 0 if it is not installed.
     */
    public static long getInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /**
     * The stored config of the package, or null if none is stored or it cannot be read.
     */
    public static DispatcherConfig getConfig(Context context, String packageName) {
        String json = getPrefs(context).getString(KEY_CONFIG + packageName, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            DispatcherConfig config = new DispatcherConfig();
            config.versionCode = object.optInt("versionCode");
            config.revision = object.optInt("revision");
            config.priority = object.optInt("priority", -1);
            JSONObject ints = object.optJSONObject("intCounters");
            if (ints != null) {
                for (Iterator<String> it = ints.keys(); it.hasNext(); ) {
                    String key = it.next();
                    config.intCounters.put(key, ints.getInt(key));
                }
            }
            JSONObject longs = object.optJSONObject("longCounters");
            if (longs != null) {
                for (Iterator<String> it = longs.keys(); it.hasNext(); ) {
                    String key = it.next();
                    config.longCounters.put(key, longs.getLong(key));
                }
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * This app's own config; a new one with priority 0 until one is saved.
     */
    public static DispatcherConfig getLocalConfig(Context context) {
        DispatcherConfig config = getConfig(context, context.getPackageName());
        if (config == null) {
            config = new DispatcherConfig();
            config.priority = 0;
        }
        return config;
    }

    public static void saveConfig(Context context, String packageName, DispatcherConfig config) {
        try {
            JSONObject object = new JSONObject();
            object.put("versionCode", config.versionCode);
            object.put("revision", config.revision);
            object.put("priority", config.priority);
            object.put("intCounters", new JSONObject(config.intCounters));
            object.put("longCounters", new JSONObject(config.longCounters));
            getPrefs(context).edit().putString(KEY_CONFIG + packageName, object.toString()).commit();
        } catch (JSONException e) {
            // Counters are plain numbers, so this does not happen.
        }
    }

    public static void removeConfig(Context context, String packageName) {
        getPrefs(context).edit().remove(KEY_CONFIG + packageName).commit();
    }
}
