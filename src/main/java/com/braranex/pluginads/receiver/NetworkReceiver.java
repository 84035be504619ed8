/*
 * Logs each Wi-Fi state change it is handed, through one shared receiver instance that keeps no
 * state and acts on nothing but the log line.
 */
package com.braranex.pluginads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Shared receiver of Wi-Fi state changes.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NINHDZ-NetworkReceiver";

    private static NetworkReceiver instance;

    /**
     * Makes the receiver on the first call and hands back that same object on every later call.
     */
    public static NetworkReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the Wi-Fi state extra logs WIFI_STATE_UNKNOWN.
        Log.d(TAG, "onReceive: wifi state " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
    }
}
