/*
 * Holds a player's level progress, which JsonGameData saves as JSON: a list of results per level
 * (stars, high score, times played) and a separate list of play counts per level. Both lists start
 * empty rather than null, so a new object can be appended to or written at once. The nested
 * classes are plain field holders with getters and setters.
 */
package com.solverix.diggi.data;

import java.util.ArrayList;

public class LevelsData {
    private ArrayList<LevelData> passedLevelsData;
    private ArrayList<PlayedLevel> playedLevels;

    public LevelsData() {
        passedLevelsData = new ArrayList<LevelData>();
        playedLevels = new ArrayList<PlayedLevel>();
    }

    public ArrayList<LevelData> getPassedLevelsData() {
        return passedLevelsData;
    }

    public void setPassedLevelsData(ArrayList<LevelData> passedLevelsData) {
        this.passedLevelsData = passedLevelsData;
    }

    public ArrayList<PlayedLevel> getPlayedLevels() {
        return playedLevels;
    }

    public void setPlayedLevels(ArrayList<PlayedLevel> playedLevels) {
        this.playedLevels = playedLevels;
    }

    /**
     * The fields have no initialisers and there is no constructor, so a new record starts with the
     * level id and every count at zero.
     */
    public static class LevelData{
        int levelId;
        int numStars;
        int highScore;
        int numTimesPlayed;

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public int getNumStars() {
            return numStars;
        }

        public void setNumStars(int numStars) {
            this.numStars = numStars;
        }

        public int getNumTimesPlayed() {
            return numTimesPlayed;
        }

        public void setNumTimesPlayed(int numTimesPlayed) {
            this.numTimesPlayed = numTimesPlayed;
        }

        public int getHighScore() {
            return highScore;
        }

        public void setHighScore(int highScore) {
            this.highScore = highScore;
        }
    }


    /**
     * Pairs a level id with its play count and is kept apart from the results in passedLevelsData.
     */
    public static class PlayedLevel{
        int levelId;
        int numPlayed;

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public int getNumPlayed() {
            return numPlayed;
        }

        public void setNumPlayed(int numPlayed) {
            this.numPlayed = numPlayed;
        }
    }

}
