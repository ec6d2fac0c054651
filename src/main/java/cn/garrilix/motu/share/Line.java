package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.ToastUtils;

import com.baidu.photowonder.R;

import java.io.File;

public class Line extends ShareTarget {
    public Line(Context context) {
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
    public boolean shareWithText(Activity activity, Uri uri,
            String link, String title, String text,
            ShareTarget.ShareResultListener listener, boolean flag) {

        // title lands in content, which share does not read, so only uri matters.
        return share(activity, title, uri, listener);
    }

    @Override
    public boolean share(Activity activity, String content,
            Uri uri, ShareResultListener listener) {

        Uri lineUri = Uri.parse("line://msg/image/" + uri.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW, lineUri);

        try {
            activity.startActivity(intent);
            // Channel id 16 is logged first, then two events tagged "Line".
            UmengCount.onEvent(activity, "新分享成功", ShareChannelNames.getChannelName(16));

            UmengCount.onEvent(activity, "整体分享成功", "Line");
            UmengCount.onEvent(activity, "分享成功", "Line");
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(activity.getString(R.string.bv, activity.getString(R.string.lj)));
        }

        // Returns true either way, so a caller cannot tell a missing app from a started one.
        return true;
    }
}
