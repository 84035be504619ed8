/*
 * Holds a fixed map position for a mole; x and y are set once in the constructor and only read
 * after.
 */
package com.solverix.diggi.GameObjects;

/**
 * A map position from the items layer where a mole pops up.
 */
public class MoleGate {
    private int x;
    private int y;

    public MoleGate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
