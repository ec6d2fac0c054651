package com.baidu.scenery;

/**
 * Names shared by the scenery dispatchers.
 */
public class SceneryConstants {
    /**
     * The scenes. Each has a count (DispatcherConfig.intCounters) and a time
     * (DispatcherConfig.longCounters) under its name.
     */
    public static final String[] keys = {
            "scenery_install",
            "scenery_uninstall",
            "scenery_disk_usage"
    };
}
