/*
 * Shows a progress screen while queued assets load through a new AssetManager, then switches to
 * the home screen a single time. On show it reads the saved locale, falling back to English with
 * no data file, picks CJK or default fonts, and builds clouds, ground, a random localized tip and
 * loading bar pieces from its own atlas. Each render pumps the manager, eases a displayed percent
 * toward the real progress to slide the bar's cover, and when loading completes hands the locale
 * to Assets and posts a fade to HomeScreen. resize places the bar pieces around a centred frame;
 * hide frees the stage, atlas and fonts.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.LanguageManager.LOCALE;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.JsonGameData;

import java.util.Random;

/**
 * Loading screen
 * Common use when assets are loaded at once at game start
 */
public class LoadingScreen extends AbstractGameScreen {

    /**
     * Set in resize: startX is the cover piece's resting x, endX its travel distance of 450.
     */
    private float startX, endX;
    /**
     * Smoothed progress between 0 and 1 that drives the bar position.
     */
    private float percent;

    private Actor loadingBar;

    /**
     * Ensures Assets.get and the screen switch happen once, though manager.update still runs every
     * frame.
     */
    boolean showOnce;

    private Stage stage;

    private Image loadingFrame;
    private Image loadingBarHidden;
    private Image loadingBg;

    AssetManager manager;
    TextureAtlas atlas;
    private BitmapFont hintsTitleFont, hintsFont;

    LOCALE locale;

    public LoadingScreen(DirectedGame game) {
        super(game);
    }

    @Override
    public void show() {
        //load asset files
        manager = new AssetManager();
        Assets.instance.initQueue(manager);
        // A separate atlas, so the loading graphics exist before the queued assets finish.
        atlas = new TextureAtlas(Gdx.files.internal("graphics/loading_ui.pack"));

        // The same file HomeScreen creates on first run; before that run the screen uses English.
        if (Gdx.files.local("bin/game_data").exists()) {
            locale = JsonGameData.instance.readGameDataFromFile().getActiveLocale();
        } else {
            locale = LOCALE.ENGLISH;
        }

        if(locale == LOCALE.JAPAN || locale == LOCALE.KOREA){
            hintsTitleFont = new BitmapFont(Gdx.files.internal("graphics/font_72_cjk.fnt"), Gdx.files.internal("graphics/font_72_cjk.png"), false);
            // The title font is drawn at 0.66 of its size.
            hintsTitleFont.getData().setScale(0.66f);
            hintsFont = new BitmapFont(Gdx.files.internal("graphics/font_44_cjk.fnt"), Gdx.files.internal("graphics/font_44_cjk.png"), false);
        }else{
            hintsTitleFont = new BitmapFont(Gdx.files.internal("graphics/font_72.fnt"), Gdx.files.internal("graphics/font_72.png"), false);
            hintsTitleFont.getData().setScale(0.66f);
            hintsFont = new BitmapFont(Gdx.files.internal("graphics/font_44.fnt"), Gdx.files.internal("graphics/font_44.png"), false);
        }

        stage = new Stage(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        stage.setViewport(new ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));

        //root layout table
        Table rootTable = new Table();
        rootTable.setFillParent(true);
        rootTable.center().padBottom(100.0f);

        //logo image
        Image logo = new Image(atlas.findRegion("loading_txt"));
        //ground image
        Image ground = new Image(atlas.findRegion("loading_bottom"));
        //clouds image
        Image bgClouds = new Image(atlas.findRegion("levels_clouds"));

        //add the clouds on top of the stage and resize them
        Table cloudsTable = new Table();
        cloudsTable.setFillParent(true);
        cloudsTable.add(bgClouds).expandX().fillX();
        cloudsTable.top();

        //background ground image
        Table groundTable = new Table();
        groundTable.setFillParent(true);

        //container table for text tips
        Table tipsContainer = new Table();
        tipsContainer.setFillParent(true);
        tipsContainer.align(Align.top);
        tipsContainer.top();

        Label.LabelStyle tipsTitleStyle = new Label.LabelStyle();
        tipsTitleStyle.font = hintsTitleFont;
        Label titleLabel = new Label("tip:", tipsTitleStyle);
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        if(locale == LOCALE.JAPAN || locale == LOCALE.KOREA){
            // The "tip:" title is hidden for Japanese and Korean.
            titleLabel.setVisible(false);
        }

        Label.LabelStyle tipsStyle = new Label.LabelStyle();
        tipsStyle.font = hintsFont;
        Label tipsLabel = new Label("", tipsStyle);
        tipsLabel.setText(getRandomHint(locale));
        tipsLabel.setWrap(true);
        tipsLabel.setAlignment(Align.center);
        Table tipsBackgroundTable = new Table();

        NinePatchDrawable plainNinePatchDrawable = new NinePatchDrawable(atlas.createPatch("mission_light_bgr"));
        tipsBackgroundTable.setBackground(plainNinePatchDrawable);
        tipsBackgroundTable.add(tipsLabel).width(800.0f);

        tipsContainer.add(titleLabel).top().padTop(380.0f).padBottom(10.0f);
        tipsContainer.row();
        tipsContainer.add(tipsBackgroundTable).top();

        groundTable.stack(ground, tipsContainer).expandX().fillX();
        groundTable.bottom();

        rootTable.add(logo);

        loadingFrame = new Image(atlas.findRegion("loading_wrap"));
        loadingBarHidden = new Image(atlas.findRegion("loading_side"));
        loadingBg = new Image(atlas.findRegion("loading_bg"));
        loadingBar = new Image(atlas.findRegion("loading_anim"));

        stage.addActor(cloudsTable);
        stage.addActor(groundTable);
        stage.addActor(rootTable);
        stage.addActor(loadingBar);
        stage.addActor(loadingBg);
        stage.addActor(loadingBarHidden);
        // Actors added later draw on top: bar, then background, cover piece and frame. They sit
        // outside tables, so their positions come only from resize.
        stage.addActor(loadingFrame);

        showOnce = false;
    }

    /**
     * get a random hint for the given locale
     * @param locale game locale
     * @return a random string hint
     */
    private String getRandomHint(LOCALE locale) {
        // Each case picks an index from 0 to length minus 1; an array of 5 hints gives nextInt(5),
        // so 0 to 4. Locales not listed use the English hints.
        switch (locale) {
            case ENGLISH:
                return Constants.hintsEN[new Random().nextInt(Constants.hintsEN.length)];
            case GERMANY:
                return Constants.hintsDE[new Random().nextInt(Constants.hintsDE.length)];
            case FRANCE:
                return Constants.hintsFR[new Random().nextInt(Constants.hintsFR.length)];
            case SPAIN:
                return Constants.hintsES[new Random().nextInt(Constants.hintsES.length)];
            case JAPAN:
                return Constants.hintsJP[new Random().nextInt(Constants.hintsJP.length)];
            case KOREA:
                return Constants.hintsKO[new Random().nextInt(Constants.hintsKO.length)];
            default:
                return Constants.hintsEN[new Random().nextInt(Constants.hintsEN.length)];
        }
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0.412f, 0.82f, 0.98f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //load all assets by priority(one by one)
        if (manager.update() && !showOnce) {
            Assets.instance.get(locale);

            //switch to the home screen on the render thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ScreenTransitionFade fade = ScreenTransitionFade.init(0.5f);
                            game.setScreen(new HomeScreen(game), fade);
                        }
                    });
                }
            });
            thread.start();
            // Set straight away so later frames do not start another thread before the fade
            // begins.
            showOnce = true;
        }

        // Each frame percent moves 10% of the remaining gap toward real progress: from 0 toward 1
        // it goes 0.1, 0.19, 0.271.
        percent = Interpolation.linear.apply(percent, manager.getProgress(), 0.1f);
        // The cover slides right by 450 times percent; at 0.5 it sits 225 units past startX.
        loadingBarHidden.setX(startX + endX * percent);
        loadingBg.setX(loadingBarHidden.getX() + 30.0f);
        // Background width shrinks as the cover moves: 450 at 0, 225 at 0.5, 0 at 1.
        loadingBg.setWidth(450.0f - 450.0f * percent);
        loadingBg.invalidate();


        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);

        // The frame is centred horizontally and placed 150 units below vertical centre.
        loadingFrame.setX((stage.getWidth() - loadingFrame.getWidth()) / 2);
        loadingFrame.setY((stage.getHeight() - loadingFrame.getHeight()) / 2 - 150);
        // Bar, cover and background are placed by fixed offsets from the frame, so moving the
        // frame moves them all.
        loadingBar.setX(loadingFrame.getX() + 15);
        loadingBar.setY(loadingFrame.getY() + 5);
        loadingBarHidden.setX(loadingBar.getX() + 30);
        loadingBarHidden.setY(loadingBar.getY() - 3);
        startX = loadingBarHidden.getX();
        // Matches the 450 full background width, so the cover travels the whole bar at 100%.
        endX = 450;

        // Size is reset on every resize, and render then narrows the width by progress.
        loadingBg.setSize(450, 50);
        loadingBg.setX(loadingBarHidden.getX() + 30);
        loadingBg.setY(loadingBarHidden.getY() + 3);
    }

    @Override
    public void hide() {
        // Frees the screen-owned stage, atlas and fonts when the screen is left.
        stage.dispose();
        atlas.dispose();
        hintsTitleFont.dispose();
        hintsFont.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public InputProcessor getInputProcessor() {
        // Returns null, so this screen supplies no input processor.
        return null;
    }
}
