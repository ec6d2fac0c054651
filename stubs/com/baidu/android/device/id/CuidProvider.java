// Stand-in for the Baidu device id library (not served by any registry): only the members this app calls.
package com.baidu.android.device.id;

import android.content.Context;
import android.provider.Settings;

/** The device id (CUID). */
public class CuidProvider {
    public static String getCuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
