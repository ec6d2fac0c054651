/*
 * Builds and starts a request queue whose user agent is the package name plus the version code. It
 * picks one of two stack classes by SDK level and wraps the chosen one in a network object using
 * UTF-8.
 */
package cn.garrilix.lib.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.k;

public class RequestQueueFactory {
	public static k newRequestQueue(Context context, com.duowan.mobile.netroid.a.a_2 delivery) {
        String userAgent = "netroid/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // For example, package com.example.demo with versionCode 12 gives com.example.demo/12,
            // while a failed lookup keeps netroid/0.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        }

        com.duowan.mobile.netroid.c.b stack;
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new com.duowan.mobile.netroid.c.c(userAgent, null);
        } else {
            stack = new com.duowan.mobile.netroid.c.a_2(userAgent);
        }

        com.duowan.mobile.netroid.d.a_2 network = new com.duowan.mobile.netroid.d.a_2(stack, "UTF-8");

        k queue;
        queue = new k(network, 4, delivery);
        // The queue is returned already started, so callers only add requests to it.
        queue.start();

        return queue;
    }
}
