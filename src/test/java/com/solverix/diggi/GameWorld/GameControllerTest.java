/*
 * Plays stages headlessly through GameController and checks movement, collecting, hand powers, the
 * out-of-energy, out-of-time and out-of-gold offers, pause and quit dialogs, overlays and saved
 * results. Each test starts a new player on the map, seeds saved data with prepare, opens a stage
 * with play or start, and clears enemies with noEnemies where they would get in the way. It then
 * steers with swipes or keys and advances time with run or runUntil. In map coordinates the hand
 * starts at x 504, the upper corridor is at y 1296 and the lower at 1008, and the treasures tested
 * lie at y 1326 and 1038.
 */
package com.solverix.diggi.GameWorld;

import static com.solverix.diggi.GameWorld.Stages.board;
import static com.solverix.diggi.GameWorld.Stages.boughtHand;
import static com.solverix.diggi.GameWorld.Stages.bundle;
import static com.solverix.diggi.GameWorld.Stages.button;
import static com.solverix.diggi.GameWorld.Stages.enemy;
import static com.solverix.diggi.GameWorld.Stages.imageButton;
import static com.solverix.diggi.GameWorld.Stages.label;
import static com.solverix.diggi.GameWorld.Stages.lives;
import static com.solverix.diggi.GameWorld.Stages.noEnemies;
import static com.solverix.diggi.GameWorld.Stages.owed;
import static com.solverix.diggi.GameWorld.Stages.next;
import static com.solverix.diggi.GameWorld.Stages.play;
import static com.solverix.diggi.GameWorld.Stages.played;
import static com.solverix.diggi.GameWorld.Stages.prepare;
import static com.solverix.diggi.GameWorld.Stages.set;
import static com.solverix.diggi.GameWorld.Stages.text;
import static com.solverix.diggi.GameWorld.Stages.touch;
import static com.solverix.diggi.GameWorld.Stages.treasure;
import static com.solverix.diggi.HeadlessGame.click;
import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.find;
import static com.solverix.diggi.HeadlessGame.game;
import static com.solverix.diggi.HeadlessGame.key;
import static com.solverix.diggi.HeadlessGame.platform;
import static com.solverix.diggi.HeadlessGame.run;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static com.solverix.diggi.HeadlessGame.screen;
import static com.solverix.diggi.HeadlessGame.switching;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.audio.OpenALLwjgl3Audio;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.android.IAP;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Components.DialogPauseGame;
import com.solverix.diggi.Components.DialogStageFailed;
import com.solverix.diggi.Components.TransitionCompleteListener;
import com.solverix.diggi.Components.TransitionExtraEnergy;
import com.solverix.diggi.Components.TransitionExtraGold;
import com.solverix.diggi.Components.TransitionExtraSnitch;
import com.solverix.diggi.Components.TransitionExtraTime;
import com.solverix.diggi.Components.TransitionGameOver;
import com.solverix.diggi.Components.TransitionHandPowerReady;
import com.solverix.diggi.Components.TransitionLetterCollected;
import com.solverix.diggi.Components.TransitionMessage;
import com.solverix.diggi.Components.TransitionStageBonus;
import com.solverix.diggi.Components.TransitionStageClear;
import com.solverix.diggi.Components.TreasuresBoard;
import com.solverix.diggi.GameObjects.EnemyBasic;
import com.solverix.diggi.GameObjects.EnemyGate;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameObjects.RobotHandLine;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Screens.LevelsScreen;
import com.solverix.diggi.Screens.PlayScreen;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;

import org.junit.After;
import org.junit.Test;
import org.lwjgl.openal.AL10;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class GameControllerTest {

    @After
    public void noBilling() {
        IAP.setPurchasesSucceed(false);
        PurchaseSystem.onAppRestarted();
    }

    @Test
    public void stageOpensWithItsPreviewThenKeysAndSwipesSteerReversingErasesPanicPullsBackAndCrossingTheLineCostsALife() {
        HeadlessGame.newPlayerAtHome();
        GameController c = Stages.start(13);
        // Stage 13 first shows its mission preview, including " x 18"; the stage timer stays
        // paused until input passes to the stage's own multiplexer.
        runUntil("mission preview", () -> label(bundle.format("dialog.start.stage", 13)) != null, 2);
        assertNotNull(label(" x 18"));
        assertTrue(c.pauseStageTimer);
        runUntil("stage takes input", () -> Gdx.input.getInputProcessor() == c.inputMultiplexer, 8);
        assertFalse(c.pauseStageTimer);
        RobotHand hand = c.level.robot.hand;

        // The down key steers like a down swipe: the hand leaves home and stops in the upper
        // corridor at y 1296.
        key(Input.Keys.DPAD_DOWN);
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296, 2);
        // A left swipe lays a second line as the hand runs left. The right swipe then runs back
        // over that line, erasing it down to one line at the shaft's x of 504.
        c.onLeftSwipe();
        run(0.4f);
        assertEquals(2, hand.getHandLinesCount());
        assertTrue(hand.position.x < 400);
        c.onRightSwipe();
        runUntil("last line erased", () -> hand.getHandLinesCount() == 1, 2);
        assertEquals(504, hand.position.x, 0);

        Actor panic = field(c, "buttonPanic");
        // Holding panic pulls the hand all the way home and drops every line; releasing it leaves
        // the hand at its start height.
        touch(panic, InputEvent.Type.touchDown);
        runUntil("hand pulled home", () -> hand.getHandLinesCount() == 0, 2);
        touch(panic, InputEvent.Type.touchUp);
        assertEquals(Constants.HAND_START_POS_Y, hand.position.y, 0);

        // With no enemies, the only way to lose a life below is the hand touching its own line.
        noEnemies();
        // The route goes down to the upper corridor, left, down a shaft to y 1008, right, then up
        // another shaft back to y 1296. The final left swipe runs into the first vertical line and
        // costs one of the three lives.
        c.onDownSwipe();
        runUntil("upper corridor", () -> hand.position.y == 1296, 2);
        c.onLeftSwipe();
        run(0.3f);
        c.onDownSwipe();
        runUntil("down the left shaft", () -> hand.position.y == 1008, 3);
        c.onRightSwipe();
        run(0.3f);
        c.onUpSwipe();
        runUntil("up the right shaft", () -> hand.position.y == 1296, 4);
        assertEquals(3, lives());
        c.onLeftSwipe();
        runUntil("own line crossed", () -> lives() == 2, 2);
        // The energy image follows the lives, so 2 lives shows lives2.
        assertSame(Assets.instance.skinGameUI.getDrawable("lives2"), ((Image) field(c, "imageEnergy")).getDrawable());
        runUntil("hand home", () -> hand.getHandLinesCount() == 0 && !hand.isReturningToHome, 2);
    }

    @Test
    public void anUpSwipeAtTheStartIsQueuedAndTheNextDownStillSteers() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        RobotHand hand = c.level.robot.hand;

        // An up swipe at home cannot move the hand; the down swipe 0.3 s later must still take
        // effect.
        c.onUpSwipe();
        run(0.3f);
        c.onDownSwipe();
        runUntil("hand down the shaft in the upper corridor", () -> hand.position.y == 1296, 2);
    }

    @Test
    public void touchedTreasuresScoreEverySecondCoinOrGemUpgradesACoinAndTheFifthLetterGivesDiamonds() {
        HeadlessGame.newPlayerAtHome();
        // Four of the five letters are already owned, so the stage's letter 'i' completes the
        // word.
        prepare(g -> g.setOwnedDiggiLetters(new ArrayList<>(Arrays.asList('d', 'i', 'g', 'g'))));
        GameController c = play(1);
        // The left treasures at x 464, 392 and 320 lie in the order the hand meets them running
        // left from the shaft; the two right ones are made amethysts.
        Treasure[] left = {treasure(464, 1326), treasure(392, 1326), treasure(320, 1326)};
        Treasure[] right = {treasure(632, 1326), treasure(704, 1326)};
        right[0].improveType(COLLECTIBLE_TYPE.AMETHYST);
        right[1].improveType(COLLECTIBLE_TYPE.AMETHYST);
        c.level.stageRandomLetter = 'i';
        left[2].setCoinToLetterState('i');

        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onLeftSwipe();
        // Two coins at 10 points each give 20, and the second collect upgrades a coin, so three
        // amethysts remain on the map.
        runUntil("two coins", () -> left[1].isCollected(), 2);
        assertEquals(20, (int) field(c, "stageScoresInGame"));
        assertEquals(3, count(c, COLLECTIBLE_TYPE.AMETHYST));
        runUntil("letter coin", () -> left[2].isCollected(), 2);
        GameData gameData = field(c, "gameData");
        // The fifth letter empties the owned letters and pays 5 diamonds.
        assertEquals(5, gameData.getTotalDiamonds());
        assertTrue(gameData.getOwnedDiggiLetters().isEmpty());
        assertEquals("2", board(COLLECTIBLE_TYPE.GOLD_COIN));

        // The first right swipe erases the left line back to the shaft; the second runs out right
        // through both amethysts.
        c.onRightSwipe();
        runUntil("left line erased", () -> c.level.robot.hand.getHandLinesCount() == 1, 2);
        c.onRightSwipe();
        runUntil("two amethysts", () -> right[1].isCollected(), 3);
        // Three coins at 10 each plus two amethysts at 20 each make 70 points.
        assertEquals(10 + 10 + 10 + 20 + 20, (int) field(c, "stageScoresInGame"));
        assertEquals(1, count(c, COLLECTIBLE_TYPE.RUBY));
        assertEquals(1, count(c, COLLECTIBLE_TYPE.AMETHYST));
    }

    @Test
    public void poisonedJailedAndFrozenTreasuresHoldABasicHandAndThePoliceHandTakesAJailAtOnce() {
        HeadlessGame.newPlayerAtHome();
        // The police hand is bought but not mounted, so the basic hand is used until the pause
        // dialog swaps it.
        prepare(g -> g.getOwnedHands().add(boughtHand(RobotHand.TYPE.POLICE)));
        // Stage 11 already holds a jailed treasure at x 800.
        GameController c = play(11);
        noEnemies();
        RobotHand hand = c.level.robot.hand;
        Treasure poisoned = treasure(680, 1326);
        Treasure jailed = treasure(800, 1326);
        Treasure frozen = treasure(920, 1326);
        poisoned.setState(Treasure.TREASURE_STATE.POISONED, true);
        frozen.setState(Treasure.TREASURE_STATE.FROZEN, true);
        assertEquals(Treasure.TREASURE_STATE.JAILED, jailed.getState());
        // owed reads how many jailed coins the stage still counts; each jail taken below lowers it
        // by one.
        int jails = owed(COLLECTIBLE_TYPE.JAILED_COIN);

        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296, 2);
        c.onRightSwipe();
        runUntil("poisoned", hand::isPoisoned, 2);
        // Poison slows the hand to a third of its normal speed.
        assertEquals(Constants.VELOCITY_HAND_NORMAL / 3f, hand.terminalVelocity.x, 0.01f);
        // A basic hand stops at a jail and cannot move until the jail is unlocked and taken.
        runUntil("stopped at the jail", () -> jailed.getState() == Treasure.TREASURE_STATE.JAILED_UNLOCKING, 3);
        assertFalse(hand.isCanMove());
        assertFalse(jailed.isCollected());
        runUntil("jail unlocked and taken", jailed::isCollected, 2);
        assertEquals(jails - 1, owed(COLLECTIBLE_TYPE.JAILED_COIN));

        c.onRightSwipe();
        // Reaching the frozen treasure freezes the robot. Panic turns untouchable, and swipes
        // neither erase nor add lines until the robot thaws within 5 s.
        runUntil("frozen robot", () -> c.disableRobotMoving, 3);
        assertEquals(Touchable.disabled, ((Actor) field(c, "buttonPanic")).getTouchable());
        int lines = hand.getHandLinesCount();
        c.onLeftSwipe();
        run(0.5f);
        assertEquals(lines, hand.getHandLinesCount());
        assertFalse(hand.isErasing);
        runUntil("thawed", () -> !c.disableRobotMoving, 5);

        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        // The pause dialog lists the owned hands; tapping the police one mounts it at once.
        click(imageButton(Assets.instance.skinDialogsUI, "small_hand_police"));
        assertEquals(RobotHand.TYPE.POLICE, hand.getType());
        click(button("dialog.pause.resume"));
        runUntil("resumed", () -> !c.pauseStageTimer, 2);
        // A new jail at x 368 on the left, reached after erasing back to the shaft; the police
        // hand takes it without stopping.
        Treasure secondJail = treasure(368, 1326);
        secondJail.setState(Treasure.TREASURE_STATE.JAILED, true);
        c.onLeftSwipe();
        runUntil("right line erased", () -> hand.getHandLinesCount() == 1, 2);
        c.onLeftSwipe();
        runUntil("jail taken", secondJail::isCollected, 2);
        assertTrue(hand.isCanMove());
        assertEquals(jails - 2, owed(COLLECTIBLE_TYPE.JAILED_COIN));
    }

    @Test
    public void aTreasureFrozenAfterItWasPoisonedOrJailedShowsTheIceAgain() {
        HeadlessGame.newPlayerAtHome();
        play(1);
        // Each earlier state is set and cleared before the freeze, and the frozen skin must still
        // be ice_cube.
        for (Treasure.TREASURE_STATE state : new Treasure.TREASURE_STATE[]{Treasure.TREASURE_STATE.POISONED, Treasure.TREASURE_STATE.JAILED}) {
            Treasure treasure = treasure(464, 1326);
            treasure.setState(state, true);
            treasure.setState(Treasure.TREASURE_STATE.NORMAL, true);
            treasure.setState(Treasure.TREASURE_STATE.FROZEN, true);
            assertEquals("ice_cube", treasure.skeleton.getSkin().getName());
        }
    }

    @Test
    public void theNewestHandLineIsUpdatedAndADownTurnQueuedWhileErasingEndsTheErasedLineUnderTheHand() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        RobotHand hand = c.level.robot.hand;
        c.onDownSwipe();
        run(0.2f);
        // The newest line starts animating as soon as it is laid.
        assertTrue(hand.robotHandLines.get(0).stateTime > 0);

        runUntil("hand in the upper corridor", () -> hand.position.y == 1296, 2);
        c.onLeftSwipe();
        // Waits for the hand to rest against the left wall at x 192.
        runUntil("at the left wall", () -> hand.position.x == 192 && hand.velocity.x == 0, 3);
        // The right swipe starts erasing and the down swipe is queued behind it. When the hand
        // turns down, the erased line must end 20 units in from the hand's right edge, and no life
        // is lost.
        c.onRightSwipe();
        c.onDownSwipe();
        runUntil("down the left shaft", () -> hand.position.y == 1008, 3);
        RobotHandLine left = hand.robotHandLines.get(1);
        assertEquals(hand.position.x + hand.dimension.x - 20, left.startPosition.x + left.dimension.x, 0);
        assertEquals(3, lives());
    }

    @Test
    public void gemsFillThePowerBarAndEachHandsPowerWorksWhenFullOrBoughtForThreeDiamonds() {
        HeadlessGame.newPlayerAtHome();
        prepare(g -> {
            for (RobotHand.TYPE type : new RobotHand.TYPE[]{RobotHand.TYPE.HEAT, RobotHand.TYPE.FREEZE, RobotHand.TYPE.ANTIDOTE, RobotHand.TYPE.POLICE}) {
                g.getOwnedHands().add(boughtHand(type));
            }
            g.setActiveHand(RobotHand.TYPE.HEAT);
            // Progress 23 shows power_7; one collected coin moves it to power_8, after which a tap
            // fires the heat power.
            g.setHandPowerProgress(23);
            g.setTotalDiamonds(12);
        });
        GameController c = play(5);
        noEnemies();
        ImageButton power = field(c, "buttonHandPower");
        assertSame(Assets.instance.skinGameUI.get("button_power_7", ImageButton.ImageButtonStyle.class), power.getStyle());
        Treasure coin = treasure(368, 1326);
        Treasure frozen = treasure(248, 1326);
        // Sets the coin at x 368 to normal so it is collected before the frozen one at x 248.
        coin.setState(Treasure.TREASURE_STATE.NORMAL, false);
        assertEquals(Treasure.TREASURE_STATE.FROZEN, frozen.getState());

        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onLeftSwipe();
        runUntil("coin", coin::isCollected, 2);
        assertSame(Assets.instance.skinGameUI.get("button_power_8", ImageButton.ImageButtonStyle.class), power.getStyle());
        int frozenOwed = owed(COLLECTIBLE_TYPE.FROZEN_COIN);
        runUntil("frozen coin", frozen::isCollected, 2);
        // With the heat hand mounted, the frozen treasure is taken without freezing the robot.
        assertFalse(c.disableRobotMoving);
        assertEquals(frozenOwed - 1, owed(COLLECTIBLE_TYPE.FROZEN_COIN));

        // A horn enemy at x 480 freezes the coin at (488, 1038). Firing heat then thaws every
        // frozen treasure, kills the horn, lowers the owed frozen count by the number thawed (not
        // below 0) and saves the bar at 0.
        EnemyBasic horn = enemy(c.level, 480, EnemyGate.ENEMY_TYPE.HORN);
        runUntil("horn freezes a coin", () -> treasure(488, 1038).getState() == Treasure.TREASURE_STATE.FROZEN, 2);
        int stillFrozen = count(c, Treasure.TREASURE_STATE.FROZEN);
        frozenOwed = owed(COLLECTIBLE_TYPE.FROZEN_COIN);
        click(power);
        assertEquals(0, count(c, Treasure.TREASURE_STATE.FROZEN));
        assertEquals(Math.max(0, frozenOwed - stillFrozen), owed(COLLECTIBLE_TYPE.FROZEN_COIN));
        assertTrue(horn.isKilled());
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getHandPowerProgress());

        // With the bar empty, a tap buys the power for three diamonds, taking 12 to 9. One such
        // purchase per hand below spends all 12.
        click(power);
        GameData saved = JsonGameData.instance.readGameDataFromFile();
        assertEquals(9, saved.getTotalDiamonds());
        assertEquals(24, saved.getHandPowerProgress());

        // After each mount, the first tap spends three diamonds and the second fires the power;
        // freeze pauses every enemy until they thaw within 6 s.
        mount(c, "small_hand_freeze");
        click(power);
        assertEquals(6, ((GameData) field(c, "gameData")).getTotalDiamonds());
        assertFalse(c.level.pauseAllEnemyMoving);
        click(power);
        assertTrue(c.level.pauseAllEnemyMoving);
        runUntil("enemies thaw", () -> !c.level.pauseAllEnemyMoving, 6);

        mount(c, "small_hand_antidote");
        Treasure poisoned = treasure(152, 1038);
        poisoned.setState(Treasure.TREASURE_STATE.POISONED, true);
        // The antidote power turns the poisoned treasure back to normal.
        click(power);
        click(power);
        assertEquals(Treasure.TREASURE_STATE.NORMAL, poisoned.getState());

        mount(c, "small_hand_police");
        Treasure jailed = treasure(680, 1326);
        jailed.setState(Treasure.TREASURE_STATE.JAILED, true);
        // The police power frees the jail; these taps spend the last three diamonds.
        click(power);
        click(power);
        assertEquals(Treasure.TREASURE_STATE.NORMAL, jailed.getState());
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());

        // With no diamonds left, the tap pauses the stage and opens the shop on its diamond tab
        // instead.
        click(power);
        assertNotNull(label(bundle.get("dialog.pause.pause")));
        assertNotNull(imageButton(Assets.instance.skinDialogsUI, "button_tab_diamond_active"));
        assertTrue(c.pauseStageTimer);

        // Back closes the shop and leaves the pause dialog, whose home button returns to the map.
        key(Input.Keys.BACK);
        runUntil("shop closed", () -> imageButton(Assets.instance.skinDialogsUI, "button_tab_diamond_active") == null, 2);
        click(imageButton(Assets.instance.skinDialogsUI, "home_button"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
    }

    @Test
    public void collectingTheMissionPassesTheStageWithClearBonusSummarySavesAnalyticsAdAndTheNextLevelOpen() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        RobotHand hand = c.level.robot.hand;
        // The route takes the upper left coins, then the lower corridor, then the upper right,
        // until every gold coin of the mission is taken and the robot stops.
        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296, 2);
        c.onLeftSwipe();
        run(0.3f);
        c.onDownSwipe();
        runUntil("lower corridor", () -> hand.position.y == 1008, 3);
        assertTrue(Integer.parseInt(board(COLLECTIBLE_TYPE.GOLD_COIN)) < 5);
        c.onRightSwipe();
        run(0.3f);
        c.onUpSwipe(); // the upper right coins too, should gem upgrades have taken coins on the way
        runUntil("stage passed or upper corridor", () -> c.disableRobotMoving || hand.position.y == 1296, 4);
        c.onLeftSwipe();
        runUntil("stage passed", () -> c.disableRobotMoving, 2);
        assertEquals("done", board(COLLECTIBLE_TYPE.GOLD_COIN));
        // The analytics line records level 1 as passed on its first play.
        assertTrue(platform.calls.contains("onFirebaseLevelEvent 1 true 1"));
        int score = field(c, "totalStageScores");
        // The total adds at least one life bonus for each remaining life, three here.
        assertTrue(score >= (int) field(c, "stageScoresInGame") + 3 * Constants.SCORES_FOR_ONE_LIFE);
        LevelsData.LevelData record = JsonGameData.instance.readLevelsDataFromFile().getPassedLevelsData().get(0);
        assertEquals(1, record.getLevelId());
        assertEquals(3, record.getNumStars());
        assertEquals(score, record.getHighScore());
        // Passing the stage saves 300 coins, and the summary shows them too.
        assertEquals(300, JsonGameData.instance.readGameDataFromFile().getTotalCoins());

        runUntil("bonus", () -> label(bundle.get("dialog.summary.score")) != null, 5);
        // Tapping the last actor added to the stage, the bonus overlay, skips on to the summary.
        click(c.stage.getRoot().getChildren().peek());
        runUntil("summary", () -> button("dialog.next") != null, 3);
        assertNotNull(label(Integer.toString(score)));
        assertNotNull(label("300"));
        click(button("dialog.next"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        // Leaving for the map shows an interstitial; level 2 opens and level 3 stays locked.
        assertTrue(platform.calls.contains("showInterstital"));
        Skin levels = Assets.instance.skinLevelsUI;
        ImageButton second = HeadlessGame.stage().getRoot().findActor("2");
        assertSame(levels.get("day_level_normal", ImageButton.ImageButtonStyle.class), second.getStyle());
        ImageButton third = HeadlessGame.stage().getRoot().findActor("3");
        assertSame(levels.get("level_locked", ImageButton.ImageButtonStyle.class), third.getStyle());
    }

    @Test
    public void outOfLivesOffersEnergyForFiveDiamondsTheShopWhenShortOrAVideoClosingFailsTheStageAndAFifthFailMakesARobotOffer() {
        HeadlessGame.newPlayerAtHome();
        prepare(g -> {
            // 4 diamonds is one short of the 5 the energy offer costs.
            g.setTotalDiamonds(4);
            GameData.OwnedRobotInfo robot = new GameData.OwnedRobotInfo();
            robot.setType(Robot.TYPE.DIGGSY);
            robot.setUnlocked(true);
            g.getOwnedRobots().add(robot);
        });
        // There are three earlier plays of level 1, so this one is the fourth and the retry below
        // is the fifth.
        played(1, 3);
        GameController c = play(1);
        // No new enemies join, so the first enemy in the list is the one moved onto the hand's
        // line each round.
        c.level.setAddNewEnemy(false);
        for (int life = 3; life > 0; life--) {
            loseLifeToTheEnemy(c);
        }
        runUntil("out of energy", () -> label(bundle.get("dialog.out.off.energy")) != null, 2);
        assertTrue(c.pauseStageTimer);

        // Short of diamonds, the offer opens the shop instead. After back, one video adds one
        // diamond, and the offer then spends all 5 to restore one life.
        click(text(bundle.format("dialog.out.play.on", 5)));
        assertNotNull(imageButton(Assets.instance.skinDialogsUI, "button_tab_diamond_active"));
        key(Input.Keys.BACK);
        runUntil("shop closed", () -> imageButton(Assets.instance.skinDialogsUI, "button_tab_diamond_active") == null, 2);
        click(imageButton(Assets.instance.skinDialogsUI, "video_ads_button"));
        assertTrue(platform.calls.contains("showVideoAd"));
        assertEquals(5, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        click(text(bundle.format("dialog.out.play.on", 5)));
        assertEquals(1, lives());
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        runUntil("play goes on", () -> !c.pauseStageTimer, 6);

        loseLifeToTheEnemy(c);
        runUntil("out of energy again", () -> label(bundle.get("dialog.out.off.energy")) != null, 2);
        // Closing the second out-of-energy offer fails the stage; the record shows the fourth play
        // as failed, and the buy-level button is on screen.
        click(imageButton(Assets.instance.skinDialogsUI, "close_button"));
        runUntil("stage failed", () -> label(bundle.get("dialog.failed.stage")) != null, 7);
        assertTrue(platform.calls.contains("onFirebaseLevelEvent 1 false 4"));
        assertNotNull(imageButton(Assets.instance.skinDialogsUI, "button_buy_level").getParent());

        platform.calls.clear();
        // Enough diamonds for the robot offer bought below.
        prepare(g -> g.setTotalDiamonds(1000));
        click(button("dialog.failed.retry"));
        next(c);
        assertTrue(platform.calls.contains("showInterstital"));
        // The retry counts as the fifth play. Quitting it brings the robot offer: the unlocked but
        // unbought robot with discount 20.
        assertEquals(5, JsonGameData.instance.readLevelsDataFromFile().getPlayedLevels().get(0).getNumPlayed());
        key(Input.Keys.ESCAPE);
        click(button("dialog.quit.game.button.quit"));
        runUntil("robot offer", () -> label(bundle.get("dialog.offer.title")) != null, 7);
        GameData.HandRobotOffer offer = JsonGameData.instance.readGameDataFromFile().getHandRobotOffer();
        assertEquals(Robot.TYPE.DIGGSY, offer.getRobotType());
        assertEquals(20, offer.getDiscount());

        Object buyNow = Assets.instance.skinDialogsUI.get("green_gem_button", TextButton.TextButtonStyle.class);
        // The buy-now button is the one with the green gem style; buying makes the robot active
        // and costs diamonds.
        click(HeadlessGame.find(Stages.c.stage.getRoot(), TextButton.class, b -> b.getStyle() == buyNow));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        GameData bought = JsonGameData.instance.readGameDataFromFile();
        assertEquals(Robot.TYPE.DIGGSY, bought.getActiveRobot());
        assertTrue(bought.getTotalDiamonds() < 1000);
    }

    @Test
    public void pauseResumesOpensTheShopChangesTheHandAndRetriesBackOpensTheQuitDialogAndAThirdFailedPlayMakesAnOffer() {
        HeadlessGame.newPlayerAtHome();
        prepare(g -> g.getOwnedHands().add(boughtHand(RobotHand.TYPE.HEAT)));
        // One earlier play, so this is the second and the retry below the third, which brings the
        // hand offer.
        played(3, 1);
        GameController c = play(3);
        Skin dialogs = Assets.instance.skinDialogsUI;

        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        assertNotNull(label(bundle.get("dialog.pause.pause")));
        assertTrue(c.pauseStageTimer && c.level.pauseMoving);
        click(button("dialog.pause.resume"));
        runUntil("resumed", () -> !c.pauseStageTimer && !c.level.pauseMoving, 2);

        // Pausing the app opens the pause dialog and sets the screen's paused flag; resuming
        // clears the flag but leaves the dialog up.
        game().pause();
        assertTrue(field(screen(), "paused"));
        assertNotNull(label(bundle.get("dialog.pause.pause")));
        game().resume();
        assertFalse(field(screen(), "paused"));
        click(imageButton(dialogs, "shop_button"));
        assertNotNull(imageButton(dialogs, "button_tab_diamond_active"));
        key(Input.Keys.BACK);
        runUntil("shop closed", () -> imageButton(dialogs, "button_tab_diamond_active") == null, 2);
        // Changing the hand in the pause dialog mounts it in play, shows the power button and
        // saves it as the active hand.
        click(imageButton(dialogs, "small_hand_heatwave"));
        assertEquals(RobotHand.TYPE.HEAT, c.level.robot.hand.getType());
        assertTrue(((Actor) field(c, "buttonHandPower")).isVisible());
        assertEquals(RobotHand.TYPE.HEAT, JsonGameData.instance.readGameDataFromFile().getActiveHand());
        click(button("dialog.pause.resume"));
        runUntil("resumed", () -> !c.pauseStageTimer, 2);

        // Escape during play opens the quit dialog and pauses the timer.
        key(Input.Keys.ESCAPE);
        assertNotNull(label(bundle.get("dialog.quit.game.title")));
        assertTrue(c.pauseStageTimer);
        click(button("dialog.quit.game.button.resume"));
        runUntil("resumed", () -> !c.pauseStageTimer, 2);

        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        // Retry restarts the stage from scratch, so the treasure at x 368 is a gold coin again.
        click(imageButton(dialogs, "retry_button"));
        next(c);
        assertEquals(COLLECTIBLE_TYPE.GOLD_COIN, treasure(368, 1326).getType());

        key(Input.Keys.ESCAPE);
        click(button("dialog.quit.game.button.quit"));
        runUntil("hand offer", () -> label(bundle.get("dialog.offer.title")) != null, 7);
        GameData.HandRobotOffer offer = JsonGameData.instance.readGameDataFromFile().getHandRobotOffer();
        // The third failed play offers the mace with discount 10, dated within the last minute;
        // closing the offer leaves an offer icon on the map.
        assertEquals(RobotHand.TYPE.MACE, offer.getHandType());
        assertEquals(10, offer.getDiscount());
        assertTrue(System.currentTimeMillis() - offer.getOfferStarDate() < 60_000);
        click(imageButton(dialogs, "close_button"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        assertNotNull(field(screen(), "offerIconTable"));
    }

    @Test
    public void outOfTimeAndOutOfGoldContinueForDiamondsOrVideosAndAFailedNewLevelCanBeBought() {
        HeadlessGame.newPlayerAtHome();
        prepare(g -> g.setTotalDiamonds(4));
        GameController c = play(10);
        noEnemies();
        Skin dialogs = Assets.instance.skinDialogsUI;

        set(c, "stageTimer", 2);
        // With 2 s left the out-of-time offer appears. 4 diamonds cannot pay its 5, so the shop
        // opens and the balance stays 4.
        runUntil("out of time", () -> label(bundle.get("dialog.out.off.time")) != null, 4);
        click(text(bundle.format("dialog.out.play.on", 5)));
        assertNotNull(imageButton(dialogs, "button_tab_diamond_active"));
        assertEquals(4, ((GameData) field(c, "gameData")).getTotalDiamonds());
        key(Input.Keys.BACK);
        runUntil("shop closed", () -> imageButton(dialogs, "button_tab_diamond_active") == null, 2);
        click(imageButton(dialogs, "video_ads_button"));
        assertTrue(platform.calls.contains("showVideoAd"));
        GamePreferences.instance.load();
        // One video uses one of the day's six, leaving 5, and brings the diamonds to 5; the offer
        // then spends them on more than 15 s of extra time.
        assertEquals(5, GamePreferences.instance.numRemainingVideoAdsToday);
        click(text(bundle.format("dialog.out.play.on", 5)));
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        runUntil("play goes on", () -> !c.pauseStageTimer, 5);
        assertTrue((int) field(c, "stageTimer") > 15);

        set(c, "numRemainingTreasures", 1);
        // Only one treasure is counted as remaining, so taking the first coin left of the shaft
        // runs out the gold.
        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onLeftSwipe();
        runUntil("out of gold", () -> label(bundle.get("dialog.out.off.gold")) != null, 2);
        // Five videos make 5 diamonds. The offer then adds GET_EXTRA_GOLD_VALUE treasures and
        // resets the remaining count to every uncollected one.
        for (int video = 0; video < 5; video++) {
            click(imageButton(dialogs, "video_ads_button"));
        }
        int treasures = c.level.treasures.size;
        click(text(bundle.format("dialog.out.play.on", 5)));
        assertEquals(treasures + Constants.GET_EXTRA_GOLD_VALUE, c.level.treasures.size);
        assertEquals(count(c, t -> true), (int) field(c, "numRemainingTreasures")); // the coin just taken is still in the list
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        runUntil("play goes on", () -> !c.pauseStageTimer, 5);

        set(c, "stageTimer", 1);
        runUntil("out of time again", () -> label(bundle.get("dialog.out.off.time")) != null, 3);
        // Closing the second out-of-time offer fails the stage.
        click(imageButton(dialogs, "close_button"));
        runUntil("stage failed", () -> label(bundle.get("dialog.failed.stage")) != null, 7);
        // Billing needs the Android type, so Gdx.app is briefly wrapped in a proxy that reports
        // Android and passes every other call through. The original is put back even if
        // initialization throws.
        Application headless = Gdx.app;
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : method.invoke(headless, args));
        try {
            game().initializeInAppBillingForAndroid(); // installs the billing stand-in as on Android
        } finally {
            Gdx.app = headless;
        }
        IAP.setPurchasesSucceed(true);
        // With purchases succeeding, buying the level passes it with 3 stars, records the purchase
        // for analytics and returns to the map.
        click(imageButton(dialogs, "button_buy_level"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        LevelsData.LevelData bought = JsonGameData.instance.readLevelsDataFromFile().getPassedLevelsData().get(0);
        assertEquals(10, bought.getLevelId());
        assertEquals(3, bought.getNumStars());
        assertTrue(platform.calls.contains("onFirebaseBuyLevelEvent 10"));
    }

    @Test
    public void everyOverlayEndsOnceAndShownAgainLastsAsLongAsTheFirstTime() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        // The overlays share no type, so they are held as Object and driven through call.
        Object[] overlays = {new TransitionExtraEnergy(c.inputMultiplexer, c.stage, bundle), new TransitionExtraGold(c.inputMultiplexer, c.stage, bundle),
                new TransitionExtraTime(c.inputMultiplexer, c.stage, bundle), new TransitionExtraSnitch(c.inputMultiplexer, c.stage, bundle),
                new TransitionGameOver(c.inputMultiplexer, c.stage), new TransitionHandPowerReady(c.stage), new TransitionStageClear(c.stage),
                new TransitionLetterCollected(c.stage), new TransitionMessage(bundle.get("dialog.shop.order.completed"), c.stage)};
        int[] frame = {0};
        List<List<Integer>> ends = new ArrayList<>();
        for (Object overlay : overlays) {
            List<Integer> end = new ArrayList<>();
            ends.add(end);
            // The frame of each end is recorded, and the first end shows the overlay again.
            call(overlay, "addCompleteListener", (TransitionCompleteListener) () -> {
                end.add(frame[0]);
                if (end.size() == 1) {
                    call(overlay, "show");
                }
            });
            call(overlay, "show");
        }
        // Steps through up to 12 s at 60 frames a second until every overlay has ended twice, then
        // runs 1.5 s more to catch any third end.
        for (; frame[0] < 12 * 60 && !ends.stream().allMatch(end -> end.size() == 2); frame[0]++) {
            run(1 / 60f);
        }
        run(1.5f);
        for (int i = 0; i < overlays.length; i++) {
            List<Integer> end = ends.get(i);
            String name = overlays[i].getClass().getSimpleName();
            assertEquals(name, 2, end.size());
            // frame starts at 0 when all overlays are shown, so end.get(0) is the length of the
            // first run in frames and the gap to end.get(1) is the length of the second. The two
            // must agree within 36 frames, 0.6 s.
            assertEquals(name + " shown again", (double) end.get(0), end.get(1) - end.get(0), 36);
        }
    }

    @Test
    public void theStageBonusCountsOnlyTreasuresLeftAndATapStopsEveryAwardStillToCome() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        Treasure left = treasure(464, 1326);
        Treasure taken = treasure(392, 1326);
        taken.collected = true; // still listed while its collect animation plays
        TransitionStageBonus[] bonuses = {new TransitionStageBonus(100, 0, Array.with(left, taken), c.stage, c.inputMultiplexer, bundle),
                new TransitionStageBonus(100, 2, Array.with(taken), c.stage, c.inputMultiplexer, bundle),
                new TransitionStageBonus(100, 3, new Array<>(), c.stage, c.inputMultiplexer, bundle)};
        // bonuses[0] gets 0 in its second argument, bonuses[1] is tapped early and bonuses[2] is
        // tapped after its first award; the arrays record the awards and ends of each.
        int[] awards = new int[3];
        int[] ends = new int[3];
        for (int i = 0; i < bonuses.length; i++) {
            int n = i;
            bonuses[i].addEnergyBonusListener(() -> awards[n]++);
            bonuses[i].addCompleteListener(() -> ends[n]++);
            bonuses[i].show();
        }
        // Only the uncollected treasure counts, so the bonus count reads 1.
        assertEquals("1", ((Label) field(bonuses[0], "bonusCountLabel")).getText().toString());
        // The early tap stops every award bonuses[1] still had to come.
        click(field(bonuses[1], "transitionTable")); // before its ribbon has landed
        runUntil("first energy award", () -> awards[2] == 1, 2);
        // A tap after the first award stops the rest, so each overlay ends once and only one award
        // is made in all.
        click(field(bonuses[2], "transitionTable"));
        run(5);
        assertArrayEquals(new int[]{0, 0, 1}, awards);
        assertArrayEquals(new int[]{1, 1, 1}, ends);
    }

    @Test
    public void aSecondTapOrBackWhileThePauseDialogSlidesOutClosesItOnceAndAFailedDialogTappedTwiceAtOnceSwitchesOnceAndLeavesNoRain() throws Exception {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        DialogPauseGame pause = field(c, "dialogPauseGame");
        int[] completed = {0};
        // Counts the completions of the pause dialog.
        pause.addCompleteListener(b -> completed[0]++);
        ImageButton close = imageButton(Assets.instance.skinDialogsUI, "close_button");
        // Two taps on close and a back press during the slide-out must close the dialog once and
        // give input back to the stage.
        click(close);
        click(close);
        key(Input.Keys.BACK);
        run(1);
        assertEquals(1, completed[0]);
        assertSame(c.inputMultiplexer, Gdx.input.getInputProcessor());

        // The failed dialog is opened directly through its private method.
        Method failed = GameController.class.getDeclaredMethod("createStageFailedDialog");
        failed.setAccessible(true);
        failed.invoke(c);
        run(0.3f);
        DialogStageFailed failedDialog = field(c, "dialogStageFailed");
        platform.calls.clear();
        // A double tap on close must switch only once, so there is a single interstitial, and it
        // must stop the rain sound: its source is gone (-1) or not playing.
        click(failedDialog.closeButton);
        click(failedDialog.closeButton);
        run(1.5f);
        assertEquals(1, platform.calls.stream().filter("showInterstital"::equals).count());
        int rain = ((OpenALLwjgl3Audio) Gdx.audio).getSourceId(field(failedDialog, "rainSoundID"));
        assertTrue(rain == -1 || AL10.alGetSourcei(rain, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING);
    }

    @Test
    public void theTreasuresBoardCountsEveryTreasureOfAType() {
        HeadlessGame.newPlayerAtHome();
        TreasuresBoard board = new TreasuresBoard();
        Table table = board.createTreasuresBoard();
        board.updateTreasureItemByType(COLLECTIBLE_TYPE.RUBY);
        board.updateTreasureItemByType(COLLECTIBLE_TYPE.RUBY);
        // Two updates of one type show 2.
        assertNotNull(find(table, Label.class, l -> l.getText().toString().equals("2")));
    }

    @Test
    public void aWalkingEnemyOnTheHandsLineCostsALifeWhileAnEnemyAheadOfItInTheListIsStillAppearing() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        // No new enemies join, so the list holds the walking enemy plus the appearing one added
        // below.
        c.level.setAddNewEnemy(false);
        RobotHand hand = c.level.robot.hand;
        EnemyBasic walking = c.level.enemies.first();
        // Placed off the hand's path while the hand goes down.
        walking.position.set(636, 1008);
        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296 && hand.velocity.y == 0, 2);
        EnemyBasic appearing = enemy(c.level, c.level.enemiesGates.first().getX(), EnemyGate.ENEMY_TYPE.REX);
        // Puts the appearing enemy first in the list, ahead of the walking one.
        c.level.enemies.swap(0, c.level.enemies.indexOf(appearing, true));
        // Moves the walking enemy onto the hand's line; it must still cost a life even though the
        // enemy ahead of it cannot kill yet.
        walking.position.set(504, 1420);
        run(0.2f);
        assertFalse(appearing.canKill);
        assertEquals(2, lives());
    }

    @Test
    public void leavingATimedStageFromThePauseDialogEndsItsCountdownWhichCountsAgainAfterResume() throws ReflectiveOperationException {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(10);
        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        click(button("dialog.pause.resume"));
        int left = field(c, "stageTimer");
        // Once the timer is seen counting down, the stage is left from the pause dialog.
        runUntil("counting down", () -> (int) field(c, "stageTimer") < left, 3);

        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        click(imageButton(Assets.instance.skinDialogsUI, "home_button"));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        // 1.2 s gives a one-second task time to fire; afterwards no task of any Timer may belong
        // to this controller's inner classes.
        run(1.2f);
        Field thread = Timer.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Array<Timer> timers = field(thread.get(null), "instances");
        for (int i = 0; i < timers.size; i++) {
            Array<Timer.Task> tasks = field(timers.get(i), "tasks");
            for (int j = 0; j < tasks.size; j++) {
                // this$0 is the inner task's reference to the GameController that created it.
                assertFalse(tasks.get(j).getClass().getEnclosingClass() == GameController.class && field(tasks.get(j), "this$0") == c);
            }
        }
    }

    /** The stage's enemy lies on the hand's line while the hand rests in the upper corridor. */
    private static void loseLifeToTheEnemy(GameController c) {
        RobotHand hand = c.level.robot.hand;
        EnemyBasic enemy = c.level.enemies.first();
        int lives = lives();
        // The enemy is moved off the path first so the hand can reach the corridor, then onto the
        // line at (504, 1420). The life must go within 1 s, and the hand must get home before the
        // next round.
        enemy.position.set(636, 1008);
        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296 && hand.velocity.y == 0, 2);
        enemy.position.set(504, 1420);
        runUntil("life lost", () -> lives() == lives - 1, 1);
        runUntil("hand home", () -> hand.getHandLinesCount() == 0 && !hand.isReturningToHome, 2);
    }

    /** Calls the overlay's method of that name (the overlays share no type). */
    private static void call(Object owner, String name, Object... args) {
        // Invokes the first public method with that name, so overloads are not told apart, and the
        // arguments must fit that method.
        for (Method method : owner.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    method.invoke(owner, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // A missing method throws IllegalArgumentException with the method's name.
        throw new IllegalArgumentException(name);
    }

    /**
     * Pauses, taps the hand in the pause dialog, resumes, and waits until the stage timer runs
     * again.
     */
    private static void mount(GameController c, String handStyle) {
        click(imageButton(Assets.instance.skinGameUI, "button_pause"));
        click(imageButton(Assets.instance.skinDialogsUI, handStyle));
        click(button("dialog.pause.resume"));
        runUntil("resumed", () -> !c.pauseStageTimer, 2);
    }

    private static int count(GameController c, COLLECTIBLE_TYPE type) {
        return count(c, t -> t.getType() == type);
    }

    private static int count(GameController c, Treasure.TREASURE_STATE state) {
        return count(c, t -> t.getState() == state);
    }

    private static int count(GameController c, Predicate<Treasure> test) {
        int n = 0;
        for (Treasure t : c.level.treasures) {
            // Collected treasures are skipped even while they are still listed.
            n += !t.collected && test.test(t) ? 1 : 0;
        }
        return n;
    }
}
