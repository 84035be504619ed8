/*
 * Runs one play session of a level. It loads the tiled map and the saved progress, builds the
 * Level and the scene2d HUD, and turns swipes and button presses into moves of the robot hand.
 * Each frame it checks collisions between the hand, the enemies, the treasures and the mission
 * items, and counts what is collected against a deep copy of the level's mission; those
 * collections also refill the hand power meter. One shared pause flag stops every one-second
 * countdown in stageCountdowns (stage clock, robot freeze, enemy freeze, infection) while any
 * dialog or transition is up. Passing the stage saves scores and rewards to the JSON files, and
 * running out of energy, time, treasures or snitches opens a paid-continue dialog that leads back
 * into play or into a game-over flow with offers, retry and level purchase.
 */
package com.solverix.diggi.GameWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.solverix.diggi.Components.DialogBackButtonListener;
import com.solverix.diggi.Components.DialogCompleteListener;
import com.solverix.diggi.Components.DialogGameSummary;
import com.solverix.diggi.Components.DialogHandOffer;
import com.solverix.diggi.Components.DialogInfo;
import com.solverix.diggi.Components.DialogOutOfEnergy;
import com.solverix.diggi.Components.DialogOutOfGold;
import com.solverix.diggi.Components.DialogOutOfSnitch;
import com.solverix.diggi.Components.DialogOutOfTime;
import com.solverix.diggi.Components.DialogPauseGame;
import com.solverix.diggi.Components.DialogQuitGame;
import com.solverix.diggi.Components.DialogRobotOffer;
import com.solverix.diggi.Components.DialogShop;
import com.solverix.diggi.Components.DialogStageFailed;
import com.solverix.diggi.Components.ImageButtonCustom;
import com.solverix.diggi.Components.MissionBoard;
import com.solverix.diggi.Components.SelectHandTable;
import com.solverix.diggi.Components.TransitionCompleteListener;
import com.solverix.diggi.Components.TransitionExtraEnergy;
import com.solverix.diggi.Components.TransitionExtraGold;
import com.solverix.diggi.Components.TransitionExtraSnitch;
import com.solverix.diggi.Components.TransitionExtraTime;
import com.solverix.diggi.Components.TransitionGameOver;
import com.solverix.diggi.Components.TransitionHandPowerReady;
import com.solverix.diggi.Components.TransitionLetterCollected;
import com.solverix.diggi.Components.TransitionMessage;
import com.solverix.diggi.Components.TransitionMissionPreview;
import com.solverix.diggi.Components.TransitionStageBonus;
import com.solverix.diggi.Components.TransitionStageClear;
import com.solverix.diggi.GameObjects.Bulb;
import com.solverix.diggi.GameObjects.EnemyBasic;
import com.solverix.diggi.GameObjects.EnemyGate;
import com.solverix.diggi.GameObjects.GoldenSnitch;
import com.solverix.diggi.GameObjects.Mole;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.GameObjects.RobotHandLine;
import com.solverix.diggi.GameObjects.SwitchOnOff;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.HandOnHomePosition;
import com.solverix.diggi.Helpers.InAppPurchaseSystem;
import com.solverix.diggi.Helpers.Methods;
import com.solverix.diggi.Helpers.ShopDialogOrders;
import com.solverix.diggi.Helpers.SimpleDirectionGestureDetector;
import com.solverix.diggi.Screens.DirectedGame;
import com.solverix.diggi.Screens.LevelsScreen;
import com.solverix.diggi.Screens.PlayScreen;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;
import com.solverix.diggi.data.Mission;

import java.util.Date;

/**
 * Callers drive it through update, render, resize and dispose. The Level receives this object in
 * init, and this class is also the shop's order callback through ShopDialogOrders.
 */
public class GameController implements Disposable, HandOnHomePosition, ShopDialogOrders {

    /**
     * The stage clock is scheduled only when the mission timer is above this value, so a mission
     * timer of 0 gives an untimed stage.
     */
    private static final int MIN_STAGE_TIME_SEC = 0;
    /**
     * Used for screen changes, ads, level events, the purchase listener and the in-app purchase
     * request.
     */
    private DirectedGame game;
    /**
     * Holds the HUD, every dialog and every transition. init creates it when null and clears it,
     * and dispose releases it.
     */
    public Stage stage;
    public Level level;
    private LevelsData levelsData;
    private GameData gameData;
    /**
     * Built from the level's default mission for display, while the counts themselves are
     * decremented on stageMission; each count change is pushed to it through
     * updateCollectibleText.
     */
    private MissionBoard missionBoard;
    public TiledMap levelMap;
    private Skin dialogSkin;
    private Skin gameUISkin;
    private Image imageEnergy;
    private Table totalTreasuresTable;
    private ImageButton buttonPanic;
    private ImageButtonCustom pauseButton;
    private Label totalCoinsShop, totalDiamondsShop;
    private TextButton totalCoins, totalDiamonds;
    private Image powerButtonIconImage, buyFullPowerIconImage;
    private ImageButtonCustom buttonHandPower;
    private DialogStageFailed dialogStageFailed = null;
    /**
     * pauseStageTimer is set while a dialog or transition is up: every countdown task skips its
     * tick while it is set, and the pause button ignores clicks. When disableRobotMoving is set,
     * all four swipe handlers return at once; it is set while the robot is frozen and after the
     * stage passes or fails.
     */
    public boolean pauseStageTimer, disableRobotMoving;
    /**
     * Seconds left on the robot freeze, the enemy freeze, the poison infection and the stage
     * clock. Each one is decremented only by its own task in stageCountdowns, one step per
     * unpaused tick.
     */
    int frozenTimer, frozenEnemiesTimer, infectedTimer = 0, stageTimer;
    /**
     * Runs those one second tasks; dispose ends them with the stage.
     */
    private final Timer stageCountdowns = new Timer();
    /**
     * levelDataPosInArray is -1 for a level never passed or bought. The InRow counters drive
     * treasure upgrades. progressHandPowerBefore is the meter step shown on the power button, from
     * 0 to 8. numStagePlayed is this level's play count including the current play. tempNumLives
     * is a copy of the lives that only the bonus animation counts down.
     */
    private int levelNumber, levelDataPosInArray , timesPassedStage, collectedCoins, collectedAmethysts, collectedRuby, collectedSapphire,
            collectedEmerald, collectedDiamonds, numLives, tempNumLives, maxEnemiesOnStage, stageScoresInGame, totalStageScores,
            stageScoresFromBonus, coinsInRowForAmethyst, amethystInRowForRuby, rubyInRowForSapphire, sapphireInRowForEmerald,
            emeraldInRowForDiamond, currentHandReloadTreasure, progressHandPowerBefore, numRemainingTreasures, numStagePlayed;
    private DefaultLevelsData.DefaultLevelData currentLevelDefaultData;
    private DefaultGameData defaultGameData;
    /**
     * The working copy of the mission. Collecting an item lowers its count and enemies that
     * freeze, jail or switch off raise it; allCollectiblesCollected on this copy decides the pass.
     */
    private Mission stageMission;
    /**
     * Seconds of inactivity left before the sleep animation; 0 or less means no countdown is
     * running.
     */
    private float robotSleepTimeLeft;
    private Table onScreenPowerupsTable;
    /**
     * Set when a panic erase ends and cleared by the next accepted swipe, so that swipe is not
     * rejected for a short last line.
     */
    private boolean isLastErasedWithPanic;
    private I18NBundle bundle;
    /**
     * Id of the looping panic sound; 0 means the loop has never been started in this stage.
     */
    private long panicSoundID;
    /**
     * Kept so that a shop opened from inside the pause dialog can refresh its hands table when it
     * closes.
     */
    private DialogPauseGame dialogPauseGame;

    /**
     * backProcessor is stored before init because init puts it into the input multiplexer.
     * stageMission is a deep clone, so the counts changed during play leave the shared default
     * level data untouched for the next retry.
     */
    public GameController(DirectedGame game, InputProcessor backProcessor, DefaultLevelsData.DefaultLevelData levelData,
                          DefaultGameData defaultGameData, int levelNumber, I18NBundle bundle) {
        this.game = game;
        this.bundle = bundle;
        this.currentLevelDefaultData = levelData;
        this.defaultGameData = defaultGameData;
        stageMission = currentLevelDefaultData.getMission().deepClone();
        this.levelNumber = levelNumber;
        this.backProcessor = backProcessor;
        init();
        // Set after init so that the first swipe of the stage passes the pan-length check in the
        // swipe handlers.
        level.robot.hand.canPan = true;
    }

    public SimpleDirectionGestureDetector gestureDetector;
    /**
     * inputMultiplexer offers each event to the stage first, then backProcessor, then the
     * gestures, so touches on HUD buttons and dialogs are handled before they can become swipes.
     * It becomes the active input processor only after the mission preview ends.
     */
    InputProcessor backProcessor;
    InputMultiplexer inputMultiplexer;

    //energy panic button onclick listener
    class onPanicButtonListener extends InputListener {

        /**
         * Starts a panic erase only when isLastHandLine() is false and the hand is not already
         * heading home. It switches the hand to panic erasing at panic velocity, plays the panic
         * animation and loops the panic sound, keeping its id so that touchUp, lostLife, the stage
         * clock and the snitch check can stop it.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (!level.robot.hand.isLastHandLine() && !level.robot.hand.isReturningToHome) {
                level.robot.hand.startErasingLastLine();
                level.robot.hand.setIsPanicPressed(true);
                level.robot.hand.setIsNormalErasing(false);
                level.robot.hand.setPanicVelocity();
                level.robot.setAnimation(Robot.ANIMATION_TYPE.PANIC);
                panicSoundID = AudioManager.instance.loopPlay(Assets.instance.sounds.panic, 0.4f);

                Gdx.app.log("MyTag", "onPanicButtonListener");
                // Returning true makes scene2d send this listener the matching touchUp; returning
                // false lets the touch pass on without starting panic.
                return true;
            }
            return false;
        }

        /**
         * Runs for every release that follows an accepted press. When the hand has meanwhile
         * started returning home, the flags and the sound are left as they are.
         */
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (!level.robot.hand.isReturningToHome) {
                level.robot.hand.setIsPanicPressed(false);
                level.robot.hand.setNormalVelocity();
                // Lets the next swipe bypass the minimum-length rule in
                // isLastLineEligibleForMoving even when the panic erase left a short last line.
                isLastErasedWithPanic = true;
                level.robot.setAnimation(Robot.ANIMATION_TYPE.REACTION);
                if (panicSoundID != 0) {
                    AudioManager.instance.stopLoop(Assets.instance.sounds.panic, panicSoundID);
                }
            }
        }
    }

    //pause game button on screen
    public class onPauseGameButtonListener extends ClickListener {
        /**
         * Ignored while pauseStageTimer is set, so the pause dialog cannot open over another
         * dialog or transition, or before the mission preview has finished.
         */
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!pauseStageTimer) {
                showPauseDialog();
            }
        }
    }

    //use hand power (buy,freeze) ability
    class onHandPowerButtonListener extends ClickListener {
        /**
         * Uses the power when the meter is full, otherwise tries to buy a full meter with
         * diamonds, and opens the shop when the diamonds are not enough.
         */
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // 8 is the top step of the meter as computed in countReloadTreasure; any lower value
            // goes to the buy branch.
            if (progressHandPowerBefore == 8) {//hand power is ready to use
                switch (level.robot.hand.getType()) {
                    case ANTIDOTE:
                        // useDePoisonPower returns how many poisoned coins it cleared, and the
                        // mission's POISONED_COIN count drops by that number. For example, 3
                        // poisoned coins cleared with 5 still required leaves 2 on the board. The
                        // mission check follows because clearing them can finish the mission.
                        int collectedPoisoned = level.robot.hand.useDePoisonPower();
                        level.stopAllZombiesTimers();
                        int remainingPoisoned = stageMission.decreaseItemCount(collectedPoisoned, Constants.COLLECTIBLE_TYPE.POISONED_COIN);
                        missionBoard.updateCollectibleText(remainingPoisoned, Constants.COLLECTIBLE_TYPE.POISONED_COIN);
                        setHandPowerUsed();
                        checkForMissionCompleted();
                        AudioManager.instance.play(Assets.instance.sounds.poweruUse);
                        break;
                    case FREEZE:
                        // Empties the meter and then freezes every enemy for ENEMIES_FROZEN_TIME
                        // seconds through setPauseMovingEnemies.
                        level.robot.hand.setEnemyFrozenHandAnimation();
                        setHandPowerUsed();
                        setPauseMovingEnemies();
                        AudioManager.instance.play(Assets.instance.sounds.poweruUse);
                        break;
                    case HEAT:
                        // Same flow as the antidote case, but with frozen coins and the
                        // FROZEN_COIN count.
                        int collectedFrozen = level.robot.hand.useDeFrostPower();
                        int remainingFrozen = stageMission.decreaseItemCount(collectedFrozen, Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                        missionBoard.updateCollectibleText(remainingFrozen, Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                        setHandPowerUsed();
                        checkForMissionCompleted();
                        AudioManager.instance.play(Assets.instance.sounds.poweruUse);
                        break;
                    // These types have no power, so nothing is spent and the meter stays full.
                    case BASIC:
                        break;
                    case MACE:
                        break;
                    case POLICE:
                        // Same flow as the antidote case, but with jailed coins and the
                        // JAILED_COIN count.
                        int collectedJailed = level.robot.hand.useDeJailedPower();
                        int remainingJailed = stageMission.decreaseItemCount(collectedJailed, Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                        missionBoard.updateCollectibleText(remainingJailed, Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                        setHandPowerUsed();
                        checkForMissionCompleted();
                        AudioManager.instance.play(Assets.instance.sounds.poweruUse);
                        break;
                }
                // Removes the scale animation that was added when the meter filled.
                buttonHandPower.clearActions();
            } else {//buy power button listener
                // Buying sets the saved progress to the hand's full reload amount, so the next
                // collections keep the meter at 8 until the power is used. The purchase is written
                // to file right away.
                if (gameData.getTotalDiamonds() >= Constants.HAND_POWER_COST_DIAMONDS) {
                    gameData.setTotalDiamonds(gameData.getTotalDiamonds() - Constants.HAND_POWER_COST_DIAMONDS);
                    gameData.setHandPowerProgress(currentHandReloadTreasure);
                    progressHandPowerBefore = 8;
                    totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                    buyFullPowerIconImage.setVisible(false);
                    buttonHandPower.setStyle(gameUISkin.get("button_power_" + Integer.toString(progressHandPowerBefore), ImageButton.ImageButtonStyle.class));
                    TransitionHandPowerReady transition = new TransitionHandPowerReady(stage);
                    transition.show();
                    AudioManager.instance.play(Assets.instance.sounds.powerupFull);
                    JsonGameData.instance.writeGameDataToFile(gameData);
                } else {// shop open dialog box
                    // The stage is paused first so that play stays frozen behind the shop, which
                    // opens on the diamonds tab with the totals board.
                    showPauseDialog();
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, true);
                }
            }
        }
    }

    /**
     * The order of steps matters. The map is loaded first for its max_enemies property, the save
     * data is read before the Level is built from the active robot and hand, the meter step needs
     * the hand type of the built Level, and the GUI needs both. The stage is paused before the
     * preview so nothing moves until the preview ends.
     */
    private void init() {
        levelMap = new TmxMapLoader().load("map/" + currentLevelDefaultData.getMapName());
        // The map must define max_enemies as a numeric string; otherwise Integer.valueOf throws
        // and the stage cannot start.
        maxEnemiesOnStage = Integer.valueOf(levelMap.getProperties().get("max_enemies", String.class));

        gameData = JsonGameData.instance.readGameDataFromFile();
        levelsData = JsonGameData.instance.readLevelsDataFromFile();

        // The viewport keeps the SCREEN_WIDTH by SCREEN_HEIGHT world visible and extends it to fit
        // the screen's aspect ratio.
        if (stage == null) {
            stage = new Stage(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
            stage.setViewport(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        }
        stage.clear();

        //check if this level is passed before
        levelDataPosInArray = levelPassedOrPurchasedId(currentLevelDefaultData.getLevelId());
        if (levelDataPosInArray != -1) {
            timesPassedStage = levelsData.getPassedLevelsData().get(levelDataPosInArray).getNumTimesPlayed();
        }

        //board from user to collect
        missionBoard = new MissionBoard(stage, currentLevelDefaultData.getMission(), currentLevelDefaultData.getType(),
                gameData.getOwnedDiggiLetters());

        // The count changes only in memory here; showStageMissionTransition writes levelsData, so
        // the play is counted even if the stage is abandoned.
        numStagePlayed = increaseNumPlayedThisStage(currentLevelDefaultData.getLevelId());

        //init new level - map
        level = new Level(levelMap, levelNumber, maxEnemiesOnStage, currentLevelDefaultData.getType(), gameData.getActiveRobot(),
                gameData.getActiveHand(), defaultGameData,
                stageMission, missionBoard, numStagePlayed, this);
        // Each stage starts with no panic credit and zeroed upgrade streaks.
        isLastErasedWithPanic = false;
        resetAllTreasuresInRowCounter();

        // Counts every treasure the Level created. countCollectibleByType lowers it and the
        // out-of-gold purchase recounts it, and it decides both the clear-stage pass and the
        // out-of-gold case.
        numRemainingTreasures = level.treasures.size;//all treasures on stage

        //init init values for stage
        collectedCoins = 0;
        collectedAmethysts = 0;
        collectedRuby = 0;
        collectedSapphire = 0;
        collectedEmerald = 0;
        collectedDiamonds = 0;
        // Every stage starts with three lives whatever the save data says; the stars saved on a
        // pass are the lives left at that moment.
        numLives = 3;
        stageScoresInGame = 0;
        stageScoresFromBonus = 0;
        robotSleepTimeLeft = 0;
        disableRobotMoving = false;
        stageTimer = 0;
        panicSoundID = 0;

        //set max reload treasure based on equiped robot hand
        currentHandReloadTreasure = getHandMaxReloadTreasure(level.robot.hand.getType());
        // With a reload amount of 40 the step size is 40 / 8 = 5, so a saved progress of 23 shows
        // step 23 / 5 = 4. A hand missing from the shop data gets reload 0 and a meter fixed at 0.
        if (currentHandReloadTreasure == 0) {
            progressHandPowerBefore = 0;
        } else {
            progressHandPowerBefore = gameData.getHandPowerProgress() / (getHandMaxReloadTreasure(level.robot.hand.getType()) / 8);
        }

        //init timmer before start stage
        pauseStageTimer = true;
        // Paused before the GUI and the mission preview exist, so no frame moves anything until
        // the preview completes.
        level.setPauseMoving(true);

        // Needs level and progressHandPowerBefore, so it has to come after both.
        createGUIComponents();//create gui

        //init swipe controller
        level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.NONE;

        // On clear-stage missions the board shows how many treasures are left, counting down from
        // this starting total.
        if (currentLevelDefaultData.getMission().getClearStage() == 1) {
            missionBoard.updateClearStageLabelText(Integer.toString(numRemainingTreasures));
        }

        // The countdown is scheduled now, but its ticks are skipped until the preview completes
        // and clears pauseStageTimer.
        if (currentLevelDefaultData.getMission().getStageTimer() > MIN_STAGE_TIME_SEC) {
            stageTimer = currentLevelDefaultData.getMission().getStageTimer();
            setStageTimer();
        }

        // Each direction goes to the matching public swipe handler.
        gestureDetector = new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
            @Override
            public void onLeft() {
                onLeftSwipe();
            }

            @Override
            public void onRight() {
                onRightSwipe();
            }

            @Override
            public void onUp() {
                onUpSwipe();
            }

            @Override
            public void onDown() {
                onDownSwipe();
            }

            // Ending a pan re-allows a turn whatever the length of the last line.
            @Override
            public void onPanStop() {
                level.robot.hand.canPan = true;
            }

            @Override
            public void onLongPress() {
                Gdx.app.log("onLongPress", "onLongPress 1");
            }
        });
        // The multiplexer is built here but activated only in the mission preview's completion.
        inputMultiplexer = new InputMultiplexer(stage, backProcessor, gestureDetector);

        //show stage mission preview with delay inside
        showStageMissionTransition();

        // play stop loop music in stage
        startPlayMusicWithDelay();

        //add purchase listened
        game.addPurchaseListener(new PurchaseLevelListened());

        //preload interstitial ad
        game.myAdsHandler.loadInterstital();
    }

    /**
     * The background music starts 0.2 seconds after any previous music stops, through libGDX's
     * shared Timer rather than stageCountdowns.
     */
    private void startPlayMusicWithDelay() {
        AudioManager.instance.stopMusic();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.instance.play(Assets.instance.music.backgroundFull);
            }
        }, 0.2f);
    }

    //increase how many times this stage is played and return the new count
    private int increaseNumPlayedThisStage(int levelId) {
        // Returns the new count for this level. If an entry exists it is incremented, so 2 becomes
        // 3; otherwise an entry with 1 is appended and 1 is returned.
        int playedAlready = 0;
        int numPlayed = 1;
        for (LevelsData.PlayedLevel playedLevel : levelsData.getPlayedLevels()) {
            if (playedLevel.getLevelId() == levelId) {
                playedLevel.setNumPlayed(playedLevel.getNumPlayed() + 1);
                numPlayed = playedLevel.getNumPlayed();
                playedAlready = 1;
            }
        }
        if (playedAlready == 0) {
            LevelsData.PlayedLevel play = new LevelsData.PlayedLevel();
            play.setLevelId(levelId);
            play.setNumPlayed(1);
            levelsData.getPlayedLevels().add(play);
        }
        return numPlayed;
    }

    /**
     * Returns the first info dialog configured for this level id, or null when none is, in which
     * case play starts right after the preview.
     */
    private DefaultGameData.InfoDialogData checkForInfoDialog() {
        for (DefaultGameData.InfoDialogData dialogData : defaultGameData.getInfoDialogsData()) {
            if (dialogData.getShowOnLevelId() == currentLevelDefaultData.getLevelId()) {
                return dialogData;
            }
        }
        return null;
    }

    /**
     * Zeroes the five streak counters that checkForTreasureTypeImprove compares with the upgrade
     * thresholds.
     */
    private void resetAllTreasuresInRowCounter() {
        coinsInRowForAmethyst = 0;
        amethystInRowForRuby = 0;
        rubyInRowForSapphire = 0;
        sapphireInRowForEmerald = 0;
        emeraldInRowForDiamond = 0;
    }

    /**
     * The Level moves first so the collision checks see this frame's positions, and the sleep
     * check then sees the hand state those checks may have changed.
     */
    public void update(float deltaTime) {
        level.update(deltaTime);
        checkCollisionDetection();
        checkForSleepAnimation(deltaTime);
    }

    /**
     * Check if robot is inactive for few sec - sleep animation
     */
    private void checkForSleepAnimation(float deltaTime) {
        // By Java precedence the test reads: erasing, or moving with a non-zero velocity, or panic
        // held. Any of these restarts the 10-second idle window and brings the robot back to
        // REACTION, except while panic keeps its own animation.
        if (level.robot.hand.isErasing || level.robot.hand.moveDirection != RobotHand.MOVE_DIRECTION.NONE && (level.robot.hand
                .velocity.x != 0 || level.robot.hand.velocity.y != 0) || level.robot.hand.isPanicPressed()) {
            robotSleepTimeLeft = 10f;
            if (level.robot.getAnimation() != Robot.ANIMATION_TYPE.REACTION && !level.robot.hand.isPanicPressed()) {
                level.robot.setAnimation(Robot.ANIMATION_TYPE.REACTION);
                Gdx.app.log("checkForSleepAnimation", "Robot.ANIMATION_TYPE.REACTION");
            }
        }
        // The countdown runs only while positive. When it crosses zero the robot falls asleep
        // once, and it stays 0 until a swipe or activity sets it to 10 again.
        if (robotSleepTimeLeft > 0) {
            robotSleepTimeLeft -= deltaTime;
            if (robotSleepTimeLeft <= 0) {
                level.robot.setAnimation(Robot.ANIMATION_TYPE.FALL_SLEEP);
                Gdx.app.log("checkForSleepAnimation", "Robot.ANIMATION_TYPE.FALL_SLEEP");
            }
        }
    }

    /**
     * Draws only the scene2d stage; the Level is drawn elsewhere.
     */
    public void render(float deltaTime) {
        renderStageGui(deltaTime);
    }

    /**
     * Passing true centres the camera on the new viewport so the HUD stays aligned after a size
     * change.
     */
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        // Frees the stage with every HUD actor, dialog and transition still in it.
        stage.dispose();
        // A stage that is left (home, retry, passed or failed) keeps no countdown running.
        stageCountdowns.clear();
        stageCountdowns.stop();
    }

    //create all necessary components
    private void createGUIComponents() {
        // Both skins come from Assets. The layout is one full-screen table: the top row holds the
        // totals and the mission board on the left and the pause button over the energy board on
        // the right, and the bottom row holds the panic button on the left and the power button on
        // the right.
        dialogSkin = Assets.instance.skinDialogsUI;
        gameUISkin = Assets.instance.skinGameUI;
        // The totals board's labels exist before the board is first shown, since the offers after
        // a quit update them without showing it; showTotalDiamondsBoard makes them anew.
        totalDiamondsShop = new Label("", dialogSkin, "brown-40");
        totalCoinsShop = new Label("", dialogSkin, "brown-40");

        //main table in stage
        Table tableStage = new Table();
        tableStage.setFillParent(true);

        //energy
        imageEnergy = new Image(gameUISkin.getDrawable("lives3"), Scaling.none);

        //panic button
        buttonPanic = new ImageButton(gameUISkin, "button_panic");
        // The panic button responds to press and release rather than to clicks, so holding it
        // keeps the panic erase going.
        buttonPanic.addListener(new onPanicButtonListener());
        imageEnergy.setAlign(Align.top | Align.right);

        //pause button
        pauseButton = new ImageButtonCustom(gameUISkin, "button_pause", ImageButtonCustom.Animation.NONE);
        pauseButton.addListener(new onPauseGameButtonListener());

        //hand progress button
        buttonHandPower = new ImageButtonCustom(gameUISkin, "button_power_1", ImageButtonCustom.Animation.NONE);

        //power button - icon for every hand
        powerButtonIconImage = new Image(gameUISkin.getDrawable(getPowerButtonIconName(level.robot.hand.getType())), Scaling.none);
        // The hand's icon is stacked inside the power button, and setHandMounted swaps its
        // drawable when the hand changes.
        buttonHandPower.stack(powerButtonIconImage);

        //power button - buy full power
        buyFullPowerIconImage = new Image(gameUISkin.getDrawable("btn_power_pay"), Scaling.none);
        // The buy icon is shown while the meter is below 8 and hidden once the power is ready.
        buttonHandPower.addActor(buyFullPowerIconImage);

        //init button if fully powered
        if (progressHandPowerBefore == 8) {
            // A meter already full from earlier play starts ready: no buy icon and a pulsing
            // button.
            buyFullPowerIconImage.setVisible(false);
            buttonHandPower.addAnimation(ImageButtonCustom.Animation.SCALE_CENTER);
        }

        //onclick and style behavior
        buttonHandPower.addListener(new onHandPowerButtonListener());
        // Skin styles are named button_power_0 to button_power_8, one per meter step.
        buttonHandPower.setStyle(gameUISkin.get("button_power_" + Integer.toString(progressHandPowerBefore),
                ImageButton.ImageButtonStyle.class));

        // The basic hand has no power, so the button is hidden for the whole stage unless another
        // hand is mounted.
        if (level.robot.hand.getType() == RobotHand.TYPE.BASIC) {
            buttonHandPower.setVisible(false);
        }

        Table tableLeft = new Table();
        Table tableTotals = new Table();

        totalCoins = new TextButton(Integer.toString(gameData.getTotalCoins()), dialogSkin, "total_coins");
        totalDiamonds = new TextButton(Integer.toString(gameData.getTotalDiamonds()), dialogSkin, "total_diamonds");

        tableTotals.add(totalDiamonds).left().pad(40f, 40f, 0, 0f);
        tableTotals.add(totalCoins).left().pad(40f, 100f, 0, 0f);
        tableLeft.add(tableTotals).left();

        tableLeft.row();
        //add mission board
        tableLeft.add(missionBoard.createMissionBoard()).expandX().center().padTop(53f);

        // uniform gives both top cells the same width, so the mission board stays centred in the
        // left half.
        tableStage.add(tableLeft).expandX().fillX().uniform();

        Table tableRight = new Table();
        tableRight.add(pauseButton).right().padRight(20f).padTop(20f);

        tableRight.row();

        tableRight.add(createEnergyBoard()).left().padLeft(20f).padTop(61f).padRight(120f);

        tableStage.add(tableRight).expandX().right().top().uniform();

        tableStage.row();

        tableStage.add(buttonPanic).left().bottom().expand()
                .pad(0f, 15f, 15, 0f).colspan(1);

        tableStage.add(buttonHandPower).right().bottom().expand()
                .pad(0f, 0f, 15, 15).colspan(1);

        // Added to the stage before the HUD table, so the freeze and infection borders are drawn
        // beneath the buttons.
        onScreenPowerupsTable = new Table();
        onScreenPowerupsTable.setFillParent(true);
        onScreenPowerupsTable.align(Align.bottom);
        stage.addActor(onScreenPowerupsTable);

        stage.addActor(tableStage);
    }

    /**
     * Picks the board background from the level type; any other type leaves the energy board with
     * no background.
     */
    private Table createEnergyBoard() {
        Table tableEnergy = new Table();
        switch (currentLevelDefaultData.getType()) {
            case DAY:
                tableEnergy.setBackground(gameUISkin.getDrawable("mission_background"));
                break;
            case NIGHT:
                tableEnergy.setBackground(gameUISkin.getDrawable("mission_night_background"));
                break;
            case SNOW:
                tableEnergy.setBackground(gameUISkin.getDrawable("mission_snow_background"));
                break;
            case DESERT:
                tableEnergy.setBackground(gameUISkin.getDrawable("mission_desert_background"));
                break;
        }
        tableEnergy.add(imageEnergy).pad(10f, 0f, 10f, 0f);
        return tableEnergy;
    }

    //get robot power button icon by equiped type
    private String getPowerButtonIconName(RobotHand.TYPE type) {
        // The basic and mace hands and any unlisted type share the default power icon.
        switch (type) {
            case BASIC:
                return "icon_btn_power";
            case HEAT:
                return "icon_btn_heat";
            case FREEZE:
                return "icon_btn_freeze";
            case ANTIDOTE:
                return "icon_btn_antidote";
            case POLICE:
                return "icon_btn_police";
            case MACE:
                return "icon_btn_power";
            default:
                return "icon_btn_power";
        }
    }

    /**
     * Builds a new overlay each time and points totalDiamondsShop and totalCoinsShop at its
     * labels, so later purchase and reward updates show on the visible board.
     * removeTotalDiamondsBoard removes only the latest one.
     */
    private void showTotalDiamondsBoard() {
        totalTreasuresTable = new Table();
        totalTreasuresTable.setFillParent(true);

        Table leftTable = new Table();
        leftTable.pad(40f).left().top();
        leftTable.setBackground(dialogSkin.getDrawable("background_placeholder"));
        totalDiamondsShop = new Label(Integer.toString(gameData.getTotalDiamonds()), dialogSkin, "brown-40");
        Image diamondImage = new Image(dialogSkin.getDrawable("diamond"), Scaling.none);
        diamondImage.setOrigin(Align.bottom);
        leftTable.add(diamondImage).padRight(20f).padLeft(10f).left();
        leftTable.add(totalDiamondsShop).padRight(10f);
        Table rightTable = new Table();

        rightTable.pad(40f).left().top();
        rightTable.setBackground(dialogSkin.getDrawable("background_placeholder"));
        totalCoinsShop = new Label(Integer.toString(gameData.getTotalCoins()), dialogSkin, "brown-40");
        Image coinImage = new Image(dialogSkin.getDrawable("coin"), Scaling.none);
        coinImage.setOrigin(Align.bottom);
        rightTable.add(coinImage).padRight(20f).padLeft(10f).left();
        rightTable.add(totalCoinsShop).padRight(10f);

        totalTreasuresTable.add(leftTable).expand().left().top().pad(115f, 45f, 0, 0);
        totalTreasuresTable.add(rightTable).right().top().pad(115f, 0, 0, 45f);
        stage.addActor(totalTreasuresTable);
    }

    /**
     * Nothing happens if no board was ever shown.
     */
    private void removeTotalDiamondsBoard() {
        if (totalTreasuresTable != null) {
            totalTreasuresTable.reset();
            totalTreasuresTable.remove();
        }
    }

    /**
     * The preview receives the multiplexer and the stage. When it completes, play starts either at
     * once or after this level's info dialog is dismissed; both paths unpause, start the moles and
     * snitches, release queued letters and install the input.
     */
    private void showStageMissionTransition() {
        // Saves the play count that init incremented.
        JsonGameData.instance.writeLevelsDataToFile(levelsData);
        TransitionMissionPreview transition = new TransitionMissionPreview(inputMultiplexer, bundle, stageMission,
                numRemainingTreasures, levelNumber, stage);
        transition.show();
        transition.addCompleteListener(new TransitionCompleteListener() {
            @Override
            public void onTransitionComplete() {
                DefaultGameData.InfoDialogData dialogData = checkForInfoDialog();
                if (dialogData != null) {
                    DialogInfo info = new DialogInfo(stage, inputMultiplexer, dialogData, bundle);
                    info.show();
                    info.addCompleteListener(new DialogCompleteListener() {
                        @Override
                        public void onDialogComplete() {
                            // The same start sequence as the branch below, deferred until the info
                            // dialog is closed.
                            pauseStageTimer = false;
                            level.setPauseMoving(false);
                            addMovableItemsOnStage();
                            level.checkForLetterQueue();
                            if (level.enemies.size > 0) {
                                AudioManager.instance.playWithDelay(Assets.instance.sounds.enemyAppear, 1f, 0.7f);
                            }
                            // Swipes and HUD input take effect only from here on.
                            Gdx.input.setInputProcessor(inputMultiplexer);
                        }
                    });
                } else {
                    pauseStageTimer = false;
                    level.setPauseMoving(false);
                    addMovableItemsOnStage();
                    level.checkForLetterQueue();
                    if (level.enemies.size > 0) {
                        AudioManager.instance.playWithDelay(Assets.instance.sounds.enemyAppear, 1f, 0.7f);
                    }
                    Gdx.input.setInputProcessor(inputMultiplexer);
                }
            }
        });
    }

    /**
     * Acts before drawing so that actions and transitions advance before this frame is shown.
     */
    private void renderStageGui(float deltaTime) {
        stage.act(deltaTime);
        stage.draw();
    }

    /**
     * Ticks once a second on stageCountdowns, starting at once, so a 60-second mission shows 59
     * after the first unpaused tick. Paused ticks change nothing. In the last five seconds each
     * tick plays a sound, and at zero the hand stops, the out-of-time dialog opens and the task
     * cancels itself.
     */
    private void setStageTimer() {
        stageCountdowns.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (pauseStageTimer) {
                    return;
                }
                stageTimer = stageTimer - 1;
                missionBoard.updateTimerLabelText(Methods.convertSecondsToTime(stageTimer));
                if (stageTimer <= 5 && stageTimer > 0) {
                    AudioManager.instance.play(Assets.instance.sounds.timerSec, 0.7f);
                }
                if (stageTimer <= 0) {
                    //out of time
                    level.robot.hand.onlyStopMovingHand();
                    // Lets the first swipe after a continue pass the short-line check.
                    level.robot.hand.isManualStopped = true;
                    missionBoard.updateTimerLabelText("00:00");
                    createOutOfTimeDialog();
                    if (panicSoundID != 0) {
                        AudioManager.instance.stopLoop(Assets.instance.sounds.panic, panicSoundID);
                    }
                    // Only one stage clock runs at a time; buying extra time schedules a new one
                    // after this one has ended.
                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Called once play starts: it queues the first mole and every golden snitch, and starts the
     * idle timer.
     */
    private void addMovableItemsOnStage() {
        level.queueMole();
        level.queueAllGoldenSnitch(false);
        robotSleepTimeLeft = 10f;
    }

    /**
     * Takes one life and sends the hand home. Below one life the robot dies and the sleep
     * countdown stops; otherwise the life-lost animation plays. The out-of-energy dialog waits
     * until the hand reaches home, in handOnHomePosition.
     */
    private void lostLife() {
        level.robot.hand.goToHome();
        numLives--;
        updateNumLivesImage(numLives);
        Gdx.input.vibrate(100);
        // Each call plays a vibration of 100 milliseconds before the animation is chosen.
        if (numLives <= 0) {
            //game over
            level.robot.setAnimation(Robot.ANIMATION_TYPE.DEATH);
            robotSleepTimeLeft = 0;
            AudioManager.instance.play(Assets.instance.sounds.allEnergyLost);
        } else {
            level.robot.setAnimation(Robot.ANIMATION_TYPE.LIFE_LOST);
            AudioManager.instance.play(Assets.instance.sounds.oneEnergyLost, 0.7f);
        }
        if (panicSoundID != 0) {
            AudioManager.instance.stopLoop(Assets.instance.sounds.panic, panicSoundID);
        }
    }

    /**
     * Called when the hand has returned home. With no lives left the out-of-energy dialog opens
     * here, after the return has finished.
     */
    @Override
    public void handOnHomePosition() {
        if (numLives <= 0) {
            //game over
            createOutOfEnergyDialog();
        } else {
            // A hand that is still poisoned keeps panic velocity after returning home.
            if (level.robot.hand.isPoisoned()) {
                level.robot.hand.setPanicVelocity();
            }
        }
        // Ends the life-lost or panic pose now that the hand is home.
        if (level.robot.getAnimation() == Robot.ANIMATION_TYPE.LIFE_LOST || level.robot.getAnimation() == Robot.ANIMATION_TYPE.PANIC) {
            level.robot.setAnimation(Robot.ANIMATION_TYPE.REACTION);
        }
    }

    /**
     * Enemies are checked first, so a life lost this frame has already started the hand's return
     * when the treasure and mission checks skip their work.
     */
    private void checkCollisionDetection() {
        checkEnemyCollision();
        checkTreasureHandCollision();
        checkMissionItemsHandCollision();
        checkHandSelfCollision();
    }

    /**
     * Only the lines with index below size minus 3 are tested, so the three newest lines, which
     * touch the hand, never count as a self hit. With 5 lines only indices 0 and 1 are compared
     * against the hand bounds.
     */
    private void checkHandSelfCollision() {
        for (int i = 0; i < level.robot.hand.robotHandLines.size() - 1; i++) {
            if (i < level.robot.hand.robotHandLines.size() - 3) {
                if (level.robot.hand.robotHandLines.get(i).bounds.overlaps(level.robot.hand.bounds)) {
                    if (!level.robot.hand.isReturningToHome) {
                        lostLife();
                    }
                }
            }
        }
    }

    /**
     * For each enemy this handles removing a freed enemy, the hand hitting it from each side, the
     * enemy touching the hand lines, and the enemy's effect on switches and treasures.
     */
    private void checkEnemyCollision() {
        // Index loops here and in checkEatEnemyTreasureCollision: a treasure eaten by an enemy can pass
        // the stage, whose handling iterates the enemies and the treasures again.
        for (int i = 0; i < level.enemies.size; i++) {
            EnemyBasic enemy = level.enemies.get(i);
            // A freed enemy releases its gate so the Level can place another enemy through it.
            if (enemy.free) {
                markGateAsFreeForEnemy(enemy.getGateId());
                level.enemies.removeValue(enemy, true);
            }
            // Killed and hidden enemies neither collide with the hand nor affect anything else.
            if (enemy.isKilled() || enemy.isEnemyHidden) {
                continue;
            }

            // r receives the overlap of the hand and the enemy. The side of the overlap tells
            // where the enemy is, and the hand kills it only when it is moving toward that side.
            Rectangle r = new Rectangle();
            if (Intersector.intersectRectangles(level.robot.hand.bounds, enemy.bounds, r)) {
                // Example: with the hand at x 100 and 48 wide, an overlap from x 130 to 148 starts
                // right of the hand's left edge, so moving RIGHT kills the enemy. Its end, 148, is
                // not less than 148, so the left-side test fails.
                if (r.x > level.robot.hand.position.x) {
                    if (level.robot.hand.moveDirection == RobotHand.MOVE_DIRECTION.RIGHT) {
                        if (!level.robot.hand.isReturningToHome && enemy.canBeKilled) {
                            Gdx.app.log("collision", "go ubi neprijatelceto od desna strana");
                            enemy.setKilled(true);
                            AudioManager.instance.play(Assets.instance.sounds.enemyKilled, 0.2f);
                        }
                    }
                }
                // An overlap above the hand's bottom edge means the enemy is above; going UP kills
                // it only while the hand can move.
                if (r.y > level.robot.hand.position.y) {
                    if (level.robot.hand.moveDirection == RobotHand.MOVE_DIRECTION.UP) {
                        if (level.robot.hand.isCanMove() && !level.robot.hand.isReturningToHome && enemy.canBeKilled) {
                            Gdx.app.log("collision", "go ubi neprijatelceto od dolu");
                            enemy.setKilled(true);
                            AudioManager.instance.play(Assets.instance.sounds.enemyKilled, 0.2f);
                        }
                    }
                }
                // An overlap that ends before the hand's right edge means the enemy is on the
                // left, and moving LEFT kills it.
                if (r.x + r.width < level.robot.hand.position.x + level.robot.hand.dimension.x) {
                    if (!level.robot.hand.isReturningToHome && enemy.canBeKilled) {
                        if (level.robot.hand.moveDirection == RobotHand.MOVE_DIRECTION.LEFT) {
                            Gdx.app.log("collision", "go ubi neprijatelceto od leva strana");
                            enemy.setKilled(true);
                            AudioManager.instance.play(Assets.instance.sounds.enemyKilled, 0.2f);
                        }
                    }
                }

                // An overlap ending below the hand's top edge means the enemy is below; going DOWN
                // kills it only while the hand can move.
                if (r.y + r.height < level.robot.hand.position.y + level.robot.hand.dimension.y) {
                    if (level.robot.hand.moveDirection == RobotHand.MOVE_DIRECTION.DOWN) {
                        if (!level.robot.hand.isReturningToHome && enemy.canBeKilled) {
                            if (level.robot.hand.isCanMove()) {
                                Gdx.app.log("collision", "go ubi neprijatelceto od gore");
                                enemy.setKilled(true);
                                AudioManager.instance.play(Assets.instance.sounds.enemyKilled, 0.2f);
                            }
                        }
                    }
                }

                // A touch that killed nothing costs a life, unless this enemy cannot kill yet or
                // the hand is already returning.
                if (!enemy.isKilled()) {
                    if (!level.robot.hand.isReturningToHome && enemy.canKill) {
                        lostLife();
                        Gdx.app.log("collision", "neprijatelot me ubi");
                    }
                }
            }

            // An enemy that cannot kill yet skips its own hand line, switch, freeze, jail and eat
            // checks; the enemies after it in the list are still checked.
            if (!enemy.canKill) {
                continue;
            }
            //enemy colide with hand
            for (RobotHandLine robotHandLine : level.robot.hand.robotHandLines) {
                // Touching any part of the trail costs at most one life per enemy per frame,
                // because of the break.
                if (robotHandLine.bounds.overlaps(enemy.bounds)) {
                    if (!level.robot.hand.isReturningToHome && !enemy.isKilled()) {
                        lostLife();
                        break;
                    }
                }
            }

            //enemy - switch on/off
            for (SwitchOnOff switchOnOff : level.switchesOnOff) {
                // An enemy touching a lit switch turns it off and raises the SWITCH count again,
                // so the player has to turn it back on.
                if (switchOnOff.bounds.overlaps(enemy.bounds)) {
                    if (switchOnOff.isSwitchOn) {
                        AudioManager.instance.play(Assets.instance.sounds.switchOff);
                        switchOnOff.changeSwitchState(false);
                        enemy.stopMovingEnemyTimer();
                        int remaining = stageMission.increaseItemCount(Constants.COLLECTIBLE_TYPE.SWITCH);
                        missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.SWITCH);
                    }
                }
            }

            //horn enemy freezes all treasures it touches
            if (enemy.getEnemyType() == EnemyGate.ENEMY_TYPE.HORN) {
                // Only uncollected NORMAL treasures are frozen; each one raises the FROZEN_COIN
                // count and stops the enemy's moving timer.
                for (Treasure treasureSpot : level.treasures) {
                    if (treasureSpot.isCollected()) {
                        continue;
                    }
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.NORMAL) {
                        if (treasureSpot.bounds.overlaps(enemy.bounds)) {
                            treasureSpot.setState(Treasure.TREASURE_STATE.FROZEN, true);
                            enemy.stopMovingEnemyTimer();
                            AudioManager.instance.play(Assets.instance.sounds.treasureFrozen);
                            int remaining = stageMission.increaseItemCount(Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                            missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                        }
                    }
                }
            }

            //enemy jail all treasures in distance
            if (enemy.getEnemyType() == EnemyGate.ENEMY_TYPE.ELBANDITO) {
                // Same as the horn case, but the treasure becomes JAILED and the JAILED_COIN count
                // rises.
                for (Treasure treasureSpot : level.treasures) {
                    if (treasureSpot.isCollected()) {
                        continue;
                    }
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.NORMAL) {
                        if (treasureSpot.bounds.overlaps(enemy.bounds)) {
                            treasureSpot.setState(Treasure.TREASURE_STATE.JAILED, true);
                            enemy.stopMovingEnemyTimer();
                            int remaining = stageMission.increaseItemCount(Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                            missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                            AudioManager.instance.play(Assets.instance.sounds.treasureJailed);
                        }
                    }
                }
            }

            // Each eater type eats only one treasure type, from gold coins to diamonds; enemies of
            // other types match none of these calls.
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.REX, Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.RINO, Constants.COLLECTIBLE_TYPE.AMETHYST);
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.REDNACK, Constants.COLLECTIBLE_TYPE.RUBY);
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.BLUEDEVIL, Constants.COLLECTIBLE_TYPE.SAPPHIRE);
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.CROCO, Constants.COLLECTIBLE_TYPE.EMERALD);
            checkEatEnemyTreasureCollision(enemy, EnemyGate.ENEMY_TYPE.CANDY, Constants.COLLECTIBLE_TYPE.DIAMOND);

        }
    }

    /**
     * Does nothing unless the enemy has the given type. Each uncollected NORMAL treasure of the
     * matching type under the enemy is eaten.
     */
    private void checkEatEnemyTreasureCollision(EnemyBasic enemy, EnemyGate.ENEMY_TYPE type, Constants.COLLECTIBLE_TYPE treasureType) {
        if (enemy.getEnemyType() == type) {
            for (int i = 0; i < level.treasures.size; i++) {
                Treasure treasureSpot = level.treasures.get(i);
                if (treasureSpot.getType() == treasureType) {
                    if (treasureSpot.isCollected()) {
                        continue;
                    }
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.NORMAL) {
                        if (treasureSpot.bounds.overlaps(enemy.bounds)) {
                            enemy.setEatAnimation();
                            treasureSpot.setCollected(true, false);
                            // Passing true as collectedByEnemy means no player totals, streaks or
                            // meter progress; the remaining-treasure and mission counts still
                            // drop.
                            countCollectibleByType(treasureSpot.getType(), treasureSpot.getState(), true);
                            // Losing treasures can end the stage either way: the mission may be
                            // complete, or no treasures may remain for it.
                            checkForMissionCompleted();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first gate with the id is freed.
     */
    private void markGateAsFreeForEnemy(int gateId) {
        for (int i = 0; i < level.enemiesGates.size; i++) {
            if (level.enemiesGates.get(i).getGateId() == gateId) {
                level.enemiesGates.get(i).setEnemyOnStage(false);
                break;
            }
        }
    }

    /**
     * Walks every treasure, reacting to the hand according to the treasure's state, and removes
     * treasures flagged free at the end of each step.
     */
    private void checkTreasureHandCollision() {
        for (int i = 0; i < level.treasures.size; i++) {
            Treasure treasureSpot = level.treasures.get(i);

            // While panic is held or the hand is returning, live treasures are skipped entirely;
            // freed ones still reach the removal below.
            if ((level.robot.hand.isPanicPressed() || level.robot.hand.isReturningToHome) && !treasureSpot.free) {
                continue;
            }

            // Unlocking needs the hand to stay on the treasure; once the hand leaves, the lock
            // animation is dropped and the treasure returns to JAILED.
            if (treasureSpot.getState() == Treasure.TREASURE_STATE.JAILED_UNLOCKING) {//hand ride away from unlock jail
                if (!treasureSpot.bounds.overlaps(level.robot.hand.bounds)) {
                    treasureSpot.animationState.clearTracks();
                    treasureSpot.setState(Treasure.TREASURE_STATE.JAILED, true);
                }
            }

            if (!treasureSpot.isCollected()) {
                if (treasureSpot.bounds.overlaps(level.robot.hand.bounds)) {
                    //update UI for frozen treasures
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.FROZEN) {
                        // Any hand but the heat hand is stopped and frozen. The frozen coin is
                        // still collected further down and lowers FROZEN_COIN either way.
                        if (gameData.getActiveHand() != RobotHand.TYPE.HEAT) {
                            level.robot.hand.onlyStopMovingHand();
                            setRobotFrozen();
                        }
                        int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                        missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.FROZEN_COIN);
                    }

                    //show hand infected and stop moving screen
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.POISONED) {
                        // Without the antidote hand, a second poisoned coin while infected adds
                        // STAGE_INFECTION_TIME to the running countdown instead of starting
                        // another.
                        if (gameData.getActiveHand() != RobotHand.TYPE.ANTIDOTE) {
                            if (level.robot.hand.isPoisoned()) {
                                infectedTimer += Constants.STAGE_INFECTION_TIME;
                            } else {
                                setRobotPoisonInfected();
                            }
                        }
                        int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.POISONED_COIN);
                        missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.POISONED_COIN);
                    }

                    //check for jailed before or after collisions - JAIL
                    //hand doesnt have anti jailed power - deny collisions
                    boolean collected = true;
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.JAILED
                            || treasureSpot.getState() == Treasure.TREASURE_STATE.JAILED_UNLOCKING
                            || treasureSpot.getState() == Treasure.TREASURE_STATE.JAILED_UNLOCKED) {
                        // Without the police hand, touching a jailed treasure stops the hand and
                        // starts unlocking it, and the treasure is not collected. An unlocked one,
                        // or any jailed one under the police hand, is collected and lowers
                        // JAILED_COIN.
                        if (gameData.getActiveHand() != RobotHand.TYPE.POLICE && treasureSpot.getState()
                                != Treasure.TREASURE_STATE.JAILED_UNLOCKED) {
                            if (treasureSpot.getState() != Treasure.TREASURE_STATE.JAILED_UNLOCKING) {
                                if (!level.robot.hand.isReturningToHome) {
                                    level.robot.hand.onlyStopMovingHand();
                                    treasureSpot.setState(Treasure.TREASURE_STATE.JAILED_UNLOCKING, true);
                                }
                            }
                            // Also covers a treasure already UNLOCKING, so holding the hand on it
                            // does not restart the unlock.
                            collected = false;
                        } else {
                            int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                            missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.JAILED_COIN);
                        }
                    }

                    //handle collect letters
                    if (treasureSpot.getState() == Treasure.TREASURE_STATE.LETTER) {
                        missionBoard.addLetter(level.stageRandomLetter);
                        // Five owned letters complete the word: the letters reset and 5 diamonds
                        // are added to the saved total.
                        if (missionBoard.ownedDiggiLetters.size() == 5) {//diggi word created
                            missionBoard.resetAllLetters();
                            gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 5);
                            TransitionLetterCollected transition = new TransitionLetterCollected(stage);
                            transition.show();
                            totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                        }
                        collected = true;
                    }

                    if (collected) {
                        //mark as diamond collected
                        if (treasureSpot.getType() == Constants.COLLECTIBLE_TYPE.DIAMOND) {
                            // A normal diamond goes into the saved total immediately, while the
                            // other gems are added only when the stage passes.
                            if (treasureSpot.getState() == Treasure.TREASURE_STATE.NORMAL) {
                                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                            }
                        }
                        // Frozen and poisoned coins are collected too, but countCollectibleByType
                        // gives them no totals, streaks or meter progress.
                        treasureSpot.setCollected(true, true);
                        countCollectibleByType(treasureSpot.getType(), treasureSpot.getState(), false);
                        checkForTreasureTypeImprove();
                        stageScoresInGame += treasureSpot.getScore();
                        checkForMissionCompleted();
                    }
                }
            }
            // A freed treasure leaves the list, so the bonus score and the upgrade picks only see
            // treasures still present.
            if (treasureSpot.free) {
                level.treasures.removeValue(treasureSpot, true);
            }
        }
    }

    /**
     * Handles switches, bulbs, golden snitches and moles. Each group stops while panic is held or
     * the hand is returning home, and the mission check runs only when a count reaches zero.
     */
    private void checkMissionItemsHandCollision() {
        //Switches
        for (SwitchOnOff switchOnOff : level.switchesOnOff) {
            // Checked inside the loop, so an empty switch list skips it without effect.
            if (level.robot.hand.isPanicPressed() || level.robot.hand.isReturningToHome) {
                break;
            }
            if (switchOnOff.bounds.overlaps(level.robot.hand.bounds)) {
                if (!switchOnOff.isSwitchOn) {
                    AudioManager.instance.play(Assets.instance.sounds.switchOn);
                    switchOnOff.changeSwitchState(true);
                    int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.SWITCH);
                    missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.SWITCH);
                    level.turnLights(true);
                    // Only the last switch can complete the mission, so the check is limited to a
                    // count of zero.
                    if (remaining == 0) {
                        checkForMissionCompleted();
                    }
                    // At most one switch changes per frame.
                    break;
                }
            }
        }
        //Bulbs
        for (Bulb bulb : level.bulbs) {
            if (level.robot.hand.isPanicPressed() || level.robot.hand.isReturningToHome) {
                break;
            }
            if (bulb.isBulbOn) {
                continue;
            }

            // Only a bulb marked next to a lit one can be lit; lighting it marks another random
            // neighbour through the Level.
            if (bulb.isNextToBulbOn) {
                if (bulb.bounds.overlaps(level.robot.hand.bounds)) {
                    int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.BULB);
                    missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.BULB);
                    bulb.turnBulbOn();
                    level.turnRandomBulbNextToLightOn();
                    AudioManager.instance.play(Assets.instance.sounds.bulbOn);
                    if (remaining == 0) {
                        checkForMissionCompleted();
                    }
                    break;
                }
            }
        }
        //Golden Snitches
        for (GoldenSnitch g : level.goldenSnitches) {
            if (level.robot.hand.isPanicPressed() || level.robot.hand.isReturningToHome) {
                break;
            }
            if (g.isStarted()) {
                if (!g.isCollected()) {
                    if (g.bounds.overlaps(level.robot.hand.bounds)) {
                        int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.GOLDEN_SNITCH);
                        missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.GOLDEN_SNITCH);
                        g.setCollected(true);
                        AudioManager.instance.play(Assets.instance.sounds.snitchCollect, 0.7f);
                        if (remaining == 0) {
                            checkForMissionCompleted();
                        }
                    }
                }
            }
            // A freed snitch first runs the out-of-snitch check, which relies on the list size
            // before it is removed.
            if (g.free) {
                //check if this is gameover snitch
                checkForOutOfSnitchDialog(g);
                level.goldenSnitches.removeValue(g, true);
            }
        }
        //Moles
        for (Mole m : level.moles) {
            if (level.robot.hand.isPanicPressed() || level.robot.hand.isReturningToHome) {
                break;
            }
            if (m.isStarted()) {
                if (!m.isCollected()) {
                    if (m.bounds.overlaps(level.robot.hand.bounds)) {
                        int remaining = stageMission.decreaseItemCount(1, Constants.COLLECTIBLE_TYPE.MOLE);
                        missionBoard.updateCollectibleText(remaining, Constants.COLLECTIBLE_TYPE.MOLE);
                        m.setCollected(true);
                        if (remaining == 0) {
                            checkForMissionCompleted();
                        }
                    }
                }
            }
            // Each freed mole is replaced by a queued one before it is removed, so moles keep
            // appearing through the stage.
            if (m.free) {
                level.queueMole();
                level.moles.removeValue(m, true);
            }
        }
    }

    /**
     * Fires only when the expiring snitch is the last in the list and the mission still needs
     * snitches. Example: with 2 still needed the max is set to 2 and the dialog offers 2 snitches,
     * at 2 times DIAMONDS_COST diamonds.
     */
    private void checkForOutOfSnitchDialog(GoldenSnitch golden) {
        for (Mission.Collectible collectible : stageMission.getCollectibleMissions()) {
            if (collectible.getType() == Constants.COLLECTIBLE_TYPE.GOLDEN_SNITCH) {
                if (level.goldenSnitches.size == 1) {//last snitch expired
                    if (collectible.getCount() != 0) {//not yet cleared
                        level.robot.hand.goToHome();
                        int missingSnitch = collectible.getCount();
                        collectible.setMax(missingSnitch);
                        createOutOfSnitchDialog(missingSnitch);
                        if (panicSoundID != 0) {
                            AudioManager.instance.stopLoop(Assets.instance.sounds.panic, panicSoundID);
                        }
                    }
                }
            }
        }
    }

    /**
     * When a streak reaches its threshold, one random uncollected NORMAL gold coin is upgraded to
     * the next tier. Every tier is upgraded from a gold coin, and the streak resets even when no
     * coin is left to upgrade.
     */
    private void checkForTreasureTypeImprove() {
        if (coinsInRowForAmethyst == Constants.COINS_IN_ROW_FOR_IMPROVE_AMETHYST) {
            Treasure treasure = getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            if (treasure != null) {
                treasure.improveType(Constants.COLLECTIBLE_TYPE.AMETHYST);
            }
            coinsInRowForAmethyst = 0;
        }
        if (amethystInRowForRuby == Constants.AMETHYST_IN_ROW_FOR_IMPROVE_RUBY) {
            Treasure treasure = getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            if (treasure != null) {
                treasure.improveType(Constants.COLLECTIBLE_TYPE.RUBY);
            }
            amethystInRowForRuby = 0;
        }
        if (rubyInRowForSapphire == Constants.RUBY_IN_ROW_FOR_IMPROVE_SAPPHIRE) {
            Treasure treasure = getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            if (treasure != null) {
                treasure.improveType(Constants.COLLECTIBLE_TYPE.SAPPHIRE);
            }
            rubyInRowForSapphire = 0;
        }
        if (sapphireInRowForEmerald == Constants.SAPPHIRE_IN_ROW_FOR_IMPROVE_EMERALD) {
            Treasure treasure = getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            if (treasure != null) {
                treasure.improveType(Constants.COLLECTIBLE_TYPE.EMERALD);
            }
            sapphireInRowForEmerald = 0;
        }
        if (emeraldInRowForDiamond == Constants.EMERALD_IN_ROW_FOR_IMPROVE_DIAMOND) {
            Treasure treasure = getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE.GOLD_COIN);
            if (treasure != null) {
                treasure.improveType(Constants.COLLECTIBLE_TYPE.DIAMOND);
            }
            emeraldInRowForDiamond = 0;
        }
    }

    /**
     * Hand-collected treasures other than frozen or poisoned ones add to the stage totals, raise
     * the next tier's streak and refill the meter: 1 for gold, 2 amethyst, 4 ruby, 8 sapphire and
     * 16 emerald.
     */
    private void countCollectibleByType(Constants.COLLECTIBLE_TYPE type, Treasure.TREASURE_STATE state, boolean collectedByEnemy) {
        if (state != Treasure.TREASURE_STATE.FROZEN && state != Treasure.TREASURE_STATE.POISONED && !collectedByEnemy) {
            switch (type) {
                case AMETHYST:
                    collectedAmethysts += 1;
                    amethystInRowForRuby++;
                    countReloadTreasure(2);
                    break;
                case DIAMOND:
                    collectedDiamonds += 1;
                    // A diamond refills a third of the reload amount in integer steps; with 40
                    // that is 13.
                    countReloadTreasure(currentHandReloadTreasure / 3);
                    break;
                case EMERALD:
                    collectedEmerald += 1;
                    emeraldInRowForDiamond++;
                    countReloadTreasure(16);
                    break;
                case GOLD_COIN:
                    collectedCoins += 1;
                    coinsInRowForAmethyst++;
                    countReloadTreasure(1);
                    break;
                case RUBY:
                    collectedRuby += 1;
                    rubyInRowForSapphire++;
                    countReloadTreasure(4);
                    break;
                case SAPPHIRE:
                    collectedSapphire += 1;
                    sapphireInRowForEmerald++;
                    countReloadTreasure(8);
                    break;
                default:
                    break;
            }
        }
        // Every collected or eaten treasure lowers the remaining count and its mission count,
        // whatever its state.
        numRemainingTreasures--;
        if (currentLevelDefaultData.getMission().getClearStage() == 1) {
            missionBoard.updateClearStageLabelText(Integer.toString(numRemainingTreasures));
        }
        int remaining = stageMission.decreaseItemCount(1, type);
        missionBoard.updateCollectibleText(remaining, type);
    }

    /**
     * Reads the reload amount from the shop data of the first matching hand; 0 when none matches.
     */
    private int getHandMaxReloadTreasure(RobotHand.TYPE type) {
        for (DefaultGameData.HandShopData data : defaultGameData.getRobotHandsShopData()) {
            if (data.getHandType() == type) {
                return data.getReloadTreasure();
            }
        }
        return 0;
    }

    /**
     * Meter progress is saved in gameData but written to file only when another save happens.
     */
    private void countReloadTreasure(int reloadTreasures) {
        if (level.robot.hand.getType() == RobotHand.TYPE.BASIC) {
            return;
        }

        // Adds only while below the maximum, and the next step clamps any overshoot.
        if (gameData.getHandPowerProgress() < currentHandReloadTreasure) {
            gameData.setHandPowerProgress(gameData.getHandPowerProgress() + reloadTreasures);
        }

        if (gameData.getHandPowerProgress() > currentHandReloadTreasure) {
            gameData.setHandPowerProgress(currentHandReloadTreasure);
        }

        // Example: with reload 40 the step size is 5. At progress 38 a ruby adds 4, the total of
        // 42 is clamped to 40, and 40 / 5 gives step 8, so the power-ready transition and sound
        // play once.
        int progress = gameData.getHandPowerProgress() / (currentHandReloadTreasure / 8);
        if (progressHandPowerBefore != progress) {
            progressHandPowerBefore = progress;
            buttonHandPower.setStyle(gameUISkin.get("button_power_" + Integer.toString(progress), ImageButton.ImageButtonStyle.class));
            if (progress == 8) {//button is ready for use
                buyFullPowerIconImage.setVisible(false);
                buttonHandPower.addAnimation(ImageButtonCustom.Animation.SCALE_CENTER);
                TransitionHandPowerReady transition = new TransitionHandPowerReady(stage);
                transition.show();
                AudioManager.instance.play(Assets.instance.sounds.powerupFull);
            }
        }
    }

    /**
     * Skipped while the hand is returning home, so an item collected during the return does not
     * end the stage at that moment.
     */
    private void checkForMissionCompleted() {
        if (level.robot.hand.isReturningToHome) {
            return;
        }

        //check stage clear type - default clear all items
        if (stageMission.allCollectiblesCollected()) {
            //check for clear stage also
            if (currentLevelDefaultData.getMission().getClearStage() == 1) {
                if (numRemainingTreasures <= 0) {
                    missionBoard.markStageCleared();
                    performStagePassed();
                }
            } else {//all items collected
                performStagePassed();
            }
        } else {
            // The mission is lost only when no treasures remain and it still needs treasures; the
            // out-of-gold dialog then offers more.
            if (numRemainingTreasures <= 0 && stageMission.isUncompletedTreasuresInMission()) {//no re-spawn treasures
                level.robot.hand.goToHome();
                createOutOfGoldDialog();
            }
        }
    }

    /**
     * Records a level pass event with the play count, stops swipes, sends the hand home, removes
     * enemies and movable items, stops new enemies, then saves the results and shows the clear
     * flow. The overlays are cleared last so a freeze or infection border does not stay.
     */
    private void performStagePassed() {
        //write to firebase event before killing
        game.firebaseRequests.onFirebaseLevelEvent(levelNumber, true, numStagePlayed);

        disableRobotMoving = true;
        level.robot.hand.goToHome();
        killAllEnemiesOnStage();
        level.setAddNewEnemy(false);
        writeSuccessfulPassedLevelInfoInJsonAndShowTrasnsition();
        onScreenPowerupsTable.clear();
    }

    /**
     * Chains the clear transition, the bonus transition and the summary dialog, then moves to the
     * levels screen. All HUD buttons are disabled first so nothing can be pressed during the
     * sequence.
     */
    private void showStageClearTransition(int coinsFirstTimePassedStage, boolean newHighScoreStage) {
        //make ui not clickable
        buttonPanic.setTouchable(Touchable.disabled);
        buttonHandPower.setTouchable(Touchable.disabled);
        pauseButton.setTouchable(Touchable.disabled);

        TransitionStageClear transition = new TransitionStageClear(stage);
        transition.show();
        level.stopAllZombiesTimers();
        AudioManager.instance.stopMusic();
        Timer.schedule(new Timer.Task() {

            @Override
            public void run() {
                AudioManager.instance.play(Assets.instance.sounds.stageComplete);
            }
        }, 0.2f);

        pauseStageTimer = true;
        level.robot.setAnimation(Robot.ANIMATION_TYPE.JUMP);
        robotSleepTimeLeft = 0;
        // The bonus animation counts down this copy, while numLives keeps the real value for the
        // summary.
        tempNumLives = numLives;

        transition.addCompleteListener(new TransitionCompleteListener() {
            @Override
            public void onTransitionComplete() {
                TransitionStageBonus transitionBonus = new TransitionStageBonus(
                        stageScoresInGame,
                        numLives, level.treasures,
                        stage, inputMultiplexer, bundle);
                transitionBonus.show();

                transitionBonus.addEnergyBonusListener(new TransitionStageBonus.EnergyBonusListener() {
                    @Override
                    public void onEnergyBonusComplete() {
                        // Each energy bonus step takes one icon off the board, without changing
                        // the lives that are saved.
                        tempNumLives = tempNumLives - 1;
                        updateNumLivesImage(tempNumLives);
                    }
                });

                transitionBonus.addCompleteListener(new TransitionCompleteListener() {
                    @Override
                    public void onTransitionComplete() {

                        // Receives the totals already saved to file; the labels are refreshed now
                        // that the reward is in gameData.
                        DialogGameSummary summary = new DialogGameSummary(numLives,
                                totalStageScores, coinsFirstTimePassedStage, collectedDiamonds, newHighScoreStage, levelNumber, stage, bundle);
                        summary.show();
                        totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
                        totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));

                        summary.addCompleteListener(new DialogCompleteListener() {
                            @Override
                            public void onDialogComplete() {
                                game.myAdsHandler.showInterstital();
                                // 0 means no level to unlock. On a first pass of one of the listed
                                // level numbers, the levels screen receives that number instead.
                                int levelToUnlockNow = 0;
                                if (levelDataPosInArray == -1) {
                                    if (levelNumber == 3 || levelNumber == 9 || levelNumber == 16 || levelNumber == 25
                                            || levelNumber == 32 || levelNumber == 48 || levelNumber == 60 || levelNumber == 80
                                            || levelNumber == 100 || levelNumber == 116 || levelNumber == 135) {
                                        levelToUnlockNow = levelNumber;
                                    }
                                }
                                ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                                game.setScreen(new LevelsScreen(game, levelToUnlockNow, bundle), transitionFade);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Works out the final score, updates or creates this level's saved entry, adds rewards and
     * gems to the totals, writes both files, and then shows the clear transition.
     */
    private void writeSuccessfulPassedLevelInfoInJsonAndShowTrasnsition() {
        int coinsFirstTimePassedStage = Constants.COINS_REWARD_FIRST_TIME_STAGE_PASSED;
        boolean newHighScoreStage = false;
        // Example: two uncollected treasures scoring 10 and 20 add 60, plus SCORES_FOR_ONE_LIFE
        // for each remaining life.
        stageScoresFromBonus = calculateScoresFromBonuses();
        totalStageScores = stageScoresInGame + stageScoresFromBonus;
        Gdx.app.log("totalStageScores", Integer.toString(totalStageScores));
        Gdx.app.log("stageScoresInGame  - write data", Integer.toString(stageScoresInGame));
        Gdx.app.log("stageScoresFromBonus", Integer.toString(stageScoresFromBonus));
        // A first pass stores the lives as stars, one play and the score as the high score, and
        // always counts as a new high score.
        if (levelDataPosInArray == -1) { //first time open
            LevelsData.LevelData levelData = new LevelsData.LevelData();
            levelData.setLevelId(currentLevelDefaultData.getLevelId());
            levelData.setNumStars(numLives);
            levelData.setNumTimesPlayed(1);
            levelData.setHighScore(totalStageScores);
            levelsData.getPassedLevelsData().add(levelData);
            newHighScoreStage = true;
        } else {//update
            if (levelsData.getPassedLevelsData().get(levelDataPosInArray).getHighScore() < totalStageScores) {
                levelsData.getPassedLevelsData().get(levelDataPosInArray).setHighScore(totalStageScores);
                newHighScoreStage = true;
            }
            if (levelsData.getPassedLevelsData().get(levelDataPosInArray).getNumStars() < numLives) {
                levelsData.getPassedLevelsData().get(levelDataPosInArray).setNumStars(numLives);
            }
            levelsData.getPassedLevelsData().get(levelDataPosInArray).setNumTimesPlayed(timesPassedStage + 1);
            // A replay earns a tenth of the first-pass coin reward in integer division; a reward
            // of 50 would become 5.
            coinsFirstTimePassedStage /= 10;
        }
        //write json game data back to json file
        gameData.setTotalCoins(gameData.getTotalCoins() + coinsFirstTimePassedStage);
        // Only the reward coins and the four gem types are added here; diamonds were added as they
        // were collected.
        gameData.setTotalAmethysts(gameData.getTotalAmethysts() + collectedAmethysts);
        gameData.setTotalRubin(gameData.getTotalRubin() + collectedRuby);
        gameData.setTotalSapphire(gameData.getTotalSapphire() + collectedSapphire);
        gameData.setTotalEmerald(gameData.getTotalEmerald() + collectedEmerald);
        JsonGameData.instance.writeGameDataToFile(gameData);
        JsonGameData.instance.writeLevelsDataToFile(levelsData);
        showStageClearTransition(coinsFirstTimePassedStage, newHighScoreStage);
    }

    /**
     * Appends a three-star entry with a zero high score, keeping the play count of an existing
     * entry. It saves the levels data and records the purchase event.
     */
    private void buyCurrentStage() {
        LevelsData.LevelData levelData = new LevelsData.LevelData();
        levelData.setLevelId(currentLevelDefaultData.getLevelId());
        levelData.setNumStars(3);
        int plays = 1;
        if (levelDataPosInArray != -1) {
            plays = levelsData.getPassedLevelsData().get(levelDataPosInArray).getNumTimesPlayed();
        }
        levelData.setNumTimesPlayed(plays);
        levelData.setHighScore(0);
        levelsData.getPassedLevelsData().add(levelData);
        JsonGameData.instance.writeLevelsDataToFile(levelsData);

        game.firebaseRequests.onFirebaseBuyLevelEvent(levelNumber);
    }

    /**
     * Every treasure still in the list and not collected adds twice its score; each remaining life
     * then adds SCORES_FOR_ONE_LIFE.
     */
    private int calculateScoresFromBonuses() {
        int bonusScores = 0;
        for (Treasure spot : level.treasures) {
            if (!spot.collected) {
                bonusScores += spot.getScore() * 2;
                Gdx.app.log(spot.getType().name(), Integer.toString(spot.getScore() * 2));
            }
        }
        Gdx.app.log("bonusesScore", Integer.toString(bonusScores));
        return bonusScores + Constants.SCORES_FOR_ONE_LIFE * numLives;
    }

    /**
     * Returns the index in the passed levels list, or -1 when absent.
     */
    private int levelPassedOrPurchasedId(int levelId) {
        // The position counts entries in list order, so the index can be used directly with get.
        int pos = 0;
        for (LevelsData.LevelData passedLevel : levelsData.getPassedLevelsData()) {
            if (passedLevel.getLevelId() == levelId) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Marks every enemy killed and every snitch and mole collected, which stops their effects once
     * the stage is won.
     */
    private void killAllEnemiesOnStage() {
        for (EnemyBasic enemy : level.enemies) {
            enemy.setKilled(true);
        }
        for (int i = 0; i < level.goldenSnitches.size; i++) {
            level.goldenSnitches.get(i).setCollected(true);
        }
        for (int i = 0; i < level.moles.size; i++) {
            level.moles.get(i).setCollected(true);
        }
    }

    private void writeTreasuresValues() {
    }

    /**
     * Returns null when no uncollected NORMAL treasure of the type exists, since libGDX
     * Array.random returns null on an empty array.
     */
    private Treasure getRandomTreasureForImproveByType(Constants.COLLECTIBLE_TYPE type) {
        Array<Treasure> treasures = new Array<Treasure>();
        for (Treasure treasure : level.treasures) {
            if (treasure.collected) {
                continue;
            }
            if (treasure.getType() == type && treasure.getState() == Treasure.TREASURE_STATE.NORMAL) {
                treasures.add(treasure);
            }
        }
        return treasures.random();
    }

    /**
     * The other three swipe handlers follow the same steps. A short last line or a hand returning
     * home blocks the swipe. For a horizontal last line the pan lock opens again only after the
     * line has grown by MIN_ALLOWED_DIMENSION_FOR_PAN since the last turn. A swipe against the
     * last line's direction erases it; any other swipe turns the hand, or queues the turn when the
     * next cell collides.
     */
    public void onLeftSwipe() {
        if (disableRobotMoving) {
            return;
        }
        robotSleepTimeLeft = 10f;
        //check for minimum accepted cell size
        if (isLastLineEligibleForMoving()) {
            if (level.robot.hand.isReturningToHome) {//not allowed to force changing moving direction
                return;
            }

            //if last line is up-down, don;t check for dimension
            if (level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.NONE && level.robot.hand.getLastLineDirection()
                    != RobotHand.MOVE_DIRECTION.UP && level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.DOWN) {

                // Example: a last line of 120 when the previous turn recorded 72 gives 48, which
                // re-opens panning when the minimum is 48 or less.
                float diff = Math.abs(level.robot.hand.getLastLineDimension().x - level.robot.hand.lastPanLineDimension);
                if (!level.robot.hand.canPan && diff >= Constants.MIN_ALLOWED_DIMENSION_FOR_PAN) {
                    level.robot.hand.canPan = true;
                }
                level.robot.hand.lastPanLineDimension = level.robot.hand.getLastLineDimension().x;
            } else {
                //allow for any dimension
                level.robot.hand.canPan = true;
                level.robot.hand.lastPanLineDimension = 0;
            }

            // Still locked: the swipe is dropped, and the current length stays recorded for the
            // next attempt.
            if (!level.robot.hand.canPan) {
                return;
            }
            level.robot.hand.setCanMove(true);
            // Swiping opposite to a rightward last line erases it at normal speed instead of
            // turning.
            if (level.robot.hand.getLastLineDirection() == RobotHand.MOVE_DIRECTION.RIGHT) {
                level.robot.hand.startErasingLastLine();
                level.robot.hand.setIsNormalErasing(true);
            } else {
                level.robot.hand.setNormalVelocity();
                level.robot.hand.previousMoveDirestion = level.robot.hand.moveDirection;
                // When nextCollidesLeft() reports true the turn is only queued in
                // nextMoveDirection and the movement goes on for now.
                if (level.robot.hand.nextCollidesLeft()) {
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.LEFT;
                } else {
                    level.robot.hand.velocity.set(0, 0);
                    level.robot.hand.moveDirection = RobotHand.MOVE_DIRECTION.LEFT;
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.NONE;
                    // Snaps y to the 24-unit grid so the new line runs along a row; y 110 gives
                    // 110 / 24 = 4.58, rounded to 5, which is 120.
                    level.robot.hand.position.y = Math.round(level.robot.hand.position.y / 24f) * 24;
                    //check for less that min dimension and remove last
                    level.robot.hand.correctLastLine(level.robot.hand.previousMoveDirestion);
                }
                // Creates a line only when the direction has actually changed, which is not the
                // case when the turn was only queued.
                checkForNewLine(RobotHand.MOVE_DIRECTION.LEFT);
            }

            // Locks panning until the line grows enough or a pan ends, so one long gesture cannot
            // turn the hand twice.
            level.robot.hand.canPan = false;
            isLastErasedWithPanic = false;
        }
    }

    /**
     * Mirrors onLeftSwipe: a leftward last line is erased, and the turn is queued when
     * nextCollidesRight() reports true.
     */
    public void onRightSwipe() {
        if (disableRobotMoving) {
            return;
        }
        robotSleepTimeLeft = 10f;
        //check for minimum accepted cell size
        if (isLastLineEligibleForMoving()) {
            if (level.robot.hand.isReturningToHome) {//not allowed to force changing moving direction
                return;
            }
            //if last line is up-down, don;t check for dimension
            if (level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.NONE && level.robot.hand.getLastLineDirection()
                    != RobotHand.MOVE_DIRECTION.UP && level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.DOWN) {

                float diff = Math.abs(level.robot.hand.getLastLineDimension().x - level.robot.hand.lastPanLineDimension);
                if (!level.robot.hand.canPan && diff >= Constants.MIN_ALLOWED_DIMENSION_FOR_PAN) {
                    level.robot.hand.canPan = true;
                }
                level.robot.hand.lastPanLineDimension = level.robot.hand.getLastLineDimension().x;
            } else {
                //allow for any dimension
                level.robot.hand.canPan = true;
                level.robot.hand.lastPanLineDimension = 0;
            }

            if (!level.robot.hand.canPan) {
                return;
            }
            level.robot.hand.setCanMove(true);
            if (level.robot.hand.getLastLineDirection() == RobotHand.MOVE_DIRECTION.LEFT) {
                level.robot.hand.startErasingLastLine();
                level.robot.hand.setIsNormalErasing(true);
            } else {
                level.robot.hand.setNormalVelocity();
                level.robot.hand.previousMoveDirestion = level.robot.hand.moveDirection;
                if (level.robot.hand.nextCollidesRight()) {
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.RIGHT;
                } else {
                    level.robot.hand.velocity.set(0, 0);
                    level.robot.hand.moveDirection = RobotHand.MOVE_DIRECTION.RIGHT;
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.NONE;
                    level.robot.hand.position.y = Math.round(level.robot.hand.position.y / 24f) * 24;
                    //check for less that min dimension and remove last
                    level.robot.hand.correctLastLine(level.robot.hand.previousMoveDirestion);
                }
                checkForNewLine(RobotHand.MOVE_DIRECTION.RIGHT);
            }

            level.robot.hand.canPan = false;
            isLastErasedWithPanic = false;
        }
    }

    /**
     * Mirrors onLeftSwipe on the vertical axis. The length check applies to a vertical last line,
     * a downward last line is erased, and the turn snaps x instead of y.
     */
    public void onUpSwipe() {
        if (disableRobotMoving) {
            return;
        }
        robotSleepTimeLeft = 10f;
        //check for minimum accepted cell size
        if (isLastLineEligibleForMoving()) {
            if (level.robot.hand.isReturningToHome) {//not allowed to force changing moving direction
                return;
            }
            //if last line is left-rigth, don;t check for dimension
            if (level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.NONE && level.robot.hand.getLastLineDirection()
                    != RobotHand.MOVE_DIRECTION.LEFT && level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.RIGHT) {

                float diff = Math.abs(level.robot.hand.getLastLineDimension().y - level.robot.hand.lastPanLineDimension);
                if (!level.robot.hand.canPan && diff >= Constants.MIN_ALLOWED_DIMENSION_FOR_PAN) {
                    level.robot.hand.canPan = true;
                }
                level.robot.hand.lastPanLineDimension = level.robot.hand.getLastLineDimension().y;
            } else {
                //allow for any dimension
                level.robot.hand.canPan = true;
                level.robot.hand.lastPanLineDimension = 0;
            }

            if (!level.robot.hand.canPan) {
                return;
            }
            level.robot.hand.setCanMove(true);
            if (level.robot.hand.getLastLineDirection() == RobotHand.MOVE_DIRECTION.DOWN) {
                level.robot.hand.startErasingLastLine();
                level.robot.hand.setIsNormalErasing(true);
            } else {
                level.robot.hand.setNormalVelocity();
                level.robot.hand.previousMoveDirestion = level.robot.hand.moveDirection;
                if (level.robot.hand.nextCollidesTop()) {
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.UP;
                } else {
                    level.robot.hand.velocity.set(0, 0);
                    level.robot.hand.moveDirection = RobotHand.MOVE_DIRECTION.UP;
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.NONE;
                    // Snaps x to the 24-unit grid so the vertical line runs along a column.
                    level.robot.hand.position.x = Math.round(level.robot.hand.position.x / 24f) * 24;
                    //check for less that min dimension and remove last
                    level.robot.hand.correctLastLine(level.robot.hand.previousMoveDirestion);
                }
                checkForNewLine(RobotHand.MOVE_DIRECTION.UP);
            }

            level.robot.hand.canPan = false;
            isLastErasedWithPanic = false;
        }
    }

    /**
     * Mirrors onUpSwipe: an upward last line is erased, and the turn is queued when
     * nextCollidesBottom() reports true.
     */
    public void onDownSwipe() {
        if (disableRobotMoving) {
            return;
        }
        robotSleepTimeLeft = 10f;
        if (isLastLineEligibleForMoving()) {
            if (level.robot.hand.isReturningToHome) {//not allowed to force changing moving direction
                return;
            }
            //if last line is left-rigth, don;t check for dimension
            if (level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.NONE && level.robot.hand.getLastLineDirection()
                    != RobotHand.MOVE_DIRECTION.LEFT && level.robot.hand.getLastLineDirection() != RobotHand.MOVE_DIRECTION.RIGHT) {

                float diff = Math.abs(level.robot.hand.getLastLineDimension().y - level.robot.hand.lastPanLineDimension);
                if (!level.robot.hand.canPan && diff >= Constants.MIN_ALLOWED_DIMENSION_FOR_PAN) {
                    level.robot.hand.canPan = true;
                }
                level.robot.hand.lastPanLineDimension = level.robot.hand.getLastLineDimension().y;
            } else {
                //allow for any dimension
                level.robot.hand.canPan = true;
                level.robot.hand.lastPanLineDimension = 0;
            }

            if (!level.robot.hand.canPan) {
                return;
            }
            level.robot.hand.setCanMove(true);
            if (level.robot.hand.getLastLineDirection() == RobotHand.MOVE_DIRECTION.UP) {
                level.robot.hand.startErasingLastLine();
                level.robot.hand.setIsNormalErasing(true);
            } else {
                level.robot.hand.setNormalVelocity();
                level.robot.hand.previousMoveDirestion = level.robot.hand.moveDirection;
                if (level.robot.hand.nextCollidesBottom()) {
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.DOWN;
                } else {
                    level.robot.hand.velocity.set(0, 0);
                    level.robot.hand.moveDirection = RobotHand.MOVE_DIRECTION.DOWN;
                    level.robot.hand.nextMoveDirection = RobotHand.MOVE_DIRECTION.NONE;
                    level.robot.hand.position.x = Math.round(level.robot.hand.position.x / 24f) * 24;
                    //check for less that min dimension and remove last
                    level.robot.hand.correctLastLine(level.robot.hand.previousMoveDirestion);
                }
                checkForNewLine(RobotHand.MOVE_DIRECTION.DOWN);
            }

            level.robot.hand.canPan = false;
            isLastErasedWithPanic = false;
        }
    }

    /**
     * Rejects a swipe when the last line is no longer than MIN_LAST_LINE_DIMENSION_FOR_MOVING
     * while lines exist. A panic erase or a manual stop lifts this rule for one swipe.
     */
    private boolean isLastLineEligibleForMoving() {
        if (level.robot.hand.getLastLength() <= Constants.MIN_LAST_LINE_DIMENSION_FOR_MOVING && level.robot.hand.getHandLinesCount() > 0
                && !isLastErasedWithPanic && !level.robot.hand.isManualStopped) {
            return false;
        }
        // isManualStopped is a one-swipe pass, consumed by the first swipe that gets through.
        level.robot.hand.isManualStopped = false;
        return true;
    }

    //enemies freezes
    private void setPauseMovingEnemies() {
        // The enemies stay frozen for ENEMIES_FROZEN_TIME unpaused ticks of stageCountdowns. The
        // first tick runs at once, so a value of 5 unfreezes them about 4 seconds later.
        level.setAllEnemiesFrozen(true);
        frozenEnemiesTimer = Constants.ENEMIES_FROZEN_TIME;

        stageCountdowns.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (pauseStageTimer) {
                    return;
                }

                frozenEnemiesTimer = frozenEnemiesTimer - 1;
                if (frozenEnemiesTimer <= 0) {
                    level.setAllEnemiesFrozen(false);
                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Blocks panic, the power button and all swipes, and draws a fading frost border. After
     * STAGE_FROZEN_TIME unpaused ticks the border fades over one second before the controls come
     * back.
     */
    private void setRobotFrozen() {
        buttonPanic.setTouchable(Touchable.disabled);
        buttonHandPower.setTouchable(Touchable.disabled);
        disableRobotMoving = true;
        frozenTimer = Constants.STAGE_FROZEN_TIME;
        final Table tableFrozenScreen = new Table();

        Image imageTop = new Image(gameUISkin.getDrawable("freez_screen_horizontal"), Scaling.stretch);
        Image imageLeft = new Image(gameUISkin.getDrawable("freez_screen_vertical"), Scaling.stretch);
        Image imageRIght = new Image(gameUISkin.getDrawable("freez_screen_vertical"), Scaling.stretch);
        Image imageBottom = new Image(gameUISkin.getDrawable("freez_screen_horizontal"), Scaling.stretch);

        // Rotating the top and right images by 180 degrees about their centres mirrors the same
        // two textures for the opposite edges.
        imageTop.setOrigin(Align.center);
        imageRIght.setOrigin(Align.center);
        imageTop.rotateBy(180);
        imageRIght.rotateBy(180);
        tableFrozenScreen.add(imageTop).colspan(2);
        tableFrozenScreen.row();
        tableFrozenScreen.add(imageLeft).expandX().left();
        tableFrozenScreen.add(imageRIght);
        tableFrozenScreen.row();
        tableFrozenScreen.add(imageBottom).colspan(2);

        onScreenPowerupsTable.clear();
        // Replaces any infection border; only one overlay is shown at a time.
        tableFrozenScreen.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1)));

        onScreenPowerupsTable.add(tableFrozenScreen).bottom().expandX().fillX();

        AudioManager.instance.play(Assets.instance.sounds.screenFreezed, 0.7f);

        stageCountdowns.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (pauseStageTimer) {
                    return;
                }

                frozenTimer = frozenTimer - 1;
                if (frozenTimer <= 0) {
                    tableFrozenScreen.addAction(

                            Actions.sequence(Actions.alpha(0.3f, 1), Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    onScreenPowerupsTable.clear();
                                    buttonPanic.setTouchable(Touchable.enabled);
                                    buttonHandPower.setTouchable(Touchable.enabled);
                                    disableRobotMoving = false;
                                    // Lets the first swipe after the thaw pass the short-line
                                    // check.
                                    level.robot.hand.isManualStopped = true;
                                }
                            })));

                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Starts or restarts the infection countdown at STAGE_INFECTION_TIME and marks the hand
     * poisoned. The border and sound appear only on a new infection, and when the countdown ends
     * the hand is cured and the border cleared after a one-second fade.
     */
    private void setRobotPoisonInfected() {
        infectedTimer = Constants.STAGE_INFECTION_TIME;

        final Table tableInfectedScreen = new Table();

        Image imageTop = new Image(gameUISkin.getDrawable("infection_screen_horizontal"), Scaling.stretch);
        Image imageLeft = new Image(gameUISkin.getDrawable("infection_screen_vertical"), Scaling.stretch);
        Image imageRIght = new Image(gameUISkin.getDrawable("infection_screen_vertical"), Scaling.stretch);
        Image imageBottom = new Image(gameUISkin.getDrawable("infection_screen_horizontal"), Scaling.stretch);

        imageTop.setOrigin(Align.center);
        imageRIght.setOrigin(Align.center);
        imageTop.rotateBy(180);
        imageRIght.rotateBy(180);
        tableInfectedScreen.add(imageTop).colspan(2);
        tableInfectedScreen.row();
        tableInfectedScreen.add(imageLeft).expandX().left();
        tableInfectedScreen.add(imageRIght);
        tableInfectedScreen.row();
        tableInfectedScreen.add(imageBottom).colspan(2);

        //to show alpha animation only if hand is not infected
        if (!level.robot.hand.isPoisoned()) {
            // Shown only on a fresh infection, so a hand that is already infected keeps its
            // current border instead of getting a second fade.
            tableInfectedScreen.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(1f, 1)));
            onScreenPowerupsTable.clear();
            onScreenPowerupsTable.add(tableInfectedScreen).bottom().expandX().fillX();
            AudioManager.instance.play(Assets.instance.sounds.screenPoisoned, 0.7f);
        }

        // Velocity is reset after the poisoned flag is set, and again after it is cleared at the
        // end.
        level.robot.hand.setPoisoned(true);
        level.robot.hand.setNormalVelocity();

        stageCountdowns.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (pauseStageTimer) {
                    return;
                }

                infectedTimer = infectedTimer - 1;
                if (infectedTimer <= 0) {
                    tableInfectedScreen.addAction(
                            Actions.sequence(Actions.alpha(0.3f, 1),  Actions.run(new Runnable() {

                                @Override
                                public void run() {
                                    level.robot.hand.setPoisoned(false);
                                    level.robot.hand.setNormalVelocity();
                                    onScreenPowerupsTable.clear();
                                }
                            })));
                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Empties the meter in memory, on the button and in the save file, and shows the buy icon
     * again.
     */
    private void setHandPowerUsed() {
        progressHandPowerBefore = 0;
        gameData.setHandPowerProgress(0);
        buttonHandPower.setStyle(gameUISkin.get("button_power_0", ImageButton.ImageButtonStyle.class));
        buyFullPowerIconImage.setVisible(true);
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Makes a new pause dialog each time and keeps it in dialogPauseGame; hand changes and shop
     * requests made in the dialog come back through its listeners.
     */
    public void showPauseDialog() {
        dialogPauseGame = new DialogPauseGame(stage, inputMultiplexer, gameData, currentLevelDefaultData,
                defaultGameData.getRobotHandsShopData(), bundle);
        dialogPauseGame.show();
        pauseStage();
        dialogPauseGame.addCompleteListener(new DialogPauseGame.DialogCompleteListener() {
            @Override
            public void onDialogComplete(DialogPauseGame.BUTTON_CLICKED buttonClicked) {
                // HOME and RETRY save progress, change screen, stop the zombie timers and show an
                // interstitial when randInt(1, 2) returns 1. RESUME and CLOSE unpause in place.
                switch (buttonClicked) {
                    case HOME:
                        JsonGameData.instance.writeGameDataToFile(gameData);
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        level.stopAllZombiesTimers();
                        if (Methods.instance.randInt(1, 2) == 1) {
                            game.myAdsHandler.showInterstital();
                        }
                        break;
                    case CLOSE:
                    case RESUME:
                        pauseStageTimer = false;
                        level.setPauseMoving(false);
                        // Lets the first swipe after resuming pass the short-line check.
                        level.robot.hand.isManualStopped = true;
                        break;
                    case RETRY:
                        JsonGameData.instance.writeGameDataToFile(gameData);
                        ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new PlayScreen(game, currentLevelDefaultData, defaultGameData, levelNumber, bundle), transition);
                        level.stopAllZombiesTimers();
                        if (Methods.instance.randInt(1, 2) == 1) {
                            game.myAdsHandler.showInterstital();
                        }
                        break;
                }
            }
        });
        dialogPauseGame.addHandMountedListener(new SelectHandTable.HandMountedListener() {
            @Override
            public void onHandChanged(RobotHand.TYPE type) {
                setHandMounted(type);
            }
        });
        dialogPauseGame.addOpenShopListener(new DialogPauseGame.OpenShopListener() {
            @Override
            public void onOpenShopDialog(DialogShop.SHOP_TAB tab) {
                createShopDialog(tab, true);
            }
        });
    }

    /**
     * Does nothing when the hand is already mounted. Otherwise it takes the new hand's reload
     * amount, empties the meter, updates the power button (hidden for the basic hand) and saves.
     */
    private void setHandMounted(RobotHand.TYPE newHand) {
        if (level.robot.hand.getType() != newHand) {
            level.robot.hand.setType(newHand);
            currentHandReloadTreasure = getHandMaxReloadTreasure(newHand);//update reload treasure level
            gameData.setHandPowerProgress(0);
            progressHandPowerBefore = 0;
            if (newHand == RobotHand.TYPE.BASIC) {
                buttonHandPower.setVisible(false);
            } else {
                buttonHandPower.setVisible(true);
                buyFullPowerIconImage.setVisible(true);
                powerButtonIconImage.setDrawable(gameUISkin.getDrawable(getPowerButtonIconName(level.robot.hand.getType())));
                buttonHandPower.setStyle(gameUISkin.get("button_power_0", ImageButton.ImageButtonStyle.class));
                buttonHandPower.clearActions();
            }
            JsonGameData.instance.writeGameDataToFile(gameData);
        }
    }

    /**
     * Pauses the clocks and the Level, and stops the hand unless it is already returning home.
     */
    private void pauseStage() {
        pauseStageTimer = true;
        level.setPauseMoving(true);
        if (!level.robot.hand.isReturningToHome) {
            level.robot.hand.onlyStopMovingHand();
        }
    }

    /**
     * The right button resumes play. The left one stops the zombie timers and starts the game-over
     * flow 0.9 seconds later, once the dialog has hidden.
     */
    public void crateQuitDialog() {

        pauseStage();
        final DialogQuitGame dialog = new DialogQuitGame(stage, inputMultiplexer, bundle);
        dialog.show();

        dialog.setRightClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                pauseStageTimer = false;
                level.setPauseMoving(false);
            }
        });

        dialog.setLeftClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                level.stopAllZombiesTimers();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });
    }

    /**
     * Nothing happens when the direction did not change. Turning back against the previous
     * direction while erasing ends the erase; any other change starts a new line in the new
     * direction.
     */
    private void checkForNewLine(RobotHand.MOVE_DIRECTION newDirection) {
        if (level.robot.hand.previousMoveDirestion != level.robot.hand.moveDirection) {
            if (level.robot.hand.previousMoveDirestion
                    == level.robot.hand.getOppositeDirection(newDirection) && level.robot.hand.isErasing) {
                level.robot.hand.isErasing = false;
            } else {
                level.robot.hand.createNewLine(newDirection);
            }
        }
    }

    /**
     * Values outside 0 to 3 show the three-lives image.
     */
    private void updateNumLivesImage(int lives) {
        switch (lives) {
            case 0:
                imageEnergy.setDrawable(gameUISkin.getDrawable("lives0"));
                break;
            case 1:
                imageEnergy.setDrawable(gameUISkin.getDrawable("lives1"));
                break;
            case 2:
                imageEnergy.setDrawable(gameUISkin.getDrawable("lives2"));
                break;
            case 3:
                imageEnergy.setDrawable(gameUISkin.getDrawable("lives3"));
                break;
            default:
                imageEnergy.setDrawable(gameUISkin.getDrawable("lives3"));
                break;
        }
    }

    /**
     * The purchase restores one life, hides the dialog and, 0.9 seconds later, shows the
     * extra-energy transition whose end resumes play. Closing or pressing back leads to game over.
     * The out-of-gold, out-of-time and out-of-snitch dialogs below follow the same pattern.
     */
    private void createOutOfEnergyDialog() {
        final DialogOutOfEnergy dialog = new DialogOutOfEnergy(game, stage, inputMultiplexer, bundle);
        dialog.show();
        pauseStageTimer = true;
        level.setPauseMoving(true);

        // The totals board stays up while the dialog is open, so a shop opened from here is given
        // false to avoid stacking a second board.
        showTotalDiamondsBoard();

        dialog.setBuyEnergyListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (gameData.getTotalDiamonds() >= DialogOutOfEnergy.DIAMONDS_COST) { // has enough diamonds
                    numLives = 1;
                    updateNumLivesImage(numLives);
                    dialog.hideDialog();
                    // The delay leaves time for the dialog to hide before the transition appears.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            TransitionExtraEnergy transition = new TransitionExtraEnergy(inputMultiplexer, stage, bundle);
                            transition.show();
                            transition.addCompleteListener(new TransitionCompleteListener() {
                                @Override
                                public void onTransitionComplete() {
                                    pauseStageTimer = false;
                                    level.setPauseMoving(false);
                                }
                            });
                        }
                    }, 0.9f);
                    removeTotalDiamondsBoard();

                    //update total diamonds
                    gameData.setTotalDiamonds(gameData.getTotalDiamonds() - DialogOutOfEnergy.DIAMONDS_COST);
                    // The deduction is saved to file at once so it persists even if the app closes
                    // before the stage ends.
                    totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                    JsonGameData.instance.writeGameDataToFile(gameData);
                } else {//open shop dialog for buying diamonds
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, false);
                }
            }
        });

        dialog.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        // Each watched reward video adds one diamond and updates both the board and the HUD
        // counter.
        dialog.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });
    }

    /**
     * The purchase adds extra treasures through the Level and recounts the remaining ones; the
     * rest follows createOutOfEnergyDialog.
     */
    private void createOutOfGoldDialog() {
        final DialogOutOfGold dialog = new DialogOutOfGold(game, stage, inputMultiplexer, bundle);
        dialog.show();
        pauseStageTimer = true;
        level.setPauseMoving(true);

        showTotalDiamondsBoard();

        dialog.setBuyGoldListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (gameData.getTotalDiamonds() >= DialogOutOfGold.DIAMONDS_COST) { // has enough diamonds
                    level.addExtraTreasuresOnStage();
                    // After extra treasures are added, the remaining count is recounted from the
                    // treasures in the list not yet collected (collected ones stay until freed).
                    numRemainingTreasures = 0;
                    for (Treasure treasure : level.treasures) {
                        if (!treasure.collected) {
                            numRemainingTreasures++;
                        }
                    }
                    dialog.hideDialog();
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            TransitionExtraGold transition = new TransitionExtraGold(inputMultiplexer, stage, bundle);
                            transition.show();
                            transition.addCompleteListener(new TransitionCompleteListener() {
                                @Override
                                public void onTransitionComplete() {
                                    pauseStageTimer = false;
                                    level.setPauseMoving(false);
                                }
                            });
                        }
                    }, 0.9f);
                    removeTotalDiamondsBoard();

                    //update total diamonds
                    gameData.setTotalDiamonds(gameData.getTotalDiamonds() - DialogOutOfGold.DIAMONDS_COST);
                    totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                    if (currentLevelDefaultData.getMission().getClearStage() == 1) {
                        missionBoard.updateClearStageLabelText(Integer.toString(numRemainingTreasures));
                    }
                    JsonGameData.instance.writeGameDataToFile(gameData);
                } else {//open shop dialog for buying diamonds
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, false);
                }
            }
        });

        dialog.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });
    }

    /**
     * The purchase sets the clock to GET_EXTRA_TIME_VALUE and schedules a new countdown; the rest
     * follows createOutOfEnergyDialog.
     */
    private void createOutOfTimeDialog() {
        final DialogOutOfTime dialog = new DialogOutOfTime(game, stage, inputMultiplexer, bundle);
        dialog.show();
        pauseStageTimer = true;
        level.setPauseMoving(true);

        showTotalDiamondsBoard();

        dialog.setBuyTimeListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without enough diamonds the shop opens and the dialog stays, so the clock does
                // not restart.
                if (gameData.getTotalDiamonds() < DialogOutOfTime.DIAMONDS_COST) { // open shop dialog for buying diamonds
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, false);
                    return;
                }
                stageTimer = Constants.GET_EXTRA_TIME_VALUE;
                missionBoard.updateTimerLabelText(Methods.convertSecondsToTime(stageTimer));
                // The earlier countdown cancelled itself at zero, so this new task is the only
                // stage clock; it stays paused until the transition ends.
                setStageTimer();
                dialog.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        TransitionExtraTime transition = new TransitionExtraTime(inputMultiplexer, stage, bundle);
                        transition.show();
                        transition.addCompleteListener(new TransitionCompleteListener() {
                            @Override
                            public void onTransitionComplete() {
                                pauseStageTimer = false;
                                level.setPauseMoving(false);
                            }
                        });
                    }
                }, 0.9f);
                removeTotalDiamondsBoard();
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() - DialogOutOfTime.DIAMONDS_COST);
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
            }
        });

        dialog.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });
    }

    /**
     * Offers the missing snitches for a price scaled by their number; the rest follows
     * createOutOfEnergyDialog.
     */
    private void createOutOfSnitchDialog(int missingSnitches) {
        final DialogOutOfSnitch dialog = new DialogOutOfSnitch(game, stage, inputMultiplexer, missingSnitches, bundle);
        dialog.show();
        pauseStageTimer = true;
        level.setPauseMoving(true);

        showTotalDiamondsBoard();

        dialog.setBuySnitchListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Example: 2 missing snitches cost 2 times DIAMONDS_COST.
                int totalDiamondsToSpend = missingSnitches * DialogOutOfSnitch.DIAMONDS_COST;
                if (gameData.getTotalDiamonds() >= totalDiamondsToSpend) { // has enough diamonds
                    // true requeues every golden snitch, so the ones that expired can be caught
                    // again.
                    level.queueAllGoldenSnitch(true);
                    dialog.hideDialog();
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            TransitionExtraSnitch transition = new TransitionExtraSnitch(inputMultiplexer, stage, bundle);
                            transition.show();
                            transition.addCompleteListener(new TransitionCompleteListener() {
                                @Override
                                public void onTransitionComplete() {
                                    pauseStageTimer = false;
                                    level.setPauseMoving(false);
                                }
                            });
                        }
                    }, 0.9f);
                    removeTotalDiamondsBoard();

                    //update total diamonds
                    gameData.setTotalDiamonds(gameData.getTotalDiamonds() - (missingSnitches * DialogOutOfSnitch.DIAMONDS_COST));
                    totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                    if (currentLevelDefaultData.getMission().getClearStage() == 1) {
                        missionBoard.updateClearStageLabelText(Integer.toString(numRemainingTreasures));
                    }
                    JsonGameData.instance.writeGameDataToFile(gameData);
                } else {//open shop dialog for buying diamonds
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, false);
                }
            }
        });

        dialog.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                dialog.hideDialog();
                removeTotalDiamondsBoard();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        createTransitionGameOver();
                    }
                }, 0.9f);
            }
        });

        dialog.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });
    }

    /**
     * Records a failed level event, stops swipes and zombie timers, plays the game-over transition
     * and the failed sound, and then decides between an offer and the plain failed dialog.
     * gameData is written to file in every case.
     */
    private void createTransitionGameOver() {

        //write to firebase event before killing
        game.firebaseRequests.onFirebaseLevelEvent(levelNumber, false, numStagePlayed);

        disableRobotMoving = true;
        level.stopAllZombiesTimers();
        TransitionGameOver transition = new TransitionGameOver(inputMultiplexer, stage);
        transition.show();
        AudioManager.instance.stopMusic();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.instance.play(Assets.instance.sounds.stageFailed);
            }
        }, 0.2f);

        onScreenPowerupsTable.clear();
        transition.addCompleteListener(new TransitionCompleteListener() {
            @Override
            public void onTransitionComplete() {
                boolean offerCreated = false;

                // Offers appear on the 3rd play, with 10 percent off, and from the 5th play on,
                // with 20 percent off; the 4th play and the first two show the plain dialog.
                if (numStagePlayed == 3 || numStagePlayed >= 5) {

                    int discount;
                    if (numStagePlayed == 3) {
                        discount = 10;
                    } else {
                        discount = 20;
                    }

                    // A missing suggested hand is offered before any robot; with nothing left to
                    // offer the plain failed dialog is shown.
                    RobotHand.TYPE missingHand = getMissingSuggestedHand();
                    if (missingHand != null) {
                        //upsale hand offer
                        createHandOfferDialog(missingHand, discount);

                        // The offer is saved with its start time and discount, and the file is
                        // written at once.
                        GameData.HandRobotOffer offer = new GameData.HandRobotOffer();
                        offer.setHandType(missingHand);
                        offer.setRobotType(null);
                        offer.setOfferStarDate((new Date()).getTime());
                        offer.setDiscount(discount);

                        gameData.setHandRobotOffer(offer);
                        JsonGameData.instance.writeGameDataToFile(gameData);
                        offerCreated = true;
                    } else {
                        //upsale robot offer
                        Robot.TYPE missingRobot = getMissingRobot();
                        if(missingRobot==null){
                            //everything is bought and no offer for fail dialog, so show regular failed
                            createStageFailedDialog();
                        }else{
                            //Robot offer type exists
                            createRobotOfferDialog(missingRobot,discount);
                            GameData.HandRobotOffer offer = new GameData.HandRobotOffer();
                            offer.setHandType(null);
                            offer.setRobotType(missingRobot);
                            offer.setOfferStarDate((new Date()).getTime());
                            offer.setDiscount(discount);

                            gameData.setHandRobotOffer(offer);
                            JsonGameData.instance.writeGameDataToFile(gameData);
                            offerCreated = true;
                        }
                    }
                }else{
                    //show failed dialog
                    createStageFailedDialog();
                }

                if (!offerCreated) {
                    JsonGameData.instance.writeGameDataToFile(gameData);
                }
            }
        });
    }

    /**
     * The buy button spends diamonds at the offered price, marks the robot owned and mounts it,
     * clears the saved offer and goes to the levels screen 0.9 seconds later. Without enough
     * diamonds it opens the diamonds shop with the totals board.
     */
    private void createRobotOfferDialog(Robot.TYPE offerRobotType, int discount) {
        DialogRobotOffer dialogRobotOffer = new DialogRobotOffer(offerRobotType, defaultGameData, discount,
                stage, inputMultiplexer, bundle);
        dialogRobotOffer.show();

        dialogRobotOffer.addBuyHandClickedListener(new DialogRobotOffer.BuyClickedListener() {
            @Override
            public void onBuyClicked(Robot.TYPE type, int price) {
                if (gameData.getTotalDiamonds() >= price) {
                    // BUY ROBOT OFFER
                    //MARK AS PURCHASED
                    for (GameData.OwnedRobotInfo info : gameData.getOwnedRobots()) {
                        if (info.getType() == type) {
                            info.setPurchased(true);
                        }
                    }
                    //MOUNT ROBOT
                    level.robot.setType(type);
                    gameData.setActiveRobot(type);
                    //REDUCE DIAMONDS
                    gameData.setTotalDiamonds(gameData.getTotalDiamonds() - price);

                    //RESET OFFER
                    GameData.HandRobotOffer offer = new GameData.HandRobotOffer();
                    // An offer with no types, no start date and no discount marks that no offer is
                    // pending.
                    offer.setHandType(null);
                    offer.setRobotType(null);
                    offer.setOfferStarDate(0);
                    offer.setDiscount(0);
                    gameData.setHandRobotOffer(offer);
                    //UPDATE LABELS
                    totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                    totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                    JsonGameData.instance.writeGameDataToFile(gameData);

                    new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                    dialogRobotOffer.hideDialog();
                    // Keeps the buy button from being pressed again while the screen change is
                    // pending.
                    dialogRobotOffer.buttonBuyNow.setTouchable(Touchable.disabled);
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                            game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        }
                    }, 0.9f);
                } else {
                    // OPEN BUY DIAMONDS DIALOG
                    createShopDialog(DialogShop.SHOP_TAB.DIAMONDS, true);
                }
            }
        });

        // Retry restarts this level 0.9 seconds after the dialog starts hiding.
        dialogRobotOffer.setRetryListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogRobotOffer.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new PlayScreen(game, currentLevelDefaultData, defaultGameData, levelNumber, bundle),
                                transitionFade);
                        dialogRobotOffer.buttonRetry.setTouchable(Touchable.disabled);
                    }
                }, 0.9f);
            }
        });

        // Closing goes to the levels screen after only 0.2 seconds.
        dialogRobotOffer.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogRobotOffer.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        dialogRobotOffer.closeButton.setTouchable(Touchable.disabled);
                    }
                }, 0.2f);
            }
        });
    }

    /**
     * Returns the first suggested hand for this level that is not purchased, or null when the
     * level suggests none or all are bought.
     */
    private RobotHand.TYPE getMissingSuggestedHand() {
        if (currentLevelDefaultData.getSuggestedHands() != null) {
            for (RobotHand.TYPE suggestedHand : currentLevelDefaultData.getSuggestedHands()) {
                if (!isHandPurchased(suggestedHand)) {
                    return suggestedHand;
                }
            }
        }
        return null;
    }

    /**
     * A hand missing from the owned list counts as not purchased.
     */
    private boolean isHandPurchased(RobotHand.TYPE type) {
        boolean purchased = false;
        for (GameData.OwnedHandInfo handInfo : gameData.getOwnedHands()) {
            if (handInfo.getType() == type) {
                if (handInfo.isPurchased()) {
                    purchased = true;
                }
            }
        }
        return purchased;
    }

    /**
     * Returns the first robot in the owned list that is not purchased, or null when every listed
     * robot is bought.
     */
    private Robot.TYPE getMissingRobot() {
        for (GameData.OwnedRobotInfo robotInfo : gameData.getOwnedRobots()) {
            if (!robotInfo.isPurchased()) {
                return robotInfo.getType();
            }
        }
        return null;
    }

    /**
     * Same flow as createRobotOfferDialog, but hands are paid in coins and the coins tab opens
     * when the coins are not enough.
     */
    private void createHandOfferDialog(RobotHand.TYPE offerHandType, int discount) {
        DialogHandOffer dialogHandOffer = new DialogHandOffer(offerHandType, defaultGameData, discount,
                stage, inputMultiplexer, bundle);
        dialogHandOffer.show();

        dialogHandOffer.addBuyHandClickedListener(new DialogHandOffer.BuyClickedListener() {
            @Override
            public void onBuyClicked(RobotHand.TYPE type, int price) {
                if (gameData.getTotalCoins() >= price) {
                    // BUY HAND OFFER
                    //MARK AS PURCHASED
                    for (GameData.OwnedHandInfo info : gameData.getOwnedHands()) {
                        if (info.getType() == type) {
                            info.setPurchased(true);
                        }
                    }
                    //MOUNT HAND
                    setHandMounted(type);
                    // setHandMounted has already saved; the active hand, the coin deduction and
                    // the offer reset are saved by the write below.
                    gameData.setActiveHand(type);
                    //REDUCE COINS
                    gameData.setTotalCoins(gameData.getTotalCoins() - price);

                    //RESET HAND OFFER
                    GameData.HandRobotOffer offer = new GameData.HandRobotOffer();
                    offer.setHandType(null);
                    offer.setRobotType(null);
                    offer.setOfferStarDate(0);
                    offer.setDiscount(0);
                    gameData.setHandRobotOffer(offer);
                    //UPDATE LABELS
                    totalCoinsShop.setText(Integer.toString(gameData.getTotalCoins()));
                    totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
                    JsonGameData.instance.writeGameDataToFile(gameData);
                    new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();

                    dialogHandOffer.hideDialog();
                    dialogHandOffer.buttonBuyNow.setTouchable(Touchable.disabled);
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                            game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        }
                    }, 0.9f);
                } else {
                    // OPEN BUY COINS DIALOG
                    createShopDialog(DialogShop.SHOP_TAB.COINS, true);
                }
            }
        });

        dialogHandOffer.setRetryListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogHandOffer.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new PlayScreen(game, currentLevelDefaultData, defaultGameData, levelNumber, bundle),
                                transitionFade);
                        dialogHandOffer.buttonRetry.setTouchable(Touchable.disabled);
                    }
                }, 0.9f);
            }
        });

        dialogHandOffer.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogHandOffer.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        dialogHandOffer.closeButton.setTouchable(Touchable.disabled);
                    }
                }, 0.2f);
            }
        });
    }

    //create Game Over - Stage Failed Dialog
    private void createStageFailedDialog() {
        // newLevel is true when the level has never been passed or bought.
        boolean newLevel = levelDataPosInArray == -1;
        dialogStageFailed = new DialogStageFailed(stage, inputMultiplexer, bundle,newLevel);
        dialogStageFailed.show();

        dialogStageFailed.setRetryListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A second tap or back press while the dialog slides out switches nothing more.
                if (!dialogStageFailed.isShowing()) return;
                dialogStageFailed.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.myAdsHandler.showInterstital();
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new PlayScreen(game, currentLevelDefaultData, defaultGameData, levelNumber, bundle),
                                transitionFade);
                        dialogStageFailed.buttonRetry.setTouchable(Touchable.disabled);
                    }
                }, 0.35f);
            }
        });

        dialogStageFailed.setBuyLevelListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The result arrives asynchronously in PurchaseLevelListened, which was registered
                // in init.
                game.getInAppPurchaseSystem().requestPurchase(InAppPurchaseSystem.PURCHASE_TYPE.SKU_DIGGI_UNLOCK_LEVEL.value);
            }
        });

        dialogStageFailed.setCloseDialogListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!dialogStageFailed.isShowing()) return;
                dialogStageFailed.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.myAdsHandler.showInterstital();
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                        dialogStageFailed.closeButton.setTouchable(Touchable.disabled);
                    }
                }, 0.35f);
            }
        });

        dialogStageFailed.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                if (!dialogStageFailed.isShowing()) return;
                dialogStageFailed.hideDialog();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        game.myAdsHandler.showInterstital();
                        ScreenTransitionFade transitionFade = ScreenTransitionFade.init(0.5f);
                        game.setScreen(new LevelsScreen(game, 0, bundle), transitionFade);
                    }
                }, 0.35f);
            }
        });

    }

    private void performStageFailed() {
    }

    //create Shop Dialog
    private void createShopDialog(DialogShop.SHOP_TAB tabSelected, boolean showDiamonds) {
        // showDiamonds adds the totals board on open and removes it on back or completion; callers
        // that already show a board pass false.
        final DialogShop dialogShop = new DialogShop(game, this, tabSelected, gameData, defaultGameData, stage, inputMultiplexer, false,
                bundle);
        dialogShop.show();
        if (showDiamonds) {
            showTotalDiamondsBoard();
        }
        // Each watched reward video adds one diamond and updates both counters.
        dialogShop.addRewardVideoCompleteListener(new DialogOutOfTime.VideoRewardCompleteListener() {
            @Override
            public void onVideoRewardComplete() {
                gameData.setTotalDiamonds(gameData.getTotalDiamonds() + 1);
                totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
                totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
                JsonGameData.instance.writeGameDataToFile(gameData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }
        });
        dialogShop.addBackButtonPressedListener(new DialogBackButtonListener() {
            @Override
            public void onBackButtonPressed() {
                dialogShop.hideDialog();
                if (showDiamonds) {
                    removeTotalDiamondsBoard();
                }
            }
        });
        dialogShop.addCompleteListener(new DialogCompleteListener() {
            @Override
            public void onDialogComplete() {
                if (showDiamonds) {
                    removeTotalDiamondsBoard();
                }

                // A hand may have been bought in the shop, so a pause dialog still on screen
                // rebuilds its hands table.
                if (dialogPauseGame != null && dialogPauseGame.isShowing()) {
                    dialogPauseGame.createHandsTable();
                }
            }
        });
    }

    /**
     * Called after a shop order; only the counters are refreshed from gameData here.
     */
    @Override
    public void onCoinsOrderCompleted(DefaultGameData.CoinsShopData data) {
        totalCoinsShop.setText(Integer.toString(gameData.getTotalCoins()));
        totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
        totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
        totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
    }

    /**
     * Updates the board and the HUD counter after a diamond purchase.
     */
    @Override
    public void onDiamondsOrderCompleted() {
        totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
        totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
    }

    /**
     * Updates the coin counters after a hand purchase.
     */
    @Override
    public void onHandOrderCompleted(DefaultGameData.HandShopData data) {
        totalCoinsShop.setText(Integer.toString(gameData.getTotalCoins()));
        totalCoins.setText(Integer.toString(gameData.getTotalCoins()));
    }

    /**
     * Updates the diamond counters after a robot purchase.
     */
    @Override
    public void onRobotOrderCompleted(DefaultGameData.RobotShopData data) {
        totalDiamondsShop.setText(Integer.toString(gameData.getTotalDiamonds()));
        totalDiamonds.setText(Integer.toString(gameData.getTotalDiamonds()));
    }

    /**
     * Mounts the hand as in the pause dialog, and saves a zero meter again.
     */
    @Override
    public void onHandMounted(DefaultGameData.HandShopData data) {
        setHandMounted(data.getHandType());
        gameData.setHandPowerProgress(0);
        JsonGameData.instance.writeGameDataToFile(gameData);
    }

    /**
     * Changes the robot's look for this stage only; nothing is saved here.
     */
    @Override
    public void onRobotMounted(DefaultGameData.RobotShopData data) {
        level.robot.setType(data.getRobotType());
    }

    //listener when user want to buy current level
    class PurchaseLevelListened implements DirectedGame.PurchaseListener {
        /**
         * On a level purchase the level is stored as bought and a success message shows; any other
         * result shows the transaction error.
         */
        @Override
        public void onPurchase(InAppPurchaseSystem.PURCHASE_TYPE type) {
            switch (type) {
                case SKU_DIGGI_UNLOCK_LEVEL:
                    buyCurrentStage();
                    new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                    break;
                case ERROR:
                    new TransitionMessage(bundle.get("dialog.shop.transaction.error"), stage).show();
                    break;
                default:
                    new TransitionMessage(bundle.get("dialog.shop.transaction.error"), stage).show();
                    break;
            }

            // The failed dialog is hidden when it exists, before the screen change.
            if (dialogStageFailed != null) {
                dialogStageFailed.hideDialog();
            }

            // Whether the purchase succeeded or failed, the game goes to the levels screen 0.35
            // seconds later.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    game.setScreen(new LevelsScreen(game, 0, bundle),
                            ScreenTransitionFade.init(0.5f));
                }
            }, 0.35f);
        }
    }
}
