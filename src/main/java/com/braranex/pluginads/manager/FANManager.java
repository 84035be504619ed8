/*
 * Loads and shows Facebook Audience Network interstitial and rewarded video ads through one shared
 * instance, forwarding load, failure, close and reward events to a single OnFanListener. Each init
 * builds the ad for a placement id, attaches a listener on the calling thread and posts the first
 * load to the Activity's UI thread. Show and reload also post to the UI thread and reuse the ad
 * object that init created. Only initFANInter calls AudienceNetworkAds.initialize; initFANVideo
 * does not.
 */
package com.braranex.pluginads.manager;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.solverix.diggi.android.AndroidLauncher;

public class FANManager {

    /**
     * Every onError from the SDK is reported through the LoadFalse methods here.
     */
    public interface OnFanListener{
        void onFanVideoLoaded();
        void onFanVideoRewarded();
        void onFanVideoClosed();
        void onFanVideoLoadFalse();
        void onFanInterLoaded();
        void onFanInterClose();
        void onFanInterLoadFalse();
    }

    private static final String TAG = "NINHDZ-FANManager";

    private static FANManager instance;
    /**
     * Set through setOnFanListener before either init, since each SDK callback calls it directly.
     */
    public OnFanListener onFanListener;

    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;

    private FANManager() {
    }

    public static FANManager getInstance() {
        if (instance == null){
            instance = new FANManager();
        }
        return instance;
    }

    public void initFANInter(Activity context, String fanInterId){
        AudienceNetworkAds.initialize(context);
        // Callback mode delivers integration problems to the ad listeners' onError, so they reach
        // the host as a LoadFalse event.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        // The placement id is fixed at construction, so the reload methods take no id; the
        // listener is attached before the load is queued, so no load event is missed.
        interstitialAd = new InterstitialAd(context, fanInterId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "onInterstitialDismissed: ");
                onFanListener.onFanInterClose();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: FAN inter");
                // adError is dropped, so the listener cannot tell one failure from another.
                onFanListener.onFanInterLoadFalse();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded: FAN inter");
                onFanListener.onFanInterLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        });
    }

    /**
     * Returns false until initFANInter has assigned the ad; after that it returns the SDK's loaded
     * flag.
     */
    public boolean isFANInterLoaded(){
        if (interstitialAd != null){
            return interstitialAd.isAdLoaded();
        }else {
            return false;
        }
    }

    /**
     * Posts show to the UI thread without checking isFANInterLoaded first.
     */
    public void showFANInter(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });

    }

    public void initFANVideo(Activity context, String fanVideoId){
        // Constructing a new ad replaces any earlier one, whose listener is no longer referenced
        // from here.
        rewardedVideoAd = new RewardedVideoAd(context,fanVideoId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            // Completing the video is the reward event here; there is no separate reward callback.
            // AndroidLauncher._instance, when a launcher runs, is notified as well as the listener.
            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "onRewardedVideoCompleted: ");
                onFanListener.onFanVideoRewarded();
                if (AndroidLauncher._instance != null)
                    AndroidLauncher._instance.onIMORewarded();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "onRewardedVideoClosed: ");
                onFanListener.onFanVideoClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: FAN video");
                onFanListener.onFanVideoLoadFalse();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "onAdLoaded: FAN Video");
                onFanListener.onFanVideoLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.loadAd();
            }
        });
    }

    /**
     * Returns false until initFANVideo has run; after that it returns the SDK's loaded flag.
     */
    public boolean isFANVideoLoaded(){
        if (rewardedVideoAd != null){
            return rewardedVideoAd.isAdLoaded();
        }else {
            return false;
        }
    }

    public void showFANVideo(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.show();
            }
        });
    }

    /**
     * Both reload methods load again into the ad object created by the matching init, so that init
     * must have run first.
     */
    public void reloadFANInter(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        });
    }

    public void reloadFANVideo(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.loadAd();
            }
        });
    }

    /**
     * One listener serves both ad types; a later call replaces the earlier one.
     */
    public void setOnFanListener(OnFanListener onFanListener) {
        this.onFanListener = onFanListener;
    }
}
