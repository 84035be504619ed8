/*
 * Robolectric tests of what building AndroidLauncher sets up: the libGDX application, the game's
 * platform hooks, the ad managers, the purchase system and local copies of bundled data. They also
 * check that ads start only on Wi-Fi, that lifecycle steps log Branch sessions and app activation
 * and deactivation, and that the messaging service is declared. Every test starts from a reset
 * process state. The other test classes reuse logs to read ShadowLog messages by tag.
 */
package com.solverix.diggi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.braranex.pluginads.controller.AdsController;
import com.google.firebase.messaging.RemoteMessage;
import com.solverix.diggi.DiggiAndTreasureFiverGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Before
    public void newProcess() throws Exception {
        AndroidTestSupport.newProcess();
    }

    @Test
    public void onCreateJoinsTheGameToItsPlatform() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        assertSame(launcher, Gdx.app);
        DiggiAndTreasureFiverGame game = (DiggiAndTreasureFiverGame) launcher.getApplicationListener();
        // The launcher itself is handed to the game for every platform role, so each field must be
        // that same object.
        assertSame(launcher, game.myAdsHandler);
        assertSame(launcher, game.rewardedVideoAd);
        assertSame(launcher, game.shareLikeEmailGameRequests);
        assertSame(launcher, game.firebaseRequests);
        assertSame(launcher, game.branchRequests);
        AdsController ads = launcher.adsController;
        assertNotNull(ads.fanManager);
        assertNotNull(ads.unityManager);
        assertNotNull(ads.admobManager);
        // newProcess cleared the manager, so one exists only if creation set it up again.
        // installed() is true once install ran with an observer.
        assertTrue(PurchaseSystem.hasManager());
        assertTrue(PurchaseSystem.installed());
        // Creation copies the bundled level data into local storage under assets/bin; equal text
        // shows the copy is whole. The game data file must be copied too.
        assertEquals(Gdx.files.internal("bin/default_levels_data").readString(), Gdx.files.local("assets/bin/default_levels_data").readString());
        assertTrue(Gdx.files.local("assets/bin/default_game_data").exists());
    }

    @Test
    public void adsStartOnWifiOnly() throws Exception {
        AndroidTestSupport.setWifi(false);
        AdsController ads = Robolectric.buildActivity(AndroidLauncher.class).setup().get().adsController;
        // With nothing to wait for, the sleep gives the plug-in's threads time to act. awaitMain
        // with a constant true skips its loop and idles the main looper once, so any posted start
        // would have run before the checks.
        Thread.sleep(100);
        AndroidTestSupport.awaitMain("nothing starts without Wi-Fi", () -> true);
        assertFalse(ads.fanManager.isFANInterLoaded());
        assertFalse(ads.unityManager.isUnityInterLoaded());
        assertFalse(ads.admobManager.isAdmobInterInitialized());

        // Singletons are cleared again so the Wi-Fi run starts from the same state as a new
        // process.
        AndroidTestSupport.newProcess();
        AndroidTestSupport.setWifi(true);
        AdsController wifiAds = Robolectric.buildActivity(AndroidLauncher.class).setup().get().adsController;
        AndroidTestSupport.awaitMain("every network loads on Wi-Fi", () -> wifiAds.fanManager.isFANInterLoaded()
                && wifiAds.fanManager.isFANVideoLoaded() && wifiAds.unityManager.isUnityVideoLoaded()
                && wifiAds.admobManager.isAdmobInterLoaded() && wifiAds.admobManager.isAdmobVideoLoaded());
    }

    @Test
    public void lifecycleReportsSessionsAndActivation() throws Exception {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.invalid/first")));
        controller.setup();
        AndroidTestSupport.awaitMain("session started", () -> logs("Branch").contains("session started, link https://link.invalid/first"));
        // Activation is logged under the app's package name during setup, which is why later tests
        // find the level event second under this tag.
        assertTrue(logs("AppEventsLogger").contains("activateApp com.diggyadventure.maze"));

        controller.pause();
        assertTrue(logs("AppEventsLogger").contains("deactivateApp com.diggyadventure.maze"));
        controller.stop();
        // The new link arrives while the activity is stopped. start must open a session with the
        // newest intent's link rather than the one the activity was built with.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.invalid/second")));
        controller.start();
        assertTrue(logs("Branch").contains("session started, link https://link.invalid/second"));
    }

    @Test
    public void messagingServiceIsDeclaredAndTakesMessages() {
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT"), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        // An empty RemoteMessage holds no data or notification; this passes as long as handling it
        // throws nothing.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(new Bundle()));
    }

    static List<String> logs(String tag) {
        // Only the message text is kept, in logged order, so tests can match whole messages or
        // pick them by index.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
