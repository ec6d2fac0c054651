// Stand-in for the Baidu feedback SDK (UFO) (not served by any registry): only the members this app calls.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/** Feedback SDK settings and entry points. This stand-in keeps the settings and opens FeedbackActivity. */
public class b_2 {
    private static a_2 stringsCallback;
    private static HashMap<String, String> strings = new HashMap<String, String>();

    public static void init(Context context) {
    }

    public static void setTitleTextColor(int color) {
    }

    /** Text colour. */
    public static void gM(int color) {
    }

    /** Hint colour. */
    public static void gL(int color) {
    }

    /** Show the "back" text. */
    public static void co(boolean show) {
    }

    /** Text size. */
    public static void D(int size) {
    }

    public static void a(a_2 callback) {
        stringsCallback = callback;
    }

    public static void a(HashMap<String, String> table) {
        strings = table;
    }

    /** Intent of the feedback screen (Google Play build). */
    public static Intent dn(Context context) {
        return dm(context);
    }

    /** Intent of the feedback screen. */
    public static Intent dm(Context context) {
        if (stringsCallback != null) {
            stringsCallback.Dl();
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.EXTRA_TITLE, strings.get("7"));
        return intent;
    }
}
