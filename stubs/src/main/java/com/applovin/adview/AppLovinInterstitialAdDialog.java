// Stand-in for the AppLovin SDK's interstitial dialog (ad service, not rebuilt): showing logs the ad.
package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialAdDialog {

    public void showAndRender(AppLovinAd ad) {
        Log.d("AppLovin", "interstitial displayed and closed: " + ad);
    }
}
