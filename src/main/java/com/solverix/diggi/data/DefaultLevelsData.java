/*
 * Holds the per-level configuration list. DefaultLevelsData wraps an ArrayList of DefaultLevelData
 * rows, and each row gives a level id, a map name, a Level.TYPE, a cost, the kind of item the
 * stage introduces, a Mission and the suggested RobotHand types. The list is null until
 * setLevelsData runs.
 */
package com.solverix.diggi.data;

import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameWorld.Level;

import java.util.ArrayList;

public class DefaultLevelsData {
    private ArrayList<DefaultLevelData> levelsData;

    public ArrayList<DefaultLevelData> getLevelsData() {
        return levelsData;
    }

    public void setLevelsData(ArrayList<DefaultLevelData> levelsData) {
        this.levelsData = levelsData;
    }

    /**
     * Only these two kinds of new item exist. An unset newItemOnStage stays null, which is
     * distinct from both constants.
     */
    public enum NEW_ITEM_TYPE{
        ROBOT,
        HAND
    }

    public static class DefaultLevelData{
        /**
         * These five fields have package access, so classes in this package can read or write them
         * directly without the setters; mission and suggestedHands are private.
         */
        int levelId;
        String mapName;
        Level.TYPE type;
        int cost;
        NEW_ITEM_TYPE newItemOnStage;
        private Mission mission;
        private ArrayList<RobotHand.TYPE> suggestedHands;

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public String getMapName() {
            return mapName;
        }

        public void setMapName(String mapName) {
            this.mapName = mapName;
        }

        public Level.TYPE getType() {
            return type;
        }

        public void setType(Level.TYPE type) {
            this.type = type;
        }

        public NEW_ITEM_TYPE getNewItemOnStage() {
            return newItemOnStage;
        }

        public void setNewItemOnStage(NEW_ITEM_TYPE newItemOnStage) {
            this.newItemOnStage = newItemOnStage;
        }

        public Mission getMission() {
            return mission;
        }

        public void setMission(Mission mission) {
            this.mission = mission;
        }

        public ArrayList<RobotHand.TYPE> getSuggestedHands() {
            return suggestedHands;
        }

        public void setSuggestedHands(ArrayList<RobotHand.TYPE> suggestedHands) {
            this.suggestedHands = suggestedHands;
        }
    }

}
