package cn.garrilix.motu.download;

import android.app.IntentService;
import android.content.Intent;

import cn.garrilix.lib.update.ApkDownloadThread;

/**
 * Downloads one APK per start request, in order, with the extras ApkUtils.buildDownloadIntent
 * writes; the download thread then installs it (or, for a push, posts the install notification).
 */
public class ApkDownloadService extends IntentService {

    public ApkDownloadService() {
        super("ApkDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        new ApkDownloadThread(this, new DownloadRequest(intent), null).run();
    }

    /** One APK to fetch: its address, icon, name, check string, notification texts and source. */
    public static class DownloadRequest {
        public String url;
        public String imageUrl;
        public String mAppName;
        public String checksum;
        public String title;
        public String text;
        /** Notification id while downloading; 0 downloads without a notification. */
        public int pushId;
        public int sourceType;

        DownloadRequest(Intent intent) {
            url = intent.getStringExtra("app_url");
            imageUrl = intent.getStringExtra("icon_url");
            mAppName = intent.getStringExtra("app_name");
            checksum = intent.getStringExtra("apk_encrypted_string");
            title = intent.getStringExtra("app_title");
            text = intent.getStringExtra("app_desc");
            pushId = intent.getIntExtra("app_dl_notify", 0);
            sourceType = intent.getIntExtra("apk_download_type", 0);
        }
    }
}
