/*
 * Displays a full-screen overlay for an extra-time reward and signals listeners when it finishes.
 * show builds the overlay via createTransition, attaches it to the stage, blocks input and plays a
 * sound. The icon falls while the message rises, and the landing switches on the glow and the
 * sticker pulse and starts setTransitionTimer. When the countdown ends, the overlay fades out, is
 * cleared and detached, the listeners fire in the order they were added, and the constructor's
 * input processor is put back.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TransitionExtraTime {
    /**
     * Ticks of about one second counted from the icon's landing before the fade is queued.
     */
    public static final int TRANSITION_TIME = 2;
    Stage stage;
    InputProcessor inputMultiplexer;
    Table transitionTable;
    Skin transitionsSkin;
    private I18NBundle bundle;
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();

    public TransitionExtraTime(InputProcessor inputMultiplexer, Stage stage, I18NBundle bundle) {
        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
        this.bundle = bundle;
    }

    public void show() {
        // The returned table is kept in the field because the timer task and the fade callback
        // both read it.
        transitionTable = createTransition();
        stage.addActor(transitionTable);
        Gdx.input.setInputProcessor(null);
        // The sound plays at once, while the icon and message are still sliding in.
        AudioManager.instance.play(Assets.instance.sounds.extraAdded);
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
     * Ticks start immediately and repeat each second. The counter reads 2, 1, 0, so the fade is
     * queued roughly 2 s after scheduling, and that tick cancels the task.
     */
    private void setTransitionTimer() {
        Timer.schedule(new Timer.Task() {
            int time = TRANSITION_TIME;

            @Override
            public void run() {
                if (time <= 0) {
                    transitionTable.addAction(sequence(fadeOut(0.8f, Interpolation.fade), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing removes the children and, with them, the actions that would
                            // otherwise repeat forever; removing the table then takes it off the
                            // stage.
                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();
                            // This comes after the listeners, so it replaces any processor a
                            // listener set.
                            Gdx.input.setInputProcessor(inputMultiplexer);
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
        final Image completedGlow = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
        Image timeIcon = new Image(transitionsSkin.getDrawable("ico_extra_time"), Scaling.none);
        final Image timeSticker = new Image(transitionsSkin.getDrawable("stick_extra_time"), Scaling.none);
        Label message = new Label(bundle.get("transition.extra.time"), transitionsSkin, "ribbon_white-72");
        message.setAlignment(Align.center);

        // 1 becomes 2 here, then the instant scaleBy(-0.3) action queued below leaves the glow at
        // 1.7 from the first act onward.
        completedGlow.scaleBy(1);
        completedGlow.setOrigin(Align.center);
        timeIcon.setPosition(Constants.SCREEN_WIDTH / 2 - timeIcon.getWidth() / 2, Constants.SCREEN_HEIGHT);
        // y = -height starts the message just below the bottom edge.
        message.setPosition(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, -message.getHeight());
        completedGlow.setPosition(Constants.SCREEN_WIDTH / 2 - completedGlow.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - completedGlow.getHeight() / 2);
        timeSticker.setPosition(430, 1100);
        timeSticker.setOrigin(Align.center);
        timeSticker.setVisible(false);
        // Having no duration, this finishes on the first act and leaves the hidden sticker at
        // scale 6, ready for the 0.2 s shrink back to 1.
        timeSticker.addAction(Actions.scaleBy(5,5));
        completedGlow.setVisible(false);
        completedGlow.addAction(Actions.scaleBy(-0.3f,-0.3f));

        // The drop takes 0.5 s to a point 100 units below the centre with a slight swing
        // overshoot; only then does the run action start the glow, the sticker and the timer.
        timeIcon.addAction(sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - timeIcon.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 100, 0.5f, Interpolation.swing),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RepeatAction rotate = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 10));
                        completedGlow.addAction(rotate);
                        completedGlow.setVisible(true);

                        timeSticker.setVisible(true);

                        // After the shrink, the sticker pulses between 0.88 and 1, with one cycle
                        // per second, for as long as it stays in the table.
                        timeSticker.addAction(Actions.sequence(Actions.scaleBy(-5f,-5f, 0.2f), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.88f,0.88f, 0.50f), Actions.scaleTo(1f,1f, 0.50f)))));

                        setTransitionTimer();
                    }
                })
        ));

        // Runs at the same time as the icon's drop and lifts the message to 280 units below the
        // centre over the same 0.5 s.
        message.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 280, 0.5f, Interpolation.swing));

        // Add order is draw order: the glow goes behind the icon and the sticker is drawn last, so
        // it appears on top.
        transitionTable.addActor(completedGlow);
        transitionTable.addActor(timeIcon);
        transitionTable.addActor(message);
        transitionTable.addActor(timeSticker);

        return transitionTable;
    }
}
