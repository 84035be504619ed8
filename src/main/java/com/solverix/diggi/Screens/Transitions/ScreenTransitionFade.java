/*
 * Draws one frame of a cross-fade: the outgoing screen fully opaque, then the incoming one on top
 * with an opacity eased from the given progress.
 */
package com.solverix.diggi.Screens.Transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;

/**
 * Fades the next screen in over the current one.
 */
public class ScreenTransitionFade implements ScreenTransition {

    private float duration;

    /**
     * Static factory. A duration of 0 makes DirectedGame end the switch on its next frame without
     * drawing a blend.
     */
    public static ScreenTransitionFade init(float duration) {
        ScreenTransitionFade transition = new ScreenTransitionFade();
        transition.duration = duration;
        return transition;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public void render(SpriteBatch batch, Texture current, Texture next, float alpha) {
        int w = current.getWidth();
        int h = current.getHeight();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // Resets the tint, which the previous frame left at the fading alpha.
        batch.setColor(1, 1, 1, 1);
        // Frame buffer textures are upside down, hence the flipped draws.
        batch.draw(current, 0, 0, w, h, 0, 0, w, h, false, true);
        // Interpolation.fade eases in and out: progress 0.25 gives about 0.10 opacity and 0.5
        // gives 0.5, so the change is slow at both ends.
        batch.setColor(1, 1, 1, Interpolation.fade.apply(alpha));
        batch.draw(next, 0, 0, w, h, 0, 0, w, h, false, true);
        batch.end();
    }
}
