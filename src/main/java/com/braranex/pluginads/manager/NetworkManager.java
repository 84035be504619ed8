/*
 * Registers the shared NetworkReceiver for Wi-Fi state broadcasts on an Activity, and unregisters
 * it again.
 */
package com.braranex.pluginads.manager;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.braranex.pluginads.receiver.NetworkReceiver;

public class NetworkManager {

    private static final String TAG = "NINHDZ-NetworkManager";

    private static NetworkManager instance;
    private NetworkReceiver wifiReceiver;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null){
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * The filter holds only WIFI_STATE_CHANGED_ACTION, so the receiver hears Wi-Fi being turned on
     * or off, not general connectivity changes.
     */
    public void registerReceiver(Activity context){
        wifiReceiver = NetworkReceiver.getInstance();

        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, intentFilter);
        Log.d(TAG, "registerReceiver: ");
    }

    /**
     * Does nothing if registerReceiver never ran; Android expects the same context that registered
     * the receiver.
     */
    public void unRegisterReceiver(Activity context){
        if (wifiReceiver != null){
            context.unregisterReceiver(wifiReceiver);
            Log.d(TAG, "unRegisterReceiver: ");
        }
    }

}
