// Stand-in for the Facebook SDK's share content base (com.facebook.android:facebook-share).
package com.facebook.share.model;

public abstract class ShareContent {
}
