/*
 * Shared setup for the Android tests. newProcess clears, by reflection, the static fields listed
 * in SINGLETONS and resets the purchase system, so each activity a test builds gets new
 * controllers and managers. setWifi fixes the network type that the ad code sees. awaitMain pumps
 * the main looper while the plug-in's background threads finish. Tests call newProcess, then
 * setWifi, then build activities, in that order.
 */
package com.solverix.diggi.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.IAP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The plug-in and the services keep process-wide singletons; each test starts from a new process' state.
 */
final class AndroidTestSupport {

    /**
     * Each pair is a class name and a static field name, spelled exactly as declared
     * (AdmobManager's "inStance" included). getDeclaredField matches names exactly, so a
     * misspelling throws NoSuchFieldException and fails the test's setup.
     */
    private static final String[][] SINGLETONS = {
            {"com.braranex.pluginads.controller.AdsController", "instance"},
            {"com.braranex.pluginads.manager.FANManager", "instance"},
            {"com.braranex.pluginads.manager.UnityManager", "instance"},
            {"com.braranex.pluginads.manager.AdmobManager", "inStance"},
            {"com.google.android.gms.ads.MobileAds", "rewardedVideoAd"},
            {"com.unity3d.ads.UnityAds", "listener"},
            {"com.unity3d.ads.UnityAds", "showing"},
            {"io.branch.referral.Branch", "instance"},
            {"com.solverix.diggi.android.AndroidLauncher", "_instance"},
    };

    static void newProcess() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The receiver is null because the fields are static. Setting null into a primitive
            // field would throw IllegalArgumentException, so only reference fields belong in the
            // table.
            field.set(null, null);
        }
        // This field gets false rather than null, so it is reset outside the loop.
        Field initialized = Class.forName("com.unity3d.ads.UnityAds").getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // With no manager set, the next launcher installs a new IAP, which cancels purchases until
        // a test calls setPurchasesSucceed(true).
        PurchaseSystem.setManager(null);
        IAP.setPurchasesSucceed(false);
    }

    static void setWifi(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Off means a connected mobile network, not no network, so tests separate Wi-Fi from other
        // connections rather than online from offline.
        int type = connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(connectivityManager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds; the plug-in starts the ad networks on threads of its own.
     */
    static void awaitMain(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is polled every 5 ms for at most 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The final idle also runs when the condition held at once, so work posted by then has run
        // before the assertion, which reports what on failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }
}
