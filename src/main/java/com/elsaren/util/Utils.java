package com.elsaren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks.
 */
public class Utils {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean hasInternetConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean hasInternetConnectionViaWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The digits of a phone number as typed, without the spaces, dashes and brackets of its format.
     */
    public static String rawPhoneNumber(String phone) {
        return phone.replaceAll("\\D", "");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
