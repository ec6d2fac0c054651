package com.baidu.scenery.dispatcher.data;

/**
 * What the dispatcher remembers of an installed app, so it can still name the app after it is
 * removed.
 */
public class AppInfo {
    private final String packageName;
    private final String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
