/*
 * Plays a full-screen overlay for an extra-gold reward and reports when it has gone. show builds
 * the overlay through createTransition, puts it on the stage, turns input off and plays a sound.
 * When the stage acts, the icon drops in while the message rises, and the icon's landing starts
 * the glow, the sticker and the countdown in setTransitionTimer. The countdown fades the overlay,
 * detaches it, calls the listeners and gives input back to the processor passed to the
 * constructor. The timer task reads the transitionTable field, which show sets before the stage
 * first acts on the new table.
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

public class TransitionExtraGold {

    /**
     * Number of one-second ticks the countdown waits after the icon lands before the fade starts.
     */
    public static final int TRANSITION_TIME = 2;
    Stage stage;
    InputProcessor inputMultiplexer;
    Table transitionTable;
    Skin transitionsSkin;
    private I18NBundle bundle;
    /**
     * transitionComplete calls these in the order added; a listener added twice is called twice,
     * and the list is never emptied.
     */
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();

    public TransitionExtraGold(InputProcessor inputMultiplexer,Stage stage, I18NBundle bundle) {
        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
        this.bundle = bundle;
    }

    public void show() {
        transitionTable = createTransition();
        stage.addActor(transitionTable);
        // With a null processor no touch or key events are delivered while the overlay runs; the
        // fade callback puts the stored processor back.
        Gdx.input.setInputProcessor(null);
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
     * The first tick has no delay and the rest come 1 s apart. With TRANSITION_TIME 2 the ticks
     * see 2, 1 and 0, so the fade is queued about 2 s after the timer starts, and that tick
     * cancels the task.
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
                            // clear drops the children, so their endless rotate and pulse actions
                            // stop with them; remove then detaches the empty table from the stage.
                            transitionTable.clear();
                            transitionTable.remove();
                            transitionComplete();
                            // Listeners run before this line, so a listener that installs its own
                            // input processor is overridden here.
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
        Image goldIcon = new Image(transitionsSkin.getDrawable("ico_extra_gold"), Scaling.none);
        final Image goldSticker = new Image(transitionsSkin.getDrawable("stick_bonus_gold"), Scaling.none);
        Label message = new Label(bundle.get("transition.extra.gold"), transitionsSkin, "ribbon_white-72");
        message.setAlignment(Align.center);

        // Scale goes from 1 to 2 here, and the instant scaleBy(-0.3) queued below takes it to 1.7
        // on the first act, so the glow is shown at 1.7 times its size.
        completedGlow.scaleBy(1);
        completedGlow.setOrigin(Align.center);
        goldIcon.setPosition(Constants.SCREEN_WIDTH / 2 - goldIcon.getWidth() / 2, Constants.SCREEN_HEIGHT);
        message.setPosition(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, -message.getHeight());
        completedGlow.setPosition(Constants.SCREEN_WIDTH / 2 - completedGlow.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - completedGlow.getHeight() / 2);
        goldSticker.setPosition(430, 1100);
        goldSticker.setOrigin(Align.center);
        goldSticker.setVisible(false);
        // A scaleBy with no duration finishes on the first act, so the hidden sticker already sits
        // at scale 6 when it is revealed and shrinks from there.
        goldSticker.addAction(Actions.scaleBy(5,5));
        completedGlow.setVisible(false);
        completedGlow.addAction(Actions.scaleBy(-0.3f,-0.3f));

        // The icon falls from just above the top edge to 100 units below the centre in 0.5 s, and
        // swing overshoots a little before it settles. The run action fires only after the drop,
        // so the glow, sticker and countdown all start from the landing.
        goldIcon.addAction(sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - goldIcon.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 100, 0.5f, Interpolation.swing),
                Actions.run(new Runnable() {
                @Override
                public void run() {
                    RepeatAction rotate = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 10));
                    completedGlow.addAction(rotate);
                    completedGlow.setVisible(true);

                    goldSticker.setVisible(true);

                    // Shrinks from 6 back to 1 in 0.2 s, then pulses between 0.88 and 1 with one
                    // cycle per second until the table is cleared.
                    goldSticker.addAction(Actions.sequence(Actions.scaleBy(-5f,-5f, 0.2f), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.88f,0.88f, 0.5f), Actions.scaleTo(1f,1f, 0.5f)))));

                    setTransitionTimer();
                }
            })
        ));

        message.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - message.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 280, 0.5f, Interpolation.swing));

        // Children draw in the order they are added, so the glow sits behind the icon and the
        // sticker is drawn over everything. addActor places each one by its own position and not
        // in a table cell.
        transitionTable.addActor(completedGlow);
        transitionTable.addActor(goldIcon);
        transitionTable.addActor(message);
        transitionTable.addActor(goldSticker);
        return transitionTable;
    }
}
