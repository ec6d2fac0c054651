/*
 * Forwards an image and caption to the Instagram app through an ACTION_SEND intent. Both share
 * overloads route to shareToInstagram, which checks that the package is installed, pins the intent
 * to it and logs a success event, or shows a toast when the app is absent. The target reports
 * itself unavailable and has no name, description or file saving of its own.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.utils.PackageUtils;

import com.baidu.photowonder.R;

import java.io.File;

public class Instagram extends ShareTarget {

    @Override
    public Boolean isAvailable() {
        return false;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    protected int saveFile(File file, String fileLongDesc) {
        return 0;
    }

    @Override
    public void logout() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean share(Activity activity, Uri uri, String link,
            String title, String text, ShareResultListener listener, boolean flag) {
        // link, title, listener and flag are not read; only the Uri and text are passed on, and
        // true is returned even when the app is missing.
        shareToInstagram(activity, uri, text);
        return true;
    }

    @Override
    public boolean share(Activity activity, String content,
            Uri uri, ShareResultListener listener) {
        shareToInstagram(activity, uri, content);
        return true;
    }

    private void shareToInstagram(Activity activity, Uri uri,
            String content) {
        if (PackageUtils.isInstalled(activity, "com.instagram.android")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The wildcard type accepts any image MIME type, and setPackage keeps the chooser
            // limited to the Instagram package.
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.setPackage("com.instagram.android");

            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
            // Logged as soon as the chooser starts, so it counts a launch, not a completed post;
            // the channel name comes from ShareChannelNames id 20.
            UmengCount.onEvent(
                    activity,
                    "新分享成功",
                    ShareChannelNames.getChannelName(20));
        } else {
            // R.string.bv is formatted with R.string.le as its argument.
            ToastUtils.showShort(activity.getString(R.string.bv,
                    activity.getString(R.string.le)));
        }
    }
}
