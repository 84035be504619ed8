/*
 * Android activity that starts the libGDX game and passes itself to the game as the handler for
 * ads, sharing, analytics and referral requests. onCreate initializes the game, copies the default
 * data files to local storage, sets up billing, the Firebase and Facebook loggers and the shared
 * ad controller, in that order. onStart then opens a Branch session with the data of the current
 * intent. Requests from the game that show UI or call the referral SDK are posted with
 * runOnUiThread. The package-level ad fields are shared with RequestInterstitialTask,
 * ShowInterstitialTask and AppLovinLoadListener, which read or write them directly.
 */
package com.solverix.diggi.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.solverix.diggi.DiggiAndTreasureFiverGame;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.FullScreenRequestHandler;
import com.solverix.diggi.Helpers.VideoAdsCallback;
import com.solverix.diggi.Helpers.VideoAdsRequest;
import com.solverix.diggi.Screens.DirectedGame;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braranex.pluginads.controller.AdsController;

import java.util.List;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class AndroidLauncher extends AndroidApplication implements FullScreenRequestHandler, VideoAdsRequest, DirectedGame.ShareLikeEmailGameRequests, DirectedGame.FirebaseRequests, DirectedGame.BranchRequests {

    private RewardedVideoAd mAd;
    private boolean result;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Callback from the most recent showVideoAd request. onIMORewarded and onRewarded call it, and
     * it stays in place for later rewards until another request replaces it.
     */
    VideoAdsCallback videoAdsCallback = null;
    /**
     * Set in initIMOAds during onCreate, so showInterstital and showVideoAd depend on onCreate
     * having run first.
     */
    public AdsController adsController;

    /**
     * Written by AppLovinLoadListener when an ad arrives. ShowInterstitialTask shows it only when
     * the AdMob interstitial is not loaded.
     */
    AppLovinAd currentAd;
    /**
     * Assigned on every construction, so it refers to the most recently created launcher.
     */
    public static AndroidLauncher _instance;
    /**
     * Read by RequestInterstitialTask to decide whether to load, and by ShowInterstitialTask to
     * decide whether to show.
     */
    InterstitialAd interstitialAd;
    /**
     * Used by ShowInterstitialTask to render currentAd.
     */
    AppLovinInterstitialAdDialog interstitialApplovinAd;
    /**
     * Created in onCreate and used by logFacebookAchieveLevelEvent, so level events must arrive
     * after onCreate.
     */
    private AppEventsLogger facebookLogger;

    public AndroidLauncher() {
        super();
        _instance = this;
    }

    /**
     * The identifiers go to the controller through initAds before any per-network init call. Then
     * each network's interstitial and video units are initialized.
     */
    private void initIMOAds(){
        adsController = AdsController.getInstance();
        adsController.initAds(this,"YOUR_FAN_PLACEMENT_ID_1" ,
                "YOUR_FAN_PLACEMENT_ID_2","YOUR_UNITY_GAME_ID",
                "YOUR_ADMOB_AD_UNIT_ID_1",
                "YOUR_ADMOB_AD_UNIT_ID_2");
        adsController.initInterFAN();
        adsController.initVideoFAN();
        adsController.initUnityAds();
        adsController.initInterAdmob();
        adsController.initVideoAdmob();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The same activity is passed once for each handler role the game constructor takes.
        DiggiAndTreasureFiverGame diggiAndTreasureFiverGame = new DiggiAndTreasureFiverGame(this,this,this,this, this);
        initialize(diggiAndTreasureFiverGame, config);
        // The game reads its default data from "assets/bin/" under local storage.
        for (String name : new String[]{"default_game_data", "default_levels_data"})
            Gdx.files.internal("bin/" + name).copyTo(Gdx.files.local("assets/bin/" + name));
        diggiAndTreasureFiverGame.initializeInAppBillingForAndroid();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //facebook analytics
        facebookLogger =  AppEventsLogger.newLogger(this);

        // Ads are set up last, after the game and both analytics loggers exist.
        initIMOAds();
    }

    @Override
    public void onStart() {
        super.onStart();

        Branch branch = Branch.getInstance();

        branch.initSession(new Branch.BranchUniversalReferralInitListener(){
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                // A failed session start is only logged, and the game keeps running without
                // referral data.
                if (error != null) {
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    @Override
    public void onShareGame() {
        Uri location =Uri.parse("http://instagram.com/");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, location);
        instagramIntent.setPackage("com.instagram.android");
        if (isIntentAvailable(this, instagramIntent)) {
            startActivity(instagramIntent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/")));
        }
    }
    /**
     * Returns true when at least one activity matches the intent with the default category.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    @Override
    public void onFacebookLike() {
        try {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + Constants.FACEBOOK_PAGE_ID));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.FACEBOOK_URL)));
        }
    }

    @Override
    public void onEmailClient() {
        Intent emailIntent=new Intent(Intent.ACTION_VIEW);
        Uri data=Uri.parse("mailto:?subject=" +
                Constants.SUPPORT_SUBJECT + "&to=" + Constants.SUPPORT_EMAIL);
        emailIntent.setData(data);
        startActivity(emailIntent);
    }

    private void loadRewardedVideoAd() {
    }

    @Override
    public void showAds(boolean show) {

    }

    @Override
    public void showInterstital() {
        // Interstitial display is fully delegated to the shared ad controller.
        adsController.callShowInter();
    }

    @Override
    public boolean showVideoAd(final VideoAdsCallback callback) {
        // The video is started on the UI thread. The callback is kept so that onIMORewarded or
        // onRewarded can reward the user later. The request is always taken, so true is returned
        // at once on the calling thread instead of a flag the posted runnable may not have set yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.callShowVideo();
                // The callback is stored on the UI thread right after the show call, in the same
                // runnable. A reward delivered after this point reaches this request's callback.
                videoAdsCallback = callback;
                result = true;

            }
        });
        return true;
    }

    @Override
    public void loadInterstital() {
    }


    public  void onRewardedVideoAdLoaded() {
    }

    public void onRewardedVideoAdOpened() {
    }

    public void onRewardedVideoStarted() {
    }

    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Pays out through the callback of the last showVideoAd request. If no request has been made,
     * nothing happens.
     */
    public void onIMORewarded(){
        if(videoAdsCallback != null) {
            videoAdsCallback.rewardUserForCompletedVideo();
        }
    }
    /**
     * The RewardItem is not read. Any reward triggers the same single callback as onIMORewarded.
     */
    public void onRewarded(RewardItem reward) {
        if(videoAdsCallback != null) {
            videoAdsCallback.rewardUserForCompletedVideo();
        }
    }

    public  void onRewardedVideoAdLeftApplication() {
    }

    public  void onRewardedVideoAdFailedToLoad(int errorCode) {
        loadRewardedVideoAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Facebook activation is logged on every resume and paired with the deactivation logged in
        // onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFirebaseLevelEvent(int levelNumber, Boolean result, int levelDiff) {
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.LEVEL, levelNumber);
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, levelDiff);
        bundle.putBoolean(FirebaseAnalytics.Param.VALUE, result);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);

        logFacebookAchieveLevelEvent(Integer.toString(levelNumber), result);
    }

    /**
     * Logs the Facebook achieved-level event with the level as text and the success flag.
     */
    public void logFacebookAchieveLevelEvent(String levelNumberStr, Boolean result) {

        Bundle bundle = new Bundle();
        bundle.putString( AppEventsConstants.EVENT_PARAM_LEVEL, levelNumberStr);
        bundle.putBoolean(AppEventsConstants.EVENT_PARAM_SUCCESS, result);
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
    }

    @Override
    public void onFirebaseBuyLevelEvent(int levelNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt("level_number", levelNumber);
        mFirebaseAnalytics.logEvent("buy_level", bundle);
    }

    @Override
    public void onCreteAndShareRewardLink() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LinkProperties linkProperties = new LinkProperties()
                        .setChannel("facebook")
                        .setFeature("sharing")
                        .setCampaign("content 123 launch");

                ShareSheetStyle shareSheetStyle = new ShareSheetStyle(AndroidLauncher.this, "Check this out!", "This game is awesome: ")
                        .setCopyUrlStyle(ContextCompat.getDrawable(AndroidLauncher.this, android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                        .setMoreOptionStyle(ContextCompat.getDrawable(AndroidLauncher.this, android.R.drawable.ic_menu_search), "Show more")
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                        .setAsFullWidthStyle(true)
                        .setSharingTitle("Share With");

                BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                        .setCanonicalIdentifier("content/12345")
                        .setTitle("Diggi & The Treasure Fever")
                        .setContentDescription("Best game for 2018")
                        .setContentImageUrl("http://game-media.example/images/diggi_branch_referral.png")
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

                branchUniversalObject.showShareSheet(AndroidLauncher.this,
                        linkProperties,
                        shareSheetStyle,
                        new Branch.BranchLinkShareListener(){
                            @Override
                            public void onShareLinkDialogLaunched() {}
                            @Override
                            public void onShareLinkDialogDismissed() {}
                            @Override
                            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {}
                            @Override
                            public void onChannelSelected(String channelName) {
                            }
                        });
            }
        });
    }

    @Override
    public void checkForReferralRewards(final DirectedGame.BranchCallback branchCallBack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Branch.getInstance().loadRewards(new Branch.BranchReferralStateChangedListener() {
                    @Override
                    public void onStateChanged(boolean changed, BranchError error) {
                        if (error == null && changed) {
                            if (branchCallBack != null) {
                                int credits = Branch.getInstance().getCredits();
                                branchCallBack.rewardUserForReferralCallback(credits);
                            }
                        } else {
                            if (branchCallBack != null) {
                                branchCallBack.rewardUserForReferralCallback(0);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void redeemRewards(int coins) {
        Branch.getInstance().redeemRewards(coins);
    }

    @Override
    public void setIdentity(final String userId) {
        // A null userId is ignored. Otherwise the identity is set on the UI thread, after this
        // method has returned.
        if(userId != null && Branch.getInstance() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Branch.getInstance().setIdentity(userId);
                }
            });
        }
    }
}
