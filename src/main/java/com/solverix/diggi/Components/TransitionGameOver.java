/*
 * Shows a full-screen failure overlay and tells listeners once it is gone. show builds it with
 * createTransition, adds it to the stage and sets Gdx input to null, with no sound. The main image
 * drops to the centre while the ribbon rises, and the end of the drop reveals the crowns and
 * starts setTransitionTimer. After the countdown the overlay fades out, is cleared and detached,
 * and each listener is called in the order added.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TransitionGameOver {
    /**
     * One-second ticks counted from the end of the main image's drop before the fade is queued.
     */
    public static final int TRANSITION_GAME_OVER_TIME = 2;
    Stage stage;
    InputProcessor inputMultiplexer;
    Table transitionTable;
    Skin transitionsSkin;
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();

    public TransitionGameOver(InputProcessor inputMultiplexer, Stage stage){
        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
    }

    public void show() {
        // The timer task reads this field when it ticks, so a second show before the first one
        // completes would redirect the fade to the newer table.
        transitionTable = createTransition();
        stage.addActor(transitionTable);
        Gdx.input.setInputProcessor(null);
    }

    public void addCompleteListener(TransitionCompleteListener listener){
        completeListeners.add(listener);
    }

    public void transitionComplete(){
        for(TransitionCompleteListener listener : completeListeners){
            listener.onTransitionComplete();
        }
    }

    /**
     * The first tick has no delay, then ticks come every second. The counter reads 2, 1, 0, so the
     * fade is queued about 2 s after the icon is centred, about 3.3 s in all, and that tick
     * cancels the task.
     */
    private void setTransitionTimer() {
        Timer.schedule(new Timer.Task() {
            int time = TRANSITION_GAME_OVER_TIME;
            @Override
            public void run() {
                if (time <= 0) {
                    transitionTable.addAction(sequence(fadeOut(0.8f, Interpolation.fade), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing drops the children and their actions; removing the table
                            // then takes it off the stage, before the listeners are called.
                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();
                        }
                    })));
                    cancel();
                }
                time--;
            }
        }, 0, 1);
    }

    public Table createTransition() {
        transitionsSkin = Assets.instance.skinTransitionsUI;
        Table transitionTable = new Table();
        transitionTable.setFillParent(true);
        transitionTable.setBackground(transitionsSkin.getDrawable("shadow"));
        Image diggiImage = new Image(transitionsSkin.getDrawable("failed_diggi"), Scaling.none);
        Image ribbonImage = new Image(transitionsSkin.getDrawable("failed_ribon"), Scaling.none);
        final Image crownsImage = new Image(transitionsSkin.getDrawable("failed_crowns"), Scaling.none);
        // A centre origin keeps any later scaling or rotation pivoting on the middle of the
        // crowns; the move below does not depend on it.
        crownsImage.setOrigin(Align.center);

        // Starts with its bottom edge at the top of the screen, just out of view.
        diggiImage.setPosition(Constants.SCREEN_WIDTH / 2 - diggiImage.getWidth() / 2, Constants.SCREEN_HEIGHT);
        ribbonImage.setPosition(Constants.SCREEN_WIDTH / 2 - ribbonImage.getWidth() / 2, -ribbonImage.getHeight());
        // Placed 140 units above the centre and hidden; after the reveal it rises 80 more, to 220
        // above the centre.
        crownsImage.setPosition(Constants.SCREEN_WIDTH / 2 - crownsImage.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 + 140);
        crownsImage.setVisible(false);



        // The main image settles centred on both axes after 0.5 s with a swing overshoot, and only
        // then does the run action show the crowns and start the countdown.
        diggiImage.addAction(sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - diggiImage.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - diggiImage.getHeight() / 2, 0.5f, Interpolation.swing),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // elasticOut makes the crowns bounce as they settle; the 2 s move ends at
                        // about the same time as the 2 s countdown, so they come to rest as the
                        // fade begins.
                        MoveByAction moveUp = Actions.moveBy(0,80,2f, Interpolation.elasticOut);
                        crownsImage.addAction(moveUp);
                        crownsImage.setVisible(true);
                        setTransitionTimer();
                    }
                })
        ));

        // Runs in parallel with the drop, bringing the ribbon up from below the bottom edge to 440
        // units below the centre.
        ribbonImage.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribbonImage.getWidth()/2, Constants.SCREEN_HEIGHT / 2 - 440 , 0.5f, Interpolation.swing));

        // Added first, so the crowns are drawn behind the main image and the ribbon.
        transitionTable.addActor(crownsImage);
        transitionTable.addActor(diggiImage);
        transitionTable.addActor(ribbonImage);
        return transitionTable;
    }
}
