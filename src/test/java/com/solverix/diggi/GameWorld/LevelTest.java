/*
 * End-to-end checks of a stage's rules, each on a fresh player in the headless game. A test opens
 * a level through Stages.play or Stages.start, then steers the hand with the controller's swipe
 * methods. It places enemies, treasures, snitches or moles at map positions and steps frames with
 * run and runUntil until the expected state shows. Stages keeps the opened controller and bundle
 * in static fields, so its lookups (treasure, owed, board, lives, label) always read the stage
 * opened last. newPlayerAtHome must come first in each test so saved data and preferences start
 * empty.
 */
package com.solverix.diggi.GameWorld;

import static com.solverix.diggi.GameWorld.Stages.board;
import static com.solverix.diggi.GameWorld.Stages.bundle;
import static com.solverix.diggi.GameWorld.Stages.button;
import static com.solverix.diggi.GameWorld.Stages.enemy;
import static com.solverix.diggi.GameWorld.Stages.label;
import static com.solverix.diggi.GameWorld.Stages.lives;
import static com.solverix.diggi.GameWorld.Stages.noEnemies;
import static com.solverix.diggi.GameWorld.Stages.owed;
import static com.solverix.diggi.GameWorld.Stages.play;
import static com.solverix.diggi.GameWorld.Stages.prepare;
import static com.solverix.diggi.GameWorld.Stages.set;
import static com.solverix.diggi.GameWorld.Stages.text;
import static com.solverix.diggi.GameWorld.Stages.treasure;
import static com.solverix.diggi.HeadlessGame.click;
import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.platform;
import static com.solverix.diggi.HeadlessGame.run;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.solverix.diggi.GameObjects.Bulb;
import com.solverix.diggi.GameObjects.EnemyBasic;
import com.solverix.diggi.GameObjects.EnemyGate;
import com.solverix.diggi.GameObjects.GoldenSnitch;
import com.solverix.diggi.GameObjects.Mole;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.JsonGameData;

import org.junit.Test;

import java.util.List;

public class LevelTest {

    /**
     * Level 3 starts with one enemy at its gate. It must leave the gate and walk, and a zeroed
     * spawn timer must bring a second one. An enemy met head-on by the hand after a down swipe
     * dies without costing a life and frees its gate. An enemy touching the resting hand takes one
     * of the three lives.
     */
    @Test
    public void enemiesComeOutOfTheirGatesUpToTheMaximumWalkDieHeadOnAndTakeALifeOtherwise() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(3);
        Level level = c.level;
        RobotHand hand = level.robot.hand;
        assertEquals(1, level.enemies.size);
        EnemyBasic first = level.enemies.first();
        EnemyGate firstGate = gate(level, first.getGateId());
        assertTrue(firstGate.isEnemyOnStage());
        // Before leaving, the enemy's x equals the gate's x less half the enemy's width, checked
        // with zero tolerance.
        assertEquals(firstGate.getX() - first.dimension.x / 2, first.position.x, 0);
        // canKill turning true is taken as the enemy being out of its gate; up to 2 s (120 frames)
        // is allowed.
        runUntil("out of its gate", () -> first.canKill, 2);
        float x = first.position.x;
        run(0.3f);
        // With a delta of 10 this fails unless the enemy moved more than 10 px during the 18
        // frames of 0.3 s.
        assertNotEquals(x, first.position.x, 10);

        set(level, "timeUntilNextEnemy", 0.1f);
        runUntil("second enemy", () -> level.enemies.size == 2, 1);
        // peek gives the last element of the libGDX Array, the enemy just added.
        EnemyBasic second = level.enemies.peek();
        assertTrue(gate(level, second.getGateId()).isEnemyOnStage());
        // No third enemy may appear during the next 30 frames.
        run(0.5f);
        assertEquals(2, level.enemies.size);

        // (504, 1380) is in the hand's column, below its start at (504, 1555) and above the
        // corridor at y 1296, so the down swipe meets the enemy head-on.
        first.position.set(504, 1380);
        c.onDownSwipe();
        runUntil("killed head-on", first::isKilled, 1);
        assertEquals(3, lives());
        runUntil("gone", () -> !level.enemies.contains(first, true), 2);
        assertFalse(firstGate.isEnemyOnStage());

        // The hand must have stopped in the upper corridor, with no vertical speed, before the
        // second enemy is moved next to it, so this contact is not the head-on case above.
        runUntil("hand in the upper corridor", () -> hand.position.y == 1296 && hand.velocity.y == 0, 2);
        runUntil("second out", () -> second.canKill, 2);
        // (560, 1296) is in the corridor, 56 px to the right of the hand's x of 504.
        second.position.set(560, 1296);
        runUntil("life taken", () -> lives() == 2, 1);
    }

    /**
     * Finds the level whose map is frozen.tmx and sends a GILE enemy out of that map's gate at x
     * 288. The enemy must then walk toward smaller x.
     */
    @Test
    public void aGateMarkedLeftOnTheLeftHalfSendsItsEnemyLeft() {
        HeadlessGame.newPlayerAtHome();
        List<DefaultLevelsData.DefaultLevelData> table = JsonGameData.instance.readDefaultLevelsDataFromFile().getLevelsData();
        int frozen = 1;
        // frozen counts from 1 while the list is 0-based, hence get(frozen - 1); a table without
        // frozen.tmx ends in an IndexOutOfBoundsException.
        while (!table.get(frozen - 1).getMapName().equals("frozen.tmx")) {
            frozen++;
        }
        GameController c = play(frozen);
        // Clearing the level's own enemies leaves the placed one as the only mover.
        noEnemies();
        EnemyBasic enemy = enemy(c.level, 288, EnemyGate.ENEMY_TYPE.GILE);
        runUntil("out of its gate", () -> enemy.canKill, 2);
        float x = enemy.position.x;
        run(0.3f);
        assertTrue(enemy.position.x < x);
    }

    /**
     * Four enemies are placed at fixed gates of level 3 and the treasures in their way are
     * watched. The horn freezes one and the bandit jails one. The rex eats one without changing
     * the score but lowers the remaining count by one. The zombie, once hidden, leaves a treasure
     * poisoned.
     */
    @Test
    public void eachEnemyTypeDoesItsActOnTheTreasuresItMeets() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(3);
        Level level = c.level;
        noEnemies();
        // Both counters are read by reflection before any placed enemy moves, as the baseline for
        // the checks below.
        int score = field(c, "stageScoresInGame");
        int treasures = field(c, "numRemainingTreasures");
        Treasure eaten = treasure(608, 174);
        EnemyBasic horn = enemy(level, 288, EnemyGate.ENEMY_TYPE.HORN);
        EnemyBasic bandit = enemy(level, 720, EnemyGate.ENEMY_TYPE.ELBANDITO);
        EnemyBasic zombie = enemy(level, 336, EnemyGate.ENEMY_TYPE.ZOMBIE);
        enemy(level, 624, EnemyGate.ENEMY_TYPE.REX);
        runUntil("frozen by the horn", () -> treasure(296, 1038).getState() == Treasure.TREASURE_STATE.FROZEN, 2);
        runUntil("jailed by the bandit", () -> treasure(728, 750).getState() == Treasure.TREASURE_STATE.JAILED, 2);
        runUntil("eaten by the rex", eaten::isCollected, 2);
        // The cast makes field's generic result an Integer, so both sides compare as numbers.
        assertEquals(score, (int) field(c, "stageScoresInGame"));
        assertEquals(treasures - 1, (int) field(c, "numRemainingTreasures"));
        // Freezing and jailing leave the horn and the bandit alive.
        assertFalse(horn.isKilled() || bandit.isKilled());

        runUntil("zombie exploded", () -> zombie.isEnemyHidden, 9);
        // Any poisoned treasure passes; which one was poisoned is not checked.
        runUntil("nearest treasure poisoned", () -> {
            for (Treasure t : level.treasures) {
                if (t.getState() == Treasure.TREASURE_STATE.POISONED) {
                    return true;
                }
            }
            return false;
        }, 4);
    }

    /**
     * On level 1 the hand collects along the upper corridor up to the treasure at (320, 1326),
     * with gold coins still owed. A rex from the gate at x 384 then takes the remaining coins and
     * the stage passes. The robot stops, nothing is owed, the platform records the level event,
     * and one passed level is saved.
     */
    @Test
    public void anEnemyEatingTheLastCoinTheMissionNeedsPassesTheStage() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(1);
        noEnemies();
        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onLeftSwipe();
        runUntil("three coins", () -> treasure(320, 1326).isCollected(), 2);
        assertTrue(owed(COLLECTIBLE_TYPE.GOLD_COIN) > 0);

        enemy(c.level, 384, EnemyGate.ENEMY_TYPE.REX);
        // disableRobotMoving turning true is taken as the stage having been passed.
        runUntil("stage passed", () -> c.disableRobotMoving, 8);
        assertEquals(0, owed(COLLECTIBLE_TYPE.GOLD_COIN));
        // platform's calls list holds each call the game made to it as text; this exact entry is
        // expected for level 1.
        assertTrue(platform.calls.contains("onFirebaseLevelEvent 1 true 1"));
        // Another 30 frames let the passed level be written before the save file is read back.
        run(0.5f);
        assertEquals(1, JsonGameData.instance.readLevelsDataFromFile().getPassedLevelsData().size());
    }

    /**
     * Level 6 opens with a switch info dialog, so start is used instead of play and the dialog's
     * try button is clicked directly. After the down, right and up swipes the switch turns on. The
     * mission and the board then both show one switch owed, the light is on and the shadow layer
     * is hidden.
     */
    @Test
    public void aSwitchTouchedLightsTheStage() {
        HeadlessGame.newPlayerAtHome();
        GameController c = Stages.start(6);
        runUntil("info dialog", () -> label(bundle.get("info.switch.title")) != null, 8);
        click(button("dialog.try"));
        // The stage's own input multiplexer taking input marks the dialog as closed.
        runUntil("stage takes input", () -> Gdx.input.getInputProcessor() == c.inputMultiplexer, 3);
        noEnemies();
        // Before the switch is touched the light is off and the shadow layer is shown.
        assertFalse(c.level.isLightOn());
        assertTrue(c.level.collisionLayerShadow.isVisible());

        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onRightSwipe();
        // The hand moves right for 18 frames before the up swipe turns it.
        run(0.3f);
        c.onUpSwipe();
        runUntil("switch on", () -> c.level.switchesOnOff.first().isSwitchOn, 3);
        assertEquals(1, owed(COLLECTIBLE_TYPE.SWITCH));
        assertEquals("1", board(COLLECTIBLE_TYPE.SWITCH));
        assertTrue(c.level.isLightOn());
        assertFalse(c.level.collisionLayerShadow.isVisible());
    }

    /**
     * On level 8 the bulb starting at x 144 is marked if it is not already, and the hand reaches
     * it through the upper corridor and a left swipe. Lighting it must leave 3 bulbs owed and keep
     * the number of marked but unlit bulbs the same.
     */
    @Test
    public void theMarkedBulbLightsWhenTouchedAndMarksAnother() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(8);
        noEnemies();
        Bulb upperLeft = c.level.bulbs.select(b -> b.startX == 144).iterator().next();
        if (!upperLeft.isNextToBulbOn) {
            upperLeft.makeNextToBulbOn();
        }
        // Counted after the marking above, so the bulb at x 144 is included.
        int marked = marked(c.level);

        c.onDownSwipe();
        runUntil("hand in the upper corridor", () -> c.level.robot.hand.position.y == 1296, 2);
        c.onLeftSwipe();
        runUntil("bulb on", () -> upperLeft.isBulbOn, 2);
        assertEquals(3, owed(COLLECTIBLE_TYPE.BULB));
        assertEquals("3", board(COLLECTIBLE_TYPE.BULB));
        // The lit bulb drops out of marked() because it is on, and a newly marked one adds in, so
        // the total stays the same.
        assertEquals(marked, marked(c.level));
    }

    /**
     * The player saves 10 diamonds before level 4, which has four snitches. The first must rise
     * once started and is caught when moved onto the hand. The other three are then forced to
     * hide, which brings the out-of-snitches dialog. Playing on costs 10 diamonds, five for each
     * of the two still owed, leaving 0 diamonds and two snitches on the level.
     */
    @Test
    public void snitchesFlyAreCaughtAndWhenTheLastLeavesTheMissingOnesCostFiveDiamondsEach() {
        HeadlessGame.newPlayerAtHome();
        prepare(g -> g.setTotalDiamonds(10));
        GameController c = play(4);
        RobotHand hand = c.level.robot.hand;
        assertEquals(4, c.level.goldenSnitches.size);
        GoldenSnitch snitch = c.level.goldenSnitches.first();
        runUntil("first snitch out", snitch::isStarted, 7);
        float y = snitch.position.y;
        run(0.5f);
        // y must grow by more than 30 over 30 frames, so the snitch is rising.
        assertTrue(snitch.position.y > y + 30);

        snitch.position.set(hand.position.x - 20, hand.position.y - 30); // as if it flew into the hand
        runUntil("caught", snitch::isCollected, 1);
        assertEquals(2, owed(COLLECTIBLE_TYPE.GOLDEN_SNITCH));
        assertEquals("2", board(COLLECTIBLE_TYPE.GOLDEN_SNITCH));
        // Every remaining snitch is queued with zero delay, taken out of the queue and set hiding
        // at once, so none is left to catch.
        for (GoldenSnitch other : c.level.goldenSnitches) {
            if (other != snitch) {
                other.queueShowing(0);
                other.setQueued(false);
                other.startHiding();
            }
        }
        runUntil("out of snitches", () -> label(bundle.get("dialog.out.off.snitch")) != null, 3);
        // The play-on button is found by its formatted text carrying the price 10 (2 snitches ×
        // 5).
        click(text(bundle.format("dialog.out.play.on", 10)));
        assertEquals(0, JsonGameData.instance.readGameDataFromFile().getTotalDiamonds());
        assertEquals(2, c.level.goldenSnitches.size);
        // pauseStageTimer clearing shows the stage has resumed after the dialog.
        runUntil("play goes on", () -> !c.pauseStageTimer, 5);
    }

    /**
     * Level 12's first mole is queued at the start. Once out, it is caught by moving its bounds
     * onto the hand's, and the mission then owes 3 moles. The caught mole must leave the list,
     * with a different, queued mole as the only one.
     */
    @Test
    public void molesShowAreCaughtAndTheNextComes() {
        HeadlessGame.newPlayerAtHome();
        GameController c = play(12);
        Mole mole = c.level.moles.first();
        assertTrue(mole.isQueued());
        runUntil("mole out", mole::isStarted, 7);

        mole.bounds.setPosition(c.level.robot.hand.bounds.x, c.level.robot.hand.bounds.y); // as if the hand came to it
        runUntil("caught", mole::isCollected, 1);
        assertEquals(3, owed(COLLECTIBLE_TYPE.MOLE));
        assertEquals("3", board(COLLECTIBLE_TYPE.MOLE));
        runUntil("next mole queued", () -> c.level.moles.size == 1 && c.level.moles.first() != mole, 2);
        assertTrue(c.level.moles.first().isQueued());
    }

    /**
     * The gate an enemy came out of, matched by the id the enemy carries.
     */
    private static EnemyGate gate(Level level, int id) {
        return level.enemiesGates.select(g -> g.getGateId() == id).iterator().next();
    }

    /**
     * Counts bulbs marked as next that are not yet lit; a lit bulb never counts, even while its
     * mark is still set.
     */
    private static int marked(Level level) {
        int n = 0;
        for (Bulb b : level.bulbs) {
            n += b.isNextToBulbOn && !b.isBulbOn ? 1 : 0;
        }
        return n;
    }
}
