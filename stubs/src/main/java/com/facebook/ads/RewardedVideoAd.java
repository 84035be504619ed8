// Stand-in for Audience Network's rewarded video (ad service, not rebuilt): showing reports the video completed,
// then closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends ShowableAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reportLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void reportShown() {
        // Impression, completion and close fire at once with no playback, unlike the real video.
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
