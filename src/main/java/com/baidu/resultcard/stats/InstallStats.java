/*
 * Records an install event through InstallStatsStore and reports it through InstallStatsLogger,
 * tagging both with the caller's channel and one of the two install values from CardLibrary.
 */
package com.baidu.resultcard.stats;

import android.content.Context;

import com.baidu.resultcard.CardLibrary;

public class InstallStats {

    public static void recordFirstInstall(final Context context, String channel) {
        // The value is read at call time, so any change made in CardLibrary before this call is
        // used; if never set it is 0.
        int firstInstallValue = CardLibrary.firstInstallValue;
        InstallStatsStore.getInstance(context).record("duresultcard_sdk_install", channel, firstInstallValue);
        // 统计安装
        InstallStatsLogger.reportInstall(context, channel, firstInstallValue);
    }

    public static void recordSecondInstall(final Context context, String channel) {
        int secondInstallValue = CardLibrary.secondInstallValue;
        InstallStatsStore.getInstance(context).record("duresultcard_sdk_install", channel, secondInstallValue);
        // 统计安装
        InstallStatsLogger.reportInstall(context, channel, secondInstallValue);
    }
}
