/*
 * Loads every default level through the real Level constructor and checks its map against its
 * mission. Ids run in table order, enemies fit the map's max_enemies and gates, and each
 * collectible goal has enough places to be met. Across the whole table, every collectible type and
 * every world type must be used. A new player is set up through HeadlessGame before the tables are
 * read.
 */
package com.solverix.diggi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.solverix.diggi.Components.MissionBoard;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.HeadlessGame;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;

import org.junit.Test;

import java.util.ArrayList;
import java.util.EnumSet;

public class LevelTableTest {

    @Test
    public void everyLevelLoadsItsMapIntoALevelWithTheObjectsItsMissionNeeds() {
        HeadlessGame.newPlayerAtHome();
        ArrayList<DefaultLevelsData.DefaultLevelData> table = JsonGameData.instance.readDefaultLevelsDataFromFile().getLevelsData();
        DefaultGameData defaults = JsonGameData.instance.readDefaultGameDataFromFile();
        EnumSet<COLLECTIBLE_TYPE> used = EnumSet.noneOf(COLLECTIBLE_TYPE.class);
        EnumSet<Level.TYPE> worlds = EnumSet.noneOf(Level.TYPE.class);
        Stage stage = new Stage();
        for (int i = 0; i < table.size(); i++) {
            DefaultLevelsData.DefaultLevelData data = table.get(i);
            // Ids are 1-based and consecutive in table order: entry 0 must have id 1.
            assertEquals(i + 1, data.getLevelId());
            worlds.add(data.getType());
            TiledMap map = new TmxMapLoader().load("map/" + data.getMapName());
            // A map without max_enemies gives Integer.valueOf a null string, which throws
            // NumberFormatException and fails the test.
            int maxEnemies = Integer.valueOf(map.getProperties().get("max_enemies", String.class));
            // The mission is cloned so the level and board work on their own copy, leaving the
            // table's copy untouched.
            Mission mission = data.getMission().deepClone();
            Level level = new Level(map, i + 1, maxEnemies, data.getType(), Robot.TYPE.DIGGI, RobotHand.TYPE.BASIC, defaults,
                    mission, new MissionBoard(stage, mission, data.getType(), new ArrayList<Character>()), 1, () -> { });

            // A level may hold no more enemies than the limit, yet needs at least as many gates as
            // the limit.
            assertTrue(data.getMapName(), level.enemies.size <= maxEnemies && level.enemiesGates.size >= maxEnemies);
            for (Mission.Collectible collectible : mission.getCollectibleMissions()) {
                used.add(collectible.getType());
                int places;
                // Places are what the map offers for each goal. Switches, bulbs and treasures are
                // counted. A golden snitch offers its max, and a mole its count, when the map has
                // any gate for them. For example, a goal of 3 bulbs on a map with 2 fails the
                // check.
                switch (collectible.getType()) {
                    case SWITCH: places = level.switchesOnOff.size; break;
                    case BULB: places = level.bulbs.size; break;
                    case GOLDEN_SNITCH: places = level.goldenSnitchGates.size > 0 ? collectible.getMax() : 0; break;
                    case MOLE: places = level.moleGates.size > 0 ? collectible.getCount() : 0; break;
                    default: places = level.treasures.size;
                }
                assertTrue(data.getMapName() + " " + collectible.getType(), places >= collectible.getCount());
            }
            // Each map is disposed inside the loop, so resources are freed per level rather than
            // held for the whole table.
            map.dispose();
        }
        stage.dispose();
        // Every collectible type must appear in some mission, and every world type in some level.
        assertEquals(EnumSet.allOf(COLLECTIBLE_TYPE.class), used);
        assertEquals(EnumSet.allOf(Level.TYPE.class), worlds);
    }
}
