/*
 * Drives the shop dialog in a headless game. Each test starts a new player on the level map, seeds
 * the saved game data, opens the shop from the map's shop button, clicks its buttons and checks
 * both the saved data and what the dialog shows. Buttons are found by their skin style or their
 * text. Bundle is refreshed on every openShop, so a test must open the shop before it reads any
 * localized text.
 */
package com.solverix.diggi.Components;

import static com.solverix.diggi.HeadlessGame.button;
import static com.solverix.diggi.HeadlessGame.click;
import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.find;
import static com.solverix.diggi.HeadlessGame.label;
import static com.solverix.diggi.HeadlessGame.openMap;
import static com.solverix.diggi.HeadlessGame.platform;
import static com.solverix.diggi.HeadlessGame.run;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static com.solverix.diggi.HeadlessGame.screen;
import static com.solverix.diggi.HeadlessGame.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Screens.LevelsScreen;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;

import org.junit.Test;

public class DialogShopTest {

    /**
     * Localized texts of the map screen, read when openShop runs; null until then.
     */
    private I18NBundle bundle;

    @Test
    public void coinsAreBoughtWithDiamondsUntilTheyRunShort() {
        HeadlessGame.newPlayerAtHome();
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        // 25 diamonds pays for exactly one coin pack, so the second purchase below runs short.
        gameData.setTotalDiamonds(25);
        JsonGameData.instance.writeGameDataToFile(gameData);
        openShop("button_tab_coin_inactive");
        // The pack priced at 25 diamonds takes the balance from 25 to 0 and adds 800 coins, and
        // the map's coin button shows the new total at once.
        click(shopTextButton("25"));
        gameData = JsonGameData.instance.readGameDataFromFile();
        assertEquals(0, gameData.getTotalDiamonds());
        assertEquals(800, gameData.getTotalCoins());
        assertEquals("800", ((TextButton) field(screen(), "totalCoins")).getText().toString());

        click(shopTextButton("25"));
        // A second tap with 0 diamonds shows the shortage message and leaves the coins at 800.
        assertNotNull(label(bundle.get("dialog.shop.missing.diamonds")));
        assertEquals(800, JsonGameData.instance.readGameDataFromFile().getTotalCoins());

        // Escape acts as back; 0.7 s lets the dialog slide out before the test checks that the map
        // is still the screen.
        HeadlessGame.key(Input.Keys.ESCAPE);
        run(0.7f);
        assertNull("back closes the shop", shop());
        assertTrue(screen() instanceof LevelsScreen);
    }

    @Test
    public void handsAreBoughtWithCoinsAndMountedLockedOnesNameTheirLevelAndInfoExplains() {
        HeadlessGame.newPlayerAtHome();
        // Adds an unlocked but unbought mace and leaves the player one coin short of its 300-coin
        // price.
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        GameData.OwnedHandInfo mace = new GameData.OwnedHandInfo();
        mace.setType(RobotHand.TYPE.MACE);
        mace.setUnlocked(true);
        gameData.getOwnedHands().add(mace);
        gameData.setTotalCoins(299);
        JsonGameData.instance.writeGameDataToFile(gameData);
        openShop("button_tab_hands_inactive");

        // The locked hand's button names level 11, and tapping it explains that the hand comes
        // with that level.
        click(shopTextButton(bundle.format("dialog.shop.open.on", 11)));
        assertNotNull(label(bundle.format("dialog.shop.complete.to.hand", 11)));
        click(find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get("shop_info_button", ImageButton.ImageButtonStyle.class)));
        assertNotNull(label(bundle.get("hand.info.basic")));
        // With 299 coins the purchase fails, the shortage message shows and the mace stays
        // unbought.
        click(shopTextButton("300"));
        assertNotNull(label(bundle.get("dialog.shop.missing.diamonds")));
        assertFalse(DialogShop.getHandShopInfoByType(JsonGameData.instance.readGameDataFromFile(), RobotHand.TYPE.MACE).isPurchased());

        // gameData still holds the mace added above, so writing 300 coins now sets up exactly one
        // successful purchase.
        gameData.setTotalCoins(300);
        JsonGameData.instance.writeGameDataToFile(gameData);
        // Reopening rebuilds the dialog from the saved file with the new balance.
        openShop("button_tab_hands_inactive");
        click(shopTextButton("300"));
        gameData = JsonGameData.instance.readGameDataFromFile();
        assertEquals(0, gameData.getTotalCoins());
        assertTrue(DialogShop.getHandShopInfoByType(gameData, RobotHand.TYPE.MACE).isPurchased());
        click(shopTextButton(bundle.get("dialog.shop.mount")));
        assertEquals(RobotHand.TYPE.MACE, JsonGameData.instance.readGameDataFromFile().getActiveHand());
        // Two hands are listed, the basic one and the mace, and each shows either mount or
        // mounted.
        assertEquals(2, count(bundle.get("dialog.shop.mounted")) + count(bundle.get("dialog.shop.mount")));
    }

    @Test
    public void robotsAreBoughtWithDiamondsAndSelected() {
        HeadlessGame.newPlayerAtHome();
        GameData gameData = JsonGameData.instance.readGameDataFromFile();
        GameData.OwnedRobotInfo diggsy = new GameData.OwnedRobotInfo();
        diggsy.setType(Robot.TYPE.DIGGSY);
        diggsy.setUnlocked(true);
        gameData.getOwnedRobots().add(diggsy);
        // Exactly the robot's price, so the purchase leaves 0 diamonds.
        gameData.setTotalDiamonds(20);
        JsonGameData.instance.writeGameDataToFile(gameData);
        openShop("button_tab_robots_inactive");

        click(shopTextButton("20"));
        gameData = JsonGameData.instance.readGameDataFromFile();
        assertEquals(0, gameData.getTotalDiamonds());
        click(shopTextButton(bundle.get("dialog.shop.select")));
        assertEquals(Robot.TYPE.DIGGSY, JsonGameData.instance.readGameDataFromFile().getActiveRobot());
    }

    @Test
    public void diamondPacksGoThroughTheStoreAnUnpaidOneFailsAPaidOneAddsItsDiamondsOnce() {
        HeadlessGame.newPlayerAtHome();
        // Billing starts only when the game believes it runs on Android, so the application type
        // is switched for this one call.
        HeadlessGame.as(Application.ApplicationType.Android, () -> HeadlessGame.game().initializeInAppBillingForAndroid());
        try {
            openShop(null);
            // Purchases fail until told otherwise, so the first tap shows the transaction error
            // and adds nothing. The 0.1 s lets the posted result run on the render thread.
            click(shopTextButton("4.99 $"));
            run(0.1f);
            assertNotNull(label(bundle.get("dialog.shop.transaction.error")));
            assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
            click(find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get("close_button", ImageButton.ImageButtonStyle.class)));
            run(0.7f);
            // Reopens the shop from the map once the close button's slide-out has had 0.7 s.
            shopFromMap(null);

            IAP.setPurchasesSucceed(true);
            click(shopTextButton("4.99 $"));
            run(0.1f);
            // Now the same pack succeeds and adds 53 diamonds once, and the map's diamond label
            // shows them too.
            assertEquals(53, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
            assertEquals("53", ((Label) field(screen(), "totalDiamondsLabel")).getText().toString());
        } finally {
            // Leaves purchases failing and the purchase system reset, so later tests start without
            // billing.
            IAP.setPurchasesSucceed(false);
            PurchaseSystem.onAppRestarted();
        }
    }

    @Test
    public void videoRowGivesADiamondPerVideoSixTimesThenCountsDownToSixMore() {
        HeadlessGame.newPlayerAtHome();
        openShop(null);
        Button play = videoButton();
        // Each video counts as watched at once on this platform, so six taps give six diamonds and
        // use up all of the day's videos.
        for (int video = 1; video <= 6; video++) {
            click(play);
        }
        assertEquals(6, platform.calls.stream().filter("showVideoAd"::equals).count());
        assertEquals(6, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        GamePreferences.instance.load();
        assertEquals(0, GamePreferences.instance.numRemainingVideoAdsToday);
        run(0.1f);
        // The button now shows a countdown between 04:00:00 and 05:59:59; just after the sixth
        // video it reads about five hours.
        assertNotNull(find(shop(), TextButton.class, b -> b.getText().toString().matches("0[45]:[0-5]\\d:[0-5]\\d")));

        openShop(null);
        assertNull("no video left", videoButton());
        assertNotNull(find(shop(), TextButton.class, b -> b.getText().toString().matches("0[45]:[0-5]\\d:[0-5]\\d")));

        // Moves the last reward to one second short of five hours ago, so the countdown has about
        // one second left.
        GamePreferences.instance.lastVideoAdRewardDate = System.currentTimeMillis() - 5 * 3600_000L + 1000;
        GamePreferences.instance.save();
        openShop(null);
        assertNull(videoButton());
        // Within 3 s the countdown ends and the play button returns; one more video brings the
        // total to 7.
        runUntil("countdown over", () -> videoButton() != null, 3);
        click(videoButton());
        assertEquals(7, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
    }

    /**
     * Null while the video row shows a countdown instead of the play button.
     */
    private static Button videoButton() {
        return find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get("video_ads_button", ImageButton.ImageButtonStyle.class));
    }

    @Test
    public void referralRowInvitesFriendsOrTellsTheLimit() {
        HeadlessGame.newPlayerAtHome();
        openShop(null);
        // The referral button opens the referral dialog; after 0.7 s its invite button asks the
        // platform to create and share a link.
        click(find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get("referral_button", ImageButton.ImageButtonStyle.class)));
        run(0.7f);
        click(HeadlessGame.textButton(bundle.get("dialog.referral.invite.friends")));
        assertTrue(platform.calls.contains("onCreteAndShareRewardLink"));

        // With no referrals left, the same button shows the limit message instead of the invite
        // dialog.
        GamePreferences.instance.numRemainingReferrals = 0;
        GamePreferences.instance.save();
        openShop(null);
        click(find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get("referral_button", ImageButton.ImageButtonStyle.class)));
        assertNotNull(label(bundle.get("dialog.referral.limit")));
    }

    /**
     * The map's shop button, then the given tab (null stays on the diamonds tab it opens on).
     */
    private void openShop(String tab) {
        openMap(0);
        // Read from the screen that openMap left current, so later lookups use the same texts the
        // dialog was built with.
        bundle = field(screen(), "bundle");
        shopFromMap(tab);
    }

    private static void shopFromMap(String tab) {
        click(button(Assets.instance.skinLevelsUI, "button_shop"));
        // 0.7 s lets the dialog open before its tab buttons are searched for.
        run(0.7f);
        if (tab != null) {
            click(find(shop(), Button.class, b -> b.getStyle() == Assets.instance.skinDialogsUI.get(tab, ImageButton.ImageButtonStyle.class)));
        }
    }

    private static Group shop() {
        // The open shop is the table with the shadow background; null once it has closed.
        return find(stage().getRoot(), Table.class, t -> t.getBackground() == Assets.instance.skinDialogsUI.getDrawable("shadow"));
    }

    private static TextButton shopTextButton(String text) {
        return find(shop(), TextButton.class, b -> b.getText().toString().equals(text));
    }

    /**
     * An array holds the tally because a lambda can change a captured value only through a
     * reference. The predicate counts each TextButton that has this text and never matches, so
     * find keeps looking and the tally covers every one of them.
     */
    private static int count(String text) {
        int[] n = {0};
        find(shop(), TextButton.class, b -> {
            n[0] += b.getText().toString().equals(text) ? 1 : 0;
            return false;
        });
        return n[0];
    }
}
