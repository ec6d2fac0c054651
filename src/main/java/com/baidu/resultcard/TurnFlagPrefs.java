/*
 * Persists one boolean flag in a private SharedPreferences file under a fixed key.
 */
package com.baidu.resultcard;

import android.content.Context;
import android.content.SharedPreferences;

public class TurnFlagPrefs {
    private static final String SHARED_PREFERENCES_NAME = "mainline_resultcard";
    private static final String SP_KEY_TAKETURNFLAG = "sp_mainline_taketurnflag";

    public static class TakeTurnStore {
        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        public static void setTakeTurnFlag(Context context, boolean value) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the caller never waits on file I/O.
            getPrefs(context).edit().putBoolean(SP_KEY_TAKETURNFLAG, value).apply();
        }
    }

}
