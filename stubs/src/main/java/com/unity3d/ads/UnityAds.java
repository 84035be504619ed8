// Stand-in for Unity Ads (ad service, not rebuilt): once initialized every placement is ready; showing one reports
// it started and completed on the main looper, then ready again.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static String showing;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Any placement not showing is ready once initialized, while the real SDK waits for content.
     */
    public static boolean isReady(String placementId) {
        return initialized && !placementId.equals(showing);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        showing = placementId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always finishes COMPLETED at once, with no playback.
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                showing = null;
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
