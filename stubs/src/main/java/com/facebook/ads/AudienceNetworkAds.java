// Stand-in for Audience Network's SDK start (ad service, not rebuilt).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        // Only logs, unlike the real SDK, which initializes itself here.
        Log.d("AudienceNetwork", "initialized");
    }
}
