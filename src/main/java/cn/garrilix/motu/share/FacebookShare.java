/*
 * Hands links and photos to the Facebook SDK's ShareDialog rather than posting anything itself.
 * Availability depends on whether Profile.Nt() yields a profile. The Activity given to the
 * constructor is kept in the inherited activity field until release clears it. Link shares build a
 * ShareLinkContent from the title, the text and the parsed link, while image shares wrap the Uri
 * in a SharePhoto inside a SharePhotoContent. Each share method returns true whether or not a
 * dialog appeared, and none of them calls the result listener.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.net.Uri;

import com.baidu.photowonder.R;
import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class FacebookShare extends ShareTarget {

    public FacebookShare(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
    }

    @Override
    public Boolean isAvailable() {
        Profile facebookProfile = Profile.Nt();
        // Any non-null Profile makes the target available; null means false.
        if (facebookProfile != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int saveFile(File file, String fileLongDesc) {
        return 0;
    }

    @Override
    public String getName() {
        // Reads the inherited activity, so this must not run after release has set it to null.
        return activity.getString(R.string.lb);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public void release() {
        this.activity = null;
    }

    @Override
    public boolean share(Activity activity, String text, String url, float rate, int contentLength,
                         String shareLearnMore, ShareResultListener shareResultListener) {
        return super.share(activity, text, url, rate, contentLength, shareLearnMore, shareResultListener);
    }

    @Override
    public boolean share(Activity activity, Uri uri, String link,
            String title, String text, ShareResultListener listener, boolean flag) {
        // The link dialog opens only when ShareDialog.d accepts ShareLinkContent; otherwise
        // nothing is shown, but true is still returned.
        if (ShareDialog.d(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .fi(title)
                    .fh(text)
                    .O(Uri.parse(link)).build();
            ShareDialog.a(activity, linkContent);
        }

        return true;
    }

    @Override
    public boolean shareWithText(Activity activity, Uri uri,
            String link, String title, String text,
            ShareTarget.ShareResultListener listener, boolean flag) {
        // Builds the same link content and makes the same dialog call as the seven-argument share;
        // uri, listener and flag are not read.
        if (ShareDialog.d(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .fi(title)
                    .fh(text)
                    .O(Uri.parse(link)).build();
            ShareDialog.a(activity, linkContent);
        }

        return true;
    }

    @Override
    public boolean share(final Activity activity, String content,
            Uri uri, ShareResultListener listener) {

        // Only the Uri reaches the photo; the content string is not added to the post.
        if (ShareDialog.d(SharePhotoContent.class)) {

            SharePhoto photo = new SharePhoto.Builder()
                    .P(uri)
                    .build();

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .e(photo)
                    .build();

            // The link path calls the static ShareDialog.a, but the photo path builds a
            // ShareDialog bound to the activity and calls au on it.
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.au(photoContent);
        }

        return true;
    }
}
