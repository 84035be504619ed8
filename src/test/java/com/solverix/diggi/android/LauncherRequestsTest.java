/*
 * Robolectric tests for requests the game makes through AndroidLauncher: opening share, like and
 * email targets, logging level events, building a reward link, and checking referral credits and
 * identity with Branch. Each test resets process state and builds a new launcher. Started intents
 * are read from the shadow activity. installActivity fakes an installed app by registering a
 * component and an intent filter with the shadow package manager.
 */
package com.solverix.diggi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.solverix.diggi.Helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.branch.referral.Branch;

@RunWith(RobolectricTestRunner.class)
public class LauncherRequestsTest {

    private AndroidLauncher launcher;
    private ShadowActivity shadowLauncher;

    @Before
    public void setUp() throws Exception {
        AndroidTestSupport.newProcess();
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowLauncher = shadowOf(launcher);
    }

    @Test
    public void shareGameOpensInstagramAppWhenItResolvesElseTheWebPage() {
        launcher.onShareGame();
        Intent web = shadowLauncher.getNextStartedActivity();
        assertEquals(Uri.parse("http://instagram.com/"), web.getData());
        // No app handles the view yet, so the intent is left without a package and opens the web
        // page.
        assertNull(web.getPackage());

        // An activity that views http URIs under the Instagram package is enough for the launcher
        // to target that app.
        installActivity("com.instagram.android", Intent.ACTION_VIEW, "http");
        launcher.onShareGame();
        assertEquals("com.instagram.android", shadowLauncher.getNextStartedActivity().getPackage());
    }

    @Test
    public void facebookLikeOpensTheAppPageElseTheWebPage() {
        // With activity checks on, starting an intent that nothing resolves fails, so a browser
        // for https is installed first for the web fallback.
        shadowOf(launcher.getApplication()).checkActivities(true);
        installActivity("com.browser", Intent.ACTION_VIEW, "https");
        launcher.onFacebookLike();
        assertEquals(Uri.parse(Constants.FACEBOOK_URL), shadowLauncher.getNextStartedActivity().getData());

        // Once an app handles fb URIs, the launcher must switch to the page URI built from the
        // page id.
        installActivity("com.facebook.katana", Intent.ACTION_VIEW, "fb");
        launcher.onFacebookLike();
        assertEquals(Uri.parse("fb://page/" + Constants.FACEBOOK_PAGE_ID), shadowLauncher.getNextStartedActivity().getData());
    }

    @Test
    public void emailClientAddressesSupport() {
        launcher.onEmailClient();
        Uri mail = shadowLauncher.getNextStartedActivity().getData();
        assertEquals("mailto", mail.getScheme());
        // Subject and address are matched as raw text, so the constants must appear unencoded,
        // with the address last.
        assertTrue(mail.toString().contains("subject=" + Constants.SUPPORT_SUBJECT));
        assertTrue(mail.toString().endsWith("&to=" + Constants.SUPPORT_EMAIL));
    }

    @Test
    public void levelEventsAreLoggedWithTheirParameters() {
        // The arguments map to level=7, value=true and item_id=3 in the logged event.
        launcher.onFirebaseLevelEvent(7, true, 3);
        launcher.onFirebaseBuyLevelEvent(4);

        List<String> firebase = AndroidLauncherTest.logs("FirebaseAnalytics");
        // Index 0 being the level event shows that nothing logs under this tag during setup.
        assertTrue(firebase.get(0).startsWith("logEvent level_up"));
        assertTrue(firebase.get(0).contains("level=7") && firebase.get(0).contains("item_id=3") && firebase.get(0).contains("value=true"));
        assertTrue(firebase.get(1).startsWith("logEvent buy_level") && firebase.get(1).contains("level_number=4"));
        // Index 1 because activation was logged first during creation.
        String facebook = AndroidLauncherTest.logs("AppEventsLogger").get(1);
        assertTrue(facebook.startsWith("logEvent fb_mobile_level_achieved") && facebook.contains("fb_level=7") && facebook.contains("fb_success=true"));
    }

    @Test
    public void rewardLinkOpensTheShareSheet() throws Exception {
        launcher.onCreteAndShareRewardLink();
        // The link is built asynchronously, so the share sheet appears only after the main looper
        // runs.
        AndroidTestSupport.awaitMain("share started", () -> shadowLauncher.peekNextStartedActivity() != null);

        Intent chooser = shadowLauncher.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("This game is awesome: https://") && text.contains("content/12345") && text.contains("channel=facebook"));
    }

    @Test
    public void referralChecksReportChangedCreditsOnly() throws Exception {
        List<Integer> reported = new ArrayList<>();
        // The first check must report all 15 credits.
        Branch.getInstance().addCredits(15);
        launcher.checkForReferralRewards(reported::add);
        AndroidTestSupport.awaitMain("credits reported", () -> reported.size() == 1);
        assertEquals(15, (int) reported.get(0));

        launcher.redeemRewards(10);
        assertEquals(5, Branch.getInstance().getCredits());
        // Redeeming 10 of 15 leaves 5, but no credits were added since the last check, so it must
        // report 0.
        launcher.checkForReferralRewards(reported::add);
        AndroidTestSupport.awaitMain("unchanged credits reported", () -> reported.size() == 2);
        assertEquals(0, (int) reported.get(1));
    }

    @Test
    public void identityIsSetAndNullSkipped() throws Exception {
        launcher.setIdentity(null);
        launcher.setIdentity("player-1");
        AndroidTestSupport.awaitMain("identity set", () -> AndroidLauncherTest.logs("Branch").contains("identity player-1"));
        // A null identity is dropped before reaching Branch, while the next call still goes
        // through.
        assertFalse(AndroidLauncherTest.logs("Branch").contains("identity null"));
    }

    private void installActivity(String packageName, String action, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // The default category is needed for the filter to match implicit intents passed to
        // startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            // The checked exception from the package manager is rethrown unchecked so tests need
            // no throws clause for it.
            throw new IllegalStateException(e);
        }
    }
}
