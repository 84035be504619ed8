/*
 * Answers whether the device is on Wi-Fi right now by asking the connectivity service for its
 * active network.
 */
package com.braranex.pluginads.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AnotherUtil {

    /**
     * True when the device's active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null), a network that is not yet connected, or a non-Wi-Fi network
        // all give false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
