/*
 * Holds one enemy spawn point: its position, move direction, id, an on-stage flag and the list of
 * enemy types it may spawn, from which EnemyBasic shuffles and picks one.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.utils.Array;
import com.solverix.diggi.GameWorld.Level;

public class EnemyGate {
    private int x;
    private int y;
    /**
     * The list is handed out by reference, and EnemyBasic shuffles it in place on each spawn.
     */
    private Array<ENEMY_TYPE> enemyTypes = new Array<ENEMY_TYPE>();
    private Level.ENEMY_MOVE_DIRECTION moveDirection;
    private boolean enemyOnStage;
    private int gateId;

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public Array<ENEMY_TYPE> getEnemyTypes() {
        return enemyTypes;
    }

    public void setEnemyTypes(Array<ENEMY_TYPE> enemyTypes) {
        this.enemyTypes = enemyTypes;
    }

    public Level.ENEMY_MOVE_DIRECTION getMoveDirection() {
        return moveDirection;
    }

    public void setMoveDirection(Level.ENEMY_MOVE_DIRECTION moveDirection) {
        this.moveDirection = moveDirection;
    }

    public boolean isEnemyOnStage() {
        return enemyOnStage;
    }

    public void setEnemyOnStage(boolean enemyOnStage) {
        this.enemyOnStage = enemyOnStage;
    }

    public int getGateId() {
        return gateId;
    }

    public void setGateId(int gateId) {
        this.gateId = gateId;
    }

    /**
     * Each type carries a numeric value from 1 to 14 used for lookup from text.
     */
    public enum ENEMY_TYPE {
        GILE(1),
        REDDEVIL(2),
        ORANGE(3),
        NINJA(4),
        BAT(5),
        REX(6),
        RINO(7),
        REDNACK(8),
        BLUEDEVIL(9),
        CROCO(10),
        CANDY(11),
        HORN(12),
        ELBANDITO(13),
        ZOMBIE(14);


        public final int value;

        ENEMY_TYPE(int value) {
            this.value = value;
        }

        /**
         * Parses number as an int and returns the type with that value, e.g. "14" gives ZOMBIE; an
         * unmatched number gives null, and a non-numeric string makes Integer.valueOf throw
         * NumberFormatException.
         */
        public static ENEMY_TYPE getNameByNumber(String number) {
            for (ENEMY_TYPE v : values()) {
                if (Integer.valueOf(number) == v.value) {
                    return v;
                }
            }
            return null;
        }
    }
}
