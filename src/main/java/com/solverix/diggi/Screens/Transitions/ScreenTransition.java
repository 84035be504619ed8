/*
 * Defines a screen transition as a duration plus a render step that draws the current and next
 * textures for a given alpha.
 */
package com.solverix.diggi.Screens.Transitions;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface ScreenTransition {
    float getDuration();
    void render(SpriteBatch batch, Texture current, Texture next, float alpha);
}
