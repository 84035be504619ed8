/*
 * Drives the home screen the way a player would, through HeadlessGame helpers. Each test starts
 * from newPlayerAtHome, then clicks actors, advances time with run(seconds), or waits on a
 * condition with runUntil and a timeout in seconds. Results are read back through shared
 * singletons (Assets, JsonGameData, GamePreferences) and through the static RecordingPlatform.
 * Settings are saved through GamePreferences, and GamePreferences.load is called before checking
 * them so the stored values are tested. The support-report tests send real HTTP through a local
 * ReportServer by setting JVM proxy properties.
 */
package com.solverix.diggi.Screens;

import static com.solverix.diggi.HeadlessGame.button;
import static com.solverix.diggi.HeadlessGame.click;
import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.find;
import static com.solverix.diggi.HeadlessGame.label;
import static com.solverix.diggi.HeadlessGame.platform;
import static com.solverix.diggi.HeadlessGame.run;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static com.solverix.diggi.HeadlessGame.screen;
import static com.solverix.diggi.HeadlessGame.stage;
import static com.solverix.diggi.HeadlessGame.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.Components.DialogSettings;
import com.solverix.diggi.Components.DialogYesNo;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.LanguageManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import reportserver.ReportServer;

public class HomeScreenTest {

    /**
     * Runs after every test: it resets the referral credits that later newPlayerAtHome calls would
     * pick up, and removes the JVM-wide proxy so other tests make direct HTTP connections.
     */
    @After
    public void noReferrals() {
        platform.referralCredits = 0;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void playOpensTheLevelMap() {
        HeadlessGame.newPlayerAtHome();
        click(button(Assets.instance.skinHomeUI, "button_play"));
        // The wait requires the transition to have finished as well, not only that the screen
        // object was swapped, and gives up after 3 seconds.
        runUntil("level map", () -> screen() instanceof LevelsScreen && !HeadlessGame.switching(), 3);
    }

    @Test
    public void backOpensTheQuitDialogWhoseNoClosesItAndYesEndsTheGame() {
        HeadlessGame.newPlayerAtHome();
        HeadlessGame.key(Input.Keys.ESCAPE);
        DialogYesNo quit = field(screen(), "dialogYesNo");
        assertTrue(quit.isShowing());
        click(field(quit, "buttonNo"));
        // One second lets the dialog's closing animation finish before isShowing is checked.
        run(1);
        assertFalse(quit.isShowing());

        HeadlessGame.key(Input.Keys.BACK);
        // The dialog field is read again after the second key press instead of reusing quit, so
        // the check holds whichever instance the screen shows.
        DialogYesNo again = field(screen(), "dialogYesNo");
        assertTrue(again.isShowing());
        assertFalse(HeadlessGame.exited());
        click(field(again, "buttonYes"));
        run(0.1f);
        assertTrue(HeadlessGame.exited());
    }

    @Test
    public void languageFlagSwitchesTextsAndSkinsAndIsSavedForTheNextStart() {
        HeadlessGame.newPlayerAtHome();
        DialogSettings settings = openSettings();
        // The Japanese bundle is loaded before the click so the expected title text comes from the
        // bundle itself, not from the screen under test.
        I18NBundle japanese = LanguageManager.getI18NBundle(Assets.instance.assetManager, LanguageManager.LOCALE.JAPAN);

        click(flagButton(LanguageManager.LOCALE.JAPAN));

        // The skins are swapped by the click itself, with no frames run in between.
        assertSame(Assets.instance.assetManager.get("ui/dialogs_ui_skin_cjk.json"), Assets.instance.skinDialogsUI);
        assertSame(Assets.instance.assetManager.get("ui/game_ui_skin_cjk.json"), Assets.instance.skinGameUI);
        assertEquals(japanese.get("dialog.settings.settings"), ((Label) field(settings, "dialogTitleLabel")).getText().toString());
        assertEquals(LanguageManager.LOCALE.JAPAN, JsonGameData.instance.readGameDataFromFile().getActiveLocale());

        // LoadingScreen.show replaces the shared asset manager, so the already loaded manager is
        // kept here and put back afterwards for the English check below.
        AssetManager loaded = Assets.instance.assetManager;
        LoadingScreen nextStart = new LoadingScreen(HeadlessGame.game());
        nextStart.show();
        Assets.instance.assetManager = loaded;
        List<String> hints = Arrays.asList(Constants.hintsJP);
        // Finding one of the Japanese hints on a fresh loading screen shows that the saved locale
        // is read on the next start.
        assertNotNull(find(((com.badlogic.gdx.scenes.scene2d.Stage) field(nextStart, "stage")).getRoot(), Label.class, l -> hints.contains(l.getText().toString())));
        nextStart.hide();

        click(flagButton(LanguageManager.LOCALE.ENGLISH));
        assertSame(Assets.instance.assetManager.get("ui/dialogs_ui_skin.json"), Assets.instance.skinDialogsUI);
    }

    @Test
    public void musicAndSoundSwitchOffAndOnAreSavedAndTheMusicPausesAndResumes() {
        HeadlessGame.newPlayerAtHome();
        // Half a second of frames lets the home music start before it is inspected.
        run(0.5f);
        assertSame(Assets.instance.music.backgroundHome, AudioManager.instance.getPlayingMusic());
        assertTrue(AudioManager.instance.getPlayingMusic().isPlaying());
        DialogSettings settings = openSettings();

        click(field(settings, "musicButton"));
        // load() reads the preferences back from storage, so the assertion checks what was saved,
        // not only the in-memory flag.
        GamePreferences.instance.load();
        assertFalse(GamePreferences.instance.music);
        // After switching off, the same track is still the playing music; it is paused, not
        // cleared.
        assertFalse(AudioManager.instance.getPlayingMusic().isPlaying());
        click(field(settings, "musicButton"));
        GamePreferences.instance.load();
        assertTrue(GamePreferences.instance.music);
        assertTrue(AudioManager.instance.getPlayingMusic().isPlaying());

        click(field(settings, "soundButton"));
        GamePreferences.instance.load();
        assertFalse(GamePreferences.instance.sound);
        click(field(settings, "soundButton"));
        GamePreferences.instance.load();
        assertTrue(GamePreferences.instance.sound);
    }

    @Test
    public void tutorialShowsTheInfoDialogsOfPassedLevels() {
        HeadlessGame.newPlayerAtHome();
        // Only the level ids are filled in, with levels 1 to 4 recorded as passed; the tutorial
        // reads this file when it starts.
        LevelsData levelsData = new LevelsData();
        levelsData.setPassedLevelsData(new ArrayList<>());
        for (int levelId : new int[]{1, 2, 3, 4}) {
            LevelsData.LevelData passed = new LevelsData.LevelData();
            passed.setLevelId(levelId);
            levelsData.getPassedLevelsData().add(passed);
        }
        JsonGameData.instance.writeLevelsDataToFile(levelsData);
        DialogSettings settings = openSettings();

        click(field(settings, "startTutorialButton"));
        // 1.2 seconds gives the settings dialog time to close and the first info dialog time to
        // appear.
        run(1.2f);
        I18NBundle bundle = field(screen(), "bundle");
        // The title label found for level 1 is the same actor whose text changes as the player
        // pages through, so later checks read it again.
        Label title = label(bundle.get(infoTitle(1)));
        assertNotNull(title);
        click(textButton(bundle.get("dialog.next")));
        assertEquals(bundle.get(infoTitle(2)), title.getText().toString());
        click(textButton(bundle.get("dialog.next")));
        // The test expects the level 4 dialog right after level 2's, and an OK button instead of
        // Next on this last page.
        assertEquals(bundle.get(infoTitle(4)), title.getText().toString());
        assertNotNull(textButton(bundle.get("dialog.ok")));

        HeadlessGame.key(Input.Keys.ESCAPE);
        run(1);
        // Escape closes the tutorial, so no label with the last title is left on the stage.
        assertNull(label(bundle.get(infoTitle(4))));
    }

    @Test
    public void supportSendsTheReportToTheReportServer() throws Exception {
        HeadlessGame.newPlayerAtHome();
        I18NBundle bundle = field(screen(), "bundle");
        openReport();
        // The report dialog is assumed to hold the only SelectBox on the stage, so the first match
        // is the reason picker.
        SelectBox<String> reason = find(stage().getRoot(), SelectBox.class, s -> true);
        TextButton send = textButton(bundle.get("dialog.report.send"));

        click(send);
        // Sending with no reason chosen shows a prompt and makes no request.
        assertNotNull(label("please select option"));

        // The server is started on port 0 so the OS picks a free port; stopping it right away
        // leaves a port known to refuse connections, and pointing the proxy there makes the send
        // fail.
        HttpServer closed = ReportServer.start(0);
        int closedPort = closed.getAddress().getPort();
        closed.stop(0);
        useProxy(closedPort);
        reason.setSelectedIndex(3);
        find(stage().getRoot(), TextArea.class, t -> true).setText("the hand got stuck");
        click(send);
        runUntil("error shown", () -> label(bundle.get("dialog.report.error")) != null, 5);
        // After a failed send the report dialog stays open, so the player can retry.
        assertNotNull(find(stage().getRoot(), SelectBox.class, s -> true));

        HttpServer server = ReportServer.start(0);
        try {
            // With http.proxyHost set, plain-HTTP requests made through the JDK go to this local
            // server whatever host the report URL names.
            useProxy(server.getAddress().getPort());
            click(send);
            Thread.sleep(1500); // the answer is in, but no frame has run: it waits for the render thread
            assertNull(label(bundle.get("dialog.report.thanks")));
            runUntil("thanks shown", () -> label(bundle.get("dialog.report.thanks")) != null, 5);
            run(1);
            // After a successful send and one more second, the report dialog is gone.
            assertNull(find(stage().getRoot(), SelectBox.class, s -> true));
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void backOpensTheQuitDialogAfterASupportReportIsSentOrCancelled() throws Exception {
        HeadlessGame.newPlayerAtHome();
        I18NBundle bundle = field(screen(), "bundle");
        HttpServer server = ReportServer.start(0);
        try {
            useProxy(server.getAddress().getPort());
            openReport();
            find(stage().getRoot(), SelectBox.class, s -> true).setSelectedIndex(1);
            click(textButton(bundle.get("dialog.report.send")));
            // Waits up to 5 seconds for the successful send to remove the report dialog before
            // back is pressed.
            runUntil("report sent and closed", () -> find(stage().getRoot(), SelectBox.class, s -> true) == null, 5);
        } finally {
            server.stop(0);
        }
        assertBackOpensTheQuitDialog();

        openReport();
        click(textButton(bundle.get("dialog.report.cancel")));
        run(1);
        assertBackOpensTheQuitDialog();
    }

    @Test
    public void socialButtonsReachThePlatform() {
        HeadlessGame.newPlayerAtHome();
        click(button(Assets.instance.skinHomeUI, "button_facebook"));
        click(button(Assets.instance.skinHomeUI, "button_instagram"));
        // containsAll ignores order: the Facebook button is expected to log onFacebookLike and the
        // Instagram button onShareGame.
        assertTrue(platform.calls.containsAll(List.of("onFacebookLike", "onShareGame")));
    }

    @Test
    public void referralCreditsBecomeDiamondsAndZeroDoesNothing() {
        HeadlessGame.newPlayerAtHome();
        // With the default of 0 credits, the referral check must not redeem anything or add
        // diamonds.
        assertFalse(platform.calls.stream().anyMatch(c -> c.startsWith("redeemRewards")));
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());

        platform.referralCredits = 5;
        // A second newPlayerAtHome runs the referral check again, this time with 5 credits.
        HeadlessGame.newPlayerAtHome();
        assertTrue(platform.calls.contains("redeemRewards 5"));
        assertEquals(5, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        GamePreferences.instance.load();
        // The expected count after one redeemed check is 9.
        assertEquals(9, GamePreferences.instance.numRemainingReferrals);
        I18NBundle bundle = field(screen(), "bundle");
        assertNotNull(textButton(bundle.get("dialog.great")));
    }

    @Test
    public void referralIdentityIsMadeOnceAndKept() {
        HeadlessGame.newPlayerAtHome();
        // The first identity sent; get() fails the test if the home screen sent none.
        String identity = platform.calls.stream().filter(c -> c.startsWith("setIdentity ")).findFirst().get();
        click(button(Assets.instance.skinHomeUI, "button_play"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !HeadlessGame.switching(), 3);
        HeadlessGame.key(Input.Keys.ESCAPE);
        runUntil("home again", () -> screen() instanceof HomeScreen && !HeadlessGame.switching(), 3);
        // Coming back home sends the identical string a second time, so exactly two matching
        // entries show the identity was kept, not made again.
        assertEquals(2, platform.calls.stream().filter(identity::equals).count());
    }

    /**
     * The one-second run lets the settings dialog finish opening before its field is read.
     */
    private static DialogSettings openSettings() {
        click(button(Assets.instance.skinHomeUI, "button_settings"));
        run(1);
        return field(screen(), "dialogSettings");
    }

    private static void openReport() {
        click(field(openSettings(), "buttonSupport"));
        // The report dialog takes longer to appear, so 1.5 seconds are run.
        run(1.5f);
    }

    /**
     * Leaves the quit dialog closed again, so the helper can be called more than once in a test.
     */
    private static void assertBackOpensTheQuitDialog() {
        HeadlessGame.key(Input.Keys.ESCAPE);
        DialogYesNo quit = field(screen(), "dialogYesNo");
        assertTrue(quit != null && quit.isShowing());
        click(field(quit, "buttonNo"));
        run(1);
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * The flag image name comes from the default game data, and the button is matched when its
     * up-image is the very same TextureRegion the current dialog skin returns for that name.
     */
    private static ImageButton flagButton(LanguageManager.LOCALE locale) {
        DefaultGameData defaults = JsonGameData.instance.readDefaultGameDataFromFile();
        String flag = defaults.getSettingsLanguagesData().stream().filter(l -> l.getLocale() == locale).findFirst().get().getImage();
        TextureRegion region = Assets.instance.skinDialogsUI.getRegion(flag);
        return find(stage().getRoot(), ImageButton.class, b -> b.getStyle().imageUp instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) b.getStyle().imageUp).getRegion() == region);
    }

    /**
     * get() fails the test if no info dialog is defined for the level id.
     */
    private static String infoTitle(int levelId) {
        DefaultGameData defaults = JsonGameData.instance.readDefaultGameDataFromFile();
        return defaults.getInfoDialogsData().stream().filter(i -> i.getShowOnLevelId() == levelId).findFirst().get().getTitle();
    }
}
