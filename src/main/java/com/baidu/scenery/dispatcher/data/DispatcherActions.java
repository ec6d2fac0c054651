package com.baidu.scenery.dispatcher.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.scenery.dispatcher.ConfigStore;
import com.baidu.scenery.dispatcher.SceneryHelper;

import java.util.List;

/**
 * What the dispatcher does when apps come and go: it remembers each added app's name and add time,
 * folds in the config of an added dispatcher app, and forgets a removed app.
 */
public class DispatcherActions {
    private static final String PREFS_NAME = "scenery_apps";
    private static final String KEY_NAME = "name_";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The remembered app, or null if the package was never recorded.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(KEY_NAME + packageName)) {
            return null;
        }
        return new AppInfo(prefs.getString(KEY_NAME + packageName, null));
    }

    public static void clearPackage(Context context, String packageName) {
        getPrefs(context).edit().remove(KEY_NAME + packageName).commit();
        ConfigStore.removeConfig(context, packageName);
    }

    public static void handlePackageAdded(Context context, String packageName) {
        String appName = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            appName = label == null ? null : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Already gone again: it is still recorded, without a name.
        }
        getPrefs(context).edit().putString(KEY_NAME + packageName, appName == null ? "" : appName).commit();
        ConfigStore.setLastAddedTime(context, packageName, System.currentTimeMillis());
        List<String> dispatchers = SceneryHelper.getDispatcherPackages(context);
        if (dispatchers != null && dispatchers.contains(packageName)) {
            SceneryHelper.mergeConfigs(context, SceneryHelper.getMultiConfigList(context));
        }
    }
}
