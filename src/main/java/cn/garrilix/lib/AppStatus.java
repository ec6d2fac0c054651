package cn.garrilix.lib;

import android.content.Context;

public class AppStatus {

    /**
     * True while the app can work: the editor keeps its undo steps and temporary pictures on
     * external storage, so without it the screen closes.
     */
    public static boolean isActive(Context context) {
        return EnvironmentChecker.isReady(context);
    }
}
