/*
 * Gives every screen the DirectedGame that runs it, plus empty resume and dispose, so a screen
 * overrides only the lifecycle calls it needs.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

/**
 * A screen of the game. DirectedGame hands input to getInputProcessor() once the screen is
 * switched to.
 */
public abstract class AbstractGameScreen implements Screen {

    protected DirectedGame game;

    public AbstractGameScreen(DirectedGame game) {
        this.game = game;
    }

    public abstract InputProcessor getInputProcessor();

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
