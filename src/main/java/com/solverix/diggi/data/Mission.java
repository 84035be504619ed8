/*
 * Describes a stage goal: a description, a timer value, a clear-stage value and a list of
 * collectibles, each with a type, a remaining count and a maximum. The count is what is still left
 * to collect. increaseItemCount and decreaseItemCount change the first entry of a type, and the
 * check methods scan the list for treasures, switches or anything remaining. deepClone copies the
 * whole mission through Java serialisation, which is why both classes implement Serializable.
 */
package com.solverix.diggi.data;

import com.solverix.diggi.Helpers.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Mission  implements Serializable {

    private String description;
    private ArrayList<Collectible> collectibleMissions;
    private int stageTimer;
    private int clearStage;

    /**
     * Writes this mission to an in-memory byte stream and reads it back, so the copy shares no
     * list or Collectible with the original. It returns null on IOException or
     * ClassNotFoundException, so callers must check the result. Every field it reaches, including
     * the collectible type, must be serialisable.
     */
    public Mission deepClone(){

        ByteArrayOutputStream bos = null;

        try{

            bos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bin);
            return (Mission)ois.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Collectible> getCollectibleMissions() {
        return collectibleMissions;
    }

    public void setCollectibleMissions(ArrayList<Collectible> collectibleMissions) {
        this.collectibleMissions = collectibleMissions;
    }

    public int getStageTimer() {
        return stageTimer;
    }

    public void setStageTimer(int stageTimer) {
        this.stageTimer = stageTimer;
    }

    public int getClearStage() {
        return clearStage;
    }

    public void setClearStage(int clearStage) {
        this.clearStage = clearStage;
    }

    /**
     * True only if one of the six treasure types has an entry with a count above zero. A null
     * list, a switch-only list or all-zero treasure counts give false.
     */
    public boolean isUncompletedTreasuresInMission(){

        if (collectibleMissions == null)
            return false;

        for (Mission.Collectible collectible : collectibleMissions) {

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.GOLD_COIN && collectible.getCount() > 0)
                return true;

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.AMETHYST && collectible.getCount() > 0)
                return true;

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.RUBY && collectible.getCount() > 0)
                return true;

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.SAPPHIRE && collectible.getCount() > 0)
                return true;

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.EMERALD && collectible.getCount() > 0)
                return true;

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.DIAMOND && collectible.getCount() > 0)
                return true;

        }

        return false;
    }

    /**
     * Checks only for presence: a SWITCH entry counts even when its count is zero.
     */
    public boolean isSwitchesInMission(){

        if (collectibleMissions == null)
            return false;


        for (Mission.Collectible collectible : collectibleMissions) {

            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.SWITCH)
                return true;

        }
        return false;
    }



    /**
     * Adds one to the first entry of that type and returns the new count; a count of 2 becomes 3,
     * and 3 is returned. A null list or a missing type returns -1. max is not consulted.
     */
    public int increaseItemCount(Constants.COLLECTIBLE_TYPE itemType){

        if (collectibleMissions == null)
            return -1;

        for (int i = 0; i < collectibleMissions.size(); i++) {

            if (collectibleMissions.get(i).getType() == itemType) {
                collectibleMissions.get(i).setCount(collectibleMissions.get(i).getCount() + 1);
                return collectibleMissions.get(i).getCount();
            }

        }

        return -1;
    }


    /**
     * Subtracts num from the first entry of that type and clamps the result at zero. For example,
     * count 3 with num 5 gives -2, which is reset to 0, and 0 is returned. A null list or a
     * missing type returns -1.
     */
    public int decreaseItemCount(int num, Constants.COLLECTIBLE_TYPE itemType){

        if (collectibleMissions == null)
            return -1;


        for (int i = 0; i < collectibleMissions.size(); i++) {

            if (collectibleMissions.get(i).getType() == itemType) {

                collectibleMissions.get(i).setCount(collectibleMissions.get(i).getCount() - num);
                if (collectibleMissions.get(i).getCount() < 0)
                    collectibleMissions.get(i).setCount(0);

                return collectibleMissions.get(i).getCount();
            }

        }

        return -1;
    }

    /**
     * A null or empty list counts as fully collected. Any entry with a count above zero gives
     * false, whatever its type, switches included.
     */
    public boolean allCollectiblesCollected() {

        if (collectibleMissions != null){
            for (Collectible collectible : collectibleMissions) {
                if (collectible.getCount() > 0)
                    return false;
            }
        }

        return true;
    }


    /**
     * One goal entry, matched by type; the count methods change only the first entry of a given
     * type.
     */
    public static class Collectible implements Serializable{

        private Constants.COLLECTIBLE_TYPE type;
        private int count;
        private int max;


        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Constants.COLLECTIBLE_TYPE getType() {
            return type;
        }

        public void setType(Constants.COLLECTIBLE_TYPE type) {
            this.type = type;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }

}
