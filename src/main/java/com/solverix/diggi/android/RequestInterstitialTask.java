/*
 * Runnable that requests interstitial ads for one launcher from two networks. It starts an AdMob
 * load only when the launcher's interstitial is not already loaded, so a ready ad is not reloaded.
 * It then always asks AppLovin for the next interstitial, and AppLovinLoadListener stores that
 * result on the launcher.
 */
package com.solverix.diggi.android;

import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;

class RequestInterstitialTask implements Runnable {

    final AndroidLauncher launcher;

    RequestInterstitialTask(AndroidLauncher instance) {
        launcher = instance;
    }

    @Override
    public void run() {

        if(!launcher.interstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder()
                    .addTestDevice("0E0DBC9AEEC861596F82C62DD6A182F5")
                    .addTestDevice("E5B07C1A76CDEE6503C1ED52B66FEE0D")
                    .build();
            launcher.interstitialAd.loadAd(interstitialRequest);
        }

        AppLovinSdk.getInstance( launcher ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinLoadListener(this) );
    }

}
