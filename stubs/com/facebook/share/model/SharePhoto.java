// Stand-in for the Facebook SDK's SharePhoto (com.facebook.android:facebook-share). Members named
// as the first commit calls them.
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    public final Uri imageUri;

    private SharePhoto(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public static class Builder {
        private Uri imageUri;

        /** The picture's address. */
        public Builder P(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUri);
        }
    }
}
