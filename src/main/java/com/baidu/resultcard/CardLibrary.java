/*
 * Holds global settings shared by the result card code: an enabled switch, the application context
 * that cards read, two install statistics values, and the card type enum.
 */
package com.baidu.resultcard;

import android.content.Context;

import com.baidu.scenery.storage.SceneryLogger;

/**
 * resultcard的一些全局配置参数
 */

public class CardLibrary {
    private static final boolean DEBUG = SceneryLogger.isDebug();
    public static boolean enabled = false;
    private static Context appContext;

    public static int firstInstallValue; //这两个字段的值用于安装统计参数，default值为0
    public static int secondInstallValue;

    public enum CardType {
        CARD_MAIN, CARD_COMMON
    }

    public static Context getContext() {
        return appContext;
    }


}
