/*
 * Base for game objects that hold a position, size and motion state and advance them each frame.
 * update adds to stateTime, then applies friction, acceleration and the terminal-speed clamp per
 * axis, then moves position by the new velocity. Subclasses supply render and may override either
 * motion method.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 *
 * Superclass for all in-game 2D objects. Provides basic functionality like
 * position, dimension and state time.
 *
 *
 */
public abstract class AbstractGameObject {
    public Vector2 position;
    public Vector2 dimension;
    public Vector2 origin;
    public Vector2 scale;
    public float rotation;
    public Vector2 velocity;
    public Vector2 terminalVelocity;
    public Vector2 friction;
    public Vector2 acceleration;
    public Rectangle bounds;
    public Animation animation;
    public float stateTime;


    /**
     * Dimension, scale and terminal velocity default to 1 per axis. Unless a subclass raises
     * terminalVelocity, speed is clamped to at most 1 unit per second on each axis.
     */
    public AbstractGameObject () {
        position = new Vector2();
        dimension = new Vector2(1, 1);
        origin = new Vector2();
        scale = new Vector2(1, 1);
        rotation = 0;
        velocity = new Vector2();
        terminalVelocity = new Vector2(1, 1);
        friction = new Vector2();
        acceleration = new Vector2();
        bounds = new Rectangle();
    }

    public abstract void render(SpriteBatch batch);

    /**
     * Velocity is updated before position, so the move uses the new velocity. For example, with
     * velocity.x 0, acceleration.x 4, terminal 1 and deltaTime 0.5, velocity becomes 2, clamps to
     * 1, and x grows by 0.5.
     */
    public void update(float deltaTime) {
        stateTime += deltaTime;

        updateMotionX(deltaTime);
        updateMotionY(deltaTime);
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
    }

    protected void updateMotionX (float deltaTime) {
        if (velocity.x != 0) {
            // Apply friction
            if (velocity.x > 0) {
                // Max with 0 stops friction from reversing direction. With velocity 0.3, friction
                // 1 and deltaTime 0.5, velocity becomes 0, not -0.2.
                velocity.x = Math.max(velocity.x - friction.x * deltaTime, 0);
            } else {
                velocity.x = Math.min(velocity.x + friction.x * deltaTime, 0);
            }
        }
        // Apply acceleration
        velocity.x += acceleration.x * deltaTime;
        // Make sure the object's velocity does not exceed the
        // positive or negative terminal velocity
        velocity.x = MathUtils.clamp(velocity.x, -terminalVelocity.x, terminalVelocity.x);
    }

    protected void updateMotionY (float deltaTime) {
        if (velocity.y != 0) {
            // Apply friction
            if (velocity.y > 0) {
                velocity.y = Math.max(velocity.y - friction.y * deltaTime, 0);
            } else {
                velocity.y = Math.min(velocity.y + friction.y * deltaTime, 0);
            }
        }
        // Apply acceleration
        velocity.y += acceleration.y * deltaTime;
        // Make sure the object's velocity does not exceed the
        // positive or negative terminal velocity
        velocity.y = MathUtils.clamp(velocity.y, -terminalVelocity.y, terminalVelocity.y);
    }

    /**
     * stateTime is reset to 0 so timing restarts for the new animation.
     */
    public void setAnimation (Animation animation) {
        this.animation = animation;
        stateTime = 0;
    }
}
