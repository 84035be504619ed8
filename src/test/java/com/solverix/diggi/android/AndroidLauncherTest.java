package com.solverix.diggi.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.braranex.pluginads.controller.AdsController;
import com.solverix.diggi.DiggiAndTreasureFiverGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void onCreateJoinsTheGameToItsPlatform() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        assertSame(launcher, Gdx.app);
        DiggiAndTreasureFiverGame game = (DiggiAndTreasureFiverGame) launcher.getApplicationListener();
        assertSame(launcher, game.myAdsHandler);
        assertSame(launcher, game.rewardedVideoAd);
        assertSame(launcher, game.shareLikeEmailGameRequests);
        assertSame(launcher, game.firebaseRequests);
        assertSame(launcher, game.branchRequests);
        AdsController ads = launcher.adsController;
        assertNotNull(ads.fanManager);
        assertNotNull(ads.unityManager);
        assertNotNull(ads.admobManager);
        assertTrue(PurchaseSystem.hasManager());
        assertTrue(PurchaseSystem.installed());
    }
}
