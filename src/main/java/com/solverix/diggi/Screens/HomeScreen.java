/*
 * Runs the main menu: on show it loads or creates the local game data files, picks a language
 * bundle, and either forwards to the story screen on first launch or builds a scene2d stage with
 * logo, play, settings and social buttons. Button listeners lead to the levels screen, to share
 * requests, or to a settings dialog that can swap language skins and rewrite the saved data. After
 * the stage is built, the referral service is asked for rewards; its callback adds diamonds and
 * shows a dialog while the play button is blocked. Back or escape opens a quit dialog through an
 * input multiplexer that gives the stage the first chance at each event.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.solverix.diggi.Components.DialogCompleteListener;
import com.solverix.diggi.Components.DialogHowToPlay;
import com.solverix.diggi.Components.DialogReferralReward;
import com.solverix.diggi.Components.DialogSettings;
import com.solverix.diggi.Components.DialogYesNo;
import com.solverix.diggi.Components.ImageButtonCustom;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.LanguageManager;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Main menu screen
 * User can change settings, play a level and share with friends
 */
public class HomeScreen extends AbstractGameScreen implements DirectedGame.BranchCallback {

    /**
     * Created in show only after the first-launch check, then shared by render, resize, hide and
     * every dialog opened from this screen.
     */
    private Stage stage;
    private GamePreferences prefs;
    private I18NBundle bundle;

    private DefaultGameData defaultGameData;
    /**
     * In-memory copy of the saved game data; written back to file whenever diamonds or the active
     * language change.
     */
    private GameData gameData;

    private Skin homeUISkin;

    /**
     * Kept between back presses so a dialog that is still showing is reused instead of a second
     * one being stacked over it.
     */
    private DialogYesNo dialogYesNo;
    DialogSettings dialogSettings;

    //disables the play button while the referral reward dialog is open
    private boolean playButtonEnableToClick;

    public HomeScreen(DirectedGame game) {
        super(game);
    }

    @Override
    public void show() {
        // Reset on every show so play is clickable until a referral reward dialog turns it off.
        playButtonEnableToClick = true;
        gameData = new GameData();
        // Must be read before prepareGameFiles, because on first run getFirstLocale iterates this
        // data's language list.
        defaultGameData = JsonGameData.instance.readDefaultGameDataFromFile();
        prepareGameFiles();
        // Runs after prepareGameFiles because the active locale comes from the game data just
        // loaded or created.
        bundle = LanguageManager.getI18NBundle(Assets.instance.assetManager, gameData.getActiveLocale());
        prefs = GamePreferences.instance;
        prefs.load();

        //show intro story if the game is runned first time
        if (!prefs.isStoryShown) {
            // The flag is saved before switching screens, so the story is shown on one launch
            // only.
            prefs.isStoryShown = true;
            prefs.save();
            ScreenTransitionFade fade = ScreenTransitionFade.init(0.5f);
            // Returning here skips stage creation, music and the referral check for this show.
            game.setScreen(new StoryScreen(game, false, defaultGameData, bundle), fade);
            return;
        }

        //create stage and a viewport
        stage = new Stage(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        stage.setViewport(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));

        //create game components, play music and set identity for Branch.io
        createHomeScreenComponents();
        AudioManager.instance.play(Assets.instance.music.backgroundHome);
        startHomeMusicWithDelay();
        // Catching the back key lets Android back reach backProcessor and open the quit dialog.
        Gdx.input.setCatchBackKey(true);

        //create user unique identity once
        if (prefs.branchIdentity.equals("")) {
            // A random UUID is generated only while the stored identity is empty, and it is
            // persisted so later launches send the same identity to the referral service.
            prefs.branchIdentity = UUID.randomUUID().toString();
            prefs.save();
        }

        //branch.io to check cloud for unused referral rewards
        game.branchRequests.setIdentity(prefs.branchIdentity);
        // Passes this screen as callback; any result arrives in rewardUserForReferralCallback.
        game.branchRequests.checkForReferralRewards(this);
    }

    /**
     * Stops whatever music is playing, then schedules backgroundHome on the libGDX Timer 0.2
     * seconds later.
     */
    private void startHomeMusicWithDelay() {
        AudioManager.instance.stopMusic();

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                AudioManager.instance.play(Assets.instance.music.backgroundHome);
            }
        }, 0.2f);
    }

    /**
     * Builds screen components
     */
    private void createHomeScreenComponents() {
        // Removes any actors left on the stage before the layout is added.
        stage.clear();
        homeUISkin = Assets.instance.skinHomeUI;

        //root layout table
        Table rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.align(Align.top);

        //main logo text
        Image logo = new Image(homeUISkin.getDrawable("logo"));

        //background layer
        Image mainBackground = new Image(homeUISkin.getDrawable("main_background"));
        Image logoDiamond = new Image(homeUISkin.getDrawable("logo_diamond"), Scaling.none);
        Image logoGlow = new Image(homeUISkin.getDrawable("logo_glow"), Scaling.none);
        // Origin at the image centre so the rotation spins the glow in place; repeat(-1) loops it
        // forever at one full turn per 7 seconds.
        logoGlow.setOrigin(logoGlow.getWidth() / 2.0f, logoGlow.getHeight() / 2.0f);
        logoGlow.addAction(Actions.repeat(-1, Actions.rotateBy(360.0f, 7.0f)));

        //button play
        ImageButtonCustom buttonPlay = new ImageButtonCustom(homeUISkin, "button_play", ImageButtonCustom.Animation.SCALE_CENTER);
        buttonPlay.addListener(new onPlayListener());

        //logo and logo diamond table
        Table logoTable = new Table();

        Table box = new Table();
        // Padding order is top, left, bottom, right: 270 at the bottom and 87 at the right move
        // the diamond up and left inside the box aligned to the right.
        box.align(Align.right).pad(0.0f, 0.0f, 270.0f, 87.0f);
        box.stack(logoGlow, logoDiamond);

        // Stacking overlays the diamond box on the logo in the same cell.
        logoTable.stack(logo, box).expandX().fillX();

        //table for ground texture and social buttons
        Table bottomTable = new Table();

        //table for play button
        Table tableButtonPlay = new Table();
        tableButtonPlay.setFillParent(true);
        // The play button sits centred in a table that fills its parent, and the 230 bottom pad
        // raises it above centre.
        tableButtonPlay.add(buttonPlay).padBottom(230.0f);

        //social buttons
        ImageButtonCustom buttonFacebook = new ImageButtonCustom(homeUISkin, "button_facebook", ImageButtonCustom.Animation.SCALE_CENTER);
        ImageButtonCustom buttonInstagram = new ImageButtonCustom(homeUISkin, "button_instagram", ImageButtonCustom.Animation.SCALE_CENTER);
        ImageButtonCustom buttonSettings = new ImageButtonCustom(homeUISkin, "button_settings", ImageButtonCustom.Animation.SCALE_CENTER);

        buttonSettings.addListener(new onSettingsListener());
        buttonFacebook.addListener(new onFacebookListener());
        // The Instagram-styled button is wired to the share request.
        buttonInstagram.addListener(new onShareListener());

        //table for social buttons
        Table buttonSocialTable = new Table();
        // expandX lets the settings cell take all spare width, keeping settings at the left and
        // pushing the other two buttons to the right edge.
        buttonSocialTable.add(buttonSettings).expandX().align(Align.left).padLeft(50.0f);
        buttonSocialTable.add(buttonInstagram).padRight(25.0f);
        buttonSocialTable.add(buttonFacebook).padRight(60.0f);
        buttonSocialTable.align(Align.bottom).padBottom(50.0f);

        //group all into a bottom table
        bottomTable.stack(mainBackground, tableButtonPlay, buttonSocialTable).expandX().fillX();
        //group all into a root table
        rootTable.add(logoTable).align(Align.top).expandX().fillX();
        rootTable.row();
        rootTable.add(bottomTable).expandX().fillX();

        //add to a stage
        stage.addActor(rootTable);
    }

    //create JSON files if no files(first time run)
    private void prepareGameFiles() {
        //check if data files exist
        //if not exists file "game_data" inside folder /bin
        //create a new game data
        FileHandle file = Gdx.files.local("bin/game_data");
        // First run: the default data makes DIGGI and BASIC active and marks both as purchased and
        // unlocked, with the language taken from the device.
        if (!file.exists()) {
            gameData = new GameData();

            gameData.setActiveRobot(Robot.TYPE.DIGGI);
            gameData.setActiveHand(RobotHand.TYPE.BASIC);
            gameData.setActiveLocale(getFirstLocale());

            ArrayList<GameData.OwnedRobotInfo> ownedRobotInfoList = new ArrayList<>();
            GameData.OwnedRobotInfo ownedRobotData = new GameData.OwnedRobotInfo();
            ownedRobotData.setType(Robot.TYPE.DIGGI);
            ownedRobotData.setPurchased(true);
            ownedRobotData.setUnlocked(true);
            ownedRobotInfoList.add(ownedRobotData);
            gameData.setOwnedRobots(ownedRobotInfoList);

            ArrayList<GameData.OwnedHandInfo> ownedHandInfoList = new ArrayList<>();
            GameData.OwnedHandInfo ownedHandData = new GameData.OwnedHandInfo();
            ownedHandData.setType(RobotHand.TYPE.BASIC);
            ownedHandData.setPurchased(true);
            ownedHandData.setUnlocked(true);
            ownedHandInfoList.add(ownedHandData);
            gameData.setOwnedHands(ownedHandInfoList);

            JsonGameData.instance.writeGameDataToFile(gameData);
        } else {
            // Existing file: the saved data replaces the GameData created in show.
            gameData = JsonGameData.instance.readGameDataFromFile();
        }

        //same for levels json file
        file = Gdx.files.local("bin/levels_data");
        // Checked separately, so a missing levels file is recreated even when game data already
        // exists.
        if (!file.exists()) {
            LevelsData levelsData = new LevelsData();
            JsonGameData.instance.writeLevelsDataToFile(levelsData);
        }
    }

    /**
     * start language try to match to your phone locale
     * @return locale(language) by default, based on device language
     */
    private LanguageManager.LOCALE getFirstLocale() {
        //get string locale from device OS
        String localeString = Locale.getDefault().toString();

        //loop through localized languages based on device OS language
        //if have match on list of languages return to be default language(else return english)
        for (DefaultGameData.SettingsLanguageData language : defaultGameData.getSettingsLanguagesData()) {
            // Exact string comparison: a device locale of "en_US" only matches an entry whose
            // localeString is exactly "en_US", otherwise English is returned below.
            if (language.getLocale().localeString.equals(localeString)) {
                return language.getLocale();
            }
        }
        //if no match return the English language
        return LanguageManager.LOCALE.ENGLISH;
    }

    /**
     * Callback from Branch.io
     * Redeem rewards if referrals are found on cloud server
     * @param referrals amount of reward; the user gets the same amount of diamonds
     */
    @Override
    public void rewardUserForReferralCallback(int referrals) {
        // Zero or negative means nothing to redeem, and the play button stays enabled.
        if (referrals <= 0)
            return;

        //prevent multiple clicks before closing dialog
        playButtonEnableToClick = false;

        //redeem and collect rewards
        game.branchRequests.redeemRewards(referrals);

        //update local data storage
        gameData.setTotalDiamonds(gameData.getTotalDiamonds() + referrals);
        // One diamond per referral unit, saved at once: 10 referrals add 10 diamonds.
        JsonGameData.instance.writeGameDataToFile(gameData);

        //recalculate how many friends need to refer
        prefs.numRemainingReferrals -= referrals / 5;
        // Integer division drops remainders: 10 referrals subtract 2, 7 subtract 1, 4 subtract
        // nothing.
        prefs.save();

        //show dialog reward
        DialogReferralReward dialogReferralReward = new DialogReferralReward(stage, getInputProcessor(), bundle, referrals);
        dialogReferralReward.show();
        // The listener is attached after show; when the dialog completes the play button is
        // enabled again.
        dialogReferralReward.addCompleteListener(new DialogCompleteListener() {
            @Override
            public void onDialogComplete() {
                playButtonEnableToClick = true;
            }
        });
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0.176f, 0.118f, 0.09f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        // The stage is disposed on hide, so the next show must build a new one.
        stage.dispose();
    }

    @Override
    public void pause() {

    }

    class onShareListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            game.shareLikeEmailGameRequests.onShareGame();
        }
    }

    class onFacebookListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            game.shareLikeEmailGameRequests.onFacebookLike();
        }
    }

    /**
     * Play click listener
     * Fired on click button "Play"
     */
    class onPlayListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Ignored while a referral reward dialog is open.
            if (!playButtonEnableToClick)
                return;

            ScreenTransitionFade fade = ScreenTransitionFade.init(0.5f);
            game.setScreen(new LevelsScreen(game, 0, bundle), fade);
        }
    }

    class onSettingsListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A new dialog is made on every click and stored in the field, so the inner listeners
            // below act on the latest instance.
            dialogSettings = new DialogSettings(gameData.getActiveLocale(), defaultGameData.getSettingsLanguagesData(), stage, getInputProcessor(), bundle);
            dialogSettings.show();
            dialogSettings.addLanguageChangedListener(new DialogSettings.LanguageChangedListener() {
                @Override
                public void onLanguageChanged(LanguageManager.LOCALE locale) {
                    //whole screen need to be updated on language changed
                    LanguageManager.LOCALE prevLocale = gameData.getActiveLocale();
                    gameData.setActiveLocale(locale);
                    //load new locale text
                    bundle = LanguageManager.getI18NBundle(Assets.instance.assetManager, gameData.getActiveLocale());
                    //apply translations to skins(fonts texture + ninepatch skins)
                    if (locale == LanguageManager.LOCALE.JAPAN || locale == LanguageManager.LOCALE.KOREA) {
                        Assets.instance.skinDialogsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/dialogs_ui_skin_cjk.json");
                        Assets.instance.skinGameUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/game_ui_skin_cjk.json");
                        Assets.instance.skinLevelsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/levels_ui_skin_cjk.json");
                        Assets.instance.skinTransitionsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/transitions_ui_skin_cjk.json");
                    } else {
                        Assets.instance.skinDialogsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/dialogs_ui_skin.json");
                        Assets.instance.skinGameUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/game_ui_skin.json");
                        Assets.instance.skinLevelsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/levels_ui_skin.json");
                        Assets.instance.skinTransitionsUI = LanguageManager.getLanguageSkin(Assets.instance.assetManager, "ui/transitions_ui_skin.json");
                    }

                    // The new locale is saved first, then the open dialog redraws its text with
                    // the new bundle and dialogs skin.
                    JsonGameData.instance.writeGameDataToFile(gameData);
                    dialogSettings.updateTextLanguage(bundle, Assets.instance.skinDialogsUI);
                }
            });
            dialogSettings.setStartTutorialClickListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioManager.instance.play(Assets.instance.sounds.buttonClick);
                    // The settings dialog is hidden before the tutorial dialog is shown on the
                    // same stage.
                    dialogSettings.playHideDialogAction();
                    DialogHowToPlay howToPlay = new DialogHowToPlay(stage, getInputProcessor(), defaultGameData.getInfoDialogsData(), bundle);
                    howToPlay.show();
                }
            });
        }
    }

    //press back/escape at home screen will show quit dialog
    InputProcessor backProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            // Returns false even for escape or back, so the event is not marked as handled.
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                createQuitDialog();
            }
            return false;
        }
    };

    private void createQuitDialog() {
        //create and show a dialog if not exists or not showing
        if ((dialogYesNo != null && !dialogYesNo.isShowing()) || dialogYesNo == null) {
            dialogYesNo = new DialogYesNo(stage, getInputProcessor(), bundle.get("dialog.yes.no.exit"),
                    bundle.get("dialog.yes.no.want.exit"), bundle);
            dialogYesNo.show();
        }

        //exit the game
        dialogYesNo.setYesClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes the application.
                Gdx.app.exit();
            }
        });

        //back to home screen
        dialogYesNo.setNoClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dialogYesNo.hideDialog();
            }
        });
    }

    @Override
    public InputProcessor getInputProcessor() {
        // A new multiplexer on each call: the stage gets events first, then the back-key handler.
        // Dialogs receive this processor as well.
        return new InputMultiplexer(stage, backProcessor);
    }

}
