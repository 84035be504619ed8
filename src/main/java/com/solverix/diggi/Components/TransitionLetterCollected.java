/*
 * Plays a full-screen overlay that spells out five letter images, then shows a bonus. Each letter
 * starts enlarged to scale 7, and every letter after the first also starts transparent. A
 * repeating timer reveals one letter every 0.25 s by shrinking it and fading it in. After the last
 * letter, a rotating glow, a diamond and a pulsing sticker appear, a sound plays and a one-second
 * countdown starts. The countdown ends in a fade, after which the table is cleared and removed and
 * the listeners are notified. The letters list and currentLetterIndex are shared between
 * createTransition and the reveal task.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class TransitionLetterCollected
{
	public static final int TRANSITION_TIME = 2;
	private Stage stage;
	private Table transitionTable;
	private Skin transitionsSkin;
	private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
	Image glowImage;
	Image diamondImage;
	Image plusFiveImage;
	/**
	 * Letters in the order they are revealed; currentLetterIndex points at the next one to show.
	 */
	private ArrayList<Image> letters = new ArrayList<Image>();
	private int currentLetterIndex = 0;
	
	
	public TransitionLetterCollected(Stage stage)
	{
		this.stage = stage;
	}
	
	
	public void show()
	{
		transitionTable = createTransition();
		stage.addActor(transitionTable);
		// The reveal task started inside createTransition reads this index, so it restarts from
		// the first letter.
		currentLetterIndex = 0;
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
	
	
	/**
	 * The task first runs at 0 s and then every 0.25 s. With five letters, the runs at 0, 0.25,
	 * 0.5, 0.75 and 1.0 s reveal them in list order. The run at 1.25 s finds the index at 5 and
	 * shows the bonus instead.
	 */
	private void startLetterAnimation()
	{
		Timer.schedule(new Timer.Task()
		{
			@Override
			public void run()
			{
				// The index reaches the list size only after every letter has been revealed.
				// Resetting it leaves the list ready to be reused.
				if(currentLetterIndex >= letters.size())
				{
					currentLetterIndex = 0;

					glowImage.setVisible(true);
					final RepeatAction action = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 10));
					glowImage.addAction(action);

					diamondImage.setVisible(true);
					// The diamond was raised to scale 7 in createTransition, so this brings it
					// back to 1 in 0.2 s.
					diamondImage.addAction(Actions.scaleBy(-6f, -6f, 0.2f));

					plusFiveImage.setVisible(true);
					plusFiveImage.addAction(Actions.sequence(Actions.scaleBy(-6f, -6f, 0.2f), Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.88f, 0.88f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)))));

					// The countdown starts only once the bonus is visible, so the fade begins
					// about two seconds after that.
					setTransitionTimer();
					AudioManager.instance.play(Assets.instance.sounds.newItemUnlocked, 0.7f);
					
					cancel();
				}
				else
				{
					// Scale drops from 7 to 1 while alpha rises to full, both over the same 0.2 s.
					ParallelAction action = Actions.parallel(Actions.scaleBy(-6f, -6f, 0.2f), Actions.alpha(1.0f, 0.2f));
					letters.get(currentLetterIndex).setVisible(true);
					letters.get(currentLetterIndex).addAction(action);
					currentLetterIndex++;
				}
			}
		}, 0, 0.25f);
	}
	
	/**
	 * With TRANSITION_TIME 2, the runs at 0 s and 1 s count down and the run at 2 s starts the 0.8
	 * s fade and cancels the task.
	 */
	private void setTransitionTimer()
	{
		Timer.schedule(new Timer.Task()
		{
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
		
		glowImage = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);
		// The glow is drawn at 1.6 times its size for the whole transition.
		glowImage.scaleBy(0.6f);
		Image letterD = new Image(transitionsSkin.getDrawable("letter_d_transition"));
		Image letterI = new Image(transitionsSkin.getDrawable("letter_i_transition"));
		Image letterG = new Image(transitionsSkin.getDrawable("letter_g_transition"));
		
		Image letterG2 = new Image(transitionsSkin.getDrawable("letter_g_transition"));
		Image letterI2 = new Image(transitionsSkin.getDrawable("letter_i_transition"));
		
		// The vertical middle comes from the stage's own height, and every letter is centred on
		// it.
		float stageMiddle = stage.getHeight() / 2;
		// The letters step right by 87 (82 + 5) each. Taking D's x as d, the others sit at d+87,
		// d+174, d+261 and d+348.
		letterD.setPosition((stage.getWidth() / 2) - (letterD.getWidth() / 2) - 200, stageMiddle - letterD.getHeight() / 2);
		letterD.setOrigin(Align.center);
		// Adding 6 to the default scale of 1 gives the starting scale of 7, which the reveal
		// action takes back off.
		letterD.addAction(Actions.scaleBy(6f, 6f));
		letterI.setPosition(letterD.getX() + 82 + 5, stageMiddle - letterI.getHeight() / 2);
		letterI.setOrigin(Align.center);
		letterI.addAction(Actions.scaleBy(6f, 6f));
		letterI.addAction(Actions.alpha(0.0f));
		letterG.setPosition(letterI.getX() + 82 + 5, stageMiddle - letterG.getHeight() / 2);
		letterG.setOrigin(Align.center);
		letterG.addAction(Actions.scaleBy(6f, 6f));
		letterG.addAction(Actions.alpha(0.0f));
		
		letterG2.setPosition(letterG.getX() + 82 + 5, stageMiddle - letterG2.getHeight() / 2);
		letterG2.setOrigin(Align.center);
		letterG2.addAction(Actions.scaleBy(6f, 6f));
		letterG2.addAction(Actions.alpha(0.0f));
		letterI2.setPosition(letterG2.getX() + 82 + 5, stageMiddle - letterI2.getHeight() / 2);
		letterI2.setOrigin(Align.center);
		letterI2.addAction(Actions.scaleBy(6f, 6f));
		letterI2.addAction(Actions.alpha(0.0f));
		
		// Letters are revealed in the order of this list, not the order of the addActor calls
		// below. It is emptied first, so a second show reveals only its own letters.
		letters.clear();
		letters.add(letterD);
		letters.add(letterI);
		letters.add(letterG);
		letters.add(letterG2);
		letters.add(letterI2);
		// Started before the diamond and sticker are built. The timer's first run comes later, by
		// which point both fields are set.
		startLetterAnimation();
		
		diamondImage = new Image(transitionsSkin.getDrawable("ico_diamond_letter_bonus"), Scaling.none);
		plusFiveImage = new Image(transitionsSkin.getDrawable("stick_letter_bonus"), Scaling.none);
		// The diamond is centred horizontally, 120 above the bottom of the middle letter. The
		// sticker sits 50 right of and 250 above that same letter.
		diamondImage.setPosition(stage.getWidth() / 2 - diamondImage.getWidth() / 2, letterG.getY() + 120);
		diamondImage.setOrigin(Align.center);
		diamondImage.setVisible(false);
		diamondImage.addAction(Actions.scaleBy(6f, 6f));
		plusFiveImage.setPosition(letterG.getX() + 50, letterG.getY() + 250);
		plusFiveImage.setOrigin(Align.center);
		plusFiveImage.setVisible(false);
		plusFiveImage.addAction(Actions.scaleBy(6f, 6f));
		
		glowImage.setPosition(stage.getWidth() / 2 - glowImage.getWidth() / 2, stageMiddle - glowImage.getHeight() / 2);
		glowImage.setOrigin(Align.center);
		glowImage.setVisible(false);

		// Drawing follows the order of addActor: the glow is behind the letters, and the diamond
		// and sticker are on top.
		table.addActor(glowImage);
		table.addActor(letterD);
		table.addActor(letterI);
		table.addActor(letterG);
		table.addActor(letterG2);
		table.addActor(letterI2);
		table.addActor(diamondImage);
		table.addActor(plusFiveImage);
		
		return table;
	}
}
