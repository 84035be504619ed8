/*
 * Drives one mole that pops out of the ground as a Spine animation. It waits queued until the
 * random delay from queueShowing runs out in update. It then plays its showing animation and loops
 * its idle animation, and hides after a random life time unless it is collected first. The
 * AnimationState listener moves it between phases by the track index of each completed animation:
 * isStarted is set after showing, and free after hiding or collecting. Delays, life time and
 * animations only move forward while update is called each frame, and render draws nothing while
 * the mole is queued.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Helpers.Assets;

import java.util.Random;

public class Mole {

    /**
     * Each phase has its own Spine track so the listener can tell which one finished by its track
     * index; the looping idle animation runs on track 0, which the listener ignores.
     */
    private static final int HIDING_ANIMATION_TRACK_ID = 3;
    private static final int COLLECTED_TRACK_ID = 1;
    private static final int SHOWING_ANIMATION_TRACK_ID = 2;

    /**
     * True while the mole waits to appear; update and render both skip a queued mole, and the
     * constructor starts it as true.
     */
    public boolean isQueued;

    public Rectangle bounds = new Rectangle();

    public int startY;
    public int startX;
    SkeletonData skeletonData;
    private Skeleton skeleton;
    private AnimationState animationState;
    private Animation animationNormal;
    private Animation animationShowing;
    private Animation animationCollected;
    private Animation animationHide;
    /**
     * Seconds left on screen, counted down only after release; when it reaches zero, hiding
     * begins.
     */
    private float moleLifeTIme;
    public boolean collected;
    /**
     * Set when the collect or hide animation completes, or at once when collected without
     * animation.
     */
    public boolean free;
    public boolean isHiding;
    /**
     * Delay set by queueShowing; at zero no countdown runs, so the mole stays queued until
     * something clears the flag.
     */
    private float timeLeftUntilStart;
    public boolean isStarted;

    public Mole(int startX, int startY){
        this.startX = startX;
        this.startY = startY;
        this.skeletonData = Assets.instance.skeletonDataMissionItems;
        this.skeleton = new Skeleton(skeletonData);
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        skeleton.getRootBone().setScale(2);

        animationNormal = skeletonData.findAnimation("mole");
        animationShowing = skeletonData.findAnimation("mole_start");
        animationCollected = skeletonData.findAnimation("light_collect");
        animationHide = skeletonData.findAnimation("mole_gone");

        // Hit area inset from the skeleton size, e.g. width 100 and height 120 at (50, 80) give x
        // 70, y 110, 70 wide, 80 high.
        bounds.set(startX+20, startY+30, skeletonData.getWidth()-30, skeletonData.getHeight()-40);
        this.moleLifeTIme = getRandomLifeTime();
        this.collected = false;
        this.free = false;
        this.isHiding = false;
        this.timeLeftUntilStart = 0;
        this.isStarted = false;
        setQueued(true);

        // Centres the skeleton over the hit area; in the example above x = 50 + 70 / 2 = 85.
        skeleton.setPosition(startX+bounds.getWidth()/2f, startY);
        // A zero default mix makes every animation switch cut over instantly.
        animationStateData.setDefaultMix(0.0f);
        animationState = new AnimationState(animationStateData);
        // Update does not advance the state while the mole is queued, so this showing animation
        // plays from its start once the mole is released.
        animationState.setAnimation(SHOWING_ANIMATION_TRACK_ID, animationShowing, false);
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // When showing completes, the idle loop is queued on track 0 and the mole counts
                // as started; hide and collect completions mark it free instead.
                int trackIndex = entry.getTrackIndex();
               switch(trackIndex){
                   case HIDING_ANIMATION_TRACK_ID:
                   case COLLECTED_TRACK_ID:
                       free = true;
                       break;
                   case SHOWING_ANIMATION_TRACK_ID:
                       animationState.addAnimation(0, animationNormal , true, 0);
                       isStarted = true;
                       break;
               }
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {

            }
        });
    }

    public void update(float deltaTime){

        // The mole is released only in the frame the delay drops to zero or below; until then
        // nothing else in update runs.
        if(timeLeftUntilStart > 0){
            this.timeLeftUntilStart-=deltaTime;
            if(timeLeftUntilStart>0){
                return;
            }
            setQueued(false);
        }

        if(isQueued()){
            return;
        }

        // isHiding stops a second startHiding if hiding was already started.
        if(moleLifeTIme>0) {
            moleLifeTIme -= deltaTime;
            if(!isHiding && moleLifeTIme<=0){
                startHiding();
            }
        }

        // Advance, pose, then transform, in that order, so the renderer draws the current frame.
        animationState.update(deltaTime);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    public void render(SpriteBatch batch, SkeletonRenderer renderer){
        if(isQueued()){
            return;
        }
        renderer.draw(batch, skeleton);

    }

    public boolean isQueued() {
        return isQueued;
    }

    public void setQueued(boolean queued) {
        isQueued = queued;
    }

    /**
     * Sets a delay of 2 to 5; update releases the mole once it has elapsed.
     */
    public void queueShowing(){
        timeLeftUntilStart = getRandomShowTime();
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    /**
     * With animation, light_collect plays on track 1 and its completion sets free; without it the
     * mole is freed at once.
     */
    public void setCollected(boolean withAnimation){
        collected = true;
        if(withAnimation) {
            animationState.setAnimation(COLLECTED_TRACK_ID, animationCollected, false);
        } else {
            this.free = true;
        }
    }

    /**
     * mole_gone plays on track 3 and its completion sets free; isStarted goes back to false.
     */
    public void startHiding (){
        isHiding = true;
        this.isStarted = false;
        animationState.setAnimation(HIDING_ANIMATION_TRACK_ID, animationHide, false);
    }


    public boolean isCollected(){
     return collected;
    }

    /**
     * nextInt(4) gives 0 to 3, so the result is 2 to 5 inclusive.
     */
    public static  int getRandomShowTime(){
        return new Random().nextInt(4)+2;
    }

    /**
     * Gives 4 to 7 inclusive.
     */
    public static  int getRandomLifeTime(){
        return new Random().nextInt(4)+4;
    }
}
