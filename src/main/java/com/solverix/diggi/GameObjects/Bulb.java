/*
 * Shows one bulb as a Spine skeleton at a fixed spot, with three looping animations: empty,
 * next-to-collected, and a lit one whose colour is picked at random. The constructor sets up the
 * skeleton from the shared mission skeleton data and starts the empty loop on track 0. update must
 * run each frame before render to advance and pose the skeleton. makeNextToBulbOn and turnBulbOn
 * switch the loop and set public flags that callers can read.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Helpers.Assets;

import java.util.Random;

/**
 * Responsible for show and animate bulb images.
 *
 */
public class Bulb {
    /**
     * The hit box is 20 by 55, offset 5 to the right of startX.
     */
    public Rectangle bounds = new Rectangle();
    public int startX;
    public int startY;
    public boolean isBulbOn;
    public boolean isNextToBulbOn;

    private Skeleton skeleton;
    private AnimationState animationState;

    private Animation animationBulbOff;
    private Animation animationNextToCollected;
    private Animation animationBulbOn;

    SkeletonData skeletonData;

    public Bulb(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.isBulbOn = false;
        this.isNextToBulbOn = false;

        bounds.set(this.startX + 5, this.startY, 20, 55);

        skeletonData = Assets.instance.skeletonDataMissionItems;
        skeleton = new Skeleton(skeletonData); // Skeleton holds skeleton state (bone positions, slot attachments, etc).
        // An x offset of 15 (5 + 20 / 2) puts the skeleton at the horizontal centre of bounds.
        skeleton.setPosition(this.startX + 15, this.startY);

        AnimationStateData stateData = new AnimationStateData(skeletonData); // Defines mixing (crossfading) between animations.
        animationBulbOff = skeletonData.findAnimation("empty_bulb");
        animationNextToCollected = skeletonData.findAnimation("light_collect");
        // The lit colour is chosen once per bulb, so that bulb always lights in the same colour.
        animationBulbOn = getRandomBulbOnAnimation();

        // A zero default mix means switching animations cuts over at once, with no crossfade.
        stateData.setDefaultMix(0.0f);
        animationState = new AnimationState(stateData); // Holds the animation state for a skeleton (see currently playing animations, queue animations, etc).
        animationState.setAnimation(0, animationBulbOff, true);
    }

    public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {
        skeletonRenderer.draw(batch, skeleton);
    }

    /**
     * First time advances, then apply poses the bones, then the world transform is computed, and
     * the draw uses that result.
     */
    public void update(float deltaTime) {
        animationState.update(deltaTime);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void makeNextToBulbOn() {
        this.isNextToBulbOn = true;
        this.animationState.setAnimation(0, animationNextToCollected, true);
        // Resetting to the setup pose clears bone and slot values left by the previous animation.
        skeleton.setToSetupPose();
    }

    public void turnBulbOn() {
        this.isBulbOn = true;
        this.animationState.setAnimation(0, animationBulbOn, true);
    }

    private Animation getRandomBulbOnAnimation() {
        // randInt returns only 1 to 4, so the default branch is not reached.
        switch (randInt()) {
            case 1 :
                return skeletonData.findAnimation("light_blue");
            case 2 :
                return skeletonData.findAnimation("light_orange");
            case 3 :
                return skeletonData.findAnimation("light_pink");
            case 4 :
                return skeletonData.findAnimation("light_yellow");
            default:
                return skeletonData.findAnimation("light_blue");
        }
    }

    public static int randInt() {
        // exclude upper border
        return new Random().nextInt(4) + 1;
    }
}
