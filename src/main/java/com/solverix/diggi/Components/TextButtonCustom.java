/*
 * A TextButton that shrinks to 90% while pressed and returns to full size on release, each step
 * taking 0.05 seconds, and plays the click sound when a full click registers. Transform is turned
 * on so the scale actions take effect, and the origin sits at the center so the button scales in
 * place.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

public class TextButtonCustom extends TextButton
{
    public TextButtonCustom(String text, Skin skin, String styleName)
    {
        super(text, skin, styleName);
        addListener(new onButtonListener());
        addListener(new onButtonClickListener());

        setTransform(true);
        // The origin comes from the size right after construction and is not recomputed if the
        // button is resized later.
        setOrigin(this.getWidth()/2, this.getHeight()/2);
    }

    private void setButtonDownAnimation(TextButton button)
    {
        button.addAction(Actions.scaleTo(0.9f,0.9f,0.05f));
    }

    private void setButtonUpAnimation(TextButton button)
    {
        button.addAction(Actions.scaleTo(1f,1f,0.05f));
    }

    class onButtonListener extends InputListener
    {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
        {
            setButtonDownAnimation(TextButtonCustom.this);
            // Returning true is what makes scene2d deliver the matching touchUp to this listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button)
        {
            setButtonUpAnimation(TextButtonCustom.this);

        }
    }

    /**
     * ClickListener reports a click only when the release happens over the button, so dragging off
     * still springs back but plays no sound.
     */
    class onButtonClickListener extends ClickListener
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
        }
    }
}
