/*
 * Builds and animates a playable robot character together with its RobotHand. The constructor
 * reads the speed values for the chosen robot type from the shop data and creates the hand with
 * them. setType then loads that robot's Spine skeleton, places it, sets mix times and queues an
 * intro of reaction, jump and reaction again. Afterwards setAnimation switches the body between
 * named states on track 0, and update and render must be called each frame to advance and draw
 * both body and hand. The nested enums map robot and animation identifiers to their string names.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.HandOnHomePosition;
import com.solverix.diggi.data.DefaultGameData;

public class Robot {
    public static final float ROBOT_SLEEP_TIME = 10f;

    /**
     * Last state requested through setAnimation; it stays null after setType, so the intro queue
     * does not count as a state and the first setAnimation call is never skipped.
     */
    private ANIMATION_TYPE animation;
    Skeleton skeleton;
    public AnimationState animationState;
    DefaultGameData defaultGameData;
    /**
     * Created in the constructor with this robot's speeds; it is updated and drawn along with the
     * body.
     */
    public RobotHand hand;

    /**
     * The order matters: defaultGameData must be stored before getRobotSpeed reads it, and the
     * hand must exist before setType, which sets its skin and lines. robotSpeed is null when the
     * shop data has no entry for the type.
     */
    public Robot(Level level, Robot.TYPE robotType, RobotHand.TYPE handItemType, DefaultGameData defaultGameData, HandOnHomePosition handOnHomePosition){

        this.defaultGameData = defaultGameData;
        RobotSpeed robotSpeed = getRobotSpeed(robotType);
        hand = new RobotHand(Constants.HAND_START_POS_X,Constants.HAND_START_POS_Y, level, robotType, handItemType,  handOnHomePosition, robotSpeed);
        setType(robotType);
    }

    /**
     * The body is drawn before the hand, so the hand appears on top of it in the batch.
     */
    public void render(SpriteBatch spriteBatch, SkeletonRenderer renderer){

        renderer.draw(spriteBatch, skeleton);
        hand.render(spriteBatch, renderer);
    }

    /**
     * The body animation is advanced, applied and transformed before the hand updates in the same
     * frame.
     */
    public void update(float deltaTime){
        animationState.update(deltaTime);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
        hand.update(deltaTime);
    }

    /**
     * Replaces the skeleton and animation state with new ones for the given type. Each case
     * differs only in the skeleton data and screen position; all set the same mixes, intro queue
     * and hand setup.
     */
    public void setType(Robot.TYPE robotType){
        switch(robotType){
            case DIGGI:
                SkeletonData diggiSkeleton = Assets.instance.skeletonDataDiggi;
                skeleton = new Skeleton(diggiSkeleton);
                // Placed relative to the top of the screen, e.g. 250 below it for this robot.
                skeleton.setPosition(644,  (Constants.SCREEN_HEIGHT-250));
                AnimationStateData diggiStateData = new AnimationStateData(diggiSkeleton);
                // Crossfades: 0.5 s from life_lost back to reaction and 0.2 s from fallasleep into
                // sleeps, the pair that setAnimation queues for FALL_SLEEP.
                diggiStateData.setMix("life_lost", "reaction", 0.5f);
                diggiStateData.setMix("fallasleep", "sleeps", 0.2f);

                animationState = new AnimationState(diggiStateData);
                // The intro loops reaction, queues a single jump with a delay of 2, then queues
                // looping reaction again to follow the jump.
                animationState.setAnimation(0, "reaction", true);
                animationState.addAnimation(0, "jump", false, 2);
                animationState.addAnimation(0, "reaction", true, 0.0f);
                hand.setHandSkin(Robot.TYPE.DIGGI);
                hand.setLinesType(TYPE.DIGGI);
                break;
            case DIGGSY:
                SkeletonData diggsySkeleton = Assets.instance.skeletonDataDiggsy;
                skeleton = new Skeleton(diggsySkeleton);
                skeleton.setPosition(613,  (Constants.SCREEN_HEIGHT-158));
                AnimationStateData diggsyStateData = new AnimationStateData(diggsySkeleton);
                diggsyStateData.setMix("life_lost", "reaction", 0.5f);
                diggsyStateData.setMix("fallasleep", "sleeps", 0.2f);

                animationState = new AnimationState(diggsyStateData);
                animationState.setAnimation(0, "reaction", true);
                animationState.addAnimation(0, "jump", false, 2);
                animationState.addAnimation(0, "reaction", true, 0.0f);
                hand.setHandSkin(Robot.TYPE.DIGGSY);
                hand.setLinesType(TYPE.DIGGSY);
                break;
            case CYCLOP:
                SkeletonData cyclopSkeleton = Assets.instance.skeletonDataCyclop;
                skeleton = new Skeleton(cyclopSkeleton);
                skeleton.setPosition(653,  (Constants.SCREEN_HEIGHT-195));

                AnimationStateData cyclopStateData = new AnimationStateData(cyclopSkeleton);
                cyclopStateData.setMix("life_lost", "reaction", 0.5f);
                cyclopStateData.setMix("fallasleep", "sleeps", 0.2f);

                animationState = new AnimationState(cyclopStateData);
                animationState.setAnimation(0, "reaction", true);
                animationState.addAnimation(0, "jump", false, 2);
                animationState.addAnimation(0, "reaction", true, 0.0f);
                hand.setHandSkin(Robot.TYPE.CYCLOP);
                hand.setLinesType(TYPE.CYCLOP);
                break;
            case JUNIOR:
                SkeletonData juniorSkeleton = Assets.instance.skeletonDataJunior;
                skeleton = new Skeleton(juniorSkeleton);
                skeleton.setPosition(598,  (Constants.SCREEN_HEIGHT-205));
                AnimationStateData juniorStateData = new AnimationStateData(juniorSkeleton);
                juniorStateData.setMix("life_lost", "reaction", 0.5f);
                juniorStateData.setMix("fallasleep", "sleeps", 0.2f);

                animationState = new AnimationState(juniorStateData);
                animationState.setAnimation(0, "reaction", true);
                animationState.addAnimation(0, "jump", false, 2);
                animationState.addAnimation(0, "reaction", true, 0.0f);
                hand.setHandSkin(Robot.TYPE.JUNIOR);
                hand.setLinesType(TYPE.JUNIOR);
                break;
            case FURY:
                SkeletonData furySkeleton = Assets.instance.skeletonDataFury;
                skeleton = new Skeleton(furySkeleton);
                skeleton.setPosition(665,  (Constants.SCREEN_HEIGHT-175));
                AnimationStateData furyStateData = new AnimationStateData(furySkeleton);
                furyStateData.setMix("life_lost", "reaction", 0.5f);
                furyStateData.setMix("fallasleep", "sleeps", 0.2f);
                animationState = new AnimationState(furyStateData);
                animationState.setAnimation(0, "reaction", true);
                animationState.addAnimation(0, "jump", false, 2);
                animationState.addAnimation(0, "reaction", true, 0.0f);
                hand.setHandSkin(Robot.TYPE.FURY);
                hand.setLinesType(TYPE.FURY);
                break;
        }
    }

    /**
     * Returns null until setAnimation has been called.
     */
    public ANIMATION_TYPE getAnimation() {
        return animation;
    }

    /**
     * Requests for the current state do nothing, so the looping animation is not restarted every
     * time it is asked for.
     */
    public void setAnimation(ANIMATION_TYPE animation) {
        if(this.animation == animation){
            return;
        }
        this.animation = animation;
        // Resetting to the setup pose first keeps bones keyed by the previous animation from
        // carrying over into the new one.
        skeleton.setToSetupPose();
        switch (this.animation){

            case REACTION:
                animationState.setAnimation(0, this.animation.value, true);
                break;
            case PANIC:
                animationState.setAnimation(0, this.animation.value, true);
                break;
            case LIFE_LOST:
                animationState.setAnimation(0, this.animation.value, true);
                break;
            case JUMP:
                animationState.setAnimation(0, this.animation.value, true);
                break;
            case DEATH:
                // Death plays once and stays on its last frame, since nothing is queued after it.
                animationState.setAnimation(0, this.animation.value, false);
                break;
            case FALL_SLEEP:
                // Falling asleep plays once, then sleeps loops after it, blended over the 0.2 s
                // mix set in setType.
                animationState.setAnimation(0, this.animation.value, false);
                animationState.addAnimation(0, Robot.ANIMATION_TYPE.SLEEP.value, true, 0.0f);
                break;
        }
    }

    /**
     * Takes the first shop entry whose robot type matches and copies its three speeds into a new
     * RobotSpeed; it returns null when no entry matches.
     */
    public RobotSpeed getRobotSpeed(Robot.TYPE robotType){

        RobotSpeed robotSpeed = new RobotSpeed();
        for(DefaultGameData.RobotShopData data: defaultGameData.getRobotsShopData()){
            if(data.getRobotType() == robotType){
                robotSpeed.setNormalSpeed(data.getNormalSpeed());
                robotSpeed.setNormalEraseSpeed(data.getNormalEraseSpeed());
                robotSpeed.setPanicEraseSpeed(data.getPanicEraseSpeed());
                return robotSpeed;
            }
        } return null;
    }

    /**
     * Holds the movement and erase speeds passed to the hand; as an inner class, each instance
     * belongs to a Robot.
     */
    public class RobotSpeed {
        private float normalSpeed;
        private float normalEraseSpeed;
        private float panicEraseSpeed;

        public float getNormalSpeed() {
            return normalSpeed;
        }

        public void setNormalSpeed(float normalSpeed) {
            this.normalSpeed = normalSpeed;
        }

        public float getNormalEraseSpeed() {
            return normalEraseSpeed;
        }

        public void setNormalEraseSpeed(float normalEraseSpeed) {
            this.normalEraseSpeed = normalEraseSpeed;
        }

        public float getPanicEraseSpeed() {
            return panicEraseSpeed;
        }

        public void setPanicEraseSpeed(float panicEraseSpeed) {
            this.panicEraseSpeed = panicEraseSpeed;
        }
    }

    /**
     * Robot kinds, each with the lower-case name used for lookups.
     */
    public enum TYPE {
        DIGGI("diggi"),
        DIGGSY("diggsy"),
        JUNIOR("junior"),
        CYCLOP("cyclop"),
        FURY("fury");

        public final String value;

        TYPE(String value) {
            this.value = value;
        }

        /**
         * Despite the name, this matches on the string value, e.g. "fury" gives FURY; an unknown
         * or null string gives null.
         */
        public static TYPE getNameByNumber(String value) {
            for (TYPE type : Robot.TYPE.values()) {
                if(type.value.equals(value)){
                    return type;
                }

            }
            return null;
        }
    }
    /**
     * Body states, each holding the Spine animation name that setAnimation plays and setType uses
     * for its mixes.
     */
    public enum ANIMATION_TYPE {
        REACTION("reaction"),
        PANIC("panic"),
        LIFE_LOST("life_lost"),
        JUMP("jump"),
        DEATH("death"),
        FALL_SLEEP("fallasleep"),
        SLEEP("sleeps");

        public final String value;

        ANIMATION_TYPE(String value) {
            this.value = value;
        }

        /**
         * Same lookup by string value, e.g. "fallasleep" gives FALL_SLEEP; no match gives null.
         */
        public static ANIMATION_TYPE getNameByNumber(String value) {
            for (ANIMATION_TYPE type : ANIMATION_TYPE.values()) {
                if(type.value.equals(value)){
                    return type;
                }

            }
            return null;
        }
    }
}
