/*
 * Draws a fixed background strip chosen by level type, spanning the screen width across the empty
 * band at the top of the level.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;

public class WorldBackground extends AbstractGameObject {

    private TextureRegion backgroundTexture;

    public WorldBackground(Level.TYPE type) {
        // The strip is as wide as the screen and LEVEL_TOP_EMPTY_HEIGHT tall.
        dimension.set(Constants.SCREEN_WIDTH.intValue(), Constants.LEVEL_TOP_EMPTY_HEIGHT.intValue());
        // Anchors the strip to the top edge: its bottom sits at the screen height minus the strip
        // height.
        position.y = Constants.SCREEN_HEIGHT.intValue() - dimension.y;

        // Each of the four level types maps to its own background region.
        switch (type) {
            case DAY:
                backgroundTexture = Assets.instance.playItems.backgroundDay;
                break;
            case NIGHT:
                backgroundTexture = Assets.instance.playItems.backgroundNight;
                break;
            case SNOW:
                backgroundTexture = Assets.instance.playItems.backgroundSnow;
                break;
            case DESERT:
                backgroundTexture = Assets.instance.playItems.backgroundDesert;
                break;
        }

    }

    @Override
    public void render(SpriteBatch batch) {
        // Draws only the region's rectangle of the shared texture, stretched to the strip
        // dimensions, using the inherited origin, scale and rotation and no flipping.
        batch.draw(backgroundTexture.getTexture(),
                position.x, position.y,
                origin.x, origin.y,
                dimension.x, dimension.y,
                scale.x, scale.y,
                rotation, backgroundTexture.getRegionX(),
                backgroundTexture.getRegionY(),
                backgroundTexture.getRegionWidth(),
                backgroundTexture.getRegionHeight(), false, false);
    }

}
