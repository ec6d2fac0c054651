/*
 * Shares a picture by e-mail: share sets the mail MIME type and a subject from resources, then
 * ShareMore.send attaches the picture, puts the text as the body, opens the chooser titled
 * R.string.lk and counts the launch under channel 12.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.photowonder.R;

import java.io.File;

/**
 * E-mail: opens the mail apps' chooser with the picture attached and the text as the body.
 */
public class EMail extends ShareTarget {

    @Override
    public boolean share(Activity activity, String content, Uri uri, ShareResultListener listener) {
        // The message/rfc822 type limits the chooser to apps that handle mail.
        Intent mailIntent = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_mail_subject));
        // This always returns true, because ShareMore.send returns true once the chooser is
        // started.
        return ShareMore.send(activity, mailIntent, content, uri, R.string.lk, 12);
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
        return null;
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
    }
}
