/*
 * Initializes Unity Ads once and shows two fixed placements, unityInter and unityVideo, routing
 * the SDK's ready, finish and error events through the inner UnityAdsListener to one
 * OnUnityListen. initUnityAds must run before either loaded check can return true, since both
 * return false while unityAdsListener is null. Both show methods post UnityAds.show to the
 * Activity's UI thread.
 */
package com.braranex.pluginads.manager;

import android.app.Activity;
import android.util.Log;

import com.solverix.diggi.android.AndroidLauncher;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityManager {

    public interface OnUnityListen{
        void onUnityVideoLoaded();
        void onUnityVideoReward();
        void onUnityVideoClose();
        void onUnityVideoLoadFalse();
        void onUnityInterLoaded();
        void onUnityInterClose();
        void onUnityInterSkip();
        void onUnityInterLoadFalse();
    }

    private static final String TAG = "NINHDZ-UnityManager";

    private static UnityManager instance;
    /**
     * Set through setOnUnityListen before initUnityAds, because the inner listener calls it
     * without a null check.
     */
    public OnUnityListen onUnityListen;

    public UnityAdsListener unityAdsListener;

    /**
     * These are the placement ids passed to UnityAds; the listener tells the two ad types apart
     * only by comparing against these strings.
     */
    public static final String unityInter = "video";
    public static final String unityVideo = "rewardedVideo";

    private UnityManager() {
    }

    public static UnityManager getInstance() {
        if (instance == null){
            instance = new UnityManager();
        }
        return instance;
    }

    /**
     * A new UnityAdsListener is stored on each call, but it is only passed to the SDK while
     * UnityAds is not yet initialized, so a second call leaves the SDK with the first listener
     * object.
     */
    public void initUnityAds(Activity context, String unityId){
        unityAdsListener = new UnityAdsListener();
        if (!UnityAds.isInitialized()){
            UnityAds.initialize(context,unityId,unityAdsListener);
        }
    }

    public boolean isUnityInterLoaded(){
        if (unityAdsListener != null){
            // isReady checks this one placement, and isInitialized adds the SDK-wide condition.
            return UnityAds.isReady(unityInter) && UnityAds.isInitialized();
        }else {
            return false;
        }

    }

    public boolean isUnityVideoLoaded(){
        if (unityAdsListener != null){
            return UnityAds.isReady(unityVideo) && UnityAds.isInitialized();
        }else {
            return false;
        }
    }

    public void showUnityInter(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityAds.show(context,unityInter);
            }
        });
    }

    public void showUnityVideo(Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityAds.show(context,unityVideo);
            }
        });
    }

    public void setOnUnityListen(OnUnityListen onUnityListen) {
        this.onUnityListen = onUnityListen;
    }

    public class UnityAdsListener implements IUnityAdsListener{

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d(TAG, "onUnityAdsReady: " + placementId);
            // Ready events for any other placement id are logged and otherwise ignored.
            if (placementId.equals(unityInter)){
                onUnityListen.onUnityInterLoaded();
            }
            if (placementId.equals(unityVideo)){
                onUnityListen.onUnityVideoLoaded();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d(TAG, "onUnityAdsStart: " + placementId);
            // nothing is done when a placement starts
            if (placementId.equals(unityInter)){

            }
            if (placementId.equals(unityVideo)){

            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Log.d(TAG, "onUnityAdsFinish: " + placementId);
            // For the interstitial, SKIPPED maps to onUnityInterSkip and COMPLETED to
            // onUnityInterClose; any other finish state fires no callback.
            if (placementId.equals(unityInter)){
                switch (finishState){
                    case SKIPPED:
                        onUnityListen.onUnityInterSkip();
                        break;
                    case COMPLETED:
                        onUnityListen.onUnityInterClose();
                        break;
                }
            }else {
                switch (finishState){
                    // Only a completed video grants the reward and notifies
                    // AndroidLauncher._instance, when a launcher runs; other finish states fire no callback.
                    case COMPLETED:
                        onUnityListen.onUnityVideoReward();
                        if (AndroidLauncher._instance != null)
                            AndroidLauncher._instance.onIMORewarded();
                        break;
                }
            }
        }

        /**
         * The error callback gives no placement id, so both LoadFalse callbacks fire on every
         * error, including one raised during initialization.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Log.d(TAG, "onUnityAdsError: " + message);
            onUnityListen.onUnityInterLoadFalse();
            onUnityListen.onUnityVideoLoadFalse();
        }
    }
}
