package com.solverix.diggi.android;

/**
 * Runnable that shows at most one interstitial for the launcher. A loaded AdMob ad is preferred,
 * then the stored AppLovin ad; if neither is available, nothing is shown.
 */
class ShowInterstitialTask implements Runnable {

    final AndroidLauncher launcher;

    ShowInterstitialTask(AndroidLauncher instance) {
        launcher = instance;
    }

    @Override
    public void run() {

        if(launcher.interstitialAd.isLoaded()) {
            launcher.interstitialAd.show();
        } else if(launcher.currentAd != null) {
            launcher.interstitialApplovinAd.showAndRender(launcher.currentAd);
        }

    }

}
