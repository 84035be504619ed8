package com.solverix.diggi.android;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Receives AppLovin load results for a RequestInterstitialTask. A received ad is stored as
 * currentAd on that task's launcher, where ShowInterstitialTask can show it, and a failed load
 * changes nothing.
 */
class AppLovinLoadListener implements AppLovinAdLoadListener {

    final RequestInterstitialTask task;

    AppLovinLoadListener(RequestInterstitialTask instance) {
        task = instance;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        task.launcher.currentAd = appLovinAd;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {

    }
}
