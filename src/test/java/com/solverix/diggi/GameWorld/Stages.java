/*
 * Opens a level's PlayScreen the way the level map does and keeps its controller and text bundle
 * in static fields. All the lookups read those fields: buttons, labels and treasures come from
 * that controller's stage or level. Mission counts, board text and lives come from its private
 * fields by reflection. start must follow HeadlessGame.newPlayerAtHome, since it takes the bundle
 * from the current screen; play and next also wait until the controller's input multiplexer holds
 * input. Other helpers write saved player or level data before a stage reads it, or plant enemies
 * at a map gate.
 */
package com.solverix.diggi.GameWorld;

import static com.solverix.diggi.HeadlessGame.field;
import static com.solverix.diggi.HeadlessGame.find;
import static com.solverix.diggi.HeadlessGame.game;
import static com.solverix.diggi.HeadlessGame.key;
import static com.solverix.diggi.HeadlessGame.runUntil;
import static com.solverix.diggi.HeadlessGame.screen;
import static com.solverix.diggi.HeadlessGame.switching;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.GameObjects.EnemyBasic;
import com.solverix.diggi.GameObjects.EnemyGate;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;
import com.solverix.diggi.Screens.PlayScreen;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;
import com.solverix.diggi.data.Mission;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;

/**
 * A stage started as the level map starts it, and the ways the stage tests look into it. Positions are the
 * loaded maps' (24-px tiles): the hand starts at (504, 1555), the upper corridor holds it at y 1296 and its
 * treasures at y 1326.
 */
final class Stages {

    /**
     * Taken from the screen that is current when start runs; every key lookup below translates
     * through it.
     */
    static I18NBundle bundle;
    /**
     * The stage last opened by start or next; every lookup reads it, so tests see only that stage.
     */
    static GameController c;

    private Stages() {
    }

    /** A new PlayScreen for the level, as LevelsScreen opens it. */
    static GameController start(int levelNumber) {
        // Read before setScreen, while screen() still returns the screen the player is on.
        bundle = field(screen(), "bundle");
        // levelNumber counts from 1, hence get(levelNumber - 1); the default game data is passed,
        // not the saved player's.
        PlayScreen playScreen = new PlayScreen(game(), JsonGameData.instance.readDefaultLevelsDataFromFile().getLevelsData().get(levelNumber - 1),
                JsonGameData.instance.readDefaultGameDataFromFile(), levelNumber, bundle);
        game().setScreen(playScreen, ScreenTransitionFade.init(0.5f));
        // Read right after setScreen, before any frame has run.
        c = field(playScreen, "gameController");
        return c;
    }

    /** Starts the level and waits through the mission preview (closing the level's info dialog) until the stage takes input. */
    static GameController play(int levelNumber) {
        start(levelNumber);
        return takesInput();
    }

    /**
     * Waits up to 8 s (480 frames) for any input processor. If the level's try button is showing,
     * Escape is sent to close its dialog. It returns only once the controller's own multiplexer
     * holds input.
     */
    private static GameController takesInput() {
        runUntil("mission preview over", () -> Gdx.input.getInputProcessor() != null, 8);
        if (button("dialog.try") != null) {
            key(Input.Keys.ESCAPE);
        }
        runUntil("stage takes input", () -> Gdx.input.getInputProcessor() == c.inputMultiplexer, 3);
        return c;
    }

    /** Changes the saved player before a stage reads it. */
    static void prepare(Consumer<GameData> change) {
        // A read, change and write of the save file, so only stages opened afterwards see the
        // change.
        GameData data = JsonGameData.instance.readGameDataFromFile();
        change.accept(data);
        JsonGameData.instance.writeGameDataToFile(data);
    }

    /** Saves how often the player has already played the level. */
    static void played(int levelId, int times) {
        // Appends a record without looking for one already saved for the level, so two calls with
        // one id leave two records.
        LevelsData levelsData = JsonGameData.instance.readLevelsDataFromFile();
        LevelsData.PlayedLevel played = new LevelsData.PlayedLevel();
        played.setLevelId(levelId);
        played.setNumPlayed(times);
        levelsData.getPlayedLevels().add(played);
        JsonGameData.instance.writeLevelsDataToFile(levelsData);
    }

    /** The stage that a retry or a new start opened, once it takes the player's input. */
    static GameController next(GameController before) {
        // Waits for a PlayScreen with a controller other than before and no transition pending, so
        // the stage being left is not picked up again.
        runUntil("next stage", () -> screen() instanceof PlayScreen && field(screen(), "gameController") != before && !switching(), 3);
        c = field(screen(), "gameController");
        return takesInput();
    }

    /**
     * An owned-hand record already unlocked and purchased, ready to be added to saved player data.
     */
    static GameData.OwnedHandInfo boughtHand(RobotHand.TYPE type) {
        GameData.OwnedHandInfo hand = new GameData.OwnedHandInfo();
        hand.setType(type);
        hand.setUnlocked(true);
        hand.setPurchased(true);
        return hand;
    }

    static TextButton button(String key) {
        return text(bundle.get(key));
    }

    /**
     * Matches the exact displayed text; returns the first match in a depth-first walk of the
     * stage, or null.
     */
    static TextButton text(String text) {
        return find(c.stage.getRoot(), TextButton.class, b -> b.getText().toString().equals(text));
    }

    static Label label(String text) {
        return find(c.stage.getRoot(), Label.class, l -> l.getText().toString().equals(text));
    }

    /**
     * Matches by identity with the style object the skin holds under that name.
     */
    static ImageButton imageButton(Skin skin, String style) {
        ImageButton.ImageButtonStyle wanted = skin.get(style, ImageButton.ImageButtonStyle.class);
        return find(c.stage.getRoot(), ImageButton.class, b -> b.getStyle() == wanted);
    }

    /**
     * Matches the treasure's starting map position, so it still finds a treasure that has moved;
     * an unknown position throws with the coordinates in the message.
     */
    static Treasure treasure(int x, int y) {
        for (Treasure t : c.level.treasures) {
            if (t.startX == x && t.startY == y) {
                return t;
            }
        }
        throw new IllegalArgumentException(x + "," + y);
    }

    /** What the stage's mission still asks for. */
    static int owed(COLLECTIBLE_TYPE type) {
        Mission mission = field(c, "stageMission");
        // The first collectible mission of the type; Optional.get throws NoSuchElementException
        // when the mission has none.
        return mission.getCollectibleMissions().stream().filter(m -> m.getType() == type).findFirst().get().getCount();
    }

    /** The count the mission board shows for the type. */
    static String board(COLLECTIBLE_TYPE type) {
        // Reads the board's private item list and each item's type and count label by reflection;
        // a hidden count label reads as "done".
        List<?> items = field(field(c, "missionBoard"), "missionItems");
        for (Object item : items) {
            if (field(item, "type") == type) {
                Label count = field(item, "missionItemLabel");
                return count.isVisible() ? count.getText().toString() : "done";
            }
        }
        throw new IllegalArgumentException(type.name());
    }

    static int lives() {
        return field(c, "numLives");
    }

    /** Sets a counter of the stage (a timer or a count) that would take long to reach by playing. */
    static void set(Object owner, String name, Object value) {
        try {
            // Looks only at fields declared on the owner's own class, unlike HeadlessGame.field,
            // which also searches superclasses; a missing field becomes an IllegalStateException.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fires a bare event of the type with no stage coordinates, pointer or button, unlike
     * HeadlessGame.click.
     */
    static void touch(Actor actor, InputEvent.Type type) {
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(actor.getStage());
        actor.fire(event);
    }

    /** An enemy of the type out of the map's gate at x, as the level sends one out. */
    static EnemyBasic enemy(Level level, int x, EnemyGate.ENEMY_TYPE type) {
        // Takes the first gate at exactly x and limits its types to the one given. The gate is
        // marked as having an enemy out before the enemy is built from it and added to the level's
        // list.
        EnemyGate gate = level.enemiesGates.select(g -> g.getX() == x).iterator().next();
        gate.setEnemyTypes(Array.with(type));
        gate.setEnemyOnStage(true);
        EnemyBasic enemy = new EnemyBasic(level, gate);
        level.enemies.add(enemy);
        return enemy;
    }

    /** Kills the stage's enemies and stops new ones, for tests about something else. */
    static void noEnemies() {
        // Existing enemies are marked killed, not taken out of the list here;
        // setAddNewEnemy(false) stops further spawns.
        c.level.enemies.forEach(e -> e.setKilled(true));
        c.level.setAddNewEnemy(false);
    }
}
