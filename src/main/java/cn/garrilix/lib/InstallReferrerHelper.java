package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class InstallReferrerHelper {

    /** Keeps the "referrer" extra of an INSTALL_REFERRER broadcast in the settings. */
    public static void handleReferrer(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            AppSettings.init(context);
            AppSettings.setPastaReferrer(referrer);
        }
    }
}
