// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.android:facebook-share): holds
// what the builder was given. Members named as the first commit calls them.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        url = b.url;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        /** The title. */
        public Builder fi(String title) {
            this.title = title;
            return this;
        }

        /** The description. */
        public Builder fh(String description) {
            this.description = description;
            return this;
        }

        /** The link. */
        public Builder O(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
