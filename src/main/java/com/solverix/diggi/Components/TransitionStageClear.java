/*
 * Shows a stage-cleared celebration overlay for a fixed time and then notifies listeners. show()
 * builds the actors, adds them to the stage and starts the entrance slide. When the character
 * image lands, the glow, crowns and confetti start their animations and a one-second timer counts
 * down. After the countdown the overlay fades out, is cleared and removed from the stage, and then
 * each registered TransitionCompleteListener is called.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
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

public class TransitionStageClear {

    Skin transitionsSkin;
    /**
     * Countdown length in seconds. The whole run is a 0.5 s entrance, 3 s of countdown and a 0.8 s
     * fade, so listeners are called about 4.3 s after show().
     */
    public final static int TRANSITION_CLEAR_STAGE_TIME = 3;

    /**
     * Set by show(), and used by the timer's fade and removal.
     */
    Table transitionTable;
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();

    Stage stage;

    public TransitionStageClear(Stage stage) {

        this.stage = stage;
    }


    /**
     * No click listener is added, so this overlay always plays to the end.
     */
    public void show(){

        transitionTable = createTransition();
        stage.addActor(transitionTable);
    }


    public void addCompleteListener(TransitionCompleteListener listener){
        completeListeners.add(listener);
    }

    public void transitionComplete(){
        for(TransitionCompleteListener listener : completeListeners){
            listener.onTransitionComplete();
        }
    }

    private void setTransitionTimer(){

        // The first tick is immediate. Starting from 3, the ticks at 0, 1 and 2 s count down to 0,
        // and the tick at 3 s starts the fade and cancels the task.
        Timer.schedule(new Timer.Task() {

            // Each scheduled task has its own counter, starting at 3 for every run.
            int time = TRANSITION_CLEAR_STAGE_TIME;
            @Override
            public void run() {

                if(time <= 0){

                    transitionTable.addAction(Actions.sequence(Actions.fadeOut(0.8f, Interpolation.fade),Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();

                        }
                    })));
                    // This cancel acts directly on the task and stops further ticks. The fade
                    // already added keeps running on the actor.
                    cancel();

                }

                time --;
            }
        }, 0, 1);
    }

    public Table createTransition(){

        transitionsSkin = Assets.instance.skinTransitionsUI;

        Table transitionTable = new Table();
        transitionTable.setFillParent(true);

        final Image glowImage = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
        final Image diggiImage = new Image(transitionsSkin.getDrawable("completed_diggi_happy"), Scaling.none);
        final Image ribbonImage = new Image(transitionsSkin.getDrawable("completed_ribon"), Scaling.none);
        final Image crownsImage = new Image(transitionsSkin.getDrawable("completed_crowns"), Scaling.none);
        Image confettiImage = new Image(transitionsSkin.getDrawable("completed_confetti"), Scaling.none);

        // Doubles the glow from scale 1 to 2, and the center origin lets it rotate in place.
        glowImage.scaleBy(1);

        glowImage.setOrigin(Align.center);
        crownsImage.setOrigin(Align.center);
        confettiImage.setOrigin(Align.center);

        // The character starts just above the top edge and the ribbon just below the bottom edge,
        // and both slide in over 0.5 s.
        diggiImage.setPosition(Constants.SCREEN_WIDTH / 2 - diggiImage.getWidth() / 2 , Constants.SCREEN_HEIGHT);
        ribbonImage.setPosition(Constants.SCREEN_WIDTH / 2 - ribbonImage.getWidth() / 2, -ribbonImage.getHeight());
        glowImage.setPosition(Constants.SCREEN_WIDTH / 2 - glowImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - glowImage.getHeight() / 2 );
        confettiImage.setPosition(Constants.SCREEN_WIDTH / 2 - confettiImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - confettiImage.getHeight() / 2 + 100 );
        // The crowns start 120 px above the middle and bounce up 80 px to end 200 px above it.
        crownsImage.setPosition(Constants.SCREEN_WIDTH / 2 - crownsImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 + 120);



        glowImage.setVisible(false);
        crownsImage.setVisible(false);
        confettiImage.setVisible(false);

        // The character's landing starts the looping effects and the countdown. The ribbon moves
        // in parallel and starts nothing.
        diggiImage.addAction(Actions.sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - diggiImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - diggiImage.getHeight() / 2 , 0.5f, Interpolation.swing), Actions.run(new Runnable() {
            @Override
            public void run() {

                RepeatAction glowRotateAction = Actions.repeat(RepeatAction.FOREVER,Actions.rotateBy(360, 10));
                MoveByAction crownsBounceAction = Actions.moveBy(0,80,2,Interpolation.elasticOut);

                // The confetti falls 250 px over 1.5 s, then snaps back up at once because the up
                // move has no duration, and the loop repeats.
                MoveByAction confettiDownAction = Actions.moveBy(0,-250,1.5f);
                MoveByAction confettiUpAction = Actions.moveBy(0,250);
                // Alpha jumps to 1 and fades to 0.2 over 1.5 s, the same period as the fall, so
                // fading and falling stay in step.
                RepeatAction confettiFadeAction = Actions.repeat(RepeatAction.FOREVER,Actions.sequence(Actions.alpha(1),Actions.alpha(0.2f,1.5f)));
                RepeatAction confettiMoveAction = Actions.repeat(RepeatAction.FOREVER,Actions.sequence(confettiDownAction,confettiUpAction));

                glowImage.addAction(glowRotateAction);
                crownsImage.addAction(crownsBounceAction);
                confettiImage.addAction(Actions.repeat(RepeatAction.FOREVER,Actions.parallel(confettiMoveAction, confettiFadeAction)));

                glowImage.setVisible(true);
                crownsImage.setVisible(true);
                confettiImage.setVisible(true);

                setTransitionTimer();
            }
        })));

        // The ribbon lands 420 px below the screen middle.
        ribbonImage.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribbonImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - 420 , 0.5f, Interpolation.swing));


        // The order of addActor sets the draw order: the glow sits at the back and the confetti on
        // top.
        transitionTable.addActor(glowImage);
        transitionTable.addActor(crownsImage);
        transitionTable.addActor(diggiImage);
        transitionTable.addActor(ribbonImage);
        transitionTable.addActor(confettiImage);


        return transitionTable;
    }
}
