/*
 * Mutable player state: currency and gem totals, hand power progress, owned robots, hands and
 * letters, the active robot, hand and locale, and a single hand-robot offer. Each int starts at 0,
 * and each enum field and the offer start at null. The three owned lists start as empty
 * ArrayLists, so a new instance can be iterated without null checks until a setter stores null.
 * Getters return the live lists, so adding to getOwnedRobots() changes this object directly.
 */
package com.solverix.diggi.data;

import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.LanguageManager;

import java.util.ArrayList;

public class GameData {

    /**
     * Six separate counters, one per currency or gem kind. They are plain ints with no bounds
     * here, so a negative value or a total past Integer.MAX_VALUE is not rejected at this level.
     */
    private int totalCoins;
    private int totalAmethysts;
    private int totalRubin;
    private int totalSapphire;
    private int totalEmerald;
    private int totalDiamonds;
    private int handPowerProgress;
    /**
     * Each owned list may hold several entries with the same type; nothing here keeps one entry
     * per type.
     */
    private ArrayList<OwnedRobotInfo> ownedRobots = new ArrayList<OwnedRobotInfo>();
    private ArrayList<OwnedHandInfo> ownedHands = new ArrayList<OwnedHandInfo>();
    /**
     * Stored as boxed Character values in insertion order, and the list accepts the same letter
     * more than once.
     */
    private ArrayList<Character> ownedDiggiLetters = new ArrayList<Character>();



    /**
     * Null until set. These are not checked against ownedRobots or ownedHands, so an active robot
     * or hand may have no matching owned entry.
     */
    private Robot.TYPE activeRobot;
    private RobotHand.TYPE activeHand;
    private LanguageManager.LOCALE activeLocale;

    /**
     * Only one offer is held at a time; setting a new offer replaces the previous reference
     * instead of adding to a collection.
     */
    private HandRobotOffer handRobotOffer;

    public int getTotalCoins() {
        return totalCoins;
    }

    public void setTotalCoins(int totalCoins) {
        this.totalCoins = totalCoins;
    }

    public int getTotalAmethysts() {
        return totalAmethysts;
    }

    public void setTotalAmethysts(int totalAmethysts) {
        this.totalAmethysts = totalAmethysts;
    }

    public int getTotalRubin() {
        return totalRubin;
    }

    public void setTotalRubin(int totalRubin) {
        this.totalRubin = totalRubin;
    }

    public int getTotalSapphire() {
        return totalSapphire;
    }

    public void setTotalSapphire(int totalSapphire) {
        this.totalSapphire = totalSapphire;
    }

    public int getTotalEmerald() {
        return totalEmerald;
    }

    public void setTotalEmerald(int totalEmerald) {
        this.totalEmerald = totalEmerald;
    }

    public int getTotalDiamonds() {
        return totalDiamonds;
    }

    public void setTotalDiamonds(int totalDiamonds) {
        this.totalDiamonds = totalDiamonds;
    }

    public int getHandPowerProgress() {
        return handPowerProgress;
    }

    public void setHandPowerProgress(int handPowerProgress) {
        this.handPowerProgress = handPowerProgress;
    }

    public ArrayList<OwnedRobotInfo> getOwnedRobots() {
        return ownedRobots;
    }

    public void setOwnedRobots(ArrayList<OwnedRobotInfo> ownedRobots) {
        this.ownedRobots = ownedRobots;
    }

    public ArrayList<OwnedHandInfo> getOwnedHands() {
        return ownedHands;
    }

    public void setOwnedHands(ArrayList<OwnedHandInfo> ownedHands) {
        this.ownedHands = ownedHands;
    }

    public Robot.TYPE getActiveRobot() {
        return activeRobot;
    }

    public void setActiveRobot(Robot.TYPE activeRobot) {
        this.activeRobot = activeRobot;
    }

    public RobotHand.TYPE getActiveHand() {
        return activeHand;
    }

    public void setActiveHand(RobotHand.TYPE activeHand) {
        this.activeHand = activeHand;
    }

    public LanguageManager.LOCALE getActiveLocale() {
        return activeLocale;
    }

    public void setActiveLocale(LanguageManager.LOCALE activeLocale) {
        this.activeLocale = activeLocale;
    }

    public HandRobotOffer getHandRobotOffer() {
        return handRobotOffer;
    }

    public void setHandRobotOffer(HandRobotOffer handRobotOffer) {
        this.handRobotOffer = handRobotOffer;
    }

    public ArrayList<Character> getOwnedDiggiLetters() {
        return ownedDiggiLetters;
    }

    public void setOwnedDiggiLetters(ArrayList<Character> ownedDiggiLetters) {
        this.ownedDiggiLetters = ownedDiggiLetters;
    }

    /**
     * Two independent flags per robot type. Both unlocked and purchased default to false, and no
     * code here ties one to the other, so a row can be marked purchased while still locked.
     */
    public static class OwnedRobotInfo {
        private Robot.TYPE type;
        private boolean unlocked;
        private boolean purchased;

        public Robot.TYPE getType() {
            return type;
        }

        public void setType(Robot.TYPE type) {
            this.type = type;
        }

        public boolean isUnlocked() {
            return unlocked;
        }

        public void setUnlocked(boolean unlocked) {
            this.unlocked = unlocked;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }
    }

    /**
     * Same shape and rules as OwnedRobotInfo, keyed by RobotHand.TYPE instead of Robot.TYPE.
     */
    public static class OwnedHandInfo {
        private RobotHand.TYPE type;
        private boolean unlocked;
        private boolean purchased;

        public RobotHand.TYPE getType() {
            return type;
        }

        public void setType(RobotHand.TYPE type) {
            this.type = type;
        }

        public boolean isUnlocked() {
            return unlocked;
        }

        public void setUnlocked(boolean unlocked) {
            this.unlocked = unlocked;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }
    }

    /**
     * An offer names one hand type and one robot type together. It also holds a long start value
     * in offerStarDate (0 until set), a purchased flag and an int discount. This class does no
     * date or price arithmetic with them.
     */
    public static class HandRobotOffer {
        private RobotHand.TYPE handType;
        private Robot.TYPE robotType;
        private long offerStarDate;
        private boolean purchased;
        private int discount;

        public Robot.TYPE getRobotType() {
            return robotType;
        }

        public void setRobotType(Robot.TYPE robotType) {
            this.robotType = robotType;
        }

        public RobotHand.TYPE getHandType() {
            return handType;
        }

        public void setHandType(RobotHand.TYPE handType) {
            this.handType = handType;
        }

        public long getOfferStarDate() {
            return offerStarDate;
        }

        public void setOfferStarDate(long offerStarDate) {
            this.offerStarDate = offerStarDate;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }
    }
}
