/*
 * Shows a pre-level dialog over a Stage with the level's star rating, its mission goals, a hand
 * picker and a play button. show builds the actor tree, adds it to the stage and sends input to
 * the stage and then to a back-key handler, while the card slides in from above. There are two
 * ways out. The close button and the back key call the private hideDialog, which restores the
 * previous input processor but does not notify complete listeners. playHideDialogAction notifies
 * complete listeners and leaves input as it is. Both return at once when isShowing is already
 * false, so repeated taps start only one slide. Shop requests from the hand picker are passed on
 * to the OpenShopListeners.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.solverix.diggi.Helpers.LanguageManager;
import com.solverix.diggi.Helpers.Methods;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.Mission;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogStartGame {

	public static final Integer DIALOG_WIDTH = 700;
	private List<DialogCompleteListener> completeListeners = new ArrayList<>();
	/**
	 * Notified through openShop when the hand picker asks for the shop; each gets the requested
	 * tab.
	 */
	private List<OpenShopListener> openShopDialogListeners = new ArrayList<>();

	Stage stage;
	Table onlyDialogTable;
	Table dialogTable;
	/**
	 * Kept as a field so createHandsTable can clear and refill it inside an existing dialog.
	 */
	Table handsTable;
	boolean isShowing;

	Skin dialogSkin;
	Skin transitionsSkin;
	DefaultLevelsData.DefaultLevelData defaultLevelData;
	int levelNumber;
	int totalTreasuresOnStage;

	/**
	 * On Escape or Back it closes the dialog the same way the close button does, and it returns
	 * false so the key counts as unhandled.
	 */
	InputProcessor dialogBackProcessor = new InputAdapter() {
		@Override
		public boolean keyUp(int keycode) {
			if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
				hideDialog();
			}
			return false;
		}
	};
	private GameData gameData;
	private ArrayList<DefaultGameData.HandShopData> robotHandsShopData;
	/**
	 * Picks the stars image through getStarsImage; any value outside 0 to 3 shows the zero-star
	 * image.
	 */
	private int numStars;
	private int highScores;
	private Label highScoreLabel;
	/**
	 * Null until show builds the dialog, so setPlayNowListener works only after show.
	 */
	public TextButtonCustom buttonPlayNow;
	/**
	 * Restored by hideDialog only; playHideDialogAction leaves the input processor as the dialog
	 * set it.
	 */
	private InputProcessor previousInputProcessor;
	private I18NBundle bundle;

	public interface OpenShopListener {
		void onOpenShopDialog(DialogShop.SHOP_TAB shopTab);
	}

	public DialogStartGame(GameData gameData, DefaultLevelsData.DefaultLevelData defaultLevelData,
						   ArrayList<DefaultGameData.HandShopData> robotHandsShopData,
						   int numStars, int highScores, int totalTreasuresOnStage,int levelNumber,
						   I18NBundle bundle,Stage stage, InputProcessor previousInputProcessor){
		this.gameData = gameData;
		this.stage = stage;
		this.defaultLevelData = defaultLevelData;
		this.levelNumber = levelNumber;
		this.robotHandsShopData = robotHandsShopData;
		this.numStars = numStars;
		this.highScores = highScores;
		this.previousInputProcessor = previousInputProcessor;
		this.bundle = bundle;
	}

	/**
	 * Each call builds a new tree and replaces buttonPlayNow, handsTable and highScoreLabel.
	 */
	public void show(){

		dialogTable = createDialog();
		stage.addActor(dialogTable);
		setShowing(true);
		Gdx.input.setInputProcessor(getInputProcessor());
		AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
	}

	public void addCompleteListener(DialogCompleteListener completeListener) {
		this.completeListeners.add(completeListener);
	}

	public void dialogComplete() {
		for (DialogCompleteListener completeListener : completeListeners) {
			completeListener.onDialogComplete();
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
		onlyDialogTable.setPosition(0,1600);
		// The level number is passed to the bundle as a format argument for the title.
		Label titleLabel = new Label(bundle.format("dialog.start.stage",levelNumber), dialogSkin, "white-72");
		titleLabel.setAlignment(Align.center);
		ImageButton closeButton = new ImageButton(dialogSkin, "close_button");
		closeButton.addListener(new onCloseClick());
		Image headerImage = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);
		Table paperHeader = new Table();
		paperHeader.padTop(25);
		paperHeader.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100f);
		paperHeader.add(closeButton).right().padRight(20);
		paperHeader.align(Align.top);

		Table paperHeaderDecoTable = new Table();
		paperHeaderDecoTable.setFillParent(true);
		paperHeaderDecoTable.add(headerImage).expand().top().left().padLeft(20);
		paperHeader.addActor(paperHeaderDecoTable);

		Table dialogInfoTable = new Table();
		dialogInfoTable.setBackground(dialogSkin.getDrawable("bacground"));
		Image starImage = new Image(dialogSkin.getDrawable(getStarsImage()), Scaling.none);
		Label missionTitleLabel = new Label(bundle.get("dialog.start.mission"), dialogSkin, "brown-40");

		Label handsTableTitle = new Label(bundle.get("dialog.start.select.hand"), dialogSkin, "brown-40");
		// The hands title is scaled to 0.90 for the German locale only.
		if(gameData.getActiveLocale() == LanguageManager.LOCALE.GERMANY)
			handsTableTitle.setFontScale(0.90f);
		// Built every time but added to the layout only when highScores is above 0.
		highScoreLabel = new Label(bundle.format("dialog.start.high.score",highScores), dialogSkin, "white-72");
		highScoreLabel.setFontScale(0.66f);
		buttonPlayNow = new TextButtonCustom(bundle.get("dialog.start.play.now"), dialogSkin, "green_button");
		buttonPlayNow.right();

		handsTable = new Table();
		handsTable.pad(30, 20, 40, 0);
		// Must run after handsTable is created just above, since it fills that table.
		createHandsTable();

		dialogInfoTable.add(starImage).padTop(40f).padBottom(50f);
		dialogInfoTable.row();
		dialogInfoTable.add(missionTitleLabel).center();
		dialogInfoTable.row();
		dialogInfoTable.add(createMissionItemsTable()).expandX().fillX().pad(5, 30, 50, 30);
		dialogInfoTable.row();
		dialogInfoTable.add(handsTableTitle).center();
		dialogInfoTable.row();
		dialogInfoTable.add(handsTable).center();
		dialogInfoTable.row();
		if(highScores > 0) {
			dialogInfoTable.add(highScoreLabel).center();
			dialogInfoTable.row();
		}
		// The play button comes last, after the optional high score row.
		dialogInfoTable.add(buttonPlayNow).center().width(460f).align(Align.center).height(100).pad(50,0,40,0);

		onlyDialogTable.stack(dialogInfoTable, paperHeader);

		dialogTable.addActor(onlyDialogTable);
		dialogTable.setTouchable(Touchable.enabled);

		// Same 0.2s wait and 0.4s swingOut slide to y=100 as the failed dialog, with no step at
		// the end.
		onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0,100, 0.4f, Interpolation.swingOut)));


		return dialogTable;
	}

	/**
	 * Clears handsTable and fills it with a new SelectHandTable, so calling it again rebuilds the
	 * picker in place. Each call attaches a new listener that passes shop requests on to openShop.
	 */
	public void createHandsTable() {
		handsTable.clear();

		SelectHandTable selectHand = new SelectHandTable(handsTable,gameData,defaultLevelData,robotHandsShopData);
		handsTable.add(selectHand.createHandsTable());

		selectHand.addOpenShopDialogListener(new SelectHandTable.OpenShopDialogListener() {
			@Override
			public void onOpenShopDialog(DialogShop.SHOP_TAB shopTab) {
				openShop(shopTab);
			}
		});
	}

	private Table createMissionItemsTable(){

		Table missions = new Table();
		missions.pad(30,0,30, 0);
		missions.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));

		String missionDescription = "";
		// A null description gives an empty label; otherwise the description is used as a bundle
		// key.
		if(defaultLevelData.getMission().getDescription()!=null)
			missionDescription = bundle.get(defaultLevelData.getMission().getDescription());

		Label levelMission = new Label(missionDescription, transitionsSkin, "brown-44");
		levelMission.setAlignment(Align.center);
		levelMission.setWrap(true);

		Image lineImage = new Image(dialogSkin.getDrawable("line_dot"), Scaling.stretchX);

		missions.add(levelMission).center().align(Align.center).pad(10,20,20,20).padTop(10).width(760f);
		missions.row();
		missions.add(lineImage).expandX().fillX().height(5).left().pad(10,20,25,20);
		missions.row();

		Table missionsItems = new Table();
		missionsItems.padBottom(20).padLeft(50);

		// Every collectible becomes an image-and-count cell in the same row. For example, two
		// collectibles on a timed stage give three cells: two items and then the timer.
		if(defaultLevelData.getMission().getCollectibleMissions() != null) {
			for (Mission.Collectible item : defaultLevelData.getMission().getCollectibleMissions()) {

				Skin gameSkin = Assets.instance.skinGameUI;
				Table itemTable = new Table();
				Image treasureImage = new Image(gameSkin.getDrawable(MissionBoard.getItemImageByType(item.getType())), Scaling.none);
				Label itemCountLabel = new Label(Integer.toString(item.getCount()), transitionsSkin, "white-border-72");
				itemTable.add(treasureImage).padRight(10);
				itemTable.add(itemCountLabel).padRight(50).padBottom(10);
				missionsItems.add(itemTable);
			}
		}

		// Only a value of exactly 1 adds the clear-stage icon.
		if(defaultLevelData.getMission().getClearStage()==1){
			missionsItems.add(clearStageItemTable()).padRight(50);
		}


		// A stage timer of 0 or less shows no timer cell.
		if(defaultLevelData.getMission().getStageTimer()>0){
			missionsItems.add(timerItemTable()).padRight(50);
		}

		missions.add(missionsItems).expandX();
		return missions;

	}

	private Table timerItemTable(){
		Table itemTable = new Table();
		Image timer = new Image(transitionsSkin.getDrawable("ico_mission_time"), Scaling.none);
		Label totalTime = new Label(Methods.convertSecondsToTime(defaultLevelData.getMission().getStageTimer()), transitionsSkin, "white-border-72");
		itemTable.add(timer).padRight(10);
		itemTable.add(totalTime).padBottom(10);
		return itemTable;
	}

	private Table clearStageItemTable() {
		Table table = new Table();
		table.center();

		Image clearSymbol = new Image(transitionsSkin.getDrawable("ico_mission_clear"), Scaling.none);
		Label emptyCountLabel = new Label("", transitionsSkin, "white-border-72");
		table.add(clearSymbol).padRight(10);
		table.add(emptyCountLabel).padBottom(10);
		return table;
	}

	/**
	 * Maps 0 to 3 stars to their images; any other count falls through to the zero-star image.
	 */
	private String getStarsImage() {
		switch (numStars) {
			case 3:
				return "dialog_3stars";
			case 2:
				return "dialog_2stars";
			case 1:
				return "dialog_1stars";
			case 0:
				return "dialog_0stars";
		}
		return "dialog_0stars";
	}

	public void setPlayNowListener(ClickListener clickListener){
		buttonPlayNow.addListener(clickListener);
	}

	/**
	 * Does nothing once the dialog is already hiding. Otherwise it plays the out sound 0.2s late,
	 * to match the slide, and notifies complete listeners when the slide ends.
	 */
	public void playHideDialogAction() {
		if (!isShowing) return;

		AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);
		// Cleared before the slide starts, so a second call during the 0.6s slide returns early.
		isShowing = false;
		onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0,-1550, 0.4f, Interpolation.swingIn),run(new Runnable() {
			@Override
			public void run() {
				// Listeners run before the actors are removed; the input processor is not changed
				// here.
				dialogComplete();
				dialogTable.clear();
				dialogTable.remove();
				setShowing(false);
			}
		})));

	}

	/**
	 * Plays the click sound and then closes the dialog without notifying complete listeners.
	 */
	class onCloseClick extends ClickListener{
		@Override
		public void clicked(InputEvent event, float x, float y) {
			AudioManager.instance.play(Assets.instance.sounds.buttonClick, 0.6f);
			hideDialog();
		}
	};

	/**
	 * Same slide-out as playHideDialogAction, but when it ends it gives input back to
	 * previousInputProcessor instead of notifying complete listeners.
	 */
	private void hideDialog(){
		if (!isShowing) return;

		AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);
		isShowing = false;
		onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0,-1550, 0.4f, Interpolation.swingIn),run(new Runnable() {
			@Override
			public void run() {
				dialogTable.clear();
				dialogTable.remove();
				setShowing(false);
				Gdx.input.setInputProcessor(previousInputProcessor);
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
		this.isShowing = showing;
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	public void openShop(DialogShop.SHOP_TAB shopTab){
		for (OpenShopListener openShopListener : openShopDialogListeners) {
			openShopListener.onOpenShopDialog(shopTab);
		}
	}

	public void addOpenShopListener(OpenShopListener openShopListener) {
		this.openShopDialogListeners.add(openShopListener);
	}
}
