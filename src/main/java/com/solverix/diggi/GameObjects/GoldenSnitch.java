/*
 * Models a numbered flying collectible that stays queued until a start delay runs out, then plays
 * a start animation and flies. In flight it reverses its horizontal direction every 1.5 seconds
 * while its y grows at a random speed. The Spine completion listener drives its phases: when the
 * start animation finishes it begins the fly loop, shows the number and sets its speed, and when
 * the collect or hide animation finishes it sets free. update counts the delay and steers, render
 * draws the skeleton and number, and other code reads collected, free and isHiding.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.Random;

public class GoldenSnitch extends AbstractGameObject {
    /**
     * Seconds between horizontal direction flips.
     */
    private static float TIME_HORIZONTAL_DIRECTION_CHANGE = 1.5f;
    /**
     * Each one-shot animation has its own track so the listener can tell them apart; the fly loop
     * uses track 0.
     */
    private static final int SHOWING_ANIMATION_TRACK_ID = 2;
    private static final int COLLECTED_TRACK_ID = 1;
    private static final int HIDING_ANIMATION_TRACK_ID = 3;
    public int startX;
    public int startY;
    public int snitchNumber;
    public boolean isQueued;
    public boolean collected;
    public boolean free;
    public boolean isHiding;
    public boolean isStarted;
    SkeletonData skeletonData;
    private HORIZONTAL_DIRECTION horizontalDirection;
    private float timeLeftToChangeHorizontalDirection;
    // Items may be queued for later start
    private float timeLeftUntilStart;
    /**
     * Set when the start animation completes and cleared on collect or hide, so the number shows
     * only while flying.
     */
    private boolean drawNumber;
    private Skeleton skeleton;
    BitmapFont bitmapFont;
    private Animation animationShowing;
    private Animation animationFly;
    private Animation animationCollected;
    private Animation animationHide;
    private AnimationState animationState;

    /**
     * Places the snitch at its start point, queued and motionless, with the start animation set on
     * its track; nothing moves or animates until queueShowing gives a positive delay and update
     * counts it down.
     */
    public GoldenSnitch(int startX, int startY, int snitchNumber) {
        this.startX = startX;
        this.startY = startY;
        this.snitchNumber = snitchNumber;
        this.timeLeftToChangeHorizontalDirection = TIME_HORIZONTAL_DIRECTION_CHANGE;
        this.skeletonData = Assets.instance.skeletonDataMissionItems;

        skeleton = new Skeleton(skeletonData);
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);

        bitmapFont = Assets.instance.fontWhite;
        // Scales the font object held by Assets, so the scale applies wherever that object is
        // used.
        bitmapFont.getData().setScale(0.4f);

        this.animationFly = skeletonData.findAnimation("golden_snitch");
        this.animationShowing = skeletonData.findAnimation("snitch_start");
        this.animationCollected = skeletonData.findAnimation("light_collect");
        this.animationHide = skeletonData.findAnimation("snitch_gone");
        dimension.set(skeletonData.getWidth(), skeletonData.getHeight());

        // The hit box is inset from the skeleton size: 20 in from the left, 30 up from the bottom,
        // 30 narrower and 40 shorter.
        bounds.set(startX + 20, startY + 30, dimension.x - 30, dimension.y - 40);
        position.set(startX, startY);
        horizontalDirection = HORIZONTAL_DIRECTION.LEFT;
        terminalVelocity.set(0, 0);
        collected = false;
        free = false;
        isHiding = false;
        isStarted = false;

        timeLeftUntilStart = 0.0f;
        setQueued(true);
        drawNumber = false;

        skeleton.setPosition(startX + (dimension.x / 2), startY + (dimension.x / 2));

        // A zero default mix makes every animation switch instantly, with no crossfade.
        animationStateData.setDefaultMix(0f);

        animationState = new AnimationState(animationStateData);
        animationState.setAnimation(SHOWING_ANIMATION_TRACK_ID, animationShowing, false);

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                int trackIndex = entry.getTrackIndex();

                switch (trackIndex) {
                    // No break: a finished collect animation falls through and frees the snitch
                    // like a finished hide.
                    case COLLECTED_TRACK_ID:

                    case HIDING_ANIMATION_TRACK_ID:
                        free = true;
                        break;
                    case SHOWING_ANIMATION_TRACK_ID:
                        // After showing animation is completed
                        terminalVelocity.set(20, getRandomVerticalVelocity());
                        animationState.addAnimation(0, animationFly, true, 0);
                        drawNumber = true;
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

    /**
     * Only a positive value starts the snitch: update counts it down and unqueues it once it
     * reaches 0 or less, while 0 or a negative value leaves it queued.
     */
    public void queueShowing(float seconds) {
        this.timeLeftUntilStart = seconds;
    }


    /**
     * Draws nothing while queued; the number is drawn from the skeleton position, 8.3 to the left
     * and 25 up.
     */
    public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {
        if (isQueued()) {
            return;
        }

        this.skeleton.setPosition(position.x + (dimension.x / 2), position.y + (dimension.x / 2));
        skeletonRenderer.draw(batch, skeleton);


        if (drawNumber) {
            bitmapFont.draw(batch, Integer.toString(snitchNumber), skeleton.getX() - 8.3f, skeleton.getY() + 25);
        }


    }

    @Override
    public void render(SpriteBatch batch) {

    }

    /**
     * super.update runs even while queued, but velocity is zero then. After queueShowing(2),
     * frames adding up to 2 seconds bring the delay to 0 or less; that unqueues the snitch, plays
     * the appear sound and lets the same frame carry on. The animation only advances after
     * unqueuing, so the start animation waits too.
     */
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (timeLeftUntilStart > 0) {
            timeLeftUntilStart -= deltaTime;

            if (timeLeftUntilStart > 0) {
                // Consume update
                return;
            }
            setQueued(false);
        }
        if (isQueued()) {
            // Consume update
            return;
        }
        timeLeftToChangeHorizontalDirection -= deltaTime;
        if (timeLeftToChangeHorizontalDirection <= 0) {
            if (horizontalDirection == HORIZONTAL_DIRECTION.LEFT) {
                horizontalDirection = HORIZONTAL_DIRECTION.RIGHT;
            } else {
                horizontalDirection = HORIZONTAL_DIRECTION.LEFT;
            }
            // Resetting to the full 1.5 seconds discards any overshoot from the frame.
            timeLeftToChangeHorizontalDirection = TIME_HORIZONTAL_DIRECTION_CHANGE;
        }

        bounds.set(position.x + 20, position.y + 30, dimension.x - 30, dimension.y - 40);
        // Velocity is refreshed from terminalVelocity each frame, so it stays at zero until the
        // start animation completes.
        velocity.y = terminalVelocity.y;
        if (horizontalDirection == HORIZONTAL_DIRECTION.LEFT) {
            velocity.x = -terminalVelocity.x;
        } else {
            velocity.x = terminalVelocity.x;
        }


        // Once y reaches 1500 the snitch hides; the isHiding guard starts the hide animation only
        // once, and a collected snitch never hides.
        if (position.y >= 1500 && !isHiding && !isCollected()) {
            startHiding();

        }

        // Update skeleton animation
        animationState.update(deltaTime);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();

    }

    public boolean isQueued() {
        return isQueued;
    }

    /**
     * Unqueueing plays the appear sound, and each call with false plays it again.
     */
    public void setQueued(boolean isQueued) {
        this.isQueued = isQueued;

        if (!this.isQueued) {
            AudioManager.instance.play(Assets.instance.sounds.snitchAppear1);
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    /**
     * Hides the number; with the animation, free waits for the collect track to complete, and
     * without it the snitch is freed at once.
     */
    public void setCollected(boolean playCollectedAnimation) {
        collected = true;
        drawNumber = false;
        if (playCollectedAnimation) {
            animationState.setAnimation(COLLECTED_TRACK_ID, animationCollected, false);
        } else {
            free = true;
        }
    }

    /**
     * Plays the hide animation on its own track; its completion sets free.
     */
    public void startHiding() {
        isHiding = true;
        drawNumber = false;
        animationState.setAnimation(HIDING_ANIMATION_TRACK_ID, animationHide, false);
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Random int from min to max inclusive, e.g. 1 and 3 give 1, 2 or 3.
     */
    public static int getRandomShowTime(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * nextInt(6) gives 0 to 5, adding 8 gives 8 to 13, and times 10 gives 80 to 130.
     */
    public static float getRandomVerticalVelocity() {
        Random random = new Random();
        int randomNo = random.nextInt(6) + 8;
        return randomNo * 10;
    }

    public enum HORIZONTAL_DIRECTION {
        LEFT, RIGHT
    }
}
