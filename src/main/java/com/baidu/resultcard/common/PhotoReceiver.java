/*
 * Hands each new-picture broadcast's URI, with the current time, to PhotoCounter, skipping a
 * repeat of the same URI within one second.
 */
package com.baidu.resultcard.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PhotoReceiver extends BroadcastReceiver {
    private static String lastPath = null;
    private static long lastTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (TextUtils.equals(action, "android.hardware.action.NEW_PICTURE") ||
                TextUtils.equals(action, "com.android.camera.NEW_PICTURE")) {
            String data = intent.getDataString();
            if (!TextUtils.isEmpty(data)) {
                long time = System.currentTimeMillis();
                //判断1s内是否有重复回调
                if (time - lastTime < 1000 && TextUtils.equals(data, lastPath)) {
                    // when lastTime < 1s, do not record again
                    // 如果是1s内回调说明照片已经入库过，所以不用再入库了
                } else {
                    // Only recorded photos update lastTime and lastPath: the same URI at 0 ms and
                    // 800 ms is recorded once, then again at 1200 ms, because the skipped call
                    // left lastTime at 0.
                    PhotoCounter.getInstance(context).recordPhoto(time, data);
                    lastTime = time;
                    lastPath = data;
                }

            }
        }
    }
}
