/*
 * Static queries on ConnectivityManager. One reports whether background data may be used. The
 * other sorts the active network into a coarse class code, which isWifiConnected and
 * getNetworkTypeName turn into a boolean and a display label.
 */
package cn.garrilix.motu.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 网络工具
 *
 * 用于获取网络状态等
 *
 */
public class NetworkUtils {

    public static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * 获取后台数据状态
     *
     * @param context
     * @return true表示有可用网络且后台数据使用被允许，否则返回false
     */
    public static boolean isBackgroundDataEnabled(Context context) {
        ConnectivityManager cw = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when there is no active network, whatever the background data setting is.
        return cw.getActiveNetworkInfo() == null ? false :
                cw.getBackgroundDataSetting();
    }

    /**
     * 判断网络Wifi是否已经联通
     *
     * @param context
     * @return true表示Wifi联通，false表示未联通
     */
    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == 1;
    }

    /**
     * 获取当前网络类型
     * 1 for WIFI, 2 for 2g, 3 for 3g, 0 for no network, 6 for other
     *
     * @param ctx
     * @return
     */
    public static int getNetworkType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info == null) {
                return 0;
            } else {
                int type = info.getType();
                int subTpye = info.getSubtype();
                // Wi-Fi counts only when it is connected; other cases fall through to the mobile
                // subtype checks.
                if (type == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                    return 1;
                } else if (subTpye == TelephonyManager.NETWORK_TYPE_CDMA
                        || subTpye == TelephonyManager.NETWORK_TYPE_GPRS
                        || subTpye == TelephonyManager.NETWORK_TYPE_EDGE
                        || subTpye == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subTpye == TelephonyManager.NETWORK_TYPE_IDEN) {
                    // 2G network
                    return 2;

                } else if (subTpye != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    // 3G network
                    return 3;

                }
            }
        } catch (Exception e) {
            // 出现异常，当做其他网络处理
            e.printStackTrace();
            return 6;
        }
        // 其他网络(网络未知)
        return 6;

    }

    /**
     * 网络类型中文表现
     *
     * @param ctx
     * @return
     */
    public static String getNetworkTypeName(Context ctx) {
        try {
            int nt = getNetworkType(ctx);

            // Codes other than 0, 1, 2, 3 and 6 would also map to the "其他" label.
            switch (nt) {
            default:
                return "其他";
            case 0:
                return "无网络";
            case 6:
                return "其他";
            case 1:
                return "Wifi";
            case 2:
                return "2G";
            case 3:
                return "3G";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "crash";
        }

    }
}
