/*
 * Moves a robot hand across a tile grid and keeps a trail of line segments behind it, one segment
 * per straight run, stored in order in robotHandLines. update integrates velocity into position
 * with friction, acceleration and a speed clamp. render drives the grid logic through
 * moveHandAndLines: it applies a queued turn, grows or shrinks the newest segment, sets velocity
 * for the current direction and stops at walls on the level's main and shadow collision layers.
 * Outside code steers the hand only through the shared public fields and flags (nextMoveDirection,
 * isErasing, isNormalErasing, isPanicPressed, canMove). Those fields, level and robotHandLines
 * must be set before the first render call.
 */
package com.solverix.diggi.GameObjects;

import static com.solverix.diggi.GameObjects.RobotHand.MOVE_DIRECTION.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.GameObjects.Robot.TYPE;
import com.solverix.diggi.GameObjects.RobotHand.MOVE_DIRECTION;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;

public class RoboHandMove {

    /**
     * Lower-left corner of the hand in map pixels: the bottom probes read position.y and the top
     * probes read position.y + dimension.y.
     */
    public Vector2 position;
    /**
     * Hand size in pixels. The default (1,1) makes each side probe take a single sample until a
     * larger size is set.
     */
    public Vector2 dimension;

    public Vector2 origin;
    public Vector2 scale;

    public float rotation;

    public Vector2 velocity;
    /**
     * Serves both as the clamp limit in update and as the speed that moveHandAndLines assigns.
     * Only its x component is used as the travel speed, in all four directions.
     */
    public Vector2 terminalVelocity;
    public Vector2 friction;
    public Vector2 acceleration;

    /**
     * Only accumulated here; nothing in this class reads it.
     */
    public float stateTime;

    public Rectangle bounds;

    /**
     * Direction the hand currently travels in. While erasing, this is the reverse of the newest
     * segment's direction.
     */
    public MOVE_DIRECTION moveDirection;
    /**
     * Turn requested from outside. It is applied at the start of moveHandAndLines once the tile
     * beyond that side is free, then reset to NONE.
     */
    public MOVE_DIRECTION nextMoveDirection;
    /**
     * Set when erasing removes a segment, to that segment's direction, and by the controller's
     * swipes to the direction moved before them. A queued turn trims the last segment by that
     * segment's own direction, not by this field.
     */
    public MOVE_DIRECTION previousMoveDirestion;

    public boolean isReturningToHome;
    /**
     * canMove gates whether moveHandAndLines assigns a velocity. canPan is only ever set to true
     * in this class: after a segment is erased or after a wall stop.
     */
    public boolean canMove, canPan;
    /**
     * Selects panic erasing. It is only consulted when isErasing is set and isNormalErasing is
     * not.
     */
    public boolean isPanicPressed;
    public boolean isNormalErasing;
    /**
     * Set from outside to run back along the trail, and cleared here when a turn is taken, when
     * erasing finishes or when the hand stops.
     */
    public boolean isErasing;

    public TYPE robotType;

    /**
     * Supplies the collision layers and the light state. It must be set before any collision probe
     * runs.
     */
    public Level level;

    /**
     * Trail segments, oldest first. The last one is always the segment being grown or shrunk, and
     * the hand code assumes the list is non-empty whenever it moves.
     */
    public ArrayList<RobotHandLine> robotHandLines;

    public float lastPanLineDimension;

    /**
     * Tile size in pixels, used both by the grid snaps and by the collision lookups.
     */
    private float tileHeight;
    private float tileWidth;

    /**
     * Sets the tile size to 24 but leaves moveDirection, nextMoveDirection, robotHandLines and
     * level null. Switching on a null enum throws NullPointerException, so both directions must be
     * assigned before render.
     */
    public RoboHandMove(){


        this.position = new Vector2();
        this.dimension = new Vector2(1,1);

        this.origin = new Vector2();
        this.scale = new Vector2(1,1);

        this.rotation = 0.0f;

        this.velocity = new Vector2();
        this.terminalVelocity = new Vector2(1,1);
        this.friction = new Vector2();
        this.acceleration = new Vector2();
        this.bounds = new Rectangle();
        tileHeight = 24;
        tileWidth = 24;

    }

    /**
     * Advances the hand by one frame. Motion is integrated here, while direction changes and trail
     * bookkeeping run in render.
     */
    public void update(float delta){

        // Increment animation time
        stateTime += delta;

        // X and Y are updated independently, so a diagonal acceleration is clamped per axis, not
        // by overall speed.
        updateMotionX(delta);
        updateMotionY(delta);

        // Plain Euler step using the velocity that was just clamped.
        position.x += velocity.x * delta;
        position.y += velocity.y * delta;


    }

    protected void updateMotionX(float delta) {
        // Friction only brakes a moving axis and never pushes it past zero. For example, velocity
        // 10 with friction 4 and delta 0.5 gives 8; with friction 40 it gives max(-10, 0) = 0.
        if (velocity.x != 0) {
            // Apply friction
            if (velocity.x > 0) {
                velocity.x = Math.max(velocity.x - friction.x * delta, 0);
            } else {
                velocity.x = Math.min(velocity.x + friction.x * delta, 0);
            }
        }
        // Apply acceleration
        velocity.x += acceleration.x * delta;
        // Make sure the object's velocity does'nt exceed the
        // positive or negative terminal velocity
        velocity.x = MathUtils.clamp(velocity.x, -terminalVelocity.x,
                terminalVelocity.x);
    }

    protected void updateMotionY(float delta) {
        if (velocity.y != 0) {
            // Apply friction
            if (velocity.y > 0) {
                velocity.y = Math.max(velocity.y - friction.y * delta, 0);
            } else {
                velocity.y = Math.min(velocity.y + friction.y * delta, 0);
            }
        }
        // Apply acceleration
        velocity.y += acceleration.y * delta;
        // Make sure the object's velocity does'nt exceed the
        // positive or negative terminal velocity
        velocity.y = MathUtils.clamp(velocity.y, -terminalVelocity.y,
                terminalVelocity.y);
    }

    /**
     * Batch and skeleton renderer are not used. Calling render only advances the hand's grid and
     * trail logic.
     */
    public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {

        moveHandAndLines();

    }

    /**
     * Runs once per render call in three stages: apply a queued turn, handle the current direction
     * (grow or erase the newest segment and set velocity), then undo any wall hit. The lineRemoved
     * local carries between cases of the second switch, which is why every case resets it.
     */
    private void moveHandAndLines() {

        // Position before this call's snaps. Wall hits round this value, not the moved position,
        // so the hand lands on the tile edge it left from.
        float oldX = position.x;
        float oldY = position.y;
        boolean collisionLeft = false;
        boolean collisionRight = false;
        boolean collisionTop = false;
        boolean collisionBottom = false;

        // A turn is taken only if the one-pixel strip just outside that side is free. Otherwise
        // nextMoveDirection stays queued and the check repeats on the next call. NONE matches no
        // case.
        switch (nextMoveDirection) {
            case UP:
                if (!nextCollidesTop()) {
                    // Floors x to a tile edge before going vertical, so the new segment lines up
                    // with the grid. With x = 50: floor(50 / 24) = 2, giving 48.
                    position.x = (((int) Math.floor(position.x / tileWidth)) * tileWidth);
                    // Fixes the finished segment's length at the current position. On an empty
                    // trail getLastLineDirection is NONE, which correctLastLine ignores, so the
                    // first turn works without a segment.
                    correctLastLine(getLastLineDirection());
                    createNewLine(UP);
                    Gdx.app.log("!nextCollidesTop", "kreira nova linija");
                    moveDirection = nextMoveDirection;
                    nextMoveDirection = NONE;
                    isErasing = false;
                }
                break;
            case DOWN:
                if (!nextCollidesBottom()) {
                    position.x = (((int) Math.floor(position.x / tileWidth)) * tileWidth);
                    correctLastLine(getLastLineDirection());
                    createNewLine(DOWN);
                    Gdx.app.log("!nextCollidesBottom", "kreira nova linija");
                    moveDirection = nextMoveDirection;
                    nextMoveDirection = NONE;
                    isErasing = false;
                }
                break;
            case LEFT:
                if (!nextCollidesLeft()) {
                    position.y = (((int) Math.floor(position.y / tileHeight)) * tileHeight);
                    correctLastLine(getLastLineDirection());
                    createNewLine(LEFT);
                    Gdx.app.log("!nextCollidesLeft", "kreira nova linija");
                    moveDirection = nextMoveDirection;
                    nextMoveDirection = NONE;
                    isErasing = false;
                }
                break;
            case RIGHT:
                if (!nextCollidesRight()) {
                    position.y = (((int) Math.floor(position.y / tileHeight)) * tileHeight);
                    correctLastLine(getLastLineDirection());
                    createNewLine(RIGHT);
                    Gdx.app.log("!nextCollidesRight", "kreira nova linija");
                    moveDirection = nextMoveDirection;
                    nextMoveDirection = NONE;
                    isErasing = false;
                }
                break;
        }

        // Each case either stretches the newest segment to follow the hand or, when erasing,
        // shrinks it and removes it once short enough. It then sets velocity toward the current
        // direction and re-snaps the other axis.
        switch (moveDirection) {
            case LEFT:
                boolean lineRemoved = false;
                // Erasing runs in the reverse of the newest segment's direction. For LEFT, the
                // segment being shrunk points right, so its positive length falls toward the
                // threshold.
                if (isErasing) {
                    // Normal or panic erase

                    if (isNormalErasing) {
                        //Normal erase
                        if (getLastHandLine().dimension.x <= 35) {
                            // isLastHandLine resets the whole hand when at most one segment
                            // remains and it is 70 pixels long or shorter. In that case the break
                            // leaves the switch with velocity and the snap untouched.
                            if (!isLastHandLine()) {

                                // Records which way the removed segment ran before it is dropped.
                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                lineRemoved = true;
                                velocity.set(0,0);
                                // The hand jumps back relative to the previous segment's position,
                                // which now becomes the newest segment.
                                position.x = getLastHandLine().position.x - 20;
                                canPan = true; // normal erase done so player can pan anywhere
                                // After a removal there are three outcomes. A turn matching the
                                // remaining segment resumes normal travel along it. A turn
                                // opposite to it keeps erasing. Anything else, including no turn,
                                // faces the hand along the segment and stops it.
                                if (nextMoveDirection == getLastLineDirection()) {
                                    //If next direction is the same as direction of last hand line, reset everyting and move hand
                                    isErasing = false;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else if (nextMoveDirection != NONE && (getLastLineDirection() == getOppositeDirection(nextMoveDirection))) {
                                    //If next direction is opposite to last hand line direction, continue erasing
                                    isErasing = true;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else {
                                    // Stop moving
                                    isErasing = false;
                                    moveDirection = getLastLineDirection();
                                    setCanMove(false);
                                }

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            // While erasing, the same expression as growth is used with 52 in
                            // place of 20, so the drawn segment ends 32 pixels further back than
                            // it would when growing.
                            getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + dimension.x - 52, getLastHandLine().dimension.y);
                        }
                    } else if (this.isPanicPressed()) {
                        //Panic erase
                        if (getLastHandLine().dimension.x <= 60) {
                            // Panic erase removes segments in a chain. After each removal it keeps
                            // erasing and turns to face opposite the new last segment, so it runs
                            // back along the whole trail without waiting for turns.
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                isErasing = true; // erasing
                                // Reversing the remaining segment's direction is what makes the
                                // hand retrace it, for example RIGHT becomes LEFT.
                                moveDirection = getOppositeDirection(getLastLineDirection());
                                velocity.set(0,0);
                                setCanMove(true);
                                lineRemoved = true;
                                position.x = getLastHandLine().position.x - 20;
                                canPan = true; // panic erase done so player can pan anywhere

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + dimension.x - 52, getLastHandLine().dimension.y);
                        }
                    } else {
                        // Stop moving
                        stopMovingHand();
                    }
                } else {
                    // Growth formula for a left-running segment, which yields a negative width.
                    // With start 100, x 60 and hand width 48: 60 - 100 + 48 - 20 = -12.
                    getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + dimension.x - 20, getLastHandLine().dimension.y);
                }

                // Right after a removal velocity was zeroed, so no speed or wall check happens on
                // this call.
                if (!lineRemoved) {
                    if (isCanMove()) {
                        velocity.x = -terminalVelocity.x;
                        // The wall is probed at the position already moved in update. A hit is
                        // undone after the switch.
                        collisionLeft = collidesLeft();
                    }
                }
                velocity.y = 0;
                // Rounds y to the nearest tile edge every call, keeping horizontal travel on the
                // grid. With y = 37: 37 / 24 ≈ 1.54, which rounds to 2, giving 48.
                position.y =  Math.round(position.y / tileHeight) * tileHeight;
                break;
            case RIGHT:
                lineRemoved = false;
                if (isErasing) {
                    // Normal or panic erase

                    if (isNormalErasing) {
                        //Normal erase

                        if (getLastHandLine().dimension.x >= -35) {
                            // Mirror of the LEFT case for a left-pointing segment, whose negative
                            // width rises toward -35 as it shrinks.
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                lineRemoved = true;
                                velocity.set(0,0);
                                position.x = getLastHandLine().position.x - 20;
                                canPan = true; // normal erase done so player can pan anywhere
                                if (nextMoveDirection == getLastLineDirection()) {
                                    //If next direction is the same as direction of last hand line, reset everything and move hand
                                    isErasing = false;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else if (nextMoveDirection != NONE && (getLastLineDirection() == getOppositeDirection(nextMoveDirection))) {
                                    //If next direction is opposite to last hand line direction, continue erasing
                                    isErasing = true;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else {
                                    // Stop moving
                                    isErasing = false;
                                    moveDirection = getLastLineDirection();
                                    setCanMove(false);
                                }

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            // The plus 52 instead of plus 20 shortens a negative segment by 32
                            // pixels while erasing.
                            getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + 52, getLastHandLine().dimension.y);
                        }
                    } else if (this.isPanicPressed()) {
                        //Panic erase

                        if (getLastHandLine().dimension.x >= -60) {
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                isErasing = true; // erasing
                                moveDirection = getOppositeDirection(getLastLineDirection());
                                velocity.set(0,0);
                                setCanMove(true);
                                lineRemoved = true;
                                position.x = getLastHandLine().position.x - 20;
                                canPan = true; // panic erase done so player can pan anywhere

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + 52, getLastHandLine().dimension.y);
                        }
                    } else {
                        // Stop moving
                        stopMovingHand();
                    }
                } else {
                    // A rightward segment grows from its start. With start 100 and x 140: 140 -
                    // 100 + 20 = 60.
                    getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + 20, getLastHandLine().dimension.y);
                }
                if (!lineRemoved) {
                    if (isCanMove()) {
                        velocity.x = terminalVelocity.x;
                        collisionRight = collidesRight();
                    }
                }
                velocity.y = 0;
                position.y = Math.round(position.y / tileHeight) * tileHeight;
                break;
            case UP:
                lineRemoved = false;
                if (isErasing) {
                    // Normal or panic erase

                    if (isNormalErasing) {
                        // Moving up while erasing shrinks a downward segment, whose negative
                        // height rises toward -35 (or -60 in panic mode) before it is removed.
                        if (getLastHandLine().dimension.y >= -35) {
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                lineRemoved = true;
                                velocity.set(0,0);
                                // Vertical cases restore y rather than x after a removal, using
                                // the remaining segment's position.
                                position.y = getLastHandLine().position.y - 20;
                                canPan = true; // normal erase done so player can pan anywhere
                                if (nextMoveDirection == getLastLineDirection()) {
                                    //If next direction is the same as direction of last hand line, reset everything and move hand
                                    isErasing = false;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else if (nextMoveDirection != NONE && (getLastLineDirection() == getOppositeDirection(nextMoveDirection))) {
                                    //If next direction is opposite to last hand line direction, continue erasing
                                    isErasing = true;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else {
                                    // Stop moving
                                    isErasing = false;
                                    moveDirection = getLastLineDirection();
                                    setCanMove(false);
                                }

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + 52);
                        }

                    } else if (this.isPanicPressed()) {
                        //Panic erase

                        if (getLastHandLine().dimension.y >= -60) {
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                isErasing = true; // erasing
                                moveDirection = getOppositeDirection(getLastLineDirection());
                                velocity.set(0,0);
                                setCanMove(true);
                                lineRemoved = true;
                                position.y = getLastHandLine().position.y - 20;
                                canPan = true; // panic erase done so player can pan anywhere

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + 52);
                        }
                    } else {
                        // Stop moving
                        stopMovingHand();
                    }
                } else {
                    getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + 20);
                }
                if (!lineRemoved) {
                    if (isCanMove()) {
                        // Upward speed comes from terminalVelocity.x, matching the other three
                        // directions.
                        velocity.y = terminalVelocity.x;
                        collisionTop = collidesTop();
                    }
                }
                velocity.x = 0;
                // Rounds x to the nearest tile edge so vertical travel stays in a tile column.
                position.x = Math.round(position.x / tileWidth) * tileWidth;
                break;
            case DOWN:
                lineRemoved = false;
                if (isErasing) {
                    // Normal or panic erase

                    if (isNormalErasing) {
                        //Normal erase

                        if (getLastHandLine().dimension.y <= 35) {
                            // Moving down while erasing shrinks an upward segment, whose positive
                            // height falls to 35 (or 60 in panic mode) before it is removed.
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                lineRemoved = true;
                                velocity.set(0,0);
                                position.y = getLastHandLine().position.y - 20;
                                canPan = true; // normal erase done so player can pan anywhere
                                if (nextMoveDirection == getLastLineDirection()) {
                                    //If next direction is the same as direction of last hand line, reset everything and move hand
                                    isErasing = false;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else if (nextMoveDirection != NONE && (getLastLineDirection() == getOppositeDirection(nextMoveDirection))) {
                                    //If next direction is opposite to last hand line direction, continue erasing
                                    isErasing = true;
                                    moveDirection = nextMoveDirection;
                                    nextMoveDirection = NONE;
                                    setCanMove(true);
                                } else {
                                    // Stop moving
                                    isErasing = false;
                                    moveDirection = getLastLineDirection();
                                    setCanMove(false);
                                }

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            // Same offset swap as growth, 52 instead of 20, for downward segments.
                            getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + dimension.y - 52);
                        }
                    } else if (this.isPanicPressed()) {

                        if (getLastHandLine().dimension.y <= 60) {
                            if (!isLastHandLine()) {

                                previousMoveDirestion = getLastHandLine().lineMoveDirection;

                                robotHandLines.remove(robotHandLines.size() - 1);
                                isErasing = true; // erasing
                                moveDirection = getOppositeDirection(getLastLineDirection());
                                velocity.set(0,0);
                                setCanMove(true);
                                lineRemoved = true;
                                position.y = getLastHandLine().position.y - 20;
                                canPan = true; // panic erase done so player can pan anywhere

                            } else {
                                // Hand was reset to start, nothing more to do
                                break;
                            }
                        } else {
                            getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + dimension.y - 52);
                        }
                    } else {
                        // Stop moving
                        stopMovingHand();
                    }
                } else {
                    // A downward segment gets a negative height. It includes the hand height
                    // because the segment starts near the hand's top edge.
                    getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + dimension.y - 20);
                }
                if (!lineRemoved) {
                    if (isCanMove()) {
                        velocity.y = -terminalVelocity.x;
                        collisionBottom = collidesBottom();
                    }
                }
                velocity.x = 0;
                position.x = Math.round(position.x / tileWidth) * tileWidth;
                break;
        }

        // A left wall puts the hand on the tile edge at or to the right of where it was. With old
        // x = 50: ceil(50 / 24) = 3, giving 72. The hand then halts, drops any queued turn and
        // fixes the segment length there.
        if (collisionLeft) {
            position.x = ((int) Math.ceil(oldX / tileWidth)) * tileWidth;
            velocity.x = 0;
            moveDirection = NONE;
            nextMoveDirection = NONE;
            correctLastLine(LEFT);
            canPan = true;
        }

        // Moving right, the hand backs up to the tile edge at or left of its old x. With old x =
        // 50 that is 48.
        if (collisionRight) {
            position.x = ((int) Math.floor(oldX / tileWidth)) * tileWidth;
            velocity.x = 0;
            moveDirection = NONE;
            nextMoveDirection = NONE;
            correctLastLine(RIGHT);
            canPan = true;
        }

        // An upward hit floors the old y and a downward hit ceils it, each pulling the hand back
        // away from the wall it met.
        if (collisionTop) {
            position.y = ((int) Math.floor(oldY / tileHeight)) * tileHeight;
            velocity.y = 0;
            moveDirection = NONE;
            nextMoveDirection = NONE;
            correctLastLine(UP);
            canPan = true;
        }

        if (collisionBottom) {
            position.y = (((int) Math.ceil(oldY / tileHeight)) * tileHeight);
            velocity.y = 0;
            moveDirection = NONE;
            nextMoveDirection = NONE;
            correctLastLine(DOWN);
            canPan = true;
        }

    }

    /**
     * Sets the newest segment's length from the hand's current position using the growth offsets.
     * Any other direction, NONE included, leaves it alone. For every listed direction it needs at
     * least one segment.
     */
    public void correctLastLine(MOVE_DIRECTION lineDirection) {
        switch (lineDirection) {
            case LEFT:
                getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + dimension.x - 20, getLastHandLine().dimension.y);
                break;
            case RIGHT:
                getLastHandLine().dimension.set(position.x - getLastHandLine().startPosition.x + 20, getLastHandLine().dimension.y);
                break;
            case UP:
                getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + 20);
                break;
            case DOWN:
                getLastHandLine().dimension.set(getLastHandLine().dimension.x, position.y - getLastHandLine().startPosition.y + dimension.y - 20);
                break;
        }
    }

    /**
     * Halts and turns the hand around, and ends erasing, so the next move runs away from where it
     * was heading.
     */
    public void stopMovingHand() {
        isErasing = false;
        moveDirection = getOppositeDirection(moveDirection);
        nextMoveDirection = NONE;
        velocity.x = 0;
        velocity.y = 0;
        setCanMove(false);
    }

    /**
     * Halts without changing direction or the erasing flag, so movement can resume as before once
     * canMove is set again.
     */
    public void onlyStopMovingHand() {
        nextMoveDirection = NONE;
        velocity.x = 0;
        velocity.y = 0;
        setCanMove(false);
    }

    /**
     * Appends a zero-length segment 32 pixels thick, centred across the hand and starting 20
     * pixels inside the edge it leaves from. Later calls stretch it along its direction.
     */
    public void createNewLine(MOVE_DIRECTION moveDirection){
        RobotHandLine robotHandLine = new RobotHandLine(moveDirection, robotType);
        switch (moveDirection){
            case UP:
                robotHandLine.dimension.set(32,0);
                // Centring offset: with a hand 48 wide, ceil(24 - 16) = 8, so the 32-pixel line
                // spans x + 8 to x + 40.
                robotHandLine.setStartPosition(position.x + ((int) Math.ceil((dimension.x / 2) - robotHandLine.dimension.x / 2)), position.y + 20);
                break;
            case DOWN:
                robotHandLine.dimension.set(32,0);
                robotHandLine.setStartPosition(position.x + ((int) Math.ceil((dimension.x / 2) - robotHandLine.dimension.x / 2)), position.y + dimension.y - 20);
                break;
            case RIGHT:
                robotHandLine.dimension.set(0,32);
                robotHandLine.setStartPosition(position.x + 20,position.y + ((int) Math.ceil((dimension.y / 2) - robotHandLine.dimension.y / 2)));
                break;
            case LEFT:
                robotHandLine.dimension.set(0,32);
                // The leftward start x is offset by the hand's height, not its width. The two only
                // give the same point when the hand is square.
                robotHandLine.setStartPosition(position.x + dimension.y - 20,position.y + ((int) Math.ceil((dimension.y / 2) - robotHandLine.dimension.y / 2)));
                break;
        }
        robotHandLines.add(robotHandLine);
    }

    /**
     * Returns NONE on an empty trail. The turn handling and getLastLength rely on this instead of
     * failing.
     */
    public MOVE_DIRECTION getLastLineDirection(){
        if(robotHandLines.size() > 0){
            return getLastHandLine().lineMoveDirection;
        }else{
            return NONE;
        }
    }

    /**
     * Returns a new vector, so changing the result does not resize the segment.
     */
    public Vector2 getLastLineDimension(){
        if(robotHandLines.size() > 0){
            return new Vector2(getLastHandLine().dimension.x, getLastHandLine().dimension.y);
        }else{
            return new Vector2(0,0);
        }
    }

    /**
     * Length of the newest segment along its own direction, ignoring the sign that left and down
     * segments carry.
     */
    public float getLastLength(){

        switch (getLastLineDirection()){

            case UP:
            case DOWN:
                return Math.abs(getLastLineDimension().y);
            case LEFT:
            case RIGHT:
                return Math.abs(getLastLineDimension().x);

        }
        // Reached only when the trail is empty. It reports a length one above that constant.
        return Constants.MIN_LAST_LINE_DIMENSION_FOR_MOVING + 1;
    }

    public int getHandLinesCount(){
        return robotHandLines.size();
    }

    /**
     * NONE maps to NONE. A null argument throws NullPointerException at the switch.
     */
    public MOVE_DIRECTION getOppositeDirection(MOVE_DIRECTION direction){

        MOVE_DIRECTION oppositeDirection = NONE;

        switch (direction){

            case UP:
                oppositeDirection = DOWN;
                break;
            case DOWN:
                oppositeDirection = UP;
                break;
            case RIGHT:
                oppositeDirection = LEFT;
                break;
            case LEFT:
                oppositeDirection = RIGHT;
                break;
            case NONE:
                oppositeDirection = NONE;
                break;

        }
        return oppositeDirection;
    }

    /**
     * Assumes at least one segment. On an empty list ArrayList.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public RobotHandLine getLastHandLine(){
        return robotHandLines.get(robotHandLines.size() - 1);
    }

    /**
     * Despite being a query, it resets the hand when one segment or none is left and that segment
     * is 70 pixels long or shorter. The reset halts the hand, clears both directions and erasing,
     * moves it to the start position and empties the trail, then returns true.
     */
    public boolean isLastHandLine(){

        if(robotHandLines.size() <= 1)
        {
            // A single segment longer than 70 returns false, which lets the caller remove it like
            // any other.
            if(getLastLength() > 70){
                return false;
            }
            nextMoveDirection = NONE;
            moveDirection = NONE;
            setCanMove(false);
            velocity.set(0,0);
            position.set(Constants.HAND_START_POS_X, Constants.HAND_START_POS_Y);
            isErasing = false;
            robotHandLines.clear();
            return true;
        }
        return false;
    }

    /**
     * Converts pixels to tile indices by flooring. A cell counts as solid only if it exists and
     * holds a tile, so cells outside the layer count as free.
     */
    private boolean isCellBlocked(float x, float y) {
        TiledMapTileLayer.Cell cell = level.collisionLayerMain.getCell(
                (int) Math.floor(x / tileWidth), (int) Math.floor(y / tileHeight));

        return cell != null && cell.getTile() != null;
    }

    /**
     * The shadow layer blocks only while the level's light is off. With the light on, every shadow
     * cell is passable.
     */
    private boolean isShadowCellBlocked(float x, float y) {

        if(level.isLightOn()){
            return false;
        }

        TiledMapTileLayer.Cell cell = level.collisionLayerShadow.getCell(
                (int) Math.floor(x / tileWidth), (int) Math.floor(y / tileHeight));

        return cell != null && cell.getTile() != null;
    }

    /**
     * Samples the left edge every half tile from the bottom up, excluding the top. With height 48
     * it checks y + 0, 12, 24 and 36.
     */
    public boolean collidesLeft() {
        for (float step = 0; step < dimension.y; step += tileHeight / 2) {
            if (isCellBlocked(position.x, position.y + step) || isShadowCellBlocked(position.x, position.y + step)) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesRight() {
        for (float step = 0; step < dimension.y; step += tileHeight / 2) {
            if (isCellBlocked(position.x + dimension.x, position.y + step) || isShadowCellBlocked(position.x + dimension.x, position.y + step) ) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesTop() {
        for (float step = 0; step < dimension.x; step += tileWidth / 2) {
            if (isCellBlocked(position.x + step, position.y + dimension.y) || isShadowCellBlocked(position.x + step, position.y + dimension.y)) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesBottom() {
        for (float step = 0; step < dimension.x; step += tileWidth / 2) {
            if (isCellBlocked(position.x + step, position.y) || isShadowCellBlocked(position.x + step, position.y) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same sampling as collidesLeft but one pixel outside the hand, so a turn can be refused
     * before the hand touches the wall.
     */
    public boolean nextCollidesLeft() {
        for (float step = 0; step < dimension.y; step += tileHeight / 2) {
            if (isCellBlocked(position.x - 1, position.y + step) || isShadowCellBlocked(position.x - 1, position.y + step)) {
                return true;
            }
        }
        return false;
    }

    public boolean nextCollidesRight() {
        for (float step = 0; step < dimension.y; step += tileHeight / 2) {
            if (isCellBlocked(position.x + dimension.x + 1, position.y + step) || isShadowCellBlocked(position.x + dimension.x + 1, position.y + step) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The probe runs one pixel above the top edge. It is used only to decide whether a queued
     * upward turn may start.
     */
    public boolean nextCollidesTop() {
        for (float step = 0; step < dimension.x; step += tileWidth / 2) {
            if (isCellBlocked(position.x + step, position.y + dimension.y + 1) || isShadowCellBlocked(position.x + step, position.y + dimension.y + 1) ) {
                return true;
            }
        }
        return false;
    }

    public boolean nextCollidesBottom() {
        for (float step = 0; step < dimension.x; step += tileWidth / 2) {
            if (isCellBlocked(position.x + step, position.y - 1) || isShadowCellBlocked(position.x + step, position.y - 1) ) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isPanicPressed() {
        return isPanicPressed;
    }

    public void setIsPanicPressed(boolean isPanicPressed) {
        this.isPanicPressed = isPanicPressed;
    }

    public boolean isNormalErasing() {
        return isNormalErasing;
    }

    public void setIsNormalErasing(boolean isNormalErasing) {
        this.isNormalErasing = isNormalErasing;
    }

}
