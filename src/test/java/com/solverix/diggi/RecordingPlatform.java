/*
 * Stands in for the platform layer in tests by logging each request the game makes as a readable
 * string. A test reads the log afterwards to see which requests reached the platform. The reward
 * requests call their callbacks before returning, so the game's reward handling runs inside the
 * game's own call.
 */
package com.solverix.diggi;

import com.solverix.diggi.Helpers.FullScreenRequestHandler;
import com.solverix.diggi.Helpers.VideoAdsCallback;
import com.solverix.diggi.Helpers.VideoAdsRequest;
import com.solverix.diggi.Screens.DirectedGame;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's platform requests, recorded; a video is watched at once and a referral check finds referralCredits.
 */
public class RecordingPlatform implements FullScreenRequestHandler, VideoAdsRequest, DirectedGame.ShareLikeEmailGameRequests, DirectedGame.FirebaseRequests, DirectedGame.BranchRequests {

    /**
     * The log keeps call order, with one entry per request: the method name followed by its
     * arguments separated by spaces, e.g. "redeemRewards 5". Tests match entries with contains or
     * startsWith.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Starts at 0. It is read each time a referral check runs, so a value set by one test stays in
     * place until something resets it.
     */
    public int referralCredits;

    @Override
    public void showAds(boolean show) {
        calls.add("showAds " + show);
    }

    @Override
    public void loadInterstital() {
        calls.add("loadInterstital");
    }

    @Override
    public void showInterstital() {
        calls.add("showInterstital");
    }

    @Override
    public boolean showVideoAd(VideoAdsCallback videoAdsCallback) {
        calls.add("showVideoAd");
        // The reward is granted before the method returns true, so the caller sees the
        // completed-video reward already applied when showVideoAd returns.
        videoAdsCallback.rewardUserForCompletedVideo();
        return true;
    }

    @Override
    public void onShareGame() {
        calls.add("onShareGame");
    }

    @Override
    public void onFacebookLike() {
        calls.add("onFacebookLike");
    }

    @Override
    public void onEmailClient() {
        calls.add("onEmailClient");
    }

    @Override
    public void onFirebaseLevelEvent(int levelNumber, Boolean result, int levelDiff) {
        calls.add("onFirebaseLevelEvent " + levelNumber + " " + result + " " + levelDiff);
    }

    @Override
    public void onFirebaseBuyLevelEvent(int levelNumber) {
        calls.add("onFirebaseBuyLevelEvent " + levelNumber);
    }

    @Override
    public void onCreteAndShareRewardLink() {
        calls.add("onCreteAndShareRewardLink");
    }

    @Override
    public void checkForReferralRewards(DirectedGame.BranchCallback branchCallBack) {
        calls.add("checkForReferralRewards");
        // Whatever value is set, including 0, is handed straight to the callback, so the game's
        // zero-credit path is exercised as well.
        branchCallBack.rewardUserForReferralCallback(referralCredits);
    }

    @Override
    public void redeemRewards(int coins) {
        calls.add("redeemRewards " + coins);
    }

    @Override
    public void setIdentity(String userId) {
        calls.add("setIdentity " + userId);
    }
}
