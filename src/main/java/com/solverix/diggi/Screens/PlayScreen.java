/*
 * Runs one playable level by pairing a GameController, built in show from the level data, game
 * data, level number and text bundle, with a GameRenderer that reads from that controller. Each
 * frame, render advances the controller unless paused, clears the screen to a fixed blue, draws
 * the renderer and then calls the controller's own render. The controller and renderer exist only
 * between show and hide, so render, resize and pause depend on show having run first. A key
 * adapter turns arrow-key press and release pairs into single swipe calls and lets back, escape or
 * space open a quit dialog.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.GameWorld.GameController;
import com.solverix.diggi.GameWorld.GameRenderer;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;

public class PlayScreen extends AbstractGameScreen {

    private float red;
    private float green;
    private float blue;
    private int levelNumber;
    private I18NBundle bundle;
    private DefaultLevelsData.DefaultLevelData currentLevelDefaultData;
    private DefaultGameData defaultGameData;


    private boolean paused;

    private GameController gameController;
    private GameRenderer gameRenderer;

    public PlayScreen(DirectedGame game, DefaultLevelsData.DefaultLevelData currentLevelDefaultData,
                      DefaultGameData defaultGameData, int levelNumber, I18NBundle bundle) {
        super(game);
        this.levelNumber = levelNumber;
        this.bundle = bundle;
        this.currentLevelDefaultData = currentLevelDefaultData;
        this.defaultGameData = defaultGameData;
    }

    @Override
    public void render(float deltaTime) {
        // Only the controller's update is skipped while paused; clearing, the renderer and the
        // controller's render still run every frame, so the last state stays on screen.
        if (!paused)
            gameController.update(deltaTime);
        // The three channels are set to the same constants on every frame, so the fields only
        // carry this fixed clear colour.
        red = 0.4f;
        green = 0.761f;
        blue = 0.859f;
        Gdx.gl.glClearColor(red, green, blue, 1f);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        // The controller's render runs after the world renderer, so whatever it draws comes later
        // in the frame.
        gameRenderer.render();
        gameController.render(deltaTime);
    }

    @Override
    public void resize(int width, int height) {
        gameRenderer.resize(width, height);
        gameController.resize(width, height);
    }

    @Override
    public void show() {
        // backProcessor is a field initializer, so it is already built when show hands it to the
        // controller here.
        gameController = new GameController(game, backProcessor, currentLevelDefaultData, defaultGameData, levelNumber, bundle);
        gameRenderer = new GameRenderer(gameController);

    }

    @Override
    public void hide() {
        // Both objects are released on hide; a later show builds new ones rather than reusing
        // these.
        gameRenderer.dispose();
        gameController.dispose();
    }

    @Override
    public void pause() {
        // The paused flag is set unconditionally, but the pause dialog is requested only while the
        // controller's pauseStageTimer is false.
        paused = true;
        if (!gameController.pauseStageTimer)
            gameController.showPauseDialog();
    }

    @Override
    public void resume() {
        // Resuming only clears the flag so updates restart; nothing here closes a pause dialog.
        super.resume();
        paused = false;
    }

    @Override
    public InputProcessor getInputProcessor() {
        return null;
    }

    /**
     * keyDown on an arrow arms the hand's canPan flag and the matching keyUp fires one swipe and
     * disarms it, so holding left and releasing gives exactly one onLeftSwipe. The quit keys open
     * the dialog only while robot movement is enabled and the stage timer is not paused, then
     * re-arm canPan.
     */
    InputProcessor backProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.SPACE) {

                if (!gameController.disableRobotMoving && !gameController.pauseStageTimer) {
                    gameController.crateQuitDialog();
                    gameController.level.robot.hand.canPan = true;
                }

            } else if (keycode == Input.Keys.DPAD_LEFT) {
                if (gameController.level.robot.hand.canPan) {
                    gameController.onLeftSwipe();
                    gameController.level.robot.hand.canPan = false;
                }
            } else if (keycode == Input.Keys.DPAD_RIGHT) {
                if (gameController.level.robot.hand.canPan) {
                    gameController.onRightSwipe();
                    gameController.level.robot.hand.canPan = false;
                }
            } else if (keycode == Input.Keys.DPAD_UP) {
                if (gameController.level.robot.hand.canPan) {
                    gameController.onUpSwipe();
                    gameController.level.robot.hand.canPan = false;
                }
            } else if (keycode == Input.Keys.DPAD_DOWN) {
                if (gameController.level.robot.hand.canPan) {
                    gameController.onDownSwipe();
                    gameController.level.robot.hand.canPan = false;
                }
            }
            // Returning false leaves every key unhandled here, so other input processors can still
            // receive it.
            return false;
        }

        @Override
        public boolean keyDown(int keycode) {
            if (keycode == Input.Keys.DPAD_LEFT) {
                gameController.level.robot.hand.canPan = true;
            } else if (keycode == Input.Keys.DPAD_RIGHT) {
                gameController.level.robot.hand.canPan = true;
            } else if (keycode == Input.Keys.DPAD_UP) {
                gameController.level.robot.hand.canPan = true;
            } else if (keycode == Input.Keys.DPAD_DOWN) {
                gameController.level.robot.hand.canPan = true;
            }
            return false;
        }

    };
}
