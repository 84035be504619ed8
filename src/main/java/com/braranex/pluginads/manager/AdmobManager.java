/*
 * Loads and shows Google Mobile Ads interstitial and rewarded video ads through one shared
 * instance, and turns their SDK callbacks into calls on a single OnAdmobListener. A caller gets
 * the instance from getInStance, sets the listener, then calls initAdmobInter or initAdmobVideo
 * with an Activity and an ad unit id. Each init builds the ad object, attaches a listener and
 * queues the first load on the Activity's UI thread. Afterwards the caller polls the
 * isAdmob...Loaded methods, shows the ad and uses the reload methods to fetch the next one. A
 * granted video reward is also passed to AndroidLauncher._instance when it is set.
 */
package com.braranex.pluginads.manager;

import android.app.Activity;
import android.util.Log;

import com.solverix.diggi.android.AndroidLauncher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobManager {

    /**
     * The Video methods are called from the rewarded video listener and the Inter methods from the
     * interstitial AdListener; both ad types share this one interface.
     */
    public interface OnAdmobListener{
        void onAdmobVideoLoaded();
        void onAdmobVideoRewarded();
        void onAdmobVideoClosed();
        void onAdmobVideoLoadFalse();
        void onAdmobInterLoaded();
        void onAdmobInterClosed();
        void onAdmobInterLoadFalse();
    }

    private static final String TAG = "NINHDZ-AdmobManager";

    private static AdmobManager inStance;
    /**
     * Set through setOnAdmobListener before any init call, because every SDK callback below calls
     * it without a null check.
     */
    public OnAdmobListener onAdmobListener;
    /**
     * Both flags become true as soon as the matching init has queued its first load, not when an
     * ad has actually loaded.
     */
    private boolean isAdmobInterInitialized;
    private boolean isAdmobVideoInitialized;

    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;

    private AdmobManager() {
    }

    /**
     * The first call creates the instance and every later call returns that same one.
     */
    public static AdmobManager getInStance() {
        if (inStance == null){
            inStance = new AdmobManager();
        }
        return inStance;
    }

    /**
     * Replaces any earlier interstitial with a new one for admobInterId; the listener is attached
     * on the calling thread, but loadAd is posted to the UI thread, so loading starts after this
     * method returns.
     */
    public void initAdmobInter(Activity context, String admobInterId){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(admobInterId);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: admob inter");
                // The same InterstitialAd object is kept after closing, so the next ad comes from
                // reloadAdmobInter rather than another init.
                onAdmobListener.onAdmobInterClosed();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad: admob inter");
                // errorCode is not passed on, so the listener only learns that loading failed, not
                // why.
                onAdmobListener.onAdmobInterLoadFalse();
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: admob inter");
                onAdmobListener.onAdmobInterLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        isAdmobInterInitialized = true;
    }

    /**
     * Requests a fresh ad into the existing interstitialAd on the UI thread; initAdmobInter must
     * have run first so the field is set.
     */
    public void reloadAdmobInter(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Returns false while init has not run yet; after that it returns the SDK's own loaded flag.
     */
    public boolean isAdmobInterLoaded(){
        if (interstitialAd != null){
            return interstitialAd.isLoaded();
        }else {
            return false;
        }
    }

    /**
     * Unlike the FAN and Unity show methods, this neither posts to the UI thread nor checks
     * isAdmobInterLoaded, so both are left to the caller.
     */
    public void showAdmobInter(){
        interstitialAd.show();
    }

    /**
     * Setting the listener and the first loadAd happen in one UI-thread runnable, in that order,
     * so the listener is in place before any load event can arrive.
     */
    public void initAdmobVideo(Activity context, String admobVideoId){
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.d(TAG, "onRewardedVideoAdLoaded: admob video");
                        onAdmobListener.onAdmobVideoLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Log.d(TAG, "onRewardedVideoAdClosed: admob video");
                        onAdmobListener.onAdmobVideoClosed();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        Log.d(TAG, "onRewarded: admob video");
                        // The listener is told first, then the launcher, and only if a launcher
                        // instance exists.
                        onAdmobListener.onAdmobVideoRewarded();
                        if (AndroidLauncher._instance != null)
                            AndroidLauncher._instance.onIMORewarded();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Log.d(TAG, "onRewardedVideoAdFailedToLoad: admob video");
                        onAdmobListener.onAdmobVideoLoadFalse();
                    }

                    // Has no @Override and only logs; the reward is granted in onRewarded, not on
                    // completion.
                    public void onRewardedVideoCompleted() {
                        Log.d(TAG, "onRewardedVideoCompleted: admob video");
                    }
                });
                // The ad unit id is passed with each load rather than stored here, which is why
                // reloadAdmobVideo takes it again.
                rewardedVideoAd.loadAd(admobVideoId,new AdRequest.Builder().build());
            }
        });
        isAdmobVideoInitialized = true;
    }

    /**
     * rewardedVideoAd must already have been set by initAdmobVideo before this runs.
     */
    public void reloadAdmobVideo(Activity context, String admobVideoId){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.loadAd(admobVideoId,new AdRequest.Builder().build());
            }
        });
    }

    public boolean isAdmobVideoLoaded(){
        if (rewardedVideoAd != null){
            return rewardedVideoAd.isLoaded();
        }else {
            return false;
        }
    }

    /**
     * Like showAdmobInter, this runs on the caller's thread and does not check isAdmobVideoLoaded
     * first.
     */
    public void showAdmobVideo(){
        rewardedVideoAd.show();
    }

    /**
     * One listener serves both ad types; a later call replaces the earlier one.
     */
    public void setOnAdmobListener(OnAdmobListener onAdmobListener) {
        this.onAdmobListener = onAdmobListener;
    }

    public boolean isAdmobInterInitialized() {
        return isAdmobInterInitialized;
    }

    public boolean isAdmobVideoInitialized() {
        return isAdmobVideoInitialized;
    }
}
