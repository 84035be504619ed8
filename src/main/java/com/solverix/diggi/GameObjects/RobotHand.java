/*
 * Drives one robot hand: movement comes from RoboHandMove, its look from a Spine skeleton, and its
 * trail from a list of RobotHandLine segments that it updates and draws each frame. The
 * constructor fixes a 72x72 size and sets speed from the robot's speed settings. It then builds
 * the skeleton and animation state before calling setType, which needs both. Each update moves the
 * hand, advances the animation and turns the root bone toward the move direction. While returning
 * home, it waits for the line count to reach zero, then restores normal speed and notifies
 * handOnHomePosition. The power methods reset treasures in one state to NORMAL, kill one enemy
 * type, and return how many treasures changed.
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

import java.util.ArrayList;

public class RobotHand extends RoboHandMove {

	private TYPE type;
	HandOnHomePosition handOnHomePosition;
	Robot.RobotSpeed robotSpeeds;
	private boolean isPoisoned;
	public boolean isManualStopped;
	Skeleton skeleton;
	public AnimationState animationState;

	public enum MOVE_DIRECTION {
		LEFT, RIGHT, UP, DOWN, NONE
	}

	public enum TYPE {
		BASIC("hand_animation"), MACE("mace"), FREEZE("freeze"), HEAT(
				"heatwave"), ANTIDOTE("antidote"), POLICE("police");
		public final String value;

		TYPE(String name) {
			value = name;
		}

		/**
		 * Compares the given string with each constant's animation value and returns null when
		 * none matches, so callers must check the result.
		 */
		public static TYPE getNameByNumber(String value) {
			for (TYPE type : TYPE.values()) {
				if (type.value.equals(value)) {
					return type;
				}
			}
			return null;
		}
	}

	public RobotHand(int x, int y, Level level, Robot.TYPE robotType, TYPE type,
			HandOnHomePosition handOnHomePosition, Robot.RobotSpeed robotSpeeds) {
		position.set(x, y);
		this.level = level;
		this.robotType = robotType;
		this.handOnHomePosition = handOnHomePosition;

		// The origin is set to the centre of this size, so rotation pivots about the middle of the
		// hand.
		dimension.set(72, 72);

		origin.set(dimension.x / 2, dimension.y / 2);
		bounds.set(position.x, position.y, dimension.x, dimension.y);

		moveDirection = MOVE_DIRECTION.NONE;
		previousMoveDirestion = MOVE_DIRECTION.NONE;
		canMove = true;
		isPanicPressed = false;
		isNormalErasing = true;
		lastPanLineDimension = 0;
		isReturningToHome = false;

		this.robotSpeeds = robotSpeeds;

		friction.set(0, 0);
		acceleration.set(0, 0);
		isPoisoned = false;
		// Must come after robotSpeeds and isPoisoned are assigned, since it reads both.
		setNormalVelocity();

		isManualStopped = false;

		robotHandLines = new ArrayList<RobotHandLine>();
		// for spine
		SkeletonData skeletonDataHand = Assets.instance.skeletonDataHand;
		//initializing spine skeleton 
		skeleton = new Skeleton(skeletonDataHand);
		skeleton.setPosition(position.x, position.y);
		
		// These sizes are written onto the SkeletonData object read from Assets, so every hand
		// built from it shares them.
		skeletonDataHand.setWidth(dimension.x);
		skeletonDataHand.setHeight(dimension.y);
		
		//Initializing animation state 
		AnimationStateData stateData = new AnimationStateData(skeletonDataHand);
		// setType below starts an animation on this state and sets a skin on the skeleton, so both
		// must exist first.
		animationState = new AnimationState(stateData);
		//setting basic animation
		setType(type);

	}

	/**
	 * Speed scales the constant by a percentage: a normal speed of 100 gives exactly
	 * VELOCITY_HAND_NORMAL on both axes, and dividing by 300 while poisoned gives a third of that.
	 */
	public void setNormalVelocity() {
		if (!isPoisoned) {
			terminalVelocity.set(Constants.VELOCITY_HAND_NORMAL * robotSpeeds.getNormalSpeed() / 100.0F,
					Constants.VELOCITY_HAND_NORMAL * robotSpeeds.getNormalSpeed() / 100.0F);
		} else {
			terminalVelocity.set(Constants.VELOCITY_HAND_NORMAL * robotSpeeds.getNormalSpeed() / 300.0F,
					Constants.VELOCITY_HAND_NORMAL * robotSpeeds.getNormalSpeed() / 300.0F);
		}

	}

	/**
	 * Same percentage scaling as normal speed, but with the panic constant and the robot's
	 * panic-erase speed.
	 */
	public void setPanicVelocity() {
		if (!isPoisoned) {
			terminalVelocity.set(Constants.VELOCITY_HAND_PANIC * robotSpeeds.getPanicEraseSpeed() / 100.0F,
					Constants.VELOCITY_HAND_PANIC * robotSpeeds.getPanicEraseSpeed() / 100.0F);
		} else {
			terminalVelocity.set(Constants.VELOCITY_HAND_PANIC * robotSpeeds.getPanicEraseSpeed() / 300.0F,
					Constants.VELOCITY_HAND_PANIC * robotSpeeds.getPanicEraseSpeed() / 300.0F);
		}

	}

	/**
	 * Same scaling with the erase constant and the robot's normal-erase speed.
	 */
	public void setEraseVelocity() {
		if (!isPoisoned) {
			terminalVelocity.set(Constants.VELOCITY_HAND_ERASE * robotSpeeds.getNormalEraseSpeed() / 100.0F,
					Constants.VELOCITY_HAND_ERASE * robotSpeeds.getNormalEraseSpeed() / 100.0F);
		} else {
			terminalVelocity.set(Constants.VELOCITY_HAND_ERASE * robotSpeeds.getNormalEraseSpeed() / 300.0F,
					Constants.VELOCITY_HAND_ERASE * robotSpeeds.getNormalEraseSpeed() / 300.0F);
		}
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Refreshed after the base update so the hit box follows the position it just moved to.
		bounds.set(position.x, position.y, dimension.x, dimension.y);
		updateAllRobotHandLines(deltaTime);
		//########## for spine ##########
		animationState.update(deltaTime);
		animationState.apply(skeleton);

		// Rotate the hand to face its movement direction (reversed while erasing)
		switch (moveDirection) {
		// While erasing, the hand backs along its line, so each direction uses the opposite angle;
		// for example, DOWN is 0 normally and -180 when erasing.
		case DOWN:
			if (!isErasing) {
				rotation = 0;
			} else {
				rotation = -180;
			}
			break;
		case UP:
			if (!isErasing) {
				rotation = -180;
			} else {
				rotation = 0;
			}
			break;
		case RIGHT:
			if (!isErasing) {
				rotation = 90;
			} else {
				rotation = -90;
			}
			break;
		case LEFT:
			if (!isErasing) {
				rotation = -90;
			} else {
				rotation = 90;
			}
			break;
		default:
			break;
		}

		// Set after apply so the animation pose does not replace this rotation for the frame.
		skeleton.getRootBone().setRotation(rotation);

		// Recomputes bone world positions from the animated pose and the new root rotation before
		// drawing.
		skeleton.updateWorldTransform();
		//########## for spine ##########

		
		if (isReturningToHome) {
			// The trip home ends only once every line has been erased; then panic mode is cleared
			// and normal speed restored before the listener is told.
			if (getHandLinesCount() == 0) {
				isReturningToHome = false;
				this.setIsPanicPressed(false);
				this.setNormalVelocity();
				handOnHomePosition.handOnHomePosition();
			}
		}

	}

	private void updateAllRobotHandLines(float deltaTime) {

		for (int i = 0; i < robotHandLines.size(); i++) {
			robotHandLines.get(i).update(deltaTime);
		}
	}

	private void OnHandCollisionDetection() {

		this.goToHome();

	}

	@Override
	public void render(SpriteBatch batch, SkeletonRenderer skeletonRenderer) {
		super.render(batch, skeletonRenderer);

		renderAllRoboHandLines(batch);

		
		 // ######for spine ###### 
		skeleton.setPosition(position.x, position.y);
		skeletonRenderer.draw(batch, skeleton);
		 // ######for spine ######
		 

	}

	private void renderAllRoboHandLines(SpriteBatch batch) {
		for (RobotHandLine line : robotHandLines) {

			line.render(batch);
		}
	}

	public void startErasingLastLine() {
		isErasing = true;
		// Retraces the newest line by heading opposite to the direction it was drawn in; any
		// queued turn is dropped.
		moveDirection = getOppositeDirection(getLastLineDirection());
		nextMoveDirection = MOVE_DIRECTION.NONE;
		setEraseVelocity();
		this.setCanMove(true);

	}

	public void goToHome() {
		// Poison is cleared only for the speed calls below, so the trip home runs at full panic
		// speed, and it is restored afterwards so the poisoned state survives.
		boolean wasPoisoned = isPoisoned;
		isPoisoned = false;
		
		this.isReturningToHome = true;
		this.startErasingLastLine();
		this.setIsPanicPressed(true);
		this.setIsNormalErasing(false);		
		this.setPanicVelocity();
		
		isPoisoned = wasPoisoned;

	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
		// Bones are reset to the setup pose before the new looping animation starts on track 0,
		// and then the skin is reapplied for the current robot type.
		skeleton.setToSetupPose();
		animationState.setAnimation(0, type.value, true);
		setHandSkin(this.robotType);

	}

	public boolean isPoisoned() {
		return isPoisoned;
	}

	public void setPoisoned(boolean isPoisoned) {
		this.isPoisoned = isPoisoned;

	}

	public void setHandSkin(Robot.TYPE type) {
		this.robotType = type;
		// A robot type with no case here keeps the skin it already had.
		switch (type) {
		case DIGGI:
			this.skeleton.setSkin("Diggi_regular");
			break;
		case DIGGSY:
			this.skeleton.setSkin("Diggsy_regular");
			break;
		case CYCLOP:
			this.skeleton.setSkin("Cyclop_regular");
			break;
		case JUNIOR:
			this.skeleton.setSkin("Junior_regular");
			break;
		case FURY:
			this.skeleton.setSkin("Fury_regular");
			break;
		}

	}
	
public void setLinesType(Robot.TYPE type) {
		
		for(RobotHandLine line : this.robotHandLines) {
			line.setLineType(type);
		}
		
	}

public int useDeFrostPower() {
	int frozenTreasureCounter = 0;
	// The one-shot power animation plays first, and the hand type's looping animation is queued on
	// the same track to follow it.
	animationState.setAnimation(0, "heat_power", false);
	
	animationState.addAnimation(0, type.value, true, 0);
	// Every FROZEN treasure is counted, so three frozen treasures return 3; HORN enemies are
	// killed whatever the count.
	for (Treasure treasure :  level.treasures) {
		if(treasure.getState() == Treasure.TREASURE_STATE.FROZEN) {
			treasure.setState(Treasure.TREASURE_STATE.NORMAL, true);
			frozenTreasureCounter++;
		}
	}
	for (EnemyBasic enemy : level.enemies) {
		if (enemy.getEnemyType() == EnemyGate.ENEMY_TYPE.HORN) {
			enemy.setKilled(true);
		}
	}
	return frozenTreasureCounter;
	}
	
public int useDePoisonPower() {
	int poisonedTreasureCounter = 0;
	animationState.setAnimation(0, "antidote_power", false);
	animationState.addAnimation(0, type.value, true, 0);
	
	// Same pattern as de-frost: POISONED treasures are counted and ZOMBIE enemies are killed.
	for (Treasure treasure :  level.treasures) {
		if(treasure.getState() == Treasure.TREASURE_STATE.POISONED) {
			treasure.setState(Treasure.TREASURE_STATE.NORMAL, true);
			poisonedTreasureCounter++;
		}
	}
	
	for (EnemyBasic enemy : level.enemies) {
		if (enemy.getEnemyType() == EnemyGate.ENEMY_TYPE.ZOMBIE) {
			enemy.setKilled(true);
		}
	}
	return poisonedTreasureCounter;
}

/**
 * Unlike the other two powers, this one plays no animation.
 */
public int useDeJailedPower() {
	int jailedTreasureCounter = 0;
	for (Treasure treasure :  level.treasures) {
		if(treasure.getState() == Treasure.TREASURE_STATE.JAILED) {
			treasure.setState(Treasure.TREASURE_STATE.NORMAL, true);
			jailedTreasureCounter++;
		}
	}
	for (EnemyBasic enemy : level.enemies) {
		if (enemy.getEnemyType() == EnemyGate.ENEMY_TYPE.ELBANDITO) {
			enemy.setKilled(true);
		}
	}
	return jailedTreasureCounter;
}


/**
 * Plays the freeze animation and then returns to the type loop, without changing any treasure or
 * enemy.
 */
public void setEnemyFrozenHandAnimation(){
	animationState.setAnimation(0, "freeze_power", false);
	animationState.addAnimation(0, type.value, true, 0);
}

}
