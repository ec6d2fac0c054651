package cn.garrilix.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class InstallInfoChecker {

    /**
     * Install info is complete once the install referrer has arrived: then it is marked done, so
     * later starts no longer check. Without a referrer nothing changes and the next start checks
     * again. The info is not sent anywhere.
     */
    public static void check(Context context) {
        AppSettings.init(context);
        String referrer = AppSettings.getPastaReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            Log.i("InstallInfoChecker", "install referrer: " + referrer);
            AppSettings.setPastaInstallInfoDone();
        }
    }
}
