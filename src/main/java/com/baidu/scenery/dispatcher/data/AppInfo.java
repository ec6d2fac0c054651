package com.baidu.scenery.dispatcher.data;

/**
 * What the dispatcher remembers of an installed app, so it can still name the app after it is
 * removed.
 */
public class AppInfo {
    private final String appName;

    public AppInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
