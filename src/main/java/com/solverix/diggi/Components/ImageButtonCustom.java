/*
 * ImageButton that reacts to presses: touch down fades it to 80% alpha and shrinks it to 95%, and
 * touch up restores full size and alpha, each over 0.05s. Every constructor turns on transform so
 * those scale actions are drawn. Only the skin constructor also plays a click sound and can start
 * an endless idle animation; addAnimation() can add one later too. MOVE_UP_DOWN starts after a
 * random 0.1–1.0s delay, so buttons made together do not bob in step.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.Random;

public class ImageButtonCustom extends ImageButton {


    public enum Animation{
        MOVE_UP_DOWN,

        SCALE_CENTER,

        NONE;
    }

    public ImageButtonCustom(Skin skin,String styleName,Animation animation){
        super(skin,styleName);

        this.addListener(new onButtonListener());
        this.addListener(new onButtonClickListener());

        this.setTransform(true);
        // The pivot comes from the size at construction. If the button is resized later, scaling
        // still pivots around the old center.
        this.setOrigin(getWidth()/2,getHeight()/2);

       switch (animation){
           case SCALE_CENTER:
               // Loops forever: a 2.2s pulse between 93% and 100% scale.
               this.addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(
                       Actions.scaleTo(0.93f,0.93f,1.1f),
                       Actions.scaleTo(1.0f,1.0f,1.1f))));
               break;

           case MOVE_UP_DOWN:
               // Moves 30 up over 1.8s and back over 1.8s, so each 3.6s cycle ends where it
               // started.
               this.addAction(Actions.delay(randDelayTime(),Actions.repeat(RepeatAction.FOREVER,Actions.sequence(
                       Actions.moveBy(0,30,1.8f),
                       Actions.moveBy(0,-30,1.8f)))));
               break;
       }
    }

    /**
     * Each call adds a new endless action without removing earlier ones, and NONE adds nothing.
     * Two MOVE_UP_DOWN calls run together and give a 60-unit bob.
     */
    public void addAnimation(Animation animation){
        switch (animation){
            case SCALE_CENTER:
                this.addAction(Actions.repeat(RepeatAction.FOREVER,Actions.sequence(
                        Actions.scaleTo(0.93f,0.93f,1.1f),
                        Actions.scaleTo(1.0f,1.0f,1.1f))));
                break;

            case MOVE_UP_DOWN:
                this.addAction(Actions.delay(randDelayTime(),Actions.repeat(RepeatAction.FOREVER,Actions.sequence(
                        Actions.moveBy(0,30,1.8f),
                        Actions.moveBy(0,-30,1.8f)))));
                break;
        }
    }



    /**
     * These constructors add no click sound or idle animation and leave the origin at the default
     * 0,0, so press scaling shrinks toward the bottom-left corner.
     */
    public ImageButtonCustom(ImageButtonStyle style){
        super(style);

        this.addListener(new onButtonListener());
        this.setTransform(true);
    }

    public ImageButtonCustom(Drawable imageUp){
       super(imageUp);

       this.addListener(new onButtonListener());
       this.setTransform(true);
    }

    public ImageButtonCustom(Drawable imageUp,Drawable imageDown,Drawable imageChecked){
        super(imageUp,imageDown,imageChecked);

        this.addListener(new onButtonListener());
        this.setTransform(true);
    }


    //a onButton Listener extending input listener
    class onButtonListener extends InputListener{
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            setButtonDownAnimation(ImageButtonCustom.this);
            // Returning true is needed for touchUp to reach this listener, because scene2d sends
            // it only to listeners that accepted the touch down.
            return true;
        }

        // button up event
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            setButtonUpAnimation(ImageButtonCustom.this);
        }
    }

    private void setButtonDownAnimation(ImageButton button){
        // These are separate actions, so the fade and the shrink run at the same time.
        button.addAction(Actions.alpha(0.8f, 0.05f));
        button.addAction(Actions.scaleTo(0.95f, 0.95f, 0.05f));
    }

    private void setButtonUpAnimation(ImageButton button){
        button.addAction(Actions.scaleTo(1.0f, 1.0f, 0.05f));
        button.addAction(Actions.alpha(1.0f, 0.05f));
    }

    public static float randDelayTime(){
        Random rand = new Random();
        // nextFloat() is in [0,1), giving a delay in [0.1,1.0); for example, 0.5 gives 0.55s. A
        // new Random is made on each call.
        return ((rand.nextFloat() * 0.90f) + 0.1f);
    }

    class onButtonClickListener extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // clicked() fires only when the touch is released over the button, so a press dragged
            // off plays no sound.
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
        }
    }
}
