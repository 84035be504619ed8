/*
 * Models a walking enemy spawned at a gate. It picks a random type and matching skin from the
 * gate's list, plays an appearance animation, then walks left or right on the main collision
 * layer. It turns at blocked tiles and plays a jump animation when no tile lies under its leading
 * foot. Each one-shot Spine animation has its own track, and a completion listener flips the
 * public flags (canKill, free, isEnemyHidden) that other code reads. libGDX Timer tasks run the
 * delayed effects: becoming killable, pauses after eating or being stopped, and for zombies a
 * countdown to explosion followed by repeated treasure poisoning, which the stop and pause flags
 * control.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.Random;

public class EnemyBasic extends AbstractGameObject {
    /**
     * Speed limit applied once the appearance animation completes; until then terminalVelocity is
     * zero, so update sets velocity.x to 0.
     */
    private static final float ENEMY_GREEN_NORMAL_TERMINAL_VELOCITY = 100.0f;
    /**
     * Each one-shot animation gets its own track so the completion listener can tell them apart by
     * index; track 0 holds the looping base animation (run, frozen or ghost).
     */
    private static final int SHOWING_ANIMATION_TRACK_ID = 4;
    private static final int JUMP_ANIMATION_TRACK_ID = 1;
    private static final int DIE_ANIMATION_TRACK_ID = 2;
    private static final int ZOMBIE_EXPLOSION_ANIMATION_TRACK_ID = 5;
    private static final int EAT_ANIMATION_TRACK_ID = 6;
    /**
     * Lower bound, in one-second timer ticks, of the zombie countdown; the constructor draws the
     * actual value from 5 to 7 inclusive.
     */
    private static final int ZOMBIE_EXPLOSION_TIMER = 5;
    public Rectangle bounds = new Rectangle();
    /**
     * killed is set at once by setKilled; free only becomes true when the die animation on its
     * track completes.
     */
    public boolean killed;
    public boolean free;
    /**
     * canKill becomes true when the appearance animation completes; canBeKilled becomes true 2.5
     * seconds after construction.
     */
    public boolean canKill;
    public boolean canBeKilled;
    Rectangle collisionRect = new Rectangle();
    Level level;
    public Level.ENEMY_MOVE_DIRECTION moveDirection;
    public boolean isJumpingAnimationStarted;
    public boolean isEatingAnimationStarted;
    public boolean startCollectedAnimation;
    /**
     * Set by pauseEnemyMoving and cleared by its timer; while true, update skips movement unless
     * the enemy is killed.
     */
    private boolean stopMoving;
    Skeleton skeletonEnemies;
    public boolean isEnemyHidden;
    public Animation normalAnimation;
    public Animation jumpAnimation;
    public Animation dieAnimation;
    public Animation showingAnimation;
    public Animation zombieExplosionAnimation;
    public Animation frozenAnimation;
    public Animation eatAnimation;
    public AnimationState animationState;
    private int gateId;
    public EnemyGate.ENEMY_TYPE enemyType;
    /**
     * pauseZombieTimers freezes the countdown and the poisoning without cancelling them;
     * stopZombieTimers makes both tasks cancel themselves on their next run.
     */
    private boolean pauseZombieTimers;
    private int zombieExplosionTimer;

    private boolean stopZombieTimers;

    /**
     * Centres the enemy horizontally on the gate x, snaps y to a tile row, picks type and skin,
     * starts the appearance animation and the 2.5-second can-be-killed timer, and installs the
     * completion listener.
     */
    public EnemyBasic(Level level, EnemyGate gate) {
        this.level = level;
        killed = false;
        free = false;
        canKill = false;
        canBeKilled = false;
        this.setGateId(gate.getGateId());
        stopZombieTimers = false;
        pauseZombieTimers = false;
        isEnemyHidden = false;

        this.moveDirection = gate.getMoveDirection();
        isJumpingAnimationStarted = false;
        isEatingAnimationStarted = false;
        startCollectedAnimation = false;

        stopMoving = false;
        friction.set(0, 0);
        acceleration.set(0, 0);
        terminalVelocity.set(0, 0);

        SkeletonData skeletonDataEnemies = Assets.instance.skeletonDataEnemies;

        dimension.set(skeletonDataEnemies.getWidth(), skeletonDataEnemies.getHeight());

        // bounds starts at the gate's raw coordinates; update recomputes it from position on its
        // first moving frame.
        bounds.set(gate.getX(), gate.getY(), dimension.x, dimension.y);

        position.x = gate.getX() - (dimension.x / 2);
        // Floors y to a row index of the collision layer, then multiplies the index by 24; for
        // example y 50 with 24-high tiles gives row 2 and y 48.
        position.y = (int) Math.floor(gate.getY() / level.collisionLayerMain.getTileHeight()) * 24;


        zombieExplosionTimer = getRandomZombieExplosionTime(ZOMBIE_EXPLOSION_TIMER, 7);


        skeletonEnemies = new Skeleton(skeletonDataEnemies);


        skeletonEnemies.setPosition(bounds.x, bounds.y);

        // Shuffles the gate's own type list, so the order seen by other users of that gate changes
        // too.
        this.enemyType = this.getRandomEnemyType(gate);

        setEnemySkin(this.enemyType);

        this.normalAnimation = skeletonDataEnemies.findAnimation("run");
        this.jumpAnimation = skeletonDataEnemies.findAnimation("jump");
        this.dieAnimation = skeletonDataEnemies.findAnimation("explosion");
        this.showingAnimation = skeletonDataEnemies.findAnimation("appearance");
        this.zombieExplosionAnimation = skeletonDataEnemies.findAnimation("explosionZombi");
        this.frozenAnimation = skeletonDataEnemies.findAnimation("frozen");
        this.eatAnimation = skeletonDataEnemies.findAnimation("eat");

        AnimationStateData animationStateData = new AnimationStateData(skeletonDataEnemies);

        this.animationState = new AnimationState(animationStateData);

        // Only the appearance track is set here; the run loop on track 0 is queued by the listener
        // once appearance completes, and that is what starts the enemy moving.
        animationState.setAnimation(SHOWING_ANIMATION_TRACK_ID, showingAnimation, false);

        this.startCanBeKilledTimer();

        collisionRect.width = skeletonDataEnemies.getWidth();
        collisionRect.height = skeletonDataEnemies.getHeight();
        if (moveDirection == Level.ENEMY_MOVE_DIRECTION.LEFT) {
            skeletonEnemies.setFlipX(true);
        }

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            // Dispatches on the track index of the finished animation; looping entries on track 0
            // match no branch.
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                int trackIndex = entry.getTrackIndex();
                if (trackIndex == JUMP_ANIMATION_TRACK_ID) {
                    isJumpingAnimationStarted = false;
                } else if (trackIndex == DIE_ANIMATION_TRACK_ID) {
                    free = true;
                } else if (trackIndex == EAT_ANIMATION_TRACK_ID) {
                    isEatingAnimationStarted = false;
                } else if (trackIndex == SHOWING_ANIMATION_TRACK_ID) {
                    // Appearance done: give the enemy its walking speed, queue the run loop, let
                    // it kill, and for a zombie begin the explosion countdown.
                    terminalVelocity.set(ENEMY_GREEN_NORMAL_TERMINAL_VELOCITY, ENEMY_GREEN_NORMAL_TERMINAL_VELOCITY);
                    animationState.addAnimation(0, normalAnimation, true, 0);
                    canKill = true;

                    if (EnemyBasic.this.getEnemyType() == EnemyGate.ENEMY_TYPE.ZOMBIE) {
                        startZombieExplosionTimer();
                    }
                } else if (trackIndex == ZOMBIE_EXPLOSION_ANIMATION_TRACK_ID) {
                    // After the explosion the enemy becomes a ghost: update stops checking
                    // collisions, and track 0 plays the ghost animation once, then loops the float
                    // animation.
                    isEnemyHidden = true;

                    animationState.setAnimation(0, "zombieGhost", false);
                    animationState.addAnimation(0, "zombieGhostFloat", true, 0);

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
     * Runs a task at once and then every second, and each run lowers the countdown unless paused.
     * A countdown of 5 reaches 0 on the fifth run, about 4 seconds after the start. At 0 the
     * zombie halts, plays its explosion animation, starts poisoning and plays the sound, then the
     * task cancels itself so this happens once.
     */
    public void startZombieExplosionTimer() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                if (stopZombieTimers) {
                    this.cancel();
                    return;
                }

                if (!pauseZombieTimers) {
                    zombieExplosionTimer = zombieExplosionTimer - 1;
                }

                if (zombieExplosionTimer <= 0) {
                    terminalVelocity.set(0, 0);
                    animationState.setAnimation(ZOMBIE_EXPLOSION_ANIMATION_TRACK_ID, zombieExplosionAnimation, false);
                    startTreasurePoisoningTimer(position);

                    AudioManager.instance.play(Assets.instance.sounds.zombieExplode);

                    this.cancel();
                }

            }
        }, 0, 1);
    }


    /**
     * Returns a random int from min to max inclusive: nextInt(max - min + 1) gives 0 to max - min,
     * so min 5 and max 7 yield 5, 6 or 7. Random.nextInt throws if max is less than min.
     */
    public static int getRandomZombieExplosionTime(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    // Periodically poisons the nearest treasure after the zombie has exploded
    private void startTreasurePoisoningTimer(final Vector2 explosionPosition) {
        // The first poisoning comes 3 seconds after the explosion, then one every 5 seconds; the
        // enemy's own position vector is passed, so each call sees its current value.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (stopZombieTimers) {
                    this.cancel();
                    return;
                }

                if (!pauseZombieTimers) {
                    level.makeNearestTreasurePoisoned(explosionPosition);
                }
            }
        }, 3, 5);
    }

    /**
     * Every one of the fourteen types has a case, each using the type's name in lower case as the
     * skin name; the skeleton is then reset to its setup pose.
     */
    private void setEnemySkin(EnemyGate.ENEMY_TYPE type) {
        switch (type) {
            case REDDEVIL:
                skeletonEnemies.setSkin("reddevil");
                break;
            case GILE:
                skeletonEnemies.setSkin("gile");
                break;

            case ORANGE:
                skeletonEnemies.setSkin("orange");
                break;

            case NINJA:
                skeletonEnemies.setSkin("ninja");
                break;

            case BAT:
                skeletonEnemies.setSkin("bat");
                break;

            case REX:
                skeletonEnemies.setSkin("rex");
                break;

            case RINO:
                skeletonEnemies.setSkin("rino");
                break;

            case REDNACK:
                skeletonEnemies.setSkin("rednack");
                break;

            case BLUEDEVIL:
                skeletonEnemies.setSkin("bluedevil");
                break;

            case CROCO:
                skeletonEnemies.setSkin("croco");
                break;

            case CANDY:
                skeletonEnemies.setSkin("candy");
                break;

            case HORN:
                skeletonEnemies.setSkin("horn");
                break;

            case ZOMBIE:
                skeletonEnemies.setSkin("zombie");
                break;

            case ELBANDITO:
                skeletonEnemies.setSkin("elbandito");
                break;
            default:
                break;
        }

        this.skeletonEnemies.setToSetupPose();
    }

    /**
     * position is the bottom-left of the box, so the skeleton is placed at its centre.
     */
    public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {
        this.skeletonEnemies.setPosition(position.x + (dimension.x / 2), position.y + (dimension.y / 2));
        skeletonRenderer.draw(batch, skeletonEnemies);
    }

    /**
     * Drawing goes through the two-argument overload; this one draws nothing.
     */
    @Override
    public void render(SpriteBatch batch) {

    }

    /**
     * The skeleton animates every frame, even while movement is paused.
     */
    @Override
    public void update(float deltaTime) {
        updateEnemySkeleton(deltaTime);

        // By operator precedence this reads (not paused and not stopped) or killed, so a killed
        // enemy keeps moving through pauses. Movement runs before bounds and the ahead probe, so
        // both use the new position.
        if (!level.isPauseAllEnemyMoving() && !stopMoving || isKilled()) {
            super.update(deltaTime);

            // Hidden (ghost) enemies skip bounds, collision and direction updates
            if (isEnemyHidden) {
                return;
            }

            bounds.set(position.x, position.y, dimension.x, dimension.y);

            // Turning flips the skeleton, and the new direction reaches velocity below in the same
            // frame.
            if (collidesAhead()) {
                changeDirection();
            }

            if (moveDirection == Level.ENEMY_MOVE_DIRECTION.RIGHT) {
                velocity.x = terminalVelocity.x;
            } else {
                velocity.x = -terminalVelocity.x;
            }
            if (!isGrounded()) {
                setJumpAnimation();
            }
        }
    }

    /**
     * Advances the animation clock, poses the bones from it and recomputes world transforms;
     * rendering relies on this order.
     */
    private void updateEnemySkeleton(float deltaTime) {
        animationState.update(deltaTime);
        animationState.apply(skeletonEnemies);
        skeletonEnemies.updateWorldTransform();
    }

    /**
     * The task uses the repeating schedule overload, so it cancels itself after its first run;
     * that run resumes movement and restores the animation time scale.
     */
    private void pauseEnemyMoving(float duration) {
        stopMoving = true;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                stopMoving = false;
                animationState.setTimeScale(1f);
                this.cancel();
            }
        }, duration, 0);
    }

    /**
     * After 2.5 seconds the task marks the enemy as killable, then cancels itself to stop further
     * runs.
     */
    private void startCanBeKilledTimer() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                canBeKilled = true;
                this.cancel();
            }
        }, 2.5f, 0);
    }

    private void changeDirection() {
        if (moveDirection == Level.ENEMY_MOVE_DIRECTION.RIGHT) {
            moveDirection = Level.ENEMY_MOVE_DIRECTION.LEFT;
            skeletonEnemies.setFlipX(true);
        } else {
            moveDirection = Level.ENEMY_MOVE_DIRECTION.RIGHT;
            skeletonEnemies.setFlipX(false);
        }
    }

    /**
     * Plays the jump once on its own track and re-queues the run loop on track 0; the flag stays
     * true until the jump track completes, so airborne frames don't restart it.
     */
    private void setJumpAnimation() {
        if (!isJumpingAnimationStarted) {
            isJumpingAnimationStarted = true;
            animationState.setAnimation(JUMP_ANIMATION_TRACK_ID, jumpAnimation, false);
            animationState.addAnimation(0, normalAnimation, true, 0);
        }
    }

    /**
     * Halts the enemy for 1 second while the eat animation plays on its own track; repeated calls
     * do nothing until that track completes.
     */
    public void setEatAnimation() {
        if (!isEatingAnimationStarted) {
            isEatingAnimationStarted = true;
            pauseEnemyMoving(1);

            animationState.setAnimation(EAT_ANIMATION_TRACK_ID, eatAnimation, false);
            animationState.addAnimation(0, normalAnimation, true, 0);
        }
    }

    /**
     * Stops movement for half a second and sets the time scale to 0 so the skeleton freezes too;
     * the pause task sets the scale back to 1.
     */
    public void stopMovingEnemyTimer() {
        pauseEnemyMoving(0.5f);
        animationState.setTimeScale(0);
    }

    /**
     * Ignored until the appearance animation has completed; otherwise every track is cleared and
     * track 0 gets either the frozen loop or the run loop.
     */
    public void setFrozenAnimation(boolean freezeEnemy) {

        if (!canKill) {
            return;
        }

        animationState.clearTracks();

        if (freezeEnemy) {
            animationState.addAnimation(0, frozenAnimation, true, 0);
        } else {
            animationState.addAnimation(0, normalAnimation, true, 0);
        }
    }


    /**
     * Converts world coordinates to tile indices of the main collision layer, e.g. x 50 over
     * 24-wide tiles is column 2; a null cell or a cell with no tile counts as open.
     */
    private boolean isCellBlocked(float x, float y) {
        TiledMapTileLayer.Cell cell = level.collisionLayerMain.getCell(
                (int) Math.floor(x / level.collisionLayerMain.getTileWidth()),
                (int) Math.floor(y / level.collisionLayerMain.getTileHeight()));
        return cell != null && cell.getTile() != null;
    }

    /**
     * Probes one pixel below the leading bottom corner: the left edge when moving left, the right
     * edge when moving right. Any other direction counts as grounded.
     */
    public boolean isGrounded() {
        switch (moveDirection) {
            case LEFT:
                if (isCellBlocked(position.x, position.y - 1)) {
                    return true;
                }
                return false;
            case RIGHT:
                if (isCellBlocked(position.x + dimension.x, position.y - 1)) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Probes the leading bottom corner at foot height, so a tile in the enemy's own row makes it
     * turn; any other direction counts as blocked.
     */
    public boolean collidesAhead() {
        switch (moveDirection) {
            case LEFT:
                if (isCellBlocked(position.x, position.y)) {
                    return true;
                }
                return false;
            case RIGHT:
                if (isCellBlocked(position.x + dimension.x, position.y)) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    public boolean isKilled() {
        return killed;
    }

    /**
     * For a zombie this also stops both timer tasks. With animation it clears all tracks, halts
     * the enemy and plays the die animation, whose completion sets free; without it, free is left
     * unchanged.
     */
    public void setKilled(boolean withAnimation) {
        killed = true;

        if (this.enemyType == EnemyGate.ENEMY_TYPE.ZOMBIE) {
            stopZombieTimers = true;
        }


        if (withAnimation) {
            animationState.clearTracks();
            terminalVelocity.set(0, 0);
            animationState.setAnimation(DIE_ANIMATION_TRACK_ID, dieAnimation, false);
        }

    }

    public int getGateId() {
        return gateId;
    }

    public void setGateId(int gateId) {
        this.gateId = gateId;
    }

    /**
     * Shuffles the gate's list in place and takes its first entry, falling back to NINJA when that
     * entry is null.
     */
    private EnemyGate.ENEMY_TYPE getRandomEnemyType(EnemyGate gate) {
        gate.getEnemyTypes().shuffle();
        if (gate.getEnemyTypes().get(0) != null) {
            return gate.getEnemyTypes().get(0);
        }
        return EnemyGate.ENEMY_TYPE.NINJA;
    }

    public EnemyGate.ENEMY_TYPE getEnemyType() {
        return enemyType;
    }

    public boolean isStopZombieTimers() {
        return stopZombieTimers;
    }

    public void setStopZombieTimers(boolean stopZombieTimers) {
        this.stopZombieTimers = stopZombieTimers;
    }

    public boolean isPauseZombieTimers() {
        return pauseZombieTimers;
    }

    /**
     * While true, both zombie tasks keep running but neither counts down nor poisons.
     */
    public void setPauseZombieTimers(boolean pauseZombieTimers) {
        this.pauseZombieTimers = pauseZombieTimers;
    }
}
