/*
 * Shows a full-screen overlay for an extra-snitch reward and notifies listeners once it has faded.
 * show creates the overlay with createTransition, adds it to the stage, sets Gdx input to null and
 * plays a sound. The icon's drop and the message's rise run together, and the end of the drop
 * reveals the rotating glow and the pulsing sticker and starts setTransitionTimer. At the end of
 * the countdown the table fades, is cleared and removed, every listener is called, and the stored
 * input processor is reinstalled.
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

public class TransitionExtraSnitch {

    public static final int TRANSITION_TIME = 2;
    Stage stage;
    /**
     * Held only so it can be set back on Gdx.input once the fade has finished, because show clears
     * input.
     */
    InputProcessor inputMultiplexer;
    Table transitionTable;
    Skin transitionsSkin;
    private I18NBundle bundle;
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();

    public TransitionExtraSnitch(InputProcessor inputMultiplexer, Stage stage, I18NBundle bundle) {
        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
        this.bundle = bundle;
    }

    /**
     * Meant for one run at a time: the timer task reads this field when it ticks, so it always
     * acts on the table shown most recently.
     */
    public void show() {
        transitionTable = createTransition();
        stage.addActor(transitionTable);
        Gdx.input.setInputProcessor(null);
        AudioManager.instance.play(Assets.instance.sounds.extraAdded);
    }

    public void addCompleteListener(TransitionCompleteListener listener){
        completeListeners.add(listener);
    }

    /**
     * Runs from the fade's end action while the stage is acting, after the table has been removed
     * and before input is restored.
     */
    public void transitionComplete(){
        for(TransitionCompleteListener listener : completeListeners){
            listener.onTransitionComplete();
        }
    }

    /**
     * The first tick has no delay, then ticks come every second. The counter reads 2, 1, 0 on the
     * first three ticks, so the fade is queued about 2 s after scheduling, and that tick cancels
     * the task.
     */
    private void setTransitionTimer() {
        Timer.schedule(new Timer.Task() {
            int time = TRANSITION_TIME;

            @Override
            public void run() {
                if (time <= 0) {
                    // The fade lasts 0.8 s, and the run action after it executes only once the
                    // table's alpha has reached zero; the children fade with it because they are
                    // drawn with their parent's alpha.
                    transitionTable.addAction(sequence(fadeOut(0.8f, Interpolation.fade), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();
                            Gdx.input.setInputProcessor(inputMultiplexer);
                        }
                    })));
                    // Cancelling inside run stops any later ticks; the time-- that follows still
                    // runs, but nothing reads the counter again.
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
        // fillParent sizes the table to the stage, so the shadow drawable covers the whole screen
        // behind the pieces.
        transitionTable.setBackground(transitionsSkin.getDrawable("shadow"));
        final Image completedGlow = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
        Image snitchIcon = new Image(transitionsSkin.getDrawable("ico_extra_snitch"), Scaling.none);
        final Image snitchSticker = new Image(transitionsSkin.getDrawable("stick_snitch"), Scaling.none);
        // I18NBundle.get throws MissingResourceException if the key is missing. The Label takes
        // its preferred size from the text on construction, which the centring below depends on.
        Label message = new Label(bundle.get("transition.extra.snitch"), transitionsSkin, "ribbon_white-72");
        message.setAlignment(Align.center);

        completedGlow.scaleBy(1);
        // The centre origin makes both the scale and the later rotation pivot on the middle of the
        // glow, not its bottom-left corner.
        completedGlow.setOrigin(Align.center);
        // y = SCREEN_HEIGHT puts the icon's bottom edge at the top of the screen, so it starts
        // just out of view.
        snitchIcon.setPosition(Constants.SCREEN_WIDTH / 2 - snitchIcon.getWidth() / 2, Constants.SCREEN_HEIGHT);
        message.setPosition(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, -message.getHeight());
        completedGlow.setPosition(Constants.SCREEN_WIDTH / 2 - completedGlow.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - completedGlow.getHeight() / 2);
        // These are fixed coordinates for the bottom-left corner, not derived from the screen
        // size; scaling about the centre origin does not move this corner.
        snitchSticker.setPosition(600, 1100);
        snitchSticker.setOrigin(Align.center);
        snitchSticker.setVisible(false);
        snitchSticker.addAction(Actions.scaleBy(5,5));
        completedGlow.setVisible(false);
        completedGlow.addAction(Actions.scaleBy(-0.3f,-0.3f));

        snitchIcon.addAction(sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - snitchIcon.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 100, 0.5f, Interpolation.swing),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // One full turn every 10 s, repeated until the table is cleared.
                        RepeatAction rotate = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 10));
                        completedGlow.addAction(rotate);
                        completedGlow.setVisible(true);

                        snitchSticker.setVisible(true);

                        snitchSticker.addAction(Actions.sequence(Actions.scaleBy(-5f,-5f, 0.2f), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.88f,0.88f, 0.50f), Actions.scaleTo(1f,1f, 0.50f)))));

                        // Starting the countdown here rather than in show makes the hold count
                        // from the icon's landing.
                        setTransitionTimer();
                    }
                })
        ));

        message.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 280, 0.5f, Interpolation.swing));

        transitionTable.addActor(completedGlow);
        transitionTable.addActor(snitchIcon);
        transitionTable.addActor(message);
        transitionTable.addActor(snitchSticker);
        return transitionTable;
    }
}
