package com.baidu.scenery;

/**
 * Build-wide switches of the scenery module.
 */
public class SceneryConfig {
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
