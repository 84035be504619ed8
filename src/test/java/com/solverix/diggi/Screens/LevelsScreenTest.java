/*
 * Drives the level map screen through HeadlessGame helpers, with progress, coins, owned items and
 * offers written to the game data files before the map is opened. Level slots are found by actor
 * name, which is the level id. A slot counts as open when its style is not the skin's locked
 * style. Saved state is read back from JsonGameData and GamePreferences afterwards to check that
 * each action was persisted. The static helpers at the end build slots, hands and offers and are
 * shared with other tests in the package.
 */
package com.solverix.diggi.Screens;

import static com.solverix.diggi.HeadlessGame.button;
import static com.solverix.diggi.HeadlessGame.click;
import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.find;
import static com.solverix.diggi.HeadlessGame.label;
import static com.solverix.diggi.HeadlessGame.openMap;
import static com.solverix.diggi.HeadlessGame.platform;
import static com.solverix.diggi.HeadlessGame.run;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static com.solverix.diggi.HeadlessGame.savePassed;
import static com.solverix.diggi.HeadlessGame.screen;
import static com.solverix.diggi.HeadlessGame.stage;
import static com.solverix.diggi.HeadlessGame.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.Components.DialogRateUs;
import com.solverix.diggi.Components.DialogShop;
import com.solverix.diggi.Components.DialogStartGame;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class LevelsScreenTest {

    @Test
    public void mapOpensLevelsInTurnShowsStarsAndHereKeepsTheScrollStoryReturnsAndBackGoesHome() {
        HeadlessGame.newPlayerAtHome();
        // Each pair is {level id, stars}; the order does not matter, since level 3 is listed last.
        savePassed(new int[]{1, 3}, new int[]{2, 1}, new int[]{4, 2}, new int[]{5, 2}, new int[]{6, 2}, new int[]{3, 3});
        // The scroll position is saved before the map opens, so the check below proves it is
        // restored from preferences.
        GamePreferences.instance.lastScrollY = 400;
        GamePreferences.instance.save();
        openMap(0);
        run(0.1f);
        // A delta of 0 requires the exact saved value.
        assertEquals(400, ((ScrollPane) field(screen(), "scrollPane")).getScrollY(), 0);
        for (int id = 1; id <= 6; id++) {
            assertTrue("open " + id, isOpen(id));
            assertFalse(hasImage(slot(id), Assets.instance.skinLevelsUI, "regular_level_youarehere"));
        }
        assertTrue(hasImage(slot(1), Assets.instance.skinDialogsUI, "dialog_3stars"));
        assertTrue(hasImage(slot(2), Assets.instance.skinDialogsUI, "dialog_1stars"));
        // Level 7 is paid: it stays locked with its price shown even though level 6 is passed,
        // while the free level 8 opens after it and carries the "you are here" marker.
        assertFalse("paid level 7 waits to be bought", isOpen(7));
        assertTrue(((Group) slot(7).findActor("cost_table")).isVisible());
        assertTrue("free level 8 follows level 6", isOpen(8));
        assertTrue(hasImage(slot(8), Assets.instance.skinLevelsUI, "regular_level_youarehere"));
        assertFalse(isOpen(9));

        click(button(Assets.instance.skinLevelsUI, "story_level"));
        runUntil("story", () -> screen() instanceof StoryScreen && !HeadlessGame.switching(), 3);
        for (int story = 1; story <= 5; story++) {
            // Five clicks on the root page through the story before its play button appears.
            click(stage().getRoot());
        }
        run(0.1f);
        click(button(Assets.instance.skinDialogsUI, "play_story"));
        runUntil("back on the map", () -> screen() instanceof LevelsScreen && !HeadlessGame.switching(), 3);

        HeadlessGame.key(Input.Keys.ESCAPE);
        runUntil("home", () -> screen() instanceof HomeScreen && !HeadlessGame.switching(), 3);
    }

    @Test
    public void theStoryShownAgainSlidesItsNewImagesIntoView() {
        HeadlessGame.newPlayerAtHome();
        openMap(0);
        click(button(Assets.instance.skinLevelsUI, "story_level"));
        runUntil("story", () -> screen() instanceof StoryScreen && !HeadlessGame.switching(), 3);
        StoryScreen story = (StoryScreen) screen();
        // The same StoryScreen instance is shown again after a fresh LevelsScreen, so its show()
        // runs a second time on actors already positioned by the first showing.
        HeadlessGame.game().setScreen(new LevelsScreen(HeadlessGame.game(), 0, field(story, "bundle")), ScreenTransitionFade.init(0.5f));
        runUntil("back on the map", () -> screen() instanceof LevelsScreen && !HeadlessGame.switching(), 3);
        HeadlessGame.game().setScreen(story, ScreenTransitionFade.init(0.5f));
        runUntil("story again", () -> screen() == story && !HeadlessGame.switching(), 3);
        run(1);
        float posX = field(story, "posX");
        // After one second, the first child of the root has to sit within 1 pixel of the screen's
        // posX.
        assertEquals(posX, stage().getRoot().getChildren().first().getX(), 1);
    }

    @Test
    public void startDialogShowsTheLevelMountsAnOwnedHandSendsToTheShopForAnotherAndPlays() {
        HeadlessGame.newPlayerAtHome();
        savePassed(new int[]{2, 2}, new int[]{1, 3});
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        // MACE is owned and bought, while HEAT is unlocked but not bought.
        ownHand(gameData, RobotHand.TYPE.MACE, true);
        ownHand(gameData, RobotHand.TYPE.HEAT, false);
        JsonGameData.instance.writeGameDataToFile(gameData);
        openMap(0);
        I18NBundle bundle = field(screen(), "bundle");

        click(slot(2));
        run(0.7f);
        DialogStartGame dialog = field(screen(), "dialogStartGame");
        assertTrue(dialog.isShowing());
        assertNotNull(label(bundle.get("mission.amethyst")));
        assertNotNull(label(bundle.format("dialog.start.high.score", 200)));
        assertTrue(hasImage(stage().getRoot(), Assets.instance.skinDialogsUI, "dialog_2stars"));

        // Indexes count the children of the first row of the dialog's hands table; the test
        // expects 1 to be MACE and 3 to be HEAT.
        click(handButton(dialog, 1));
        assertEquals(RobotHand.TYPE.MACE, JsonGameData.instance.readGameDataFromFile().getActiveHand());
        // A hand that is not bought opens the shop on the hands tab instead of mounting it.
        click(handButton(dialog, 3));
        run(0.7f);
        assertNotNull("shop on hands", button(Assets.instance.skinDialogsUI, "button_tab_hands_active"));

        ((ScrollPane) field(screen(), "scrollPane")).setScrollY(250);
        click(dialog.buttonPlayNow);
        runUntil("stage started", () -> screen() instanceof PlayScreen && !HeadlessGame.switching(), 3);
        GamePreferences.instance.load();
        assertEquals(250, GamePreferences.instance.lastScrollY, 0);
    }

    @Test
    public void paidLevelOpensWhenBoughtWithCoinsOrOpensTheCoinShop() {
        HeadlessGame.newPlayerAtHome();
        savePassed(new int[]{1, 3}, new int[]{2, 3}, new int[]{4, 3}, new int[]{5, 3}, new int[]{6, 3}, new int[]{3, 3});
        // From the assertion further down (600 − 300 = 300 left), level 7 costs 300, so 299 is one
        // coin short.
        saveCoins(299);
        openMap(0);
        I18NBundle bundle = field(screen(), "bundle");
        click(slot(7));
        run(0.7f);
        click(textButton(bundle.get("dialog.yes")));
        run(0.7f);
        assertNotNull("coins shop", button(Assets.instance.skinDialogsUI, "button_tab_coin_active"));
        assertFalse(isOpen(7));
        // The failed purchase sends the player to the coin shop and keeps both the coins and the
        // lock.
        assertEquals(299, JsonGameData.instance.readGameDataFromFile().getTotalCoins());

        saveCoins(600);
        openMap(0);
        click(slot(7));
        run(0.7f);
        click(textButton(bundle.get("dialog.yes")));
        // Yes is clicked twice; the checks below require that only one purchase is charged and
        // recorded.
        click(textButton(bundle.get("dialog.yes")));
        run(0.7f);
        assertTrue(isOpen(7));
        assertFalse(((Group) slot(7).findActor("cost_table")).isVisible());
        assertEquals("bought once", 300, JsonGameData.instance.readGameDataFromFile().getTotalCoins());
        // A bought level is stored as a passed level, exactly once.
        assertEquals(1, JsonGameData.instance.readLevelsDataFromFile().getPassedLevelsData().stream().filter(l -> l.getLevelId() == 7).count());
        click(slot(7));
        // Once bought, clicking the slot opens the start dialog right away, with no frames run.
        assertTrue(((DialogStartGame) field(screen(), "dialogStartGame")).isShowing());
    }

    @Test
    public void passedNewItemLevelsAnnounceTheItemSaveItUnlockedAndTheShopButtonOpensItsTab() {
        HeadlessGame.newPlayerAtHome();
        // Passing levels 1 and 2 is expected to announce the unlocked hand when the map opens.
        savePassed(new int[]{1, 3}, new int[]{2, 3});
        openMap(0);
        I18NBundle bundle = field(screen(), "bundle");
        run(0.7f);
        assertNotNull(label(bundle.get("screen.levels.hand.unlocked")));
        click(textButton(bundle.get("dialog.great")));
        run(0.7f);
        GameData.OwnedHandInfo mace = DialogShop.getHandShopInfoByType(JsonGameData.instance.readGameDataFromFile(), RobotHand.TYPE.MACE);
        assertTrue(mace.isUnlocked());
        // The announcement unlocks the hand without buying it, and "great" does not open the shop.
        assertFalse(mace.isPurchased());
        assertNull(button(Assets.instance.skinDialogsUI, "button_tab_hands_active"));

        savePassed(new int[]{3, 3}, new int[]{4, 3});
        openMap(0);
        run(0.7f);
        assertNotNull(label(bundle.get("screen.levels.robot.unlocked")));
        click(textButton(bundle.get("dialog.shop")));
        run(0.7f);
        assertNotNull("shop on robots", button(Assets.instance.skinDialogsUI, "button_tab_robots_active"));
        GameData.OwnedRobotInfo diggsy = JsonGameData.instance.readGameDataFromFile().getOwnedRobots().stream()
                .filter(r -> r.getType() == Robot.TYPE.DIGGSY).findFirst().get();
        assertTrue(diggsy.isUnlocked());
        assertFalse(diggsy.isPurchased());
        // Back closes the shop and leaves the player on the map.
        HeadlessGame.key(Input.Keys.ESCAPE);
        run(0.7f);
        assertNull("back closes the shop", button(Assets.instance.skinDialogsUI, "button_tab_robots_active"));
        assertTrue(screen() instanceof LevelsScreen);

        openMap(0);
        run(0.7f);
        // The announcement is not repeated when the map is opened again.
        assertNull("announced once", label(bundle.get("screen.levels.robot.unlocked")));
    }

    @Test
    public void offerBadgeCountsDownSellsAtItsDiscountAndClearsWhenBoughtOrExpired() {
        HeadlessGame.newPlayerAtHome();
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        ownHand(gameData, RobotHand.TYPE.HEAT, false);
        gameData.setTotalCoins(460);
        // Offer times are in epoch milliseconds; this one started an hour ago.
        gameData.setHandRobotOffer(offer(System.currentTimeMillis() - 3600_000L));
        JsonGameData.instance.writeGameDataToFile(gameData);
        openMap(0);
        run(0.1f);
        Table badge = field(screen(), "offerIconTable");
        // The offer lasts 24 hours, as the expiry case below shows, so about 23:00:00 is left; the
        // pattern also accepts 22:59:xx in case a second has already ticked.
        assertNotNull(find(badge, Label.class, l -> l.getText().toString().matches("2[23]:[0-5]\\d:[0-5]\\d")));

        click(badge);
        run(0.7f);
        assertNotNull(button(Assets.instance.skinDialogsUI, "button_tab_hands_active"));
        // The HEAT hand shows at its discounted price of 450, and 460 − 450 leaves 10 coins.
        click(textButton("450"));
        gameData = JsonGameData.instance.readGameDataFromFile();
        assertEquals(10, gameData.getTotalCoins());
        assertTrue(DialogShop.getHandShopInfoByType(gameData, RobotHand.TYPE.HEAT).isPurchased());
        // Buying clears the offer by setting its start to 0, and empties the badge.
        assertEquals(0, gameData.getHandRobotOffer().getOfferStarDate());
        assertFalse(badge.hasChildren());

        // Started 24 hours minus 1.5 seconds ago, so the offer expires about 1.5 seconds into the
        // 3-second wait.
        gameData.setHandRobotOffer(offer(System.currentTimeMillis() - 24 * 3600_000L + 1500));
        JsonGameData.instance.writeGameDataToFile(gameData);
        openMap(0);
        Table expiring = field(screen(), "offerIconTable");
        assertTrue(expiring.hasChildren());
        runUntil("offer expired", () -> !expiring.hasChildren(), 3);
    }

    @Test
    public void firstPassOfLevelThreeAsksForARatingLowStarsReportHighStarsOpenTheStoreOnce() {
        HeadlessGame.newPlayerAtHome();
        savePassed(new int[]{1, 3}, new int[]{2, 3}, new int[]{3, 3});
        openMap(3);
        I18NBundle bundle = field(screen(), "bundle");
        run(0.8f);
        DialogRateUs rateUs = field(screen(), "dialogRateUs");
        assertTrue(rateUs.isShowing());
        // A three-star rating is expected to lead to the report dialog, and the five-star flag
        // stays false.
        click(field(rateUs, "starThreeButton"));
        click(field(rateUs, "buttonRate"));
        run(0.8f);
        assertNotNull("report dialog", find(stage().getRoot(), SelectBox.class, s -> true));
        GamePreferences.instance.load();
        assertFalse(GamePreferences.instance.isFiveStarRatingClicked);
        click(textButton(bundle.get("dialog.report.cancel")));
        run(0.7f);
        HeadlessGame.key(Input.Keys.BACK);
        runUntil("home", () -> screen() instanceof HomeScreen && !HeadlessGame.switching(), 3);

        openMap(3);
        run(0.8f);
        DialogRateUs again = field(screen(), "dialogRateUs");
        click(field(again, "starFiveButton"));
        List<String> opened = new ArrayList<>();
        Net net = Gdx.net;
        // Every Net call goes to a dynamic proxy that records its first argument; openURI's
        // boolean result is the value returned by add. The real Net is restored in finally.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> opened.add((String) args[0]));
        try {
            // The click runs as a Desktop application, so the rating takes the path that opens the
            // store link through Gdx.net.
            HeadlessGame.as(Application.ApplicationType.Desktop, () -> click(field(again, "buttonRate")));
        } finally {
            Gdx.net = net;
        }
        // Exactly one link was opened.
        assertEquals(List.of("https://play.google.com/store/apps/details?id=com.diggyadventure.maze"), opened);
        GamePreferences.instance.load();
        assertTrue(GamePreferences.instance.isFiveStarRatingClicked);

        openMap(3);
        run(0.8f);
        // After a five-star rating, no rate dialog is created at all, so the field stays null.
        assertNull(field(screen(), "dialogRateUs"));
    }

    @Test
    public void referralButtonInvitesFriendsThroughThePlatformUntilNoneAreLeft() {
        HeadlessGame.newPlayerAtHome();
        openMap(0);
        I18NBundle bundle = field(screen(), "bundle");
        click(button(Assets.instance.skinDialogsUI, "referral_button"));
        run(0.7f);
        click(textButton(bundle.get("dialog.referral.invite.friends")));
        assertTrue(platform.calls.contains("onCreteAndShareRewardLink"));

        GamePreferences.instance.numRemainingReferrals = 0;
        GamePreferences.instance.save();
        openMap(0);
        click(button(Assets.instance.skinDialogsUI, "referral_button"));
        // With no referrals left, the button shows the limit message instead of the invite dialog.
        assertNotNull(label(bundle.get("dialog.referral.limit")));
    }

    static ImageButton slot(int levelId) {
        // Slots are found by actor name, which is the level id as a string.
        return stage().getRoot().findActor(Integer.toString(levelId));
    }

    static boolean isOpen(int levelId) {
        // Compares styles by reference, so a slot counts as open only if it uses some style other
        // than the skin's locked style.
        return slot(levelId).getStyle() != Assets.instance.skinLevelsUI.get("level_locked", ImageButton.ImageButtonStyle.class);
    }

    static boolean hasImage(Group group, Skin skin, String drawable) {
        // Searches the group's descendants for an Image drawn with the very same TextureRegion
        // instance the skin returns for the name.
        return find(group, Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) i.getDrawable()).getRegion() == skin.getRegion(drawable)) != null;
    }

    static ImageButton handButton(DialogStartGame dialog, int index) {
        // The first child of the hands table is taken to be the row that holds the hand buttons.
        Table row = (Table) ((Table) field(dialog, "handsTable")).getChildren().first();
        return (ImageButton) row.getChildren().get(index);
    }

    /**
     * Only adds the hand to the passed GameData; the caller must write the data to file for it to
     * take effect.
     */
    static void ownHand(GameData gameData, RobotHand.TYPE type, boolean purchased) {
        GameData.OwnedHandInfo hand = new GameData.OwnedHandInfo();
        hand.setType(type);
        hand.setUnlocked(true);
        hand.setPurchased(purchased);
        gameData.getOwnedHands().add(hand);
    }

    /**
     * Reads the saved game data, replaces the coin total and writes it back, leaving everything
     * else unchanged.
     */
    static void saveCoins(int coins) {
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        gameData.setTotalCoins(coins);
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Builds a 10 percent HEAT offer that starts at the given epoch millisecond.
     */
    static GameData.HandRobotOffer offer(long start) {
        GameData.HandRobotOffer offer = new GameData.HandRobotOffer();
        offer.setHandType(RobotHand.TYPE.HEAT);
        offer.setOfferStarDate(start);
        offer.setDiscount(10);
        return offer;
    }
}
