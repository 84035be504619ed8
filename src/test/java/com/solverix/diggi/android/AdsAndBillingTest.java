/*
 * Robolectric tests for the ad plug-in's AdsController, reached through AndroidLauncher and
 * MainActivity, and for the game's purchase path. Before each test, process-wide singletons are
 * cleared and Wi-Fi is switched on. Ads load on background threads and report on the main looper,
 * so every check that depends on a load or close waits with awaitMain. FAN load counts come from
 * log lines through fanLoads. Purchase results reach listeners through the launcher's runnable
 * queue, and runGameRunnables drains that queue by hand.
 */
package com.solverix.diggi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.utils.Array;
import com.braranex.pluginads.MainActivity;
import com.braranex.pluginads.R;
import com.braranex.pluginads.controller.AdsController;
import com.braranex.pluginads.manager.NetworkManager;
import com.solverix.diggi.Helpers.InAppPurchaseSystem.PURCHASE_TYPE;
import com.solverix.diggi.Screens.DirectedGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {

    @Before
    public void newProcess() throws Exception {
        AndroidTestSupport.newProcess();
        // Wi-Fi is set before any activity is built, since AndroidLauncherTest shows that no ad
        // network starts without it.
        AndroidTestSupport.setWifi(true);
    }

    @Test
    public void interstitialsShowInTheOrderFanUnityAdmob() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AdsController ads = launcher.adsController;
        AndroidTestSupport.awaitMain("loaded", () -> ads.fanManager.isFANInterLoaded() && ads.admobManager.isAdmobInterLoaded());

        // Each call uses the first network still loaded, in the order FAN, Unity, AdMob. The first
        // call empties FAN while Unity stays ready, the second empties Unity, and the third
        // empties AdMob.
        launcher.showInterstital();
        assertFalse(ads.fanManager.isFANInterLoaded());
        assertTrue(ads.unityManager.isUnityInterLoaded());
        launcher.showInterstital();
        assertFalse(ads.unityManager.isUnityInterLoaded());
        assertTrue(ads.admobManager.isAdmobInterLoaded());
        launcher.showInterstital();
        assertFalse(ads.admobManager.isAdmobInterLoaded());

        // Each close (FAN, Unity completed, AdMob) reloads the FAN interstitial.
        AndroidTestSupport.awaitMain("FAN reloaded", () -> fanLoads("inter") == 4);
        // The count of 4 is the first load plus one reload for each of the three closes, so a
        // missed close would leave it at 3.
        assertTrue(ads.fanManager.isFANInterLoaded());
    }

    @Test
    public void completedVideoRewardsTheCallbackGivenToShowVideoAd() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AndroidTestSupport.awaitMain("loaded", () -> launcher.adsController.fanManager.isFANVideoLoaded());
        // One-element arrays let the lambdas below write results, because captured locals must be
        // effectively final.
        int[] rewards = {0};
        boolean[] shown = {false};

        // The game asks from its render thread, not the UI thread.
        Thread renderThread = new Thread(() -> shown[0] = launcher.showVideoAd(() -> rewards[0]++));
        renderThread.start();
        renderThread.join();

        // shown is read only after join, so the render thread's write is visible. The reward
        // itself arrives later on the main looper, hence the wait.
        assertTrue(shown[0]);
        AndroidTestSupport.awaitMain("rewarded", () -> rewards[0] == 1);
        // 2 is the first load plus one reload after the video closed.
        AndroidTestSupport.awaitMain("FAN video reloaded after close", () -> fanLoads("Video") == 2);
    }

    @Test
    public void fanFailuresBringInAdmobAndUnityRewardsReloadFanVideo() throws Exception {
        // MainActivity carries its own AdsController, so the fallback path runs here without the
        // game launcher.
        AdsController ads = Robolectric.buildActivity(MainActivity.class).setup().get().adsController;
        AndroidTestSupport.awaitMain("FAN loaded", () -> ads.fanManager.isFANInterLoaded() && ads.fanManager.isFANVideoLoaded());
        // AdMob has not been started while FAN succeeds; the failure callbacks below are what
        // start it.
        assertFalse(ads.admobManager.isAdmobInterInitialized());

        // The failure callbacks are called by hand, as if FAN had reported them.
        ads.onFanInterLoadFalse();
        ads.onFanVideoLoadFalse();
        AndroidTestSupport.awaitMain("AdMob started", () -> ads.admobManager.isAdmobInterLoaded() && ads.admobManager.isAdmobVideoLoaded());

        ads.showAdmobInter();
        AndroidTestSupport.awaitMain("AdMob closed", () -> !ads.admobManager.isAdmobInterLoaded());
        // A further FAN failure after the AdMob ad closed must load AdMob again.
        ads.onFanInterLoadFalse();
        AndroidTestSupport.awaitMain("AdMob reloaded", () -> ads.admobManager.isAdmobInterLoaded());

        // A Unity reward alone must trigger a second FAN video load.
        ads.onUnityVideoReward();
        AndroidTestSupport.awaitMain("FAN video reloaded", () -> fanLoads("Video") == 2);
    }

    @Test
    public void demoButtonsShowAnInterstitialAndAVideoThatReloads() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsController ads = activity.adsController;
        AndroidTestSupport.awaitMain("FAN loaded", () -> ads.fanManager.isFANInterLoaded() && ads.fanManager.isFANVideoLoaded());

        // Both buttons come from the plug-in's own layout, and each click shows the matching FAN
        // ad, leaving it unloaded.
        activity.findViewById(R.id.btn_inter).performClick();
        activity.findViewById(R.id.btn_video).performClick();

        assertFalse(ads.fanManager.isFANInterLoaded());
        assertFalse(ads.fanManager.isFANVideoLoaded());
        // No launcher runs here: the completed video closes and reloads all the same.
        AndroidTestSupport.awaitMain("FAN video reloaded after close", () -> fanLoads("Video") == 2);
    }

    @Test
    public void recreatedActivityIsTheOneAdsUse() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AdsController ads = controller.get().adsController;

        controller.recreate();

        // ads was taken before recreation, so its activity field must now be the new instance: the
        // controller follows the activity rather than being rebuilt.
        assertSame(controller.get(), ads.activity);
    }

    @Test
    public void wifiReceiverRegistersAndUnregisters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent carries only the Wi-Fi state action, so the check finds a receiver exactly
        // when one is registered for that action.
        Intent wifiChanged = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);

        NetworkManager.getInstance().registerReceiver(activity);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(wifiChanged));
        NetworkManager.getInstance().unRegisterReceiver(activity);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(wifiChanged));
    }

    @Test
    public void purchasesAnswerUnpaidUnlessLetSucceed() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        DirectedGame game = (DirectedGame) launcher.getApplicationListener();
        List<PURCHASE_TYPE> first = new ArrayList<>();
        List<PURCHASE_TYPE> second = new ArrayList<>();
        game.addPurchaseListener(first::add);
        game.addPurchaseListener(second::add);

        // newProcess left IAP failing, so the store cancels this request and listeners get ERROR
        // rather than the SKU.
        game.getInAppPurchaseSystem().requestPurchase(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_2.value);
        // The result reaches the listeners only when the launcher's queued runnables run.
        runGameRunnables(launcher);
        assertEquals(List.of(PURCHASE_TYPE.ERROR), first);

        IAP.setPurchasesSucceed(true);
        // The stub also cancels a SKU that has no offer in the store config, so this success shows
        // that the SKU is configured.
        game.getInAppPurchaseSystem().requestPurchase(PURCHASE_TYPE.SKU_DIGGI_UNLOCK_LEVEL.value);
        runGameRunnables(launcher);
        assertEquals(List.of(PURCHASE_TYPE.ERROR, PURCHASE_TYPE.SKU_DIGGI_UNLOCK_LEVEL), first);
        // Both listeners must receive every result, in the same order.
        assertEquals(first, second);
    }

    /**
     * The queue is copied and cleared before running, so runnables posted during the loop stay
     * queued for the next drain instead of changing the array being iterated.
     */
    private static void runGameRunnables(AndroidLauncher launcher) {
        Array<Runnable> runnables = new Array<>(launcher.getRunnables());
        launcher.getRunnables().clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    /**
     * Counts exact messages under the FAN manager's log tag. kind must match the logged text's
     * case: "inter" is lower case, "Video" capitalised.
     */
    private static int fanLoads(String kind) {
        return (int) AndroidLauncherTest.logs("NINHDZ-FANManager").stream().filter(m -> m.equals("onAdLoaded: FAN " + kind)).count();
    }
}
