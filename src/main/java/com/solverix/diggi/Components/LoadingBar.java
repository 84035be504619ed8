/*
 * Actor that plays a frame animation: act() adds delta to stateTime and picks the key frame for
 * that time. draw() paints that frame at the actor's position at the region's own size, ignoring
 * actor size, scale and parentAlpha.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class LoadingBar extends Actor{

    float stateTime;
    public LoadingBar(Animation animation){
        this.animation = animation;
        reg = (TextureRegion) animation.getKeyFrame(0);
    }

    Animation animation;
    TextureRegion reg;
    @Override
    public void act(float delta) {
        stateTime = stateTime + delta;
        reg = (TextureRegion) animation.getKeyFrame(stateTime);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(reg,getX(),getY());
    }
}
