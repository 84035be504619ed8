/*
 * Builds a full-screen overlay on the given stage and plays it once show adds it. An icon drops
 * from the top edge and a ribbon rises from below the bottom edge, both over 0.5 s. When the icon
 * lands, a rotating glow and a pulsing sticker appear and a one-second countdown starts. When the
 * countdown ends, the whole table fades out, is cleared and removed, and every listener added so
 * far is notified. The animations are attached in createTransition but only advance while the
 * table is on a stage that is acting, so callers use show rather than createTransition alone.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransitionHandPowerReady
{
	public static final int TRANSITION_TIME = 1;
	Stage stage;
	Table transitionTable;
	Skin transitionsSkin;
	private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
	
	
	public TransitionHandPowerReady(Stage stage)
	{
		this.stage = stage;
	}
	
	
	public void show()
	{
		// Each call builds a fresh table and overwrites transitionTable, which the countdown's
		// fade later reads.
		transitionTable = createTransition();
		stage.addActor(transitionTable);
	}
	
	
	public void addCompleteListener(TransitionCompleteListener listener)
	{
		completeListeners.add(listener);
	}
	
	/**
	 * Listeners run in the order they were added, once per finished transition, from the end of
	 * the fade.
	 */
	public void transitionComplete()
	{
		for(TransitionCompleteListener listener : completeListeners)
		{
			listener.onTransitionComplete();
		}
	}
	
	private void setTransitionTimer()
	{
		// Delay 0 and interval 1 s. With TRANSITION_TIME 1, the first run sees 1 and the second
		// run, 1 s later, starts the 0.8 s fade and cancels the task.
		Timer.schedule(new Timer.Task()
		{
			// The counter belongs to each scheduled task, so each countdown starts again from
			// TRANSITION_TIME.
			int time = TRANSITION_TIME;
			
			@Override
			public void run()
			{
				if(time <= 0)
				{
					transitionTable.addAction(Actions.sequence(Actions.fadeOut(0.8f, Interpolation.fade), Actions.run(new Runnable()
					{
						@Override
						public void run()
						{
							// Clearing drops the children, so the forever-repeating glow and
							// sticker actions go with them before the table leaves the stage.
							transitionTable.clear();
							transitionTable.remove();
							transitionComplete();
						}
					})));
					cancel();
				}
				time--;
			}
		}, 0, 1);
	}
	
	
	public Table createTransition()
	{
		transitionsSkin = Assets.instance.skinTransitionsUI;
		
		Table table = new Table();
		table.setFillParent(true);
		
		final Image glowImage = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
		// The glow ends at scale 1.4: it starts at 1, this adds 0.7 to reach 1.7, and the instant
		// action below takes off 0.3.
		glowImage.scaleBy(0.7f);
		final Image icoImage = new Image(transitionsSkin.getDrawable("ico_powerup"), Scaling.none);
		final Image ribImage = new Image(transitionsSkin.getDrawable("rib_powerup"), Scaling.none);
		final Image stickerReadyImage = new Image(transitionsSkin.getDrawable("stick_powerup"), Scaling.none);
		
		glowImage.setOrigin(Align.center);
		// The icon starts horizontally centred with its bottom at the top edge of the screen, and
		// the ribbon starts fully below the bottom edge.
		icoImage.setPosition(Constants.SCREEN_WIDTH / 2 - icoImage.getWidth() / 2, Constants.SCREEN_HEIGHT);
		ribImage.setPosition(Constants.SCREEN_WIDTH / 2 - ribImage.getWidth() / 2, -ribImage.getHeight());
		glowImage.setPosition(Constants.SCREEN_WIDTH / 2 - glowImage.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - glowImage.getHeight() / 2);
		
		stickerReadyImage.setPosition(520, 1020);
		stickerReadyImage.setOrigin(Align.center);
		stickerReadyImage.setVisible(false);
		// The sticker starts hidden at scale 6. When shown, it shrinks back to 1 in 0.2 s and then
		// pulses between 0.88 and 1, one cycle per second.
		stickerReadyImage.addAction(Actions.scaleBy(5f, 5f));
		
		glowImage.setVisible(false);
		glowImage.addAction(Actions.scaleBy(-0.3f, -0.3f));
		
		// The icon moves to 100 below the screen centre with a swing ease. The run step then
		// reveals the glow and sticker and starts the countdown, so the countdown only begins
		// after the icon has landed.
		icoImage.addAction(Actions.sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - icoImage.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 100, 0.5f, Interpolation.swing), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// One full turn every 10 s, repeated until the table is cleared.
				RepeatAction action = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 10));
				glowImage.addAction(action);
				glowImage.setVisible(true);
				stickerReadyImage.setVisible(true);
				stickerReadyImage.addAction(Actions.sequence(Actions.scaleBy(-5f, -5f, 0.2f), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.88f, 0.88f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)))));
				setTransitionTimer();
			}
		})));
		
		// The ribbon ends 250 below the centre and arrives at the same moment as the icon.
		ribImage.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribImage.getWidth() / 2, Constants.SCREEN_HEIGHT / 2 - 250, 0.5f, Interpolation.swing));
		
		// Drawing follows the order of addActor, so the glow is behind everything and the sticker
		// is on top.
		table.addActor(glowImage);
		table.addActor(icoImage);
		table.addActor(ribImage);
		table.addActor(stickerReadyImage);
		
		return table;
	}
}
