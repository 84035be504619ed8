/*
 * Runs the level-select map. On each show it loads preferences and four JSON data sets, then
 * builds a vertically scrolling two-column grid of level slots. Over the grid it places a coin
 * counter, shop, referral and offer controls, and it may raise unlock or rate-us dialogs. Whether
 * a slot is open comes from one list, levelsData's passed levels (which also holds bought levels),
 * plus a running flag carried along the free levels. Open slots lead through a start dialog to
 * PlayScreen, and locked paid slots offer a coin purchase. Purchases and unlocks change gameData
 * and levelsData in memory and write them back to file, and the shop reports orders back through
 * the ShopDialogOrders callbacks.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.solverix.diggi.Components.DialogBackButtonListener;
import com.solverix.diggi.Components.DialogCompleteListener;
import com.solverix.diggi.Components.DialogNewItemUnlocked;
import com.solverix.diggi.Components.DialogOutOfTime;
import com.solverix.diggi.Components.DialogRateUs;
import com.solverix.diggi.Components.DialogReferralInfo;
import com.solverix.diggi.Components.DialogShop;
import com.solverix.diggi.Components.DialogStartGame;
import com.solverix.diggi.Components.DialogYesNo;
import com.solverix.diggi.Components.ImageButtonCustom;
import com.solverix.diggi.Components.OfferIcon;
import com.solverix.diggi.Components.TransitionMessage;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.Methods;
import com.solverix.diggi.Helpers.ShopDialogOrders;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen with the list of levels to play
 */
public class LevelsScreen extends AbstractGameScreen implements ShopDialogOrders {

    /**
     * Created fresh in show() and disposed in hide(); every widget and dialog of this screen is
     * added to it.
     */
    private Stage stage;
    private ScrollPane scrollPane;
    private LevelsData levelsData;
    private Skin levelsUISkin;
    private DefaultLevelsData defaultLevelsData;
    private GameData gameData;
    private Label totalCoinsLabel;
    private Label totalDiamondsLabel;
    private DefaultGameData defaultGameData;
    /**
     * Stays null unless checkForOfferIcon finds a running offer, which is why the order callbacks
     * test it before clearing.
     */
    private Table offerIconTable = null;
    private boolean isScrollPanePositionSet;
    private GamePreferences prefs;
    /**
     * Read from preferences in show(), applied once by render(), and written back just before
     * PlayScreen is opened, so the map reopens where the player left it.
     */
    private float lastScrollPositionY;
    /**
     * This and handTypeOnOffer are set only by checkForOfferIcon and stay null otherwise; the
     * order callbacks compare bought items against them to know when the offer icon can go.
     */
    private Robot.TYPE robotTypeOnOffer = null;
    private RobotHand.TYPE handTypeOnOffer = null;
    /**
     * A nonzero value makes show() schedule the rate-us dialog, unless the five-star rating was
     * already clicked.
     */
    private int levelNumberFirstTimePassed;
    private Skin dialogSkin;
    /**
     * Board with diamond and coin totals shown while a shop dialog is open; each
     * showTotalDiamondsBoard call replaces it with a new table.
     */
    private Table totalTreasuresTable;
    private Image topImage;
    private Image bottomImage;
    /**
     * Coin count in the top bar, built once per show(); it is separate from totalCoinsLabel, which
     * exists only on the board shown with the shop.
     */
    private TextButton totalCoins;
    private TextButton referralsCounter;
    private DialogRateUs dialogRateUs;
    private I18NBundle bundle;
    /**
     * Most recently opened start dialog; the shop completion listener uses it to refresh the hand
     * choice if it is still showing.
     */
    private DialogStartGame dialogStartGame;
    /**
     * One-pixel tint built in createLevelsMapComponents and held until hide() disposes it.
     */
    private Texture tintTexture;

    /**
     * Only stores its arguments; all UI and data loading wait for show().
     */
    public LevelsScreen(DirectedGame game, int levelNumberFirstTimePassed, I18NBundle bundle) {
        super(game);

        this.bundle = bundle;
        this.levelNumberFirstTimePassed = levelNumberFirstTimePassed;
    }

    @Override
    public void show() {
        stage = new Stage(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        stage.setViewport(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        // Reset on every show so render() applies the saved scroll offset again on the first
        // frame.
        isScrollPanePositionSet = false;
        //load game preferences
        prefs = GamePreferences.instance;
        prefs.load();

        lastScrollPositionY = prefs.lastScrollY;

        // All four data sets are read again on every show, so results written by PlayScreen or by
        // the shop appear on the rebuilt map.
        defaultLevelsData = JsonGameData.instance.readDefaultLevelsDataFromFile();
        defaultGameData = JsonGameData.instance.readDefaultGameDataFromFile();
        gameData = JsonGameData.instance.readGameDataFromFile();
        levelsData = JsonGameData.instance.readLevelsDataFromFile();


        // Order matters: createLevelsMapComponents clears the stage first, and actors added later
        // draw above earlier ones, so the top bar ends up over the offer icon and the map.
        createLevelsMapComponents();
        checkForOfferIcon();
        createDiamondsCoinsLabels();

        // With the back key caught, Android's Back reaches backProcessor instead of closing the
        // app.
        Gdx.input.setCatchBackKey(true);

        // Guard needed because checkForNewItemUnlocked reads the last element of this list and
        // would fail on an empty one.
        if (levelsData.getPassedLevelsData().size() > 0) {
            checkForNewItemUnlocked();
        }

        startLevelMusicWithDelay();

        // The rate-us dialog opens 0.2 s after show, only when the screen was entered with a
        // passed level number and no five-star click is stored.
        if (levelNumberFirstTimePassed != 0 && !prefs.isFiveStarRatingClicked) {
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    createRateUsDialog();
                }
            }, 0.2f);
        }
    }

    /**
     * Opens the rate-us dialog only when Methods.izminaaNSatiOdPustanjeNaUpdate() returns true;
     * the dialog receives this screen's input processor.
     */
    private void createRateUsDialog() {
        if(!Methods.izminaaNSatiOdPustanjeNaUpdate()){
            return;
        }

        dialogRateUs = new DialogRateUs(stage, getInputProcessor(), bundle);
        dialogRateUs.show();
    }

    /**
     * Music stops at once and the levels background track starts 0.2 s later through the libGDX
     * Timer.
     */
    private void startLevelMusicWithDelay() {
        AudioManager.instance.stopMusic();
        Timer.instance().schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.instance.play(Assets.instance.music.backgroundLevels);
            }
        }, 0.2f);
    }

    /**
     * Uses the last entry of the passed list, that is the most recently appended one; bought paid
     * levels are appended to the same list, so this can be a purchased level as well as a played
     * one.
     */
    private void checkForNewItemUnlocked() {
        int lastPassedLevelId = levelsData.getPassedLevelsData().get(levelsData.getPassedLevelsData().size() - 1).getLevelId();

        for (DefaultLevelsData.DefaultLevelData dl : defaultLevelsData.getLevelsData()) {
            if (dl.getLevelId() == lastPassedLevelId && dl.getNewItemOnStage() != null) {
                // Only ROBOT and HAND are handled; for any other value of newItemOnStage nothing
                // happens.
                switch (dl.getNewItemOnStage()) {
                    case ROBOT:
                        unlockNewRobot(lastPassedLevelId);
                        break;

                    case HAND:
                        unlockNewHand(lastPassedLevelId);
                        break;
                }
            }
        }
    }

    /**
     * Finds the shop robot that unlocks on this level and, unless an owned entry of that type is
     * already unlocked, shows the unlock dialog with an option to go to the shop.
     */
    private void unlockNewRobot(int lastPassedLevelId) {
        for (final DefaultGameData.RobotShopData rs : defaultGameData.getRobotsShopData()) {
            if (rs.getUnlockOnLevelId() == lastPassedLevelId) {
                // Find if robot is already in array
                boolean isAlreadyUnlocked = false;
                for (GameData.OwnedRobotInfo owr : gameData.getOwnedRobots()) {
                    if (owr.getType() == rs.getRobotType() && owr.isUnlocked()) {
                        isAlreadyUnlocked = true;
                        break;
                    }
                }
                // The unlock is written only in the complete listener below, so until that runs
                // the owned list has no unlocked entry and the next show() offers the dialog
                // again.
                if (!isAlreadyUnlocked) {
                    final DialogNewItemUnlocked dialogNewItemUnlocked = new DialogNewItemUnlocked(stage, getInputProcessor(), bundle.get("screen.levels.robot.unlocked"), rs.getRobotType().value,
                            bundle.get("screen.levels.buy.select"), true, bundle);
                    dialogNewItemUnlocked.show();
                    // The shop button hides the dialog and sets shopButtonClicked; the complete
                    // listener runs after the hide and reads that flag to decide whether to open
                    // the shop.
                    dialogNewItemUnlocked.setShopButtonClickListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            dialogNewItemUnlocked.hideDialog();
                            dialogNewItemUnlocked.shopButtonClicked = true;
                        }
                    });
                    dialogNewItemUnlocked.addCompleteListener(new DialogCompleteListener() {
                        @Override
                        public void onDialogComplete() {
                            writeNewUnlockedRobotInJson(rs.getRobotType());

                            if (dialogNewItemUnlocked.shopButtonClicked) {
                                // The shop opens on the robots tab with the totals board, so the
                                // robot just unlocked can be bought or selected.
                                createShopDialog(DialogShop.SHOP_TAB.ROBOTS, true);
                            }
                        }
                    });
                }
                // Only the first shop robot tied to this level is checked, even if several unlock
                // on the same level.
                break;
            }
        }
    }

    /**
     * Mirror of unlockNewRobot for hands: finds the shop hand tied to the level, skips it if
     * already unlocked, and persists it when the dialog completes.
     */
    private void unlockNewHand(int lastPassedLevelId) {
        for (final DefaultGameData.HandShopData hsd : defaultGameData.getHandsShopData()) {
            if (hsd.getUnlockOnLevelId() == lastPassedLevelId) {
                // Find if hand is already in array
                boolean isAlreadyUnlocked = false;
                for (GameData.OwnedHandInfo oh : gameData.getOwnedHands()) {
                    if (oh.getType() == hsd.getHandType() && oh.isUnlocked()) {
                        isAlreadyUnlocked = true;
                        break;
                    }
                }
                if (!isAlreadyUnlocked) {
                    final DialogNewItemUnlocked dialogNewItemUnlocked = new DialogNewItemUnlocked(stage, getInputProcessor(), bundle.get("screen.levels.hand.unlocked"), hsd.getHandType().value,
                            bundle.get("screen.levels.buy.mount"), true, bundle);
                    dialogNewItemUnlocked.show();
                    dialogNewItemUnlocked.setShopButtonClickListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            dialogNewItemUnlocked.hideDialog();
                            dialogNewItemUnlocked.shopButtonClicked = true;
                        }
                    });
                    dialogNewItemUnlocked.addCompleteListener(new DialogCompleteListener() {
                        @Override
                        public void onDialogComplete() {
                            writeNewUnlockedHandInJson(hsd.getHandType());

                            if (dialogNewItemUnlocked.shopButtonClicked) {
                                // On completion the shop opens on the hands tab if the dialog's
                                // shop button was used.
                                createShopDialog(DialogShop.SHOP_TAB.HANDS, true);
                            }
                        }
                    });
                }
                // As for robots, only the first matching hand entry is considered.
                break;
            }
        }
    }

    /**
     * Appends a new owned entry that is unlocked but not purchased, then writes the whole gameData
     * to file.
     */
    private void writeNewUnlockedRobotInJson(Robot.TYPE type) {
        GameData.OwnedRobotInfo ownedRobot = new GameData.OwnedRobotInfo();
        ownedRobot.setType(type);
        ownedRobot.setUnlocked(true);
        ownedRobot.setPurchased(false);
        gameData.getOwnedRobots().add(ownedRobot);
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Same as the robot version, for the owned hands list.
     */
    private void writeNewUnlockedHandInJson(RobotHand.TYPE type) {
        GameData.OwnedHandInfo ownedHand = new GameData.OwnedHandInfo();
        ownedHand.setType(type);
        ownedHand.setUnlocked(true);
        ownedHand.setPurchased(false);
        gameData.getOwnedHands().add(ownedHand);
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Rebuilds the whole map: the story button, then one slot per default level in file order, two
     * per row, inside a scroll pane with cloud and ground images stacked over it.
     */
    private void createLevelsMapComponents() {
        stage.clear();
        dialogSkin = Assets.instance.skinDialogsUI;
        levelsUISkin = Assets.instance.skinLevelsUI;

        topImage = new Image(levelsUISkin.getDrawable("levels_clouds"));
        bottomImage = new Image(levelsUISkin.getDrawable("levels_regular_background"));

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);

        Table scrollableTable = new Table();
        // One-pixel RGBA image filled with a half-transparent tint; the pixmap is freed once
        // uploaded, while the texture lives until hide().
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0.459f, 0.882f, 0.922f, 0.5f);
        pixmap.fill();
        tintTexture = new Texture(pixmap);
        pixmap.dispose();
        scrollableTable.setBackground(new TextureRegionDrawable(new TextureRegion(tintTexture)));

        // Create layout with levels
        Table levelsMapTable = new Table();

        Table storyContainer = new Table();

        // The story button sits alone in the first row, spanning both level columns.
        ImageButtonCustom storyButton = new ImageButtonCustom(levelsUISkin, "story_level", ImageButtonCustom.Animation.MOVE_UP_DOWN);
        storyButton.addListener(new onStoryClicked());

        storyContainer.add(storyButton).align((Align.center)).padTop(20);
        levelsMapTable.add(storyContainer).expandX().fillX().colspan(2);

        levelsMapTable.row();

        // Walking levels in default order, lastFreeLevelPassed carries whether the latest free
        // level was passed. It starts true, so the first free level is always open. Paid levels
        // neither read nor change it.
        boolean lastFreeLevelPassed = true; // da znae oti posledniot napraen level e uspeno zavrsen / ili sledniot e zakluucen
        boolean levelOpen;

        // innerCounter is the column (0 or 1) inside the current row; globalCounter starts at 1
        // and becomes the number printed on each slot.
        int innerCounter = 0, globalCounter = 1;
        for (DefaultLevelsData.DefaultLevelData defaultLevel : defaultLevelsData.getLevelsData()) {

            // check if this level has been passed
            int levelPosInLevelsData = levelPassedOrPurchasedId(defaultLevel.getLevelId());
            // A paid level opens only by being in the passed list, so a bought level is open even
            // if the free levels before it are not.
            if (defaultLevel.getCost() != 0) {
                levelOpen = (levelPosInLevelsData != -1);
            } else {
                // A free level is open when the free level before it was passed, and
                // lastFreeLevelPassed then becomes this level's own passed state. Example: free
                // levels A passed, B not, C not give A open, B open, C locked.
                if (levelPosInLevelsData != -1) {
                    levelOpen = lastFreeLevelPassed;
                    lastFreeLevelPassed = true;
                } else {
                    levelOpen = lastFreeLevelPassed;
                    lastFreeLevelPassed = false;
                }
            }

            // After two slots a new row begins, giving the pattern slot 1 and 2, then 3 and 4, and
            // so on.
            if (innerCounter == 2) {
                levelsMapTable.row();
                innerCounter = 0;
            }

            if (innerCounter <= 1) {
                // lastFreeLevelPassed is passed after its update, so for a free level
                // isPreviousLevelPassed holds whether this level itself is passed. globalCounter
                // counts paid levels too and is the 1-based number shown on the slot.
                ImageButtonCustom levelButton = generateLevelButton(levelPosInLevelsData, globalCounter, lastFreeLevelPassed, levelOpen, defaultLevel);

                // The left slot gets 250 padding below and the right slot 250 above, so the right
                // one sits lower and the path zigzags.
                switch (innerCounter) {
                    case 0: //first button in the row
                        levelsMapTable.add(levelButton).padBottom(250);
                        // Adds 250 top padding to the whole map table when the first slot is
                        // placed; the second-slot case sets the same value.
                        if (globalCounter == 1) {
                            levelsMapTable.padTop(250);
                        }
                        break;
                    case 1: //second button in the row
                        levelsMapTable.add(levelButton).padTop(250);
                        if (globalCounter == 2) {
                            levelsMapTable.padTop(250);
                        }
                        break;
                }
            }

            innerCounter++;
            globalCounter++;
        }

        Table topImageTable = new Table();
        topImageTable.setFillParent(true);
        // The cloud image is pinned to the top edge and stretched across the width over the
        // scrolling map.
        topImage.setAlign(Align.top);
        topImageTable.stack(topImage).expand().align(Align.top).fillX().top();

        // Both decoration images ignore touches, so taps on them pass through to the level slots
        // in the scroll pane below.
        topImage.setTouchable(Touchable.disabled);
        bottomImage.setTouchable(Touchable.disabled);

        Table bottomImageTable = new Table();
        bottomImageTable.add(bottomImage).expand().align(Align.bottom).fillX().bottom();

        levelsMapTable.row();

        scrollPane = new ScrollPane(levelsMapTable, levelsUISkin);
        // Stack children later in the list draw on top: the ground image covers the scroll pane,
        // and the clouds cover both.
        backgroundTable.stack(scrollPane, bottomImageTable, topImageTable).expandX().fillX();

        stage.addActor(backgroundTable);
    }

    /**
     * Builds the top bar with the referral button, the coin count, the shop button and, on iOS, a
     * back button, in a table that fills the stage.
     */
    private void createDiamondsCoinsLabels() {
        ImageButtonCustom shopButton = new ImageButtonCustom(levelsUISkin, "button_shop", ImageButtonCustom.Animation.SCALE_CENTER);
        shopButton.setTouchable(Touchable.enabled);
        shopButton.addListener(new onShopClick());
        Table totalCoinsDiamondsTable = new Table();

        totalCoins = new TextButton(Integer.toString(gameData.getTotalCoins()), dialogSkin, "total_coins");

        totalCoinsDiamondsTable.setFillParent(true);

        // On iOS a back button to the home screen is added as the first cell of the bar.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            // back button to the home screen, only on iOS
            ImageButtonCustom exitGameBtn = new ImageButtonCustom(levelsUISkin, "button_back_ios", ImageButtonCustom.Animation.SCALE_CENTER);
            exitGameBtn.addListener(new onBackButtonIOS());
            totalCoinsDiamondsTable.add(exitGameBtn).top().left().pad(35, 40, 0, 0);
        }

        totalCoinsDiamondsTable.add(createReferralButton()).top().left().pad(35, 40, 0, 0); // referral button
        totalCoinsDiamondsTable.add(totalCoins).top().left().pad(35, 50, 0, 0);
        // expand() on the last cell takes the free width, pushing the shop button to the right
        // edge.
        totalCoinsDiamondsTable.add(shopButton).top().right().pad(35, 0, 0, 40).expand();

        stage.addActor(totalCoinsDiamondsTable);
    }

    /**
     * Referral button with a small counter badge in its top right corner.
     */
    private ImageButtonCustom createReferralButton() {
        ImageButtonCustom referralButton = new ImageButtonCustom(dialogSkin, "referral_button", ImageButtonCustom.Animation.NONE);

        Table countLabelTable = new Table();
        countLabelTable.setFillParent(true);
        // The badge shows prefs.numRemainingReferrals as it was when the screen was built.
        referralsCounter = new TextButton(Integer.toString(prefs.numRemainingReferrals), dialogSkin, "video_ads_counter_button");
        referralsCounter.getLabel().setFontScale(0.66f);
        referralsCounter.padBottom(9);

        countLabelTable.add(referralsCounter).right().top();

        referralButton.add(countLabelTable);

        referralButton.addListener(new onCreateReferralClicked());

        return referralButton;
    }

    /**
     * Returns the index of the level in the passed list, or -1 when the level is absent or the
     * list or data are null; if the id appears more than once the first index wins.
     */
    private int levelPassedOrPurchasedId(int levelId) {
        if (levelsData == null) {
            return -1;
        }

        if (levelsData.getPassedLevelsData() == null) {
            return -1;
        }

        int index = 0;
        for (LevelsData.LevelData passedLevelData : levelsData.getPassedLevelsData()) {
            if (passedLevelData.getLevelId() == levelId) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * levelPassedId is the index in the passed list or -1, levelMapId the displayed number,
     * isPurchasedOrPassed whether the slot is open, and isPreviousLevelPassed the free-level flag
     * after this level's update. Example: for an open free level that was passed, the flags are
     * true and true, so the slot shows its number and stars; for the open level not yet passed
     * they are true and false, so it gets the marker.
     */
    public ImageButtonCustom generateLevelButton(int levelPassedId, int levelMapId, boolean isPreviousLevelPassed, boolean isPurchasedOrPassed, DefaultLevelsData.DefaultLevelData levelData) {
        // The style depends on the level type and on whether the slot is open; every locked slot
        // uses the same locked style.
        ImageButtonCustom levelButton = new ImageButtonCustom(levelsUISkin, getLevelSkinNameByType(levelData.getType(), isPurchasedOrPassed), ImageButtonCustom.Animation.MOVE_UP_DOWN);

        Label numberLabel = new Label(Integer.toString(levelMapId), levelsUISkin, "white-70");

        numberLabel.setAlignment(Align.right);
        Table innerTable = new Table();
        innerTable.setFillParent(true);
        innerTable.padBottom(50); // dodavanje margina za da ne bidat levelite sitni

        Table levelTable = new Table(); // tuka gi gradime elementite sto treba da bidat vo slotot
        boolean showElementsInSlot = false; // flag koj pokazuva dali ima elementi vo ovoj slot poleto pokazuva ziro za zak.leveli

        // This condition equals not (open and flag set), so levels already passed never show the
        // new-item chest, while the current level and locked levels can.
        if (((isPurchasedOrPassed && !isPreviousLevelPassed) || !isPurchasedOrPassed)) { // znaci deka e poslednot otkluceen ovoj slot
            // ako ima vrednost newItemOnStage ova znaci deka mora da bidat napraveni 3 image-a namesteni eden vrh drug, ovie se za Sfleknatata kutija
            if (levelData.getNewItemOnStage() != null) {
                Table newItemTable = new Table();
                newItemTable.align(Align.bottomLeft);
                newItemTable.setFillParent(true);

                Image chestImage = new Image(levelsUISkin.getDrawable("new_item_chest"), Scaling.none);
                Image backgroundFanImage = new Image(levelsUISkin.getDrawable("new_item_stripes"), Scaling.none);
                // Origin value 1 is Align.center, so the stripes spin about their middle, once
                // every 10 seconds and without end.
                backgroundFanImage.setOrigin(1);
                backgroundFanImage.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 10f)));
                newItemTable.stack(backgroundFanImage, chestImage).padTop(80);

                levelTable.add(newItemTable).expand().fill().right().center().padRight(90).padBottom(105);
            }
        }

        // Only open slots show their number; when the slot is open and not the current level,
        // stars follow.
        if (isPurchasedOrPassed) {
            levelTable.add(numberLabel).expand().fill().right().center().padRight(80).padBottom(30);
            showElementsInSlot = true;
        }

        // Locked paid slots get a diamond-style price tag; the table is named cost_table so the
        // buy dialog can find it and hide it.
        if (levelData.getCost() != 0 && !isPurchasedOrPassed) {
            TextButton priceButton = new TextButton(Integer.toString(levelData.getCost()), levelsUISkin, "price_diamonds");
            priceButton.getLabel().setFontScale(0.66f);
            priceButton.bottom().pad(0, 20, 20, 0);

            Table priceTable = new Table();
            priceTable.setName("cost_table");
            priceTable.add(priceButton).padTop(300);

            innerTable.stack(priceTable, levelTable).expand().fill();
        } else {
            innerTable.stack(levelTable).expand().fill();
        }

        levelButton.addActor(innerTable);

        levelButton.addListener(new onLevelClick(isPurchasedOrPassed, levelPassedId, levelData, levelMapId));
        // The slot's name is its level id, which lets createBuyLevelDialog find the slot on the
        // stage.
        levelButton.setName(Integer.toString(levelData.getLevelId())); // postavuvanje na ime za da moze da se nadje elementot na stage-ot

        // The marker goes on the open free level whose flag is false, meaning the free level that
        // is open but not yet passed.
        if (isPurchasedOrPassed && !isPreviousLevelPassed && levelData.getCost() == 0) { // with cost means that level is paid level
            Image youAreHere = new Image(levelsUISkin.getDrawable("regular_level_youarehere"), Scaling.fill);
            levelButton.stack(youAreHere);
            // the current level is not passed yet, so it has no stars
            showElementsInSlot = false;
        }

        if (showElementsInSlot) {
            Table stars = new Table();
            stars.setFillParent(true);

            // levelPassedId is never -1 here: a paid level is open only when listed, and an open
            // free level that is unlisted hits the marker branch, which turns showElementsInSlot
            // off.
            int currentStars = levelsData.getPassedLevelsData().get(levelPassedId).getNumStars();

            // Only 1 to 3 stars have artwork, drawn from dialog_1stars to dialog_3stars; a bought
            // level not yet played has 0 stars and shows none.
            if (currentStars > 0 && currentStars < 4) {
                stars.add(new Image(dialogSkin.getDrawable("dialog_" + Integer.toString(currentStars) + "stars"))).width(253).height(110).padTop(300).padRight(60);
                levelButton.addActor(stars);
            }
        }

        return levelButton;
    }

    /**
     * Asks whether to buy a locked paid level; on yes with enough coins it records the level and
     * updates its slot in place, otherwise it opens the coins shop.
     */
    private void createBuyLevelDialog(final int levelPosInLevelsData, final int levelNumber, final DefaultLevelsData.DefaultLevelData defaultLevelData) {
        final DialogYesNo dialogYesNo = new DialogYesNo(stage, getInputProcessor(), bundle.get("screen.levels.buy.stage"), bundle.format("screen.levels.unlock.for", defaultLevelData.getCost()), bundle);
        dialogYesNo.show();

        dialogYesNo.setYesClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A tap during the slide-out buys nothing more.
                if (!dialogYesNo.isShowing()) return;

                // The cost is checked against total coins; with too few coins nothing is recorded
                // and the shop opens on the coins tab.
                if (gameData.getTotalCoins() >= defaultLevelData.getCost()) {
                    // napravi nov level i dodadi go listata
                    LevelsData.LevelData nLevel = new LevelsData.LevelData();
                    nLevel.setLevelId(defaultLevelData.getLevelId());
                    nLevel.setNumStars(0);
                    nLevel.setNumTimesPlayed(0);
                    nLevel.setHighScore(0);

                    // Adding the level to the passed list makes levelPassedOrPurchasedId find it
                    // on later builds, where it is drawn as open.
                    levelsData.getPassedLevelsData().add(nLevel);
                    JsonGameData.instance.writeLevelsDataToFile(levelsData);

                    dialogYesNo.hideDialog();

                    TransitionMessage tm = new TransitionMessage(bundle.get("screen.levels.stage.unlocked"), stage);
                    tm.show();

                    // prebiduvanje/prepravanje na podatocite vo slotot
                    ImageButtonCustom levelSelectedSlot = (ImageButtonCustom) stage.getRoot().findActor(Integer.toString(defaultLevelData.getLevelId()));
                    // Removing the listeners drops the old onLevelClick, which would otherwise
                    // keep opening this buy dialog.
                    levelSelectedSlot.clearListeners();
                    Table priceTable = levelSelectedSlot.findActor("cost_table");
                    levelSelectedSlot.setStyle(levelsUISkin.get(getLevelSkinNameByType(defaultLevelData.getType(), true), ImageButton.ImageButtonStyle.class));
                    priceTable.setVisible(false);
                    // levelPosInLevelsData is -1 here, because a buy dialog opens only from a paid
                    // slot missing from the list; the start dialog therefore shows 0 stars and 0
                    // score.
                    levelSelectedSlot.addListener(new onLevelClick(true, levelPosInLevelsData, defaultLevelData, levelNumber));

                    Label numberLabel = new Label(Integer.toString(levelNumber), levelsUISkin, "white-70");

                    numberLabel.setAlignment(Align.right);

                    Table textPosition = new Table();
                    textPosition.setFillParent(true);
                    textPosition.add(numberLabel).expand().fill().right().padRight(170).padTop(170);

                    levelSelectedSlot.add(textPosition).right();

                    // zemi pari od generalot
                    AudioManager.instance.play(Assets.instance.sounds.purchaseCoins);

                    // Coins are taken after the level list is written. Example: 500 coins and a
                    // cost of 200 leave 300, shown in the top bar and saved with gameData.
                    gameData.setTotalCoins(gameData.getTotalCoins() - defaultLevelData.getCost());
                    totalCoins.setText(Integer.toString(gameData.getTotalCoins()));

                    // zapishi ja datotekata za totalCoins
                    JsonGameData.instance.writeGameDataToFile(gameData);
                } else {
                    // nema dovolno coini otvori shop
                    createShopDialog(DialogShop.SHOP_TAB.COINS, true);
                }
            }
        });

        dialogYesNo.setNoClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogYesNo.hideDialog();
            }
        });
    }

    /**
     * Maps a level type to its skin style name; every type shares the locked style, and types
     * without their own case look like day levels.
     */
    private String getLevelSkinNameByType(Level.TYPE type, Boolean isPurchasedOrPassed) {
        switch (type) {
            case DAY:
                if (isPurchasedOrPassed) {
                    return "day_level_normal";
                } else {
                    return "level_locked";
                }
            case NIGHT:
                if (isPurchasedOrPassed) {
                    return "night_level_normal";
                } else {
                    return "level_locked";
                }
            case SNOW:
                if (isPurchasedOrPassed) {
                    return "snow_level_normal";
                } else {
                    return "level_locked";
                }
            case DESERT:
                if (isPurchasedOrPassed) {
                    return "desert_level_normal";
                } else {
                    return "level_locked";
                }
            default:
                if (isPurchasedOrPassed) {
                    return "day_level_normal";
                } else {
                    return "level_locked";
                }
        }
    }

    /**
     * Shows an offer icon for one day after the stored offer start, clicking through to the
     * matching shop tab.
     */
    private void checkForOfferIcon() {
        if (gameData.getHandRobotOffer() == null || gameData.getHandRobotOffer().getOfferStarDate() == 0) {
            return;
        }

        // The stored start is read as milliseconds since the epoch, and a value of 0 was already
        // treated as no offer.
        Date curDate = new Date(gameData.getHandRobotOffer().getOfferStarDate());

        if (curDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(curDate);
            // The offer ends one calendar day after it starts: one that started yesterday at 10:00
            // shows its icon until 10:00 today.
            c.add(Calendar.DATE, 1);
            Date outDate = c.getTime();

            Date todayDate = new Date();
            if (todayDate.before(outDate)) {
                // offer sloti

                if (gameData.getHandRobotOffer().getHandType() != null) {
                    // save for later test
                    handTypeOnOffer = gameData.getHandRobotOffer().getHandType();

                    // The hand branch is tested first, so if both a hand and a robot are set only
                    // the hand offer is shown.
                    offerIconTable = new OfferIcon().createOfferTable(gameData.getHandRobotOffer().getHandType(), curDate);

                    offerIconTable.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            createShopDialog(DialogShop.SHOP_TAB.HANDS, true);
                        }
                    });

                    // center().top() sets the table's own alignment and returns the same table,
                    // which is then added to the stage.
                    stage.addActor(offerIconTable.center().top());
                } else if (gameData.getHandRobotOffer().getRobotType() != null) {
                    // save for later test
                    robotTypeOnOffer = gameData.getHandRobotOffer().getRobotType();

                    offerIconTable = new OfferIcon().createOfferTable(gameData.getHandRobotOffer().getRobotType(), curDate);

                    offerIconTable.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            createShopDialog(DialogShop.SHOP_TAB.ROBOTS, true);
                        }
                    });

                    stage.addActor(offerIconTable.center().top());
                }
            }
        }
    }

    /**
     * Opens the shop on a tab with this screen as its order listener, and optionally shows the
     * totals board for as long as the shop is open.
     */
    private void createShopDialog(DialogShop.SHOP_TAB tab, final boolean showTotalCoinsDiamondsBoard) {
        final DialogShop dialogShop = new DialogShop(game, this, tab, gameData, defaultGameData, stage, getInputProcessor(),true, bundle);
        dialogShop.show();

        if (showTotalCoinsDiamondsBoard) {
            // This creates totalDiamondsLabel and totalCoinsLabel, which the reward listener and
            // the order callbacks update.
            showTotalDiamondsBoard();
        }

        dialogShop.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                // Each finished reward video adds one diamond, which is shown and saved at once.
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsLabel.setText(Integer.toString(gameData.getTotalDiamonds()));

                // zapishi ja datotekata za totalDiomnds
                JsonGameData.instance.writeGameDataToFile(gameData);

                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });

        dialogShop.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                // Back closes the shop and also removes the board if one was shown for it.
                dialogShop.hideDialog();

                if (showTotalCoinsDiamondsBoard) {
                    removeTotalDiamondsBoard();
                }
            }
        });

        dialogShop.addCompleteListener(new DialogCompleteListener() {
            @Override
            public void onDialogComplete() {
                if (showTotalCoinsDiamondsBoard) {
                    removeTotalDiamondsBoard();
                }

                // Check if DialogStartGame is open and open changed Hand or Robot
                if (dialogStartGame != null && dialogStartGame.isShowing()) {
                    // Rebuilds the start dialog's hand list so an item bought or mounted in the
                    // shop shows up.
                    dialogStartGame.createHandsTable();
                }
            }
        });
    }

    /**
     * The top bar shop button opens the shop on the diamonds tab.
     */
    class onShopClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, true);
        }
    }

    /**
     * The labels read current totals from gameData; totalCoinsLabel and totalDiamondsLabel exist
     * once a board has been shown, as it is for every shop opened here.
     */
    @Override
    public void onCoinsOrderCompleted(DefaultGameData.CoinsShopData coinsShopData) {
        totalCoinsLabel.setText(Integer.toString(gameData.getTotalCoins()));
        totalDiamondsLabel.setText(Integer.toString(gameData.getTotalDiamonds()));
        totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
    }

    @Override
    public void onDiamondsOrderCompleted() {
        totalDiamondsLabel.setText(Integer.toString(gameData.getTotalDiamonds()));
    }

    @Override
    public void onHandOrderCompleted(DefaultGameData.HandShopData handShopData) {
        // Buying the hand on offer empties the offer icon table, so the icon disappears.
        if (handShopData.getHandType() == handTypeOnOffer && offerIconTable != null) {
            // reset and clear offer icon its bought
            offerIconTable.clear();
        }

        totalCoinsLabel.setText(Integer.toString(gameData.getTotalCoins()));
        totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
    }

    @Override
    public void onRobotOrderCompleted(DefaultGameData.RobotShopData robotShopData) {
        if (robotShopData.getRobotType() == robotTypeOnOffer && offerIconTable != null) {
            // reset and clear offer icon its bought
            offerIconTable.clear();
        }

        // A robot order refreshes the diamonds label only.
        totalDiamondsLabel.setText(Integer.toString(gameData.getTotalDiamonds()));
    }

    @Override
    public void onHandMounted(DefaultGameData.HandShopData handShopData) {
        // not used here
    }

    @Override
    public void onRobotMounted(DefaultGameData.RobotShopData robotShopData) {
        // Mounting a robot makes it the active robot and saves gameData at once.
        gameData.setActiveRobot(robotShopData.getRobotType()); // set new activeRobot
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Builds two panels with diamonds on the left and coins on the right, 115 below the top edge,
     * and puts them above everything else on the stage.
     */
    private void showTotalDiamondsBoard() {
        float boardPadding = 40;
        float frontSpace = 20;
        float backSpace = 10;

        totalTreasuresTable = new Table();
        totalTreasuresTable.setFillParent(true);

        Table diamondsTable = new Table();
        diamondsTable.pad(boardPadding);
        diamondsTable.left().top();

        diamondsTable.setBackground(dialogSkin.getDrawable("background_placeholder"));

        totalDiamondsLabel = new Label(Integer.toString(gameData.getTotalDiamonds()), dialogSkin, "brown-40");
        Image diamondImage = new Image(dialogSkin.getDrawable("diamond"), Scaling.none);
        diamondImage.setOrigin(Align.bottom);
        diamondsTable.add(diamondImage).padRight(frontSpace).padLeft(backSpace).left();
        diamondsTable.add(totalDiamondsLabel).padRight(backSpace);

        Table totalCoinsTable = new Table();
        totalCoinsTable.pad(boardPadding);
        totalCoinsTable.left().top();

        totalCoinsTable.setBackground(dialogSkin.getDrawable("background_placeholder"));

        totalCoinsLabel = new Label(Integer.toString(gameData.getTotalCoins()), dialogSkin, "brown-40");
        Image totalCoinsImage = new Image(dialogSkin.getDrawable("coin"), Scaling.none);
        totalCoinsImage.setOrigin(Align.bottom);
        totalCoinsTable.add(totalCoinsImage).padRight(frontSpace).padLeft(backSpace).left();
        totalCoinsTable.add(totalCoinsLabel).padRight(backSpace);

        // expand() on the diamonds cell takes the free width, pushing the coins panel to the right
        // edge.
        totalTreasuresTable.add(diamondsTable).expand().left().top().pad(115, 45, 0, 0);
        totalTreasuresTable.add(totalCoinsTable).right().top().pad(115, 0, 0, 45);

        stage.addActor(totalTreasuresTable);
    }

    /**
     * reset() clears the board's children and layout before it is detached; the null check covers
     * a board that was never shown.
     */
    private void removeTotalDiamondsBoard() {
        if (totalTreasuresTable != null) {
            totalTreasuresTable.reset();
            totalTreasuresTable.remove();
        }
    }

    @Override
    public void render(float deltaTime) {
        // clear screen
        Gdx.gl.glClearColor(0.729f, 0.925f, 0.969f, 1);
        // Clears the frame to a light sky color before the stage draws.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update and draw the stage actors
        stage.act(deltaTime);
        stage.draw();

        // The saved offset is applied once, after the first draw, when the scroll pane has been
        // laid out; updateVisualScroll jumps there without an animated scroll.
        if (!isScrollPanePositionSet) {
            scrollPane.setScrollY(lastScrollPositionY);
            scrollPane.updateVisualScroll();
            isScrollPanePositionSet = true;
        }

    }

    @Override
    public void resize(int width, int height) {
        // Passing true centers the camera in the resized ExtendViewport.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        // Disposes the stage and the tint texture; show() builds both again if the screen is shown
        // again.
        stage.dispose();
        tintTexture.dispose();
    }

    @Override
    public void pause() {
    }

    /**
     * Each call returns a new multiplexer in which the stage gets events first and backProcessor
     * second; dialogs receive it through their constructors.
     */
    @Override
    public InputProcessor getInputProcessor() {
        /*
           Se pravi mnozestvena obrabotka za stage i za back button
         */

        return new InputMultiplexer(stage, backProcessor);
    }

    /**
     * Click handler for one level slot, holding the state it needs: whether the slot is open, its
     * passed-list index, its default data and its displayed number.
     */
    class onLevelClick extends ClickListener {
        boolean levelOpened;
        DefaultLevelsData.DefaultLevelData defaultLevelData;
        int levelPosInLevelsData, levelNumber;

        public onLevelClick(boolean levelOpened, int levelPosInLevelsData, DefaultLevelsData.DefaultLevelData defaultLevelData, int levelNumber) {
            this.levelOpened = levelOpened;
            this.levelNumber = levelNumber;
            this.levelPosInLevelsData = levelPosInLevelsData;
            this.defaultLevelData = defaultLevelData;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (levelOpened) { // level do napred niso e zaklucen
                int highScore = 0, stars = 0;

                // With index -1 (open but not yet passed) the dialog starts from 0 stars and a
                // high score of 0.
                if (levelPosInLevelsData != -1) {
                    stars = levelsData.getPassedLevelsData().get(levelPosInLevelsData).getNumStars();
                    highScore = levelsData.getPassedLevelsData().get(levelPosInLevelsData).getHighScore();
                }

                // Kept in a field so the shop completion listener can refresh it while it is open.
                dialogStartGame = new DialogStartGame(gameData, defaultLevelData, defaultGameData.getHandsShopData(), stars, highScore, 0, levelNumber, bundle, stage, getInputProcessor());
                dialogStartGame.show();
                dialogStartGame.setPlayNowListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The hide animation starts on the next frame, and disabling Play Now
                        // stops further taps from starting it again.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                dialogStartGame.playHideDialogAction();
                                dialogStartGame.buttonPlayNow.setTouchable(Touchable.disabled);
                            }
                        });
                    }
                });
                dialogStartGame.addCompleteListener(new DialogCompleteListener() {
                    @Override
                    public void onDialogComplete() {
                        ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
                        // The next screen is set first; the scroll offset is then saved to
                        // preferences so the map comes back at the same place.
                        game.setScreen(new PlayScreen(game, defaultLevelData, defaultGameData, levelNumber, bundle), transition);

                        lastScrollPositionY = scrollPane.getScrollY();

                        prefs.lastScrollY = lastScrollPositionY;
                        prefs.save();

                        // show an interstitial ad about one time in four
                        if (Methods.instance.randInt(1, 4) == 1) {
                            game.myAdsHandler.showInterstital();
                        }
                    }
                });
                dialogStartGame.addOpenShopListener(new DialogStartGame.OpenShopListener() {
                    @Override
                    public void onOpenShopDialog(DialogShop.SHOP_TAB tab) {
                        createShopDialog(tab, true);
                    }
                });
            } else if (defaultLevelData.getCost() != 0) { // ima trosok za ovoj level
                createBuyLevelDialog(levelPosInLevelsData, levelNumber, defaultLevelData);
            }
        }
    }

    /**
     * Stops the level music and fades to the story screen.
     */
    class onStoryClicked extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.stopMusic();
            ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
            game.setScreen(new StoryScreen(game, true, null, bundle), transition);
        }
    }

    /**
     * iOS back button: stops the music and fades to the home screen, as Back or Escape do on other
     * platforms.
     */
    class onBackButtonIOS extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.stopMusic();
            ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
            game.setScreen(new HomeScreen(game), transition);
        }
    }

    /**
     * Opens the referral info while referrals remain, otherwise shows a short limit message.
     */
    class onCreateReferralClicked extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            if (prefs.numRemainingReferrals > 0) {
                DialogReferralInfo dialogReferralInfo = new DialogReferralInfo(stage, game, getInputProcessor(), bundle, prefs.numRemainingReferrals);
                dialogReferralInfo.show();
            } else {
                TransitionMessage tm = new TransitionMessage(bundle.get("dialog.referral.limit"), stage);
                tm.show();
            }
        }
    }

    private void setScrollPanePosition(int scrollListPosition) {

    }

    /**
     * Handles key release of Back or Escape by fading to the home screen; it returns false, so the
     * event counts as not handled.
     */
    InputProcessor backProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                AudioManager.instance.stopMusic();
                ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
                game.setScreen(new HomeScreen(game), transition);
            }
            return false;
        }
    };
}
