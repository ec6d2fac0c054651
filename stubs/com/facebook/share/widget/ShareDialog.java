// Stand-in for the Facebook SDK's ShareDialog (com.facebook.android:facebook-share), a sign-in
// service that is not rebuilt: it can show no content, and showing does nothing. Members named as
// the first commit calls them.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    /**
     * Whether content of this type can be shown: never here.
     */
    public static boolean d(Class<? extends ShareContent> contentType) {
        return false;
    }

    /** Shows content for activity: nothing here. */
    public static void a(Activity activity, ShareContent content) {
    }

    /** Shows content: nothing here. */
    public void au(ShareContent content) {
    }
}
