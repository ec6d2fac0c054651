package com.baidu.scenery.storage;

import android.content.Context;
import android.os.Bundle;

import com.baidu.scenery.dispatcher.AppEventHub;

/**
 * Raises scenery events from app changes.
 */
public class SceneryTrigger {

    /**
     * Sends the install scene for a package that came back within a day of its last install.
     */
    public static void triggerInstall(Context context, String packageName) {
        Bundle data = new Bundle();
        data.putString("scenery_extra_install_pkgname", packageName);
        AppEventHub.getInstance().dispatch("scenery_install", data);
    }
}
