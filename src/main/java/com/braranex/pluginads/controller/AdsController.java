/*
 * Runs three ad networks, FAN, Unity and AdMob, behind one singleton and shows an interstitial or
 * rewarded video from whichever network has one ready. initAds stores the activity and ids and
 * registers this object as listener on all three managers. The init methods then load on
 * background threads, and only when AnotherUtil.isWifiConnected reports true. callShowInter and
 * callShowVideo try FAN, then Unity, then AdMob. In the callbacks, a failed FAN load brings in
 * AdMob, and most close callbacks, plus the Unity video reward, reload the matching FAN ad.
 */
package com.braranex.pluginads.controller;

import android.app.Activity;
import android.util.Log;

import com.braranex.pluginads.manager.AdmobManager;
import com.braranex.pluginads.manager.FANManager;
import com.braranex.pluginads.manager.UnityManager;
import com.braranex.pluginads.util.AnotherUtil;

public class AdsController implements FANManager.OnFanListener, UnityManager.OnUnityListen, AdmobManager.OnAdmobListener {
    private static final String TAG = "NINHDZ-" + AdsController.class.getSimpleName();
    /**
     * Created lazily by getInstance and held statically, so the controller and its fields outlive
     * any single activity.
     */
    private static AdsController instance = null;
    public FANManager fanManager;
    public UnityManager unityManager;
    public AdmobManager admobManager;
    /**
     * Host for every manager call and for runOnUiThread. It is null until initAds runs, so the
     * init methods, handleInterLoaded and handleVideoLoaded need initAds first.
     */
    public Activity activity;
    //FAN ADS
    public String fanInterId;
    public String fanVideoId;
    //Unity ads
    public String unityId;

    public String admobInterId;
    public String admobVideoId;

    @Override
    public void onFanInterLoaded() {
    }

    /**
     * Falls back to AdMob. The first failure starts AdMob through initInterAdmob and returns
     * without a reload; later failures reload AdMob only when it has no interstitial ready.
     */
    @Override
    public void onFanInterLoadFalse() {
        if (!admobManager.isAdmobInterInitialized()) {
            initInterAdmob();
            return;
        }
        if (!admobManager.isAdmobInterLoaded()) {
            admobManager.reloadAdmobInter(activity);
        }
    }

    @Override
    public void onFanInterClose() {
        fanManager.reloadFANInter(activity);
    }

    @Override
    public void onFanVideoLoaded() {

    }

    @Override
    public void onFanVideoRewarded() {

    }

    @Override
    public void onFanVideoClosed() {
        fanManager.reloadFANVideo(activity);

    }

    /**
     * Same fallback as onFanInterLoadFalse, except that the reload passes the AdMob video unit id
     * explicitly.
     */
    @Override
    public void onFanVideoLoadFalse() {
        if (!admobManager.isAdmobVideoInitialized()) {
            initVideoAdmob();
            return;
        }
        if (!admobManager.isAdmobVideoLoaded()) {
            admobManager.reloadAdmobVideo(activity,admobVideoId);
        }
    }

    @Override
    public void onUnityInterLoaded() {

    }

    @Override
    public void onUnityInterLoadFalse() {

    }

    /**
     * A closed Unity interstitial reloads FAN rather than Unity, so FAN, which callShowInter tries
     * first, can be ready again.
     */
    @Override
    public void onUnityInterClose() {
        fanManager.reloadFANInter(activity);
    }

    @Override
    public void onUnityInterSkip() {

    }

    @Override
    public void onUnityVideoLoaded() {

    }

    @Override
    public void onUnityVideoLoadFalse() {

    }

    /**
     * The FAN video is reloaded on the Unity reward, because onUnityVideoClose does nothing.
     */
    @Override
    public void onUnityVideoReward() {
        fanManager.reloadFANVideo(activity);
    }

    @Override
    public void onUnityVideoClose() {

    }

    @Override
    public void onAdmobInterLoaded() {

    }

    /**
     * Closing an AdMob ad also reloads the FAN slot rather than the AdMob one.
     */
    @Override
    public void onAdmobInterClosed() {
        fanManager.reloadFANInter(activity);
    }

    @Override
    public void onAdmobInterLoadFalse() {

    }

    @Override
    public void onAdmobVideoLoaded() {

    }

    @Override
    public void onAdmobVideoRewarded() {

    }

    @Override
    public void onAdmobVideoClosed() {
        fanManager.reloadFANVideo(activity);
    }

    @Override
    public void onAdmobVideoLoadFalse() {

    }

    /**
     * Private, so getInstance is the only way to get the controller.
     */
    private AdsController() {

    }

    public static AdsController getInstance() {
        if (instance == null) {
            instance = new AdsController();
        }
        return instance;
    }

    public void initAds(Activity activity, String fanInterId,
                        String fanVideoId,
                        String unityId,
                        String admobInterId,
                        String admobVideoId) {
        // The activity, ids and listeners are overwritten on every call, so an activity recreated
        // (e.g. after a rotation) replaces the destroyed one.
        this.activity = activity;
        this.fanInterId = fanInterId;
        this.fanVideoId = fanVideoId;
        this.unityId = unityId;
        this.admobInterId = admobInterId;
        this.admobVideoId = admobVideoId;
        // Each manager is fetched as its own singleton and gets this controller as its listener,
        // so callbacks from all three networks arrive at the handlers above.
        fanManager = FANManager.getInstance();
        fanManager.setOnFanListener(this);
        unityManager = UnityManager.getInstance();
        unityManager.setOnUnityListen(this);
        admobManager = AdmobManager.getInStance();
        admobManager.setOnAdmobListener(this);

    }

    /**
     * The thread reads activity and fanInterId only when it runs, so initAds must have set them.
     * Without Wi-Fi nothing loads and only a debug line is logged, and callShowInter then falls
     * through to the other networks.
     */
    public void initInterFAN() {
        if (AnotherUtil.isWifiConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fanManager.initFANInter(activity,fanInterId);
                }
            });
            thread.start();
        } else {
            Log.d(TAG, "initInterFAN: not contected - not init interFan");
        }
    }

    public void showInterFAN() {
        fanManager.showFANInter(activity);
    }



    public void initVideoFAN() {
        if (AnotherUtil.isWifiConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fanManager.initFANVideo(activity,fanVideoId);
                }
            });
            thread.start();
        } else{
            Log.d(TAG, "initVideoFAN: not contected - not init videoFAN");
        }
    }

    public void showVideoFAN() {
        fanManager.showFANVideo(activity);
    }

    public void initUnityAds() {
        if (AnotherUtil.isWifiConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    unityManager.initUnityAds(activity,unityId);
                }
            });
            thread.start();
        } else
            Log.d(TAG, "initUnityAds: not contected - not init Unity");
    }

    public void showUnityInter() {
        unityManager.showUnityInter(activity);
    }

    public void showUnityVideo() {
        unityManager.showUnityVideo(activity);
    }

    /**
     * Called from onFanInterLoadFalse as the fallback; it uses the same Wi-Fi check and thread
     * pattern as initInterFAN.
     */
    public void initInterAdmob() {
        if (AnotherUtil.isWifiConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    admobManager.initAdmobInter(activity,admobInterId);
                }
            });
            thread.start();
        } else
            Log.d(TAG, "initInterAdmob: not contected - not init interAdmob");
    }

    public void initVideoAdmob() {
        if (AnotherUtil.isWifiConnected(activity)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    admobManager.initAdmobVideo(activity,admobVideoId);
                }
            });
            thread.start();
        } else
            Log.d(TAG, "initVideoAdmob: not contected - not init videoAdmob");
    }

    public void showAdmobInter() {
        admobManager.showAdmobInter();
    }

    public void showAdmobVideo() {
        admobManager.showAdmobVideo();
    }

    /**
     * The first network with a loaded interstitial is shown, and the method returns. FAN and Unity
     * are checked and shown on the calling thread, while the AdMob check and show are posted to
     * the UI thread. Before initAds all three managers are null, so nothing happens.
     */
    public void callShowInter(){
        if (fanManager!= null  && fanManager.isFANInterLoaded()){
            showInterFAN();
            return;
        }

        if (unityManager!= null && unityManager.isUnityInterLoaded()){
            showUnityInter();
            return;
        }

        if (admobManager!= null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (admobManager.isAdmobInterLoaded()){
                        showAdmobInter();
                    }
                }
            });
        }
    }

    /**
     * Only logs whether at least one network has an interstitial ready; it shows nothing. It uses
     * all three managers without null checks, so initAds must have run.
     */
    public void handleInterLoaded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fanManager.isFANInterLoaded() && !unityManager.isUnityInterLoaded() && !admobManager.isAdmobInterLoaded())
                    Log.d(TAG, "handleInterLoadFalse");
                else
                    Log.d(TAG, "handleInterLoaded");
            }
        });
    }

    public void handleVideoLoaded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fanManager.isFANVideoLoaded() && !unityManager.isUnityVideoLoaded() && !admobManager.isAdmobVideoLoaded())
                    Log.d(TAG, "handleVideoLoadFalse");
                else
                    Log.d(TAG, "handleVideoLoaded");
            }
        });
    }

    /**
     * Same FAN, Unity, AdMob order and threading as callShowInter, using the video readiness
     * checks.
     */
    public void callShowVideo(){
        if (fanManager!= null  && fanManager.isFANVideoLoaded()){
            showVideoFAN();
            return;
        }

        if (unityManager!= null && unityManager.isUnityVideoLoaded()){
            showUnityVideo();
            return;
        }

        if (admobManager!= null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (admobManager.isAdmobVideoLoaded()){
                        showAdmobVideo();
                    }
                }
            });
        }
    }

}
