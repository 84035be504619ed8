/*
 * Plain data holder for the game's shop, info-dialog and language-selection tables. The outer
 * class keeps six lists, one per table, and each nested static class describes one row as private
 * fields behind getter and setter pairs. The row types chain the currencies: DiamondsShopData
 * trades money for diamonds, CoinsShopData trades diamonds for coins, RobotShopData prices robots
 * in diamonds, and HandShopData prices hands in coins. Nothing here validates, sorts or copies.
 * Each list field stays null until its setter runs, and getters hand back the stored list itself,
 * so edits made through a returned list change the held data.
 */
package com.solverix.diggi.data;

import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.LanguageManager;

import java.util.ArrayList;

public class DefaultGameData {
    /**
     * Rows for buying diamonds; each row pairs an int diamond amount with a float money cost and a
     * texture name.
     */
    private ArrayList<DiamondsShopData> diamondsShopData;
    private ArrayList<RobotShopData> robotsShopData;
    /**
     * One field backs both hand getters below, while setRobotHandsShopData is its only setter.
     */
    private ArrayList<HandShopData> robotHandsShopData;
    private ArrayList<CoinsShopData> coinsShopData;
    private ArrayList<InfoDialogData> infoDialogsData;
    private ArrayList<SettingsLanguageData> settingsLanguagesData;

    public ArrayList<DiamondsShopData> getDiamondsShopData() {
        return diamondsShopData;
    }

    public void setDiamondsShopData(ArrayList<DiamondsShopData> diamondsShopData) {
        this.diamondsShopData = diamondsShopData;
    }

    public ArrayList<RobotShopData> getRobotsShopData() {
        return robotsShopData;
    }

    public void setRobotsShopData(ArrayList<RobotShopData> robotsShopData) {
        this.robotsShopData = robotsShopData;
    }

    /**
     * Returns robotHandsShopData, the same reference that getRobotHandsShopData returns, so a list
     * stored through setRobotHandsShopData is visible under either name.
     */
    public ArrayList<HandShopData> getHandsShopData() {
        return robotHandsShopData;
    }

    public void setRobotHandsShopData(ArrayList<HandShopData> robotHandsShopData) {
        this.robotHandsShopData = robotHandsShopData;
    }

    public ArrayList<CoinsShopData> getCoinsShopData() {
        return coinsShopData;
    }

    public void setCoinsShopData(ArrayList<CoinsShopData> coinsShopData) {
        this.coinsShopData = coinsShopData;
    }

    /**
     * Second accessor for the hands list; identical in result to getHandsShopData, including
     * returning null when no list was set.
     */
    public ArrayList<HandShopData> getRobotHandsShopData() {
        return robotHandsShopData;
    }

    public ArrayList<InfoDialogData> getInfoDialogsData() {
        return infoDialogsData;
    }

    public void setInfoDialogsData(ArrayList<InfoDialogData> infoDialogsData) {
        this.infoDialogsData = infoDialogsData;
    }

    public ArrayList<SettingsLanguageData> getSettingsLanguagesData() {
        return settingsLanguagesData;
    }

    public void setSettingsLanguagesData(ArrayList<SettingsLanguageData> settingsLanguagesData) {
        this.settingsLanguagesData = settingsLanguagesData;
    }

    /**
     * One selectable language: the LOCALE value it maps to, a display name, and an image kept as a
     * plain string that is stored as given and not resolved here.
     */
    public static class SettingsLanguageData{
        private String image;
        private LanguageManager.LOCALE locale;
        private String languageName;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public LanguageManager.LOCALE getLocale() {
            return locale;
        }

        public void setLocale(LanguageManager.LOCALE locale) {
            this.locale = locale;
        }

        public String getLanguageName() {
            return languageName;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }
    }

    /**
     * One informational dialog tied to a level through showOnLevelId, with an image name, a title
     * and body text.
     */
    public static class InfoDialogData{
        /**
         * An int left unset stays at 0, so a row whose id was never set carries level id 0 rather
         * than an absent value.
         */
        private int showOnLevelId;
        private String image;
        private String title;
        private String dialogText;

        public int getShowOnLevelId() {
            return showOnLevelId;
        }

        public void setShowOnLevelId(int showOnLevelId) {
            this.showOnLevelId = showOnLevelId;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDialogText() {
            return dialogText;
        }

        public void setDialogText(String dialogText) {
            this.dialogText = dialogText;
        }
    }

    /**
     * Diamond pack: valueDiamonds is the int amount granted, costMoney the price held as a float,
     * and imageTexture a texture name string.
     */
    public static class DiamondsShopData{
        private int valueDiamonds;
        private float costMoney;
        private String imageTexture;

        public float getCostMoney() {
            return costMoney;
        }

        public void setCostMoney(float costMoney) {
            this.costMoney = costMoney;
        }

        public int getValueDiamonds() {
            return valueDiamonds;
        }

        public void setValueDiamonds(int valueDiamonds) {
            this.valueDiamonds = valueDiamonds;
        }

        public String getImageTexture() {
            return imageTexture;
        }

        public void setImageTexture(String imageTexture) {
            this.imageTexture = imageTexture;
        }
    }

    /**
     * Shop row for one Robot.TYPE, priced in diamonds through costDiamonds, with two image names
     * for the enabled and disabled look. unlockOnLevelId pairs the robot with a level id, and
     * unlockedDialogText holds the text that goes with that unlock.
     */
    public static class RobotShopData{
        private Robot.TYPE robotType;
        private int costDiamonds;
        /**
         * Three speeds are kept separately: normal movement, normal erasing and panic erasing.
         * This class stores them without checking range or sign, so a negative or zero value
         * passes through unchanged.
         */
        private float normalSpeed;
        private float normalEraseSpeed;
        private float panicEraseSpeed;
        private String enabledImage;
        private String disabledImage;
        /**
         * Defaults to 0 when never set, the same as any unset int field in these rows.
         */
        private int unlockOnLevelId;
        private String unlockedDialogText;


        public Robot.TYPE getRobotType() {
            return robotType;
        }

        public void setRobotType(Robot.TYPE robotType) {
            this.robotType = robotType;
        }

        public int getCostDiamonds() {
            return costDiamonds;
        }

        public void setCostDiamonds(int costDiamonds) {
            this.costDiamonds = costDiamonds;
        }

        public float getNormalSpeed() {
            return normalSpeed;
        }

        public void setNormalSpeed(float normalSpeed) {
            this.normalSpeed = normalSpeed;
        }

        public float getNormalEraseSpeed() {
            return normalEraseSpeed;
        }

        public void setNormalEraseSpeed(float normalEraseSpeed) {
            this.normalEraseSpeed = normalEraseSpeed;
        }

        public float getPanicEraseSpeed() {
            return panicEraseSpeed;
        }

        public void setPanicEraseSpeed(float panicEraseSpeed) {
            this.panicEraseSpeed = panicEraseSpeed;
        }

        public String getEnabledImage() {
            return enabledImage;
        }

        public void setEnabledImage(String enabledImage) {
            this.enabledImage = enabledImage;
        }

        public String getDisabledImage() {
            return disabledImage;
        }

        public void setDisabledImage(String disabledImage) {
            this.disabledImage = disabledImage;
        }

        public int getUnlockOnLevelId() {
            return unlockOnLevelId;
        }

        public void setUnlockOnLevelId(int unlockOnLevelId) {
            this.unlockOnLevelId = unlockOnLevelId;
        }

        public String getUnlockedDialogText() {
            return unlockedDialogText;
        }

        public void setUnlockedDialogText(String unlockedDialogText) {
            this.unlockedDialogText = unlockedDialogText;
        }
    }

    /**
     * Shop row for one RobotHand.TYPE. Unlike robots, hands are priced in coins through costCoins.
     * Besides the enabled and disabled images they carry a third image in powerImage, an int
     * reloadTreasure, infoButtonText, and the same unlock level id and dialog text pair that robot
     * rows use.
     */
    public static class HandShopData{
        private RobotHand.TYPE handType;
        /**
         * Spent from the coin balance rather than from diamonds, which is what separates hand
         * pricing from RobotShopData.costDiamonds.
         */
        private int costCoins;
        private int reloadTreasure;
        private String enabledImage;
        private String disabledImage;
        private String powerImage;
        private int unlockOnLevelId;
        private String unlockedDialogText;
        private String infoButtonText;

        public RobotHand.TYPE getHandType() {
            return handType;
        }

        public void setHandType(RobotHand.TYPE handType) {
            this.handType = handType;
        }

        public int getCostCoins() {
            return costCoins;
        }

        public void setCostCoins(int costCoins) {
            this.costCoins = costCoins;
        }

        public int getReloadTreasure() {
            return reloadTreasure;
        }

        public void setReloadTreasure(int reloadTreasure) {
            this.reloadTreasure = reloadTreasure;
        }

        public String getEnabledImage() {
            return enabledImage;
        }

        public void setEnabledImage(String enabledImage) {
            this.enabledImage = enabledImage;
        }

        public String getDisabledImage() {
            return disabledImage;
        }

        public void setDisabledImage(String disabledImage) {
            this.disabledImage = disabledImage;
        }

        public String getPowerImage() {
            return powerImage;
        }

        public void setPowerImage(String powerImage) {
            this.powerImage = powerImage;
        }

        public int getUnlockOnLevelId() {
            return unlockOnLevelId;
        }

        public void setUnlockOnLevelId(int unlockOnLevelId) {
            this.unlockOnLevelId = unlockOnLevelId;
        }

        public String getUnlockedDialogText() {
            return unlockedDialogText;
        }

        public void setUnlockedDialogText(String unlockedDialogText) {
            this.unlockedDialogText = unlockedDialogText;
        }

        public String getInfoButtonText() {
            return infoButtonText;
        }

        public void setInfoButtonText(String infoButtonText) {
            this.infoButtonText = infoButtonText;
        }
    }

    /**
     * Coin pack bought with diamonds: costDiamonds is the amount spent and valueCoins the amount
     * received. It has two image names, one for the pack texture and one for its ribbon.
     */
    public static class CoinsShopData{
        private int costDiamonds;
        private int valueCoins;
        private String imageTexture;
        private String imageRibbon;

        public int getCostDiamonds() {
            return costDiamonds;
        }

        public void setCostDiamonds(int costDiamonds) {
            this.costDiamonds = costDiamonds;
        }

        public int getValueCoins() {
            return valueCoins;
        }

        public void setValueCoins(int valueCoins) {
            this.valueCoins = valueCoins;
        }

        public String getImageTexture() {
            return imageTexture;
        }

        public void setImageTexture(String imageTexture) {
            this.imageTexture = imageTexture;
        }

        public String getImageRibbon() {
            return imageRibbon;
        }

        public void setImageRibbon(String imageRibbon) {
            this.imageRibbon = imageRibbon;
        }
    }

}
