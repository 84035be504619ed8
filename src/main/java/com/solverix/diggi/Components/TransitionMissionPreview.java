/*
 * Shows a mission preview: a shaded full-screen table holding a card with a header image, a
 * localized level title, the mission description and one row of goal icons with counts. The card
 * waits 0.5 s, then drops in over 0.5 s. Once it lands, a countdown starting at three ticks once
 * per second. At zero, startHidingTransition disables touch, plays a sound and slides the card off
 * the bottom. The table is then cleared and removed, and the listeners are notified.
 * cancelTransitionTimer is shared between the countdown task and the hiding step.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.Methods;
import com.solverix.diggi.data.Mission;

import java.util.ArrayList;
import java.util.List;

public class TransitionMissionPreview
{
	public static final int TRANSITION_MISSION_PREVIEW_TIME = 3;
	Stage stage;
	Table transitionTable;
	Table transitionContent;
	Mission mission;
	Skin transitionsSkin;
	I18NBundle bundle;
	int totalTreasuresOnStage;
	int levelNumber;
	InputProcessor inputMultiplexer;
	
	private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
	
	/**
	 * Set by startHidingTransition; the countdown task cancels itself on its next run once it sees
	 * this as true.
	 */
	boolean cancelTransitionTimer;
	
	
	public TransitionMissionPreview(InputProcessor inputMultiplexer, I18NBundle bundle, Mission mission, int totalTreasuresOnStage, int levelNumber, Stage stage)
	{
		this.stage = stage;
		this.mission = mission;
		this.bundle = bundle;
		this.totalTreasuresOnStage = totalTreasuresOnStage;
		this.levelNumber = levelNumber;
		this.inputMultiplexer = inputMultiplexer;
		
		cancelTransitionTimer = false;
	}
	
	
	public void show()
	{
		transitionTable = createTransition();
		stage.addActor(transitionTable);
		AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogIn, 0.6f, 0.6f);
		
		// The handler only writes a log line, so clicking neither hides the preview nor shortens
		// the countdown.
		transitionTable.addListener(new onTransitionClick());
	}
	
	
	public void addCompleteListener(TransitionCompleteListener listener)
	{
		completeListeners.add(listener);
	}
	
	public void transitionComplete()
	{
		for(TransitionCompleteListener listener : completeListeners)
		{
			listener.onTransitionComplete();
		}
	}
	
	
	private void setTransitionTimer()
	{
		// Runs at 0, 1 and 2 s count 3, 2 and 1. The run at 3 s sees 0 and starts hiding, and the
		// run at 4 s finds the flag set and cancels the task. Hiding therefore starts exactly
		// once.
		Timer.schedule(new Timer.Task()
		{
			int time = TRANSITION_MISSION_PREVIEW_TIME;
			
			@Override
			public void run()
			{
				if(cancelTransitionTimer)
				{
					cancel();
					return;
				}
				if(time <= 0)
				{
					startHidingTransition();
				}
				time--;
			}
		}, 0, 1);
	}
	
	
	private void startHidingTransition()
	{
		// Touch is switched off first, so input no longer reaches the table while the card slides
		// away.
		transitionTable.setTouchable(Touchable.disabled);
		cancelTransitionTimer = true;
		AudioManager.instance.play(Assets.instance.sounds.dialogOut, 0.6f);
		
		// Only the card moves, down to y = -1200 over 0.5 s. The shade stays until the table is
		// removed in the end step.
		transitionContent.addAction(Actions.sequence(Actions.moveTo(0, -1200, 0.5f, Interpolation.swingIn), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				transitionTable.clear();
				transitionTable.remove();
				transitionComplete();
			}
		})));
	}
	
	
	public Table createTransition()
	{
		transitionsSkin = Assets.instance.skinTransitionsUI;
		
		Table table = new Table();
		table.setFillParent(true);
		table.setBackground(transitionsSkin.getDrawable("shadow"));
		
		Image headerImage = new Image(transitionsSkin.getDrawable("mission_header"));
		// The level number is formatted into the localized "dialog.start.stage" string.
		Label levelLabel = new Label(bundle.format("dialog.start.stage", levelNumber), transitionsSkin, "white-72");
		// A null description key gives an empty label instead of a bundle lookup.
		String description = mission.getDescription() == null ? "" : bundle.get(mission.getDescription());
		Label messageLabel = new Label(description, transitionsSkin, "brown-40");
		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);

		transitionContent = new Table();
		transitionContent.setFillParent(true);
		// The card starts 170 above the top edge, out of view until the drop-in action moves it.
		transitionContent.setPosition(0, Constants.SCREEN_HEIGHT + 170);
		transitionContent.add(headerImage).expandX().fillX();
		transitionContent.setOrigin(transitionContent.getWidth() / 2, transitionContent.getHeight() / 2);

		Table backgroundContent = new Table();
		backgroundContent.setBackground(transitionsSkin.getDrawable("mission_background"));
		backgroundContent.add(levelLabel).padTop(10).padBottom(30);
		backgroundContent.row();
		backgroundContent.add(messageLabel).padBottom(40).width(900);
		backgroundContent.row();
		backgroundContent.add(createMissionItemsTable()).padBottom(30);

		transitionContent.row();
		transitionContent.add(backgroundContent).expandX().fillX();
		
		// After a 0.5 s pause, the card drops to y = 200 over 0.5 s. The countdown begins only
		// after that, so the card stays about three seconds before hiding.
		transitionContent.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(0, 200, 0.5f, Interpolation.swingOut), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				setTransitionTimer();
			}
		})));

		
		
		table.addActor(transitionContent);
		
		return table;
	}
	
	
	private Table createMissionItemsTable()
	{
		Table missionItems = new Table();
		// Padding is top 30, left 50, bottom 30 and right 0, because each item adds its own 50 of
		// right padding.
		missionItems.pad(30, 50, 30, 0);
		missionItems.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));
		
		// Items go in a single row: collectibles in list order, then the clear-stage item, then
		// the timer. A null collectible list adds nothing.
		if(mission.getCollectibleMissions() != null)
		{
			for(Mission.Collectible collectible : mission.getCollectibleMissions())
			{
				Skin skinGameUI = Assets.instance.skinGameUI;
				Table itemTable = new Table();
				// The image name comes from MissionBoard for the collectible's type and is looked
				// up in the game UI skin, not the transitions skin.
				Image collectibleImage = new Image(skinGameUI.getDrawable(MissionBoard.getItemImageByType(collectible.getType())), Scaling.none);
				Label collectibleLabel = new Label(" x " + Integer.toString(collectible.getCount()), transitionsSkin, "white-border-72");
				itemTable.add(collectibleImage).padRight(10);
				itemTable.add(collectibleLabel).padRight(50);
				
				missionItems.add(itemTable);
			}
		}
		// Only a value of exactly 1 adds the clear-stage item, and its count is the stage's
		// treasure total passed to the constructor.
		if(mission.getClearStage() == 1)
		{
			missionItems.add(clearStageItemTable()).padRight(50);
		}
		// Only a positive timer adds the item. Its text comes from Methods.convertSecondsToTime.
		if(mission.getStageTimer() > 0)
		{
			missionItems.add(timerItemTable()).padRight(50);
		}
		
		return missionItems;
	}
	
	
	private Table timerItemTable()
	{
		Table stageTimerTable = new Table();
		Image timerImage = new Image(transitionsSkin.getDrawable("ico_mission_time"), Scaling.none);
		Label timerLabel = new Label(Methods.convertSecondsToTime(mission.getStageTimer()), transitionsSkin, "white-border-72");
		stageTimerTable.add(timerImage).padRight(10);
		stageTimerTable.add(timerLabel);
		
		return stageTimerTable;
	}
	
	
	private Table clearStageItemTable()
	{
		Table clearStageItemTable = new Table();
		clearStageItemTable.center();
		Image clearStageImage = new Image(transitionsSkin.getDrawable("ico_mission_clear"), Scaling.none);
		Label clearStageLabel = new Label(" x " + Integer.toString(totalTreasuresOnStage), transitionsSkin, "white-border-72");
		clearStageItemTable.add(clearStageImage).padRight(10);
		clearStageItemTable.add(clearStageLabel);
		
		return clearStageItemTable;
	}
	
	class onTransitionClick extends ClickListener
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			Gdx.app.log("onTransitionClick", "onTransitionClick");
		}
	}
}
