/*
 * Places a wrapped, centred text box at the bottom of a full-screen table, 200 above the table's
 * lower edge. The table starts shifted to the right and slides in with a swing ease over 0.4 s.
 * The slide-in's final run step starts a once-a-second countdown, so the timer never runs before
 * the message has arrived. When the countdown reaches zero, the table slides off to the left over
 * 0.4 s, is cleared and removed, and every listener is notified.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Message that slides in from the right near the bottom and stays for TRANSITION_TIME one-second
 * timer runs. It then slides off to the left and notifies its listeners.
 */
public class TransitionMessage
{
	public static final int TRANSITION_TIME = 2;
	Stage stage;
	Table transitionTable;
	Skin dialogSkin;
	/**
	 * Fixed at construction; each show builds a new label from it.
	 */
	String message;
	private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
	
	
	public TransitionMessage(String message, Stage stage)
	{
		this.stage = stage;
		this.message = message;
	}
	
	
	public void show()
	{
		transitionTable = createTransition();
		stage.addActor(transitionTable);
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
		Timer.schedule(new Timer.Task()
		{
			// Delay 0 and interval 1 s. With a value of 2, the slide-out starts on the run 2 s
			// after the slide-in has finished, and that run cancels the task.
			int time = TRANSITION_TIME;
			
			@Override
			public void run()
			{
				if(time <= 0)
				{
					// Moving to minus one screen width puts the full-width table past the left
					// edge, keeping the y of 50 it had during the slide-in.
					transitionTable.addAction(Actions.sequence(Actions.moveTo(-Constants.SCREEN_WIDTH, 50, 0.4f, Interpolation.swingIn), Actions.run(new Runnable()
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
		dialogSkin = Assets.instance.skinDialogsUI;
		
		Table table = new Table();
		table.setFillParent(true);
		// The start position is 150 short of a full screen width to the right, so the box begins
		// mostly off-screen.
		table.setPosition(Constants.SCREEN_WIDTH - 150, 50);
		table.setOrigin(table.getWidth() / 2, table.getHeight() / 2);
		
		Label label = new Label(message, dialogSkin, "white-72");
		label.setAlignment(Align.center);
		label.setFontScale(0.66f);
		label.setWrap(true);
		// The cell width set below, screen width minus 280, decides the label's width when the
		// table lays out, and wrapping follows that width.
		label.setWidth(600);

		Table transitionTable = new Table();
		transitionTable.setBackground(dialogSkin.getDrawable("background_placeholder"));
		transitionTable.add(label).width(Constants.SCREEN_WIDTH - 280).pad(10);
		
		// Bottom alignment together with expand keeps the box at the bottom of the full-screen
		// table instead of centring it.
		table.add(transitionTable).bottom().expand().padBottom(200);
		table.addAction(Actions.sequence(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - 540, 50, 0.4f, Interpolation.swingOut), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				setTransitionTimer();
			}
		})));
		
		
		return table;
	}
}
