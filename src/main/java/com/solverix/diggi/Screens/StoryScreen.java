/*
 * Plays an intro of six story cards, then offers a button that starts play. show prepares the
 * stage, a shuffled set of six tilt angles and the music, and the first render builds every card
 * offscreen and flies the first one in. The render countdown and taps on the stage both call
 * showNextStory, which brings in the next card and adds the play button once the sixth has landed.
 * The button leads either back to the levels screen or into level 1 with first-level data, which
 * is read early on a timer when returnToLevels is false. Timer tasks, actions and listeners all
 * share currentStory, posX and posY.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.solverix.diggi.Components.ImageButtonCustom;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.JsonGameData;

public class StoryScreen extends AbstractGameScreen {
    private Stage stage;
    private GamePreferences prefs;

    private float timeUntilNewStory;
    private float actionTime;
    private int currentStory;
    private float posX;
    private float posY;
    private Skin storySkin;
    private boolean firstTimeRender;
    /**
     * Holds the six cards in display order; currentStory indexes into it from 0 to 5.
     */
    Array<Image> storyImages = new Array<Image>();
    private boolean returnToLevels;
    /**
     * After show, each index gives the final tilt in degrees of the card at the same position in
     * storyImages.
     */
    Array<Integer> rotationAngle = new Array<Integer>();
    private DefaultLevelsData.DefaultLevelData firstLevelDefaultData;
    private I18NBundle bundle;
    private DefaultGameData defaultGameData;

    public StoryScreen(DirectedGame game, boolean returnToLevels, DefaultGameData defaultGameData, I18NBundle bundle) {
        super(game);
        this.returnToLevels = returnToLevels;
        this.bundle = bundle;
        this.defaultGameData = defaultGameData;
    }

    @Override
    public void show() {
        firstTimeRender = true;
        timeUntilNewStory = Constants.TIME_BETWEEN_STORY;
        actionTime = 0.5f;
        rotationAngle.addAll(3, 2, 1, -1, -2, -3);
        rotationAngle.shuffle();
        storySkin = Assets.instance.storySkin;
        stage = new Stage(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        stage.setViewport(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        prefs = GamePreferences.instance;
        prefs.load();
        AudioManager.instance.play(Assets.instance.music.backgroundHome);

        // Catching the back key keeps it from reaching the system and passes it to the input
        // processors instead.
        Gdx.input.setCatchBackKey(true);
    }

    private void createStoryComponents() {
        // The stage and list are cleared first so a rebuild does not add a second set of cards.
        stage.clear();
        storyImages.clear();
        for (int i = 1; i <= 6; i++) {
            Image image = new Image(storySkin.getDrawable("story" + Integer.toString(i)));
            image.setWidth(Constants.SCREEN_WIDTH - 108);
            image.setHeight(Constants.SCREEN_HEIGHT - 192);
            image.setOrigin(Align.center);
            // These actions have no duration, so on the next act every card jumps to the right of
            // the visible area, turned -45 degrees, enlarged 1.5 times and partly transparent,
            // ready to fly in.
            image.addAction(Actions.moveBy(stage.getWidth() + 1100, 0));
            image.addAction(Actions.rotateTo(-45));
            image.addAction(Actions.scaleTo(1.5f, 1.5f));
            image.addAction(Actions.alpha(0.8f));
            // All cards share one size, so one centred target suits them all; when the stage is
            // exactly SCREEN_WIDTH wide, posX = 108 / 2 = 54, and likewise posY = 192 / 2 = 96.
            posX = (stage.getWidth() - image.getWidth()) / 2;
            posY = (stage.getHeight() - image.getHeight()) / 2;
            storyImages.add(image);
            stage.addActor(image);
        }
        currentStory = 0;
        // Card 0 is animated to the centre 0.1 s later on a Timer task, while later cards go
        // through showNextStory.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                storyImages.get(currentStory).addAction(Actions.parallel(Actions.moveTo(posX, posY, actionTime), Actions.rotateTo(rotationAngle.get(currentStory), actionTime), Actions.scaleTo(1, 1, actionTime), Actions.alpha(1, actionTime)));
            }
        }, 0.1f);
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
        // A click anywhere on the stage advances the story; showNextStory ignores indexes past 5,
        // so extra taps only reset the countdown.
        stage.addListener(new onNextStoryClick());

        if (!returnToLevels) {
            // Level data is read in a zero-delay timer task rather than inline, and cancel stops
            // the task after its single run; the play click reads it itself if this has not run
            // yet.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    firstLevelDefaultData = getFirstLevelData();
                    cancel();
                }
            }, 0);

        }
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0.176f, 0.118f, 0.09f, 1.0f);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        stage.act(deltaTime);
        stage.draw();
        // The cards are built on the first render instead of in show, and clearing the flag keeps
        // that to a single build.
        if (firstTimeRender) {
            createStoryComponents();
            firstTimeRender = false;
        }
        // showNextStory always restores the full interval, so this branch stays active and
        // advances one card each time the countdown drops to zero or below.
        if (timeUntilNewStory > 0) {
            timeUntilNewStory -= deltaTime;
            if (timeUntilNewStory > 0)
                return;
            else
                showNextStory();
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        stage.dispose();
    }

    @Override
    public void pause() {
    }

    private void showNextStory() {
        // The countdown is reset on every call, so a tap restarts the full wait before the next
        // automatic advance.
        timeUntilNewStory = Constants.TIME_BETWEEN_STORY;
        currentStory++;
        if (currentStory <= 5) {
            AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
            storyImages.get(currentStory).addAction(Actions.parallel(Actions.moveTo(posX, posY, actionTime), Actions.rotateTo(rotationAngle.get(currentStory), actionTime), Actions.scaleTo(1, 1, actionTime), Actions.alpha(1, actionTime), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The play button is added only from the completion runnable of the sixth
                    // card's animation.
                    if (currentStory == 5) {
                        ImageButtonCustom playButton = new ImageButtonCustom(Assets.instance.skinDialogsUI, "play_story", ImageButtonCustom.Animation.SCALE_CENTER);
                        // Anchors the button 60 units in from the stage's right and bottom edges.
                        playButton.setPosition(stage.getWidth() - playButton.getWidth() - 60, 60);
                        playButton.addListener(new onPlayFirstLevel());
                        stage.addActor(playButton);
                    }
                }
            })));
        }
    }

    private DefaultLevelsData.DefaultLevelData getFirstLevelData() {
        DefaultLevelsData defaultLevelsDataFromFile = JsonGameData.instance.readDefaultLevelsDataFromFile();
        // Takes the first entry of the freshly read levels list as level 1.
        return defaultLevelsDataFromFile.getLevelsData().get(0);
    }

    @Override
    public InputProcessor getInputProcessor() {
        // The stage gets events before backProcessor, which leaves every key unhandled.
        return new InputMultiplexer(stage, backProcessor);
    }

    class onPlayFirstLevel extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Music is stopped before either screen change.
            AudioManager.instance.stopMusic();

            if (returnToLevels) {
                ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
                // Returning to levels opens LevelsScreen with 0 after a 0.5 s fade.
                game.setScreen(new LevelsScreen(game, 0, bundle), transition);
            } else {
                // Covers a click that comes before the preload task has set the data.
                if (firstLevelDefaultData == null) {
                    firstLevelDefaultData = getFirstLevelData();
                }
                ScreenTransitionFade transition = ScreenTransitionFade.init(0.5f);
                game.setScreen(new PlayScreen(game, firstLevelDefaultData, defaultGameData, 1, bundle), transition);
            }
        }

    }

    class onNextStoryClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            showNextStory();
        }
    }

    /**
     * Every key release returns false, so this processor consumes nothing.
     */
    InputProcessor backProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            return false;
        }
    };
}
