// Stand-in for the AppLovin SDK (ad service, not rebuilt): every load reports a received ad on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    public static AppLovinSdk getInstance(Context context) {
        // The context is ignored in this stub, unlike the real SDK, which initializes from it.
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AdService getAdService() {
        return new AdService();
    }

    public static class AdService {
        public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d("AppLovin", "ad loaded: " + size);
                    listener.adReceived(new AppLovinAd());
                }
            });
        }
    }
}
