/*
 * Holds a fixed map position for a golden snitch start; x and y are set once in the constructor
 * and only read after.
 */
package com.solverix.diggi.GameObjects;

/**
 * A map position from the items layer where a golden snitch starts.
 */
public class GoldenSnitchGate {
    private int x;
    private int y;

    public GoldenSnitchGate(int x, int y) {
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
