/*
 * One straight trail segment left behind by a robot hand, drawn with a texture chosen from the
 * robot type and the segment's direction. setStartPosition anchors the segment, and render
 * rebuilds its bounds from absolute sizes. It shifts the rectangle left or down for LEFT and DOWN,
 * so the box covers the drawn segment even when a dimension is negative.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.solverix.diggi.Helpers.Assets;

public class RobotHandLine extends AbstractGameObject {

	private TextureRegion lineTexture;
	public Vector2 startPosition;
	public RobotHand.MOVE_DIRECTION lineMoveDirection;
	
	public RobotHandLine(RobotHand.MOVE_DIRECTION lineMoveDirection, Robot.TYPE type) {
		
		this.lineMoveDirection = lineMoveDirection;
		setLineType(type);

	}
	
	public void setLineType(Robot.TYPE type) {
		
		// UP and DOWN segments take the textures named Horizontal, and every other direction,
		// including NONE, takes the Vertical ones; a type with no case keeps the previous texture.
		if (lineMoveDirection == RobotHand.MOVE_DIRECTION.DOWN || lineMoveDirection == RobotHand.MOVE_DIRECTION.UP) {
			switch (type) {
			case DIGGI:
				lineTexture = Assets.instance.playItems.diggiLineHorizontal;
				break;
			case DIGGSY:
				lineTexture = Assets.instance.playItems.diggsyLineHorizontal;
				break;
			case CYCLOP:
				lineTexture = Assets.instance.playItems.cyclopLineHorizontal;
				break;
			case JUNIOR:
				lineTexture = Assets.instance.playItems.juniorLineHorizontal;
				break;
			case FURY:
				lineTexture = Assets.instance.playItems.furyLineHorizontal;
				break;
			}

		} else {

			switch (type) {
			case DIGGI:
				lineTexture = Assets.instance.playItems.diggiLineVertical;
				break;
			case DIGGSY:
				lineTexture = Assets.instance.playItems.diggsyLineVertical;
				break;
			case CYCLOP:
				lineTexture = Assets.instance.playItems.cyclopLineVertical;
				break;
			case JUNIOR:
				lineTexture = Assets.instance.playItems.juniorLineVertical;
				break;
			case FURY:
				lineTexture = Assets.instance.playItems.furyLineVertical;
				break;
			}
		}
	}
	
	@Override
	public void render(SpriteBatch batch) {

		// UP and RIGHT grow from the position. DOWN moves the box down by its height: at (100,
		// 200) with height -50, bounds become (100, 150, w, 50). NONE leaves bounds unchanged.
		if (lineMoveDirection == RobotHand.MOVE_DIRECTION.UP || lineMoveDirection == RobotHand.MOVE_DIRECTION.RIGHT) {
			bounds.set(position.x, position.y, Math.abs(dimension.x), Math.abs(dimension.y));

		} else if (lineMoveDirection == RobotHand.MOVE_DIRECTION.DOWN) {
			bounds.set(position.x, position.y - Math.abs(dimension.y), Math.abs(dimension.x), Math.abs(dimension.y));

		} else if (lineMoveDirection == RobotHand.MOVE_DIRECTION.LEFT) {
			bounds.set(position.x - Math.abs(dimension.x), position.y, Math.abs(dimension.x), Math.abs(dimension.y));
		}
		// Only a default branch exists, so every direction is drawn with the same call.
		switch (lineMoveDirection) {
		default:
			batch.draw(lineTexture.getTexture(), position.x, position.y, origin.x, origin.y, dimension.x, dimension.y,
					scale.x, scale.y, rotation, lineTexture.getRegionX(), lineTexture.getRegionY(), lineTexture.getRegionWidth(),
					lineTexture.getRegionHeight(), false, false);
		}
		
	}

	@Override
	public void update(float deltaTime) {

		super.update(deltaTime);


	}

	public void setStartPosition(float x, float y) {
		// A new vector is made on each call, and the origin is recentred on whatever dimension the
		// segment has now.
		startPosition = new Vector2();
		startPosition.set(x, y);
		position.set(x, y);
		origin.set(dimension.x / 2, dimension.y / 2);
		bounds.set(position.x, position.y, dimension.x, dimension.y);

	}


}
