// Stand-in for Audience Network's rewarded video listener (ad service, not rebuilt).
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onRewardedVideoCompleted();

    void onLoggingImpression(Ad ad);

    void onRewardedVideoClosed();

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
