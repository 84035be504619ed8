/*
 * Starts the game in a desktop window and acts as every platform bridge the game expects, so game
 * code that calls ad, sharing, analytics or referral hooks runs unchanged. Each hook only logs,
 * except that the video and referral hooks call their callbacks straight away. The window has a
 * fixed size scaled from the game's design resolution, and focus changes are forwarded to the game
 * as pause and resume.
 */
package com.solverix.diggi.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.solverix.diggi.DiggiAndTreasureFiverGame;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.FullScreenRequestHandler;
import com.solverix.diggi.Helpers.VideoAdsCallback;
import com.solverix.diggi.Helpers.VideoAdsRequest;
import com.solverix.diggi.Screens.DirectedGame;

/**
 * The desktop start and its platform bridge. The desktop has no ads, sharing, analytics or
 * referrals: each request is logged, a rewarded video counts as watched at once, and a referral
 * check finds no credits.
 */
public class DesktopLauncher implements FullScreenRequestHandler, VideoAdsRequest, DirectedGame.ShareLikeEmailGameRequests, DirectedGame.FirebaseRequests, DirectedGame.BranchRequests {

    private static final String TAG = "DesktopLauncher";
    /**
     * The window is 40% of the design resolution in each direction, and resizing is turned off so
     * that this size holds.
     */
    private static final float WINDOW_SCALE = 0.4f;

    public static void main(String[] args) {
        DesktopLauncher platform = new DesktopLauncher();
        // The same object is passed for all five platform roles, since it implements every
        // interface.
        final DiggiAndTreasureFiverGame game = new DiggiAndTreasureFiverGame(platform, platform, platform, platform, platform);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Diggi");
        // The int cast truncates, so a fractional scaled size rounds down to whole pixels.
        config.setWindowedMode((int) (Constants.SCREEN_WIDTH * WINDOW_SCALE), (int) (Constants.SCREEN_HEIGHT * WINDOW_SCALE));
        config.setResizable(false);
        // Preferences are kept beside the saves, in the working directory.
        config.setPreferencesConfig(".prefs/", Files.FileType.Local);
        // As on Android, where the game is paused when it leaves the foreground.
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void focusLost() {
                game.pause();
            }

            @Override
            public void focusGained() {
                game.resume();
            }
        });
        // Creating the application opens the window and runs its loop; main goes no further until
        // the application ends.
        new Lwjgl3Application(game, config);
    }

    @Override
    public void showAds(boolean show) {
        Gdx.app.log(TAG, "showAds " + show);
    }

    @Override
    public void loadInterstital() {
        Gdx.app.log(TAG, "loadInterstital");
    }

    @Override
    public void showInterstital() {
        Gdx.app.log(TAG, "showInterstital");
    }

    @Override
    public boolean showVideoAd(VideoAdsCallback videoAdsCallback) {
        Gdx.app.log(TAG, "showVideoAd: watched");
        // The reward callback runs inside this call, before it returns true, so the game's reward
        // code runs synchronously on the caller's thread.
        videoAdsCallback.rewardUserForCompletedVideo();
        return true;
    }

    @Override
    public void onShareGame() {
        Gdx.app.log(TAG, "onShareGame");
    }

    @Override
    public void onFacebookLike() {
        Gdx.app.log(TAG, "onFacebookLike");
    }

    @Override
    public void onEmailClient() {
        Gdx.app.log(TAG, "onEmailClient");
    }

    @Override
    public void onFirebaseLevelEvent(int levelNumber, Boolean result, int levelDiff) {
        Gdx.app.log(TAG, "onFirebaseLevelEvent level " + levelNumber + " passed " + result + " plays " + levelDiff);
    }

    @Override
    public void onFirebaseBuyLevelEvent(int levelNumber) {
        Gdx.app.log(TAG, "onFirebaseBuyLevelEvent level " + levelNumber);
    }

    @Override
    public void onCreteAndShareRewardLink() {
        Gdx.app.log(TAG, "onCreteAndShareRewardLink");
    }

    @Override
    public void checkForReferralRewards(DirectedGame.BranchCallback branchCallBack) {
        Gdx.app.log(TAG, "checkForReferralRewards: 0 credits");
        // Reports zero referrals synchronously, so the caller's callback runs before
        // checkForReferralRewards returns.
        branchCallBack.rewardUserForReferralCallback(0);
    }

    @Override
    public void redeemRewards(int coins) {
        Gdx.app.log(TAG, "redeemRewards " + coins);
    }

    @Override
    public void setIdentity(String userId) {
        Gdx.app.log(TAG, "setIdentity " + userId);
    }
}
