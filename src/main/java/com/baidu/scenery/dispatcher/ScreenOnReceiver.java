/*
 * Turns a screen-on broadcast into a "scenery_disk_usage" event, sent with an empty Bundle through
 * the AppEventHub singleton; any other action or a null intent does nothing.
 */
package com.baidu.scenery.dispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleScreenOn(context, intent);
    }

    /**
     * 处理屏幕开屏事件
     */
    public static void handleScreenOn(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            Bundle bundle = new Bundle();
            AppEventHub.getInstance().dispatch("scenery_disk_usage", bundle);
        }
    }
}
