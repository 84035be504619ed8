/*
 * Shows a full-screen extra-energy announcement: on a shaded overlay an energy icon drops in from
 * the top, a label rises from below, then rotating stripes and a pulsing sticker appear. show
 * builds and adds the overlay, turns input off and plays a sound; once the icon lands a timer
 * waits about two seconds, fades the overlay out, removes it, calls the complete listeners and
 * restores the stored input processor. Input stays off for the whole sequence, so the processor
 * given to the constructor is the one that becomes active afterwards.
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

public class TransitionExtraEnergy
{
    /**
     * Number of one-second timer ticks counted down before the fade starts.
     */
    public static final int TRANSITION_TIME = 2;
    Table transitionTable;
    Stage stage;
    /**
     * Reinstalled as the input processor only at the end of the fade.
     */
    InputProcessor inputMultiplexer;
    Skin transitionsSkin;
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
    private I18NBundle bundle;

    public TransitionExtraEnergy(InputProcessor inputMultiplexer, Stage stage, I18NBundle bundle)
    {
        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
        this.bundle =bundle;
    }

    public void show()
    {
        transitionTable = createTransition();
        stage.addActor(transitionTable);

        // With no processor, taps cannot reach the game while the animation plays.
        Gdx.input.setInputProcessor(null);
        AudioManager.instance.play(Assets.instance.sounds.extraAdded);
    }

    public void addCompleteListener(TransitionCompleteListener listener)
    {
        completeListeners.add(listener);
    }

    public void transitionComplete()
    {
        for(TransitionCompleteListener listener : completeListeners)
        {
            listener.onTransitionComplete();
        }
    }

    private void setTransitionTimer()
    {
        // The first run is immediate, then one every second. With time starting at 2, the fade
        // begins on the third run, about 2 s after the icon lands, and that run cancels the task.
        Timer.schedule(new Timer.Task()
        {
            int time = TRANSITION_TIME;

            @Override
            public void run()
            {
                if (time <= 0)
                {
                    // Fades for 0.8 s, then tears down in order: empty and detach the overlay,
                    // notify listeners, and only then hand input back.
                    transitionTable.addAction(sequence(fadeOut(0.8f, Interpolation.fade),Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();
                            Gdx.input.setInputProcessor(inputMultiplexer);
                        }
                    })));
                    // Cancelling stops the fade from being added again on later ticks; the
                    // decrement below still runs once more with no effect.
                    cancel();
                }
                time--;
            }
        }, 0f,1f);
    }

    /**
     * The local transitionTable hides the field; only show stores the result in the field, which
     * the fade timer then acts on.
     */
    public Table createTransition()
    {
        transitionsSkin = Assets.instance.skinTransitionsUI;

        Table transitionTable = new Table();
        transitionTable.setFillParent(true);
        transitionTable.setBackground(transitionsSkin.getDrawable("shadow"));

        final Image bgImage = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
        final Image energyImage = new Image(transitionsSkin.getDrawable("ico_extra_life"), Scaling.none);
        final Image stickerEnergy = new Image(transitionsSkin.getDrawable("stick_extra_energy"), Scaling.none);

        Label label = new Label(bundle.get("transition.extra.energy"), transitionsSkin,"ribbon_white-72");
        label.setAlignment(Align.center);

        // Applied at once, so the stripes start at scale 2; the instant scaleBy(-0.3) action below
        // brings them to 1.7 on the first frame.
        bgImage.scaleBy(1);
        bgImage.setOrigin(Align.center);

        //set images position
        energyImage.setPosition(((Constants.SCREEN_WIDTH / 2) - (energyImage.getWidth()/2)), Constants.SCREEN_HEIGHT);
        // The icon starts at y = SCREEN_HEIGHT, just above the screen, and the label one
        // label-height below it; both slide in over 0.5 s with a swing ease.
        label.setPosition(Constants.SCREEN_WIDTH /2 - label.getWidth()/2, -label.getHeight());
        bgImage.setPosition(Constants.SCREEN_WIDTH / 2 - bgImage.getWidth()/2, Constants.SCREEN_HEIGHT /2 - bgImage.getHeight()/2);

        stickerEnergy.setPosition(570f, 1060);
        stickerEnergy.setOrigin(Align.center);
        stickerEnergy.setVisible(false);
        // With no duration this runs on the first frame, making the hidden sticker 6 times larger;
        // on landing it shrinks by 5 back to 1 in 0.2 s, then pulses between 0.88 and 1, 0.5 s
        // each way.
        stickerEnergy.addAction(Actions.scaleBy(5f,5f));

        bgImage.setVisible(false);
        bgImage.addAction(Actions.scaleBy(-0.3f,-0.3f));

        // set energy animation
        energyImage.addAction(Actions.sequence(Actions.moveTo((Constants.SCREEN_WIDTH/2 - (energyImage.getWidth()/2)),Constants.SCREEN_HEIGHT /2  - 100,0.5f, Interpolation.swing),Actions.run( new Runnable()
        {
            @Override
            public void run()
            {
                // One full turn every 10 seconds, repeated until the overlay is cleared.
                RepeatAction animation = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360f,10f));
                bgImage.addAction(animation);
                bgImage.setVisible(true);
                stickerEnergy.setVisible(true);
                stickerEnergy.addAction(Actions.sequence(Actions.scaleBy(-5f,-5f, 0.2f), Actions.repeat(RepeatAction.FOREVER,sequence(Actions.scaleTo(0.88f,0.88f, 0.5f),Actions.scaleTo(1,1, 0.5f)))));
                // Starting the timer only after the icon lands makes the whole sequence about 0.5
                // s drop, 2 s hold and 0.8 s fade.
                setTransitionTimer();
            }
        })));

        // set label animation
        label.addAction(Actions.moveTo((Constants.SCREEN_WIDTH / 2 - (label.getWidth() / 2)), (Constants.SCREEN_HEIGHT / 2) - 280.0f, 0.5f, Interpolation.swing));

        // Add order is draw order: stripes behind the icon, label above them and the sticker on
        // top.
        transitionTable.addActor(bgImage);
        transitionTable.addActor(energyImage);
        transitionTable.addActor(label);
        transitionTable.addActor(stickerEnergy);

        return transitionTable;
    }
}
