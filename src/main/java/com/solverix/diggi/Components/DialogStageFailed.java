/*
 * Shows a failed-stage dialog over a Stage. show builds the actor tree with createDialog, adds it
 * to the stage, and sends input to the stage and then to a back-key handler. The card slides in
 * from above, and once it lands two raindrop images loop along with a looping rain sound. The id
 * of that sound is kept in rainSoundID so that hideDialog or the back key can stop it. The caller
 * supplies click handlers for the retry, buy and close buttons, while this class notifies complete
 * and back listeners. hideDialog slides the card out, fires the complete listeners, removes the
 * actors and gives input back to the screen's processor.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogStageFailed {

	/**
	 * Width of the header's title cell; with the title's 100 left pad, the close button sits in
	 * the next cell to its right.
	 */
	public static final Integer DIALOG_WIDTH = 700;

	/**
	 * Listeners are called in the order they were added, and one added twice is called twice.
	 */
	private List<DialogCompleteListener> completeListeners = new ArrayList<>();
	private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();

	Stage stage;
	/**
	 * The sliding card (body plus header); dialogTable is the full-screen shadow that holds it.
	 */
	Table onlyDialogTable;
	Table dialogTable;
	/**
	 * Set true by show and set false at the start of hideDialog, before the slide-out ends.
	 */
	boolean isShowing;
	Skin dialogSkin;
	Skin transitionsSkin;

	/**
	 * Runs after the stage in the multiplexer from getInputProcessor. On Escape or Back it
	 * notifies back listeners and stops the rain, but it does not hide the dialog itself, so a
	 * back listener has to call hideDialog. Returning false reports the key as unhandled.
	 */
	InputProcessor dialogBackProcessor = new InputAdapter(){
		@Override
		public boolean keyUp(int keycode) {
			if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
				dialogBackButtonPressed();
				if(rainSoundID!=0)
					AudioManager.instance.stopLoop(Assets.instance.sounds.levelLostRain,rainSoundID);
			}
			return false;
		}
	};

	/**
	 * These buttons are null until createDialog runs, so setRetryListener, setBuyLevelListener and
	 * setCloseDialogListener work only after show.
	 */
	public ImageButton closeButton;
	public TextButtonCustom buttonRetry;
	public ImageButtonCustom buttonBuyLevel;
	private I18NBundle bundle;
	private long rainSoundID;
	private boolean showBuyButton;
	/**
	 * Restored as the input processor once the hide slide finishes.
	 */
	private InputProcessor screenInputProcessor;


	public DialogStageFailed(Stage stage, InputProcessor screenInputProcessor, I18NBundle bundle,boolean showBuyButton) {
		this.stage = stage;
		this.screenInputProcessor = screenInputProcessor;
		this.bundle = bundle;
		this.showBuyButton = showBuyButton;
	}

	/**
	 * Each call builds a new actor tree and replaces dialogTable and the button fields, so
	 * listeners attached before a second show stay on the old buttons.
	 */
	public void show(){

		dialogTable = createDialog();
		stage.addActor(dialogTable);
		setShowing(true);
		// Reset to 0 on each show, because the rain loop only starts once the drop-in animation
		// finishes, about 0.6s later. Hide before then skips stopLoop and cancels the drop-in.
		rainSoundID = 0;
		// Until hideDialog finishes, only the stage and the back-key handler get input; the
		// screen's own processor gets none.
		Gdx.input.setInputProcessor(getInputProcessor());
		AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);

	}

	public void addCompleteListener(DialogCompleteListener completeListener) {
		this.completeListeners.add(completeListener);
	}

	/**
	 * Called when the slide-out ends, before the actors are cleared, so listeners still see the
	 * dialog on the stage.
	 */
	public void dialogComplete() {
		for (DialogCompleteListener completeListener : completeListeners) {
			completeListener.onDialogComplete();
		}
	}

	public void addBackButtonPressedListener(DialogBackButtonListener backButtonListener) {
		this.backButtonListeners.add(backButtonListener);
	}

	public void dialogBackButtonPressed() {
		for (DialogBackButtonListener backButtonListener : backButtonListeners) {
			backButtonListener.onBackButtonPressed();
		}
	}

	public Table createDialog() {

		dialogSkin = Assets.instance.skinDialogsUI;
		transitionsSkin = Assets.instance.skinTransitionsUI;

		Table dialogTable = new Table();
		dialogTable.setFillParent(true);
		dialogTable.setBackground(dialogSkin.getDrawable("shadow"));

		onlyDialogTable = new Table();
		onlyDialogTable.setFillParent(true);
		// Starts the card 1600 units up so it is out of view; the action at the end of this method
		// slides it down to y=100.
		onlyDialogTable.setPosition(0,1600);

		Label titleLabel = new Label(bundle.get("dialog.failed.stage"), dialogSkin, "white-72");
		titleLabel.setAlignment(Align.center);
		titleLabel.setFontScale(0.85f);

		closeButton = new ImageButton(dialogSkin, "close_button");

		Image headerImage = new Image(dialogSkin.getDrawable("dialog_header_red_decoration"), Scaling.none);
		Table paperHeader = new Table();
		paperHeader.padTop(25);
		paperHeader.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100f);
		paperHeader.add(closeButton).right().padRight(20);
		paperHeader.align(Align.top);

		Table paperHeaderDecoTable = new Table();
		paperHeaderDecoTable.setFillParent(true);
		paperHeaderDecoTable.add(headerImage).expand().top().left().padLeft(20);
		paperHeader.addActor(paperHeaderDecoTable);


		Table dialogLostTable = new Table();
		dialogLostTable.setBackground(dialogSkin.getDrawable("red_bacground"));
		// Declared final so the anonymous Runnable below can start their animations after the
		// drop-in.
		final Image rainOne = new Image(dialogSkin.getDrawable("raindrops"), Scaling.none);
		final Image rainTwo = new Image(dialogSkin.getDrawable("raindrops"), Scaling.none);
		Image cloudImage = new Image(dialogSkin.getDrawable("clouds"), Scaling.none);
		Image diggiImage = new Image(dialogSkin.getDrawable("sad_diggi"), Scaling.none);
		Label tryAgainLabel = new Label(bundle.get("dialog.failed.try.again"), dialogSkin, "brown-40");
		tryAgainLabel.setAlignment(Align.center);
		buttonRetry = new TextButtonCustom(bundle.get("dialog.failed.retry"), dialogSkin, "red_button");
		buttonRetry.pad(20f, 0f, 30f, 0);
		buttonRetry.getLabel().setFontScale(0.66f);
		buttonRetry.right();
		// Built even when it is not shown, so setBuyLevelListener still has a button to attach to
		// when showBuyButton is false.
		buttonBuyLevel = new ImageButtonCustom(dialogSkin, "button_buy_level", ImageButtonCustom.Animation.NONE);
		Table buttonsTable = new Table();
		// With the buy button, the retry button gets 160 of right padding to keep the two apart;
		// without it, retry sits alone in the row.
		if(showBuyButton){
			buttonsTable.add(buttonRetry).width(250f).padRight(160f).align(Align.center).height(100);
			buttonsTable.add(buttonBuyLevel);
		}else {
			buttonsTable.add(buttonRetry).width(250f).align(Align.center).height(100);
		}
		// Added as free actors rather than cells, so the table layout leaves them at the fixed
		// positions set below, at x 120 and 480, y 530, in the table's coordinates.
		dialogLostTable.addActor(rainOne);
		dialogLostTable.addActor(rainTwo);
		rainOne.setPosition(120, 530);
		rainTwo.setPosition(480, 530);
		dialogLostTable.add(cloudImage).padTop(50f).padBottom(60f).center();
		dialogLostTable.row();
		dialogLostTable.add(diggiImage).center();
		dialogLostTable.row();
		dialogLostTable.add(createStageResultsTable()).expandX().fillX().pad(0, 10, 20, 10);
		dialogLostTable.row();
		dialogLostTable.add(tryAgainLabel).expandX();
		dialogLostTable.row();
		dialogLostTable.add(buttonsTable).pad(70,0,40,0);


		// The header is stacked after the body, so it draws over the top of it.
		onlyDialogTable.stack(dialogLostTable, paperHeader);

		dialogTable.addActor(onlyDialogTable);
		// A Table only passes touches to its children by default; enabling it lets the shadow
		// backdrop itself take taps, so they do not reach actors beneath.
		dialogTable.setTouchable(Touchable.enabled);

		// Timeline: a 0.2s wait, then a 0.4s swingOut slide to y=100, then the Runnable starts the
		// rain at about 0.6s after show.
		onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0,100, 0.4f, Interpolation.swingOut), run(new Runnable() {
			@Override
			public void run() {

				// Each cycle drops the drops 150 down over 1.5s and then jumps them back up at
				// once. The fade also runs from alpha 1 to 0.3 over 1.5s, so the two cycles
				// restart together.
				MoveByAction rainOneMoveBy = Actions.moveBy(0, -150, 1.5f);
				MoveByAction rainOneStartPosition = Actions.moveBy(0, 150);
				RepeatAction rainOneFade = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(1), Actions.alpha(0.3f, 1.5f)));
				RepeatAction rainOneFallDown = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(rainOneMoveBy, rainOneStartPosition));
				MoveByAction rainTwoMoveBy = Actions.moveBy(0, -150, 1.5f);
				MoveByAction rainTwoStartPosition = Actions.moveBy(0, 150);
				RepeatAction rainTwoFade = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(1), Actions.alpha(0.3f, 1.5f)));
				RepeatAction rainTwoFallDown = Actions.repeat(RepeatAction.FOREVER, Actions.sequence(rainTwoMoveBy, rainTwoStartPosition));

				// RepeatAction.FOREVER never stops, so these actions end only when the actors are
				// cleared from the table.
				rainOne.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.parallel(rainOneFallDown, rainOneFade)));
				rainTwo.addAction(sequence(Actions.delay(0.0f), Actions.repeat(RepeatAction.FOREVER, Actions.parallel(rainTwoFallDown, rainTwoFade))));

				// loopPlay returns the id that stopLoop needs; storing it here is what makes the
				// rain stoppable.
				rainSoundID = AudioManager.instance.loopPlay(Assets.instance.sounds.levelLostRain, 0.5f);
			}
		})));

		return dialogTable;
	}

	/**
	 * One centered label on a light panel, with 55 of padding above and below.
	 */
	private Table createStageResultsTable(){


		Table table = new Table();
		table.pad(55, 0, 55, 0);
		table.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));

		Label notCompleteLabel = new Label(bundle.get("dialog.failed.not.complete"), transitionsSkin, "brown-44");
		notCompleteLabel.setFontScale(0.80f);
		notCompleteLabel.setAlignment(Align.center);
		table.add(notCompleteLabel).left().padLeft(10).padRight(10).expandX().colspan(3).center();

		return table;
	}

	public void setRetryListener(ClickListener clickListener){
		buttonRetry.addListener(clickListener);
	}

	public void setBuyLevelListener(ClickListener clickListener){
		buttonBuyLevel.addListener(clickListener);
	}

	public void setCloseDialogListener(ClickListener clickListener){
		closeButton.addListener(clickListener);
	}

	/**
	 * The rain stops at once, and a drop-in still under way is dropped, so it never starts the
	 * rain. The out sound is delayed 0.2s to match the 0.2s delay before the 0.4s slide to
	 * y=-1550. isShowing turns false at once, so the screen's listeners can tell a second tap.
	 */
	public void hideDialog(){
		setShowing(false);
		if(rainSoundID!=0)
			AudioManager.instance.stopLoop(Assets.instance.sounds.levelLostRain, rainSoundID);
		onlyDialogTable.clearActions();
		AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);
		onlyDialogTable.addAction(sequence(delay(0.2f),moveTo(0,-1550, 0.4f, Interpolation.swingIn),run(new Runnable() {
			@Override
			public void run() {
				// Listeners are told first, then the actors are cleared and removed, and only then
				// does input go back to the screen.
				dialogComplete();
				dialogTable.clear();
				dialogTable.remove();
				setShowing(false);
				Gdx.input.setInputProcessor(screenInputProcessor);
			}
		})));
	}

	/**
	 * Each call returns a new multiplexer; the stage gets events before the back-key handler.
	 */
	public InputProcessor getInputProcessor() {
		return new InputMultiplexer(stage,dialogBackProcessor);
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean showing) {
		isShowing = showing;
	}
}
