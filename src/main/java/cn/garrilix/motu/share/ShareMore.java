package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.UmengCount;

import com.baidu.photowonder.R;

import java.io.File;

/**
 * "More": hands the picture and text to any app through the system chooser.
 */
public class ShareMore extends ShareTarget {

    public ShareMore(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean share(Activity activity, String content, Uri uri, ShareResultListener listener) {
        return send(activity, new Intent(Intent.ACTION_SEND).setType("image/*"), content, uri, R.string.ll, 9);
    }

    /**
     * Puts the picture and text on the send intent and opens the chooser titled titleId; counts
     * launches of the chooser under the channel, like the other intent targets.
     */
    static boolean send(Activity activity, Intent sendIntent, String content, Uri uri, int titleId, int channel) {
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(titleId)));
        UmengCount.onEvent(activity, "新分享成功", ShareChannelNames.getChannelName(channel));
        return true;
    }

    @Override
    public Boolean isAvailable() {
        return false;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getName() {
        return activity == null ? null : activity.getString(R.string.ll);
    }

    @Override
    protected int saveFile(File file, String saveDir) {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public void logout() {
    }

    @Override
    public void release() {
        activity = null;
    }
}
