// Stand-in for Audience Network's interstitial (ad service, not rebuilt): showing reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends ShowableAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reportLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void reportShown() {
        // Dismissal follows display at once, with no user involved, unlike the real interstitial.
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
