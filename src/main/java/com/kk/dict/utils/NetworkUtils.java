/*
 * Answers whether the device has a connected network, and whether that network is Wi-Fi or mobile
 * data, by reading the ConnectivityManager's active network. Every public check goes through
 * getActiveNetwork, so a null context, a missing service or no active network all read as not
 * connected. The extra method names only delegate to isNetworkAvailable or isMobileConnected.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network can exist while it is still connecting, so isConnected must also be
        // true.
        return info != null && info.isConnected();
    }

    /**
     * 同 isNetworkAvailable
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 同 isNetworkAvailable
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 当前连接的是 WiFi
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only the active network is checked, so when several are up this reports on the one the
        // system currently uses.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接的是移动数据网络
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 同 isMobileConnected
     */
    public static boolean isMobileDataConnected(Context context) {
        return isMobileConnected(context);
    }

    /**
     * 同 isMobileConnected
     */
    public static boolean isMobileNetwork(Context context) {
        return isMobileConnected(context);
    }

    /**
     * Returns null rather than throwing for a null context or an unavailable connectivity service,
     * so callers need only one null check.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
