/*
 * Builds and animates the modal panel shown when the player runs out of time: a play-on button
 * priced in diamonds, a close button and, except on iOS, a row for rewarded videos with a counter
 * of how many remain. show() loads preferences, builds the actor tree through createDialog, adds
 * it to the stage and points global input at a multiplexer of the stage and a back-key handler.
 * hideDialog slides the panel away, notifies complete listeners, removes the tree and restores the
 * screen's input processor. Rewarded videos go through VideoAdsCallback: the video button asks the
 * game's ad object to play with this dialog as the callback, and rewardUserForCompletedVideo
 * updates the stored daily count and the on-screen counter.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.VideoAdsCallback;
import com.solverix.diggi.Screens.DirectedGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shown when the player runs out of time
 */
public class DialogOutOfTime implements VideoAdsCallback{
    /**
     * Only formatted into the play-on button label here; nothing in this class charges it.
     */
    public static final Integer DIAMONDS_COST = 5;
    /**
     * Width of the title cell in the header row.
     */
    public static final Integer DIALOG_WIDTH = 700;
    /**
     * The three listener lists fire in registration order; a listener added twice is called twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    private List<VideoRewardCompleteListener> videoRewardCompleteListeners = new ArrayList<>();
    /**
     * Assigned in show(), so it is null until then; the video click listener and
     * rewardUserForCompletedVideo rely on show() having run.
     */
    private GamePreferences prefs;

    /**
     * Badge on the video button showing the remaining count; rewritten after each reward.
     */
    private TextButton videoAdsCounter;
    Skin dialogSkin;
    Table dialogTable;
    Table onlyDialogTable;
    /**
     * Set true in show() and false only when the hide animation ends, so it stays true during the
     * slide-out.
     */
    boolean isShowing;
    private ImageButton closeButton;
    private TextButtonCustom buttonPlayOn;
    DirectedGame game;
    I18NBundle bundle;

    /**
     * Escape or the Android back key only notifies back listeners; the dialog does not close
     * itself here. It returns false, and because the stage comes first in the multiplexer, stage
     * actors see the key before this handler.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK)
                dialogBackButtonPressed();
            return false;
        }
    };
    Stage stage;
    private InputProcessor screenInputProcessor;

    /**
     * Only stores references; no actors exist until show() calls createDialog.
     */
    public DialogOutOfTime(DirectedGame game, Stage stage, InputProcessor screenInputProcessor, I18NBundle bundle) {
        this.game = game;
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.bundle = bundle;
    }

    /**
     * Preferences must be loaded before createDialog, which reads and may refill the remaining
     * video count.
     */
    public void show() {
        prefs = GamePreferences.instance;
        prefs.load();
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the global processor; the screen's processor from the constructor is put back
        // at the end of hideDialog.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn,0.6f);
    }

    public void addCompleteListener(DialogCompleteListener dialogCompleteListener) {
        completeListeners.add(dialogCompleteListener);
    }

    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }

    public void addBackButtonPressedListener(DialogBackButtonListener backButtonPressedListener) {
        backButtonListeners.add(backButtonPressedListener);
    }

    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }

    public void addRewardVideoCompleteListener(VideoRewardCompleteListener videoRewardCompleteListener) {
        videoRewardCompleteListeners.add(videoRewardCompleteListener);
    }

    public void videoRewardComplete() {
        for (VideoRewardCompleteListener listener : videoRewardCompleteListeners) {
            listener.onVideoRewardComplete();
        }
    }

    /**
     * Builds a full-screen shadow table holding onlyDialogTable, which stacks the header over the
     * content and, off iOS, adds the video row beneath; the panel starts off screen and slides in.
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;

        Table dialogBaseTable = new Table();
        dialogBaseTable.setFillParent(true);
        dialogBaseTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts at y 1600, above the visible area; the action added at the end moves it to y 30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.out.off.time"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.85f);

        closeButton = new ImageButton(dialogSkin, "close_button");

        Image headerDecoration = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);
        // The 100-pixel left pad offsets the close button on the right so the title stays centred.
        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table headerDecorationTable = new Table();
        headerDecorationTable.setFillParent(true);
        headerDecorationTable.add(headerDecoration).expand().top().left().padLeft(20);
        // Added as a plain child rather than a cell, so the fill-parent decoration table overlaps
        // the title row and pins its image to the top left.
        headerTable.addActor(headerDecorationTable);

        Table mainContentTable = new Table();
        mainContentTable.setBackground(dialogSkin.getDrawable("bacground"));

        Label textContinue = new Label(bundle.get("dialog.out.continue"), dialogSkin, "brown-40");
        Image timeSticker = new Image(dialogSkin.getDrawable("extra_time_sticker"), Scaling.none);

        buttonPlayOn = new TextButtonCustom(bundle.format("dialog.out.play.on", DIAMONDS_COST), dialogSkin, "green_right_gem_button");
        buttonPlayOn.getLabel().setAlignment(Align.center);
        buttonPlayOn.right();

        mainContentTable.add(textContinue).padTop(50).center();
        mainContentTable.row();
        mainContentTable.add(timeSticker).padTop(0).padBottom(0).center();
        mainContentTable.row();
        mainContentTable.add(buttonPlayOn).center().pad(0, 0, 40, 0);

        // stack puts both tables in one cell, drawing the header over the content background.
        onlyDialogTable.stack(mainContentTable, headerTable);

        Table watchVideoRewardTable = new Table();
        watchVideoRewardTable.setBackground(dialogSkin.getDrawable("background_video_placeholder"));
        watchVideoRewardTable.align(Align.left);


        Label textReceive = new Label(bundle.get("dialog.out.receive"), dialogSkin, "white-72");
        textReceive.setFontScale(0.6f);
        Label xText = new Label("x", dialogSkin, "white-72");
        xText.setFontScale(0.66f);
        Label rewardValue = new Label("1", dialogSkin, "white-72");

        Image diamond = new Image(dialogSkin.getDrawable("diamond"), Scaling.none);
        Table videoReadyTable = new Table();

        // Runs before the counter button is made so the badge shows a count refreshed after the
        // cooldown.
        checkForVideoAdCounterReset();

        ImageButtonCustom playVideoButton = new ImageButtonCustom(dialogSkin, "video_ads_button", ImageButtonCustom.Animation.NONE);
        playVideoButton.addListener(new onRewardVideoClickListener());

        Table counterTable = new Table();
        counterTable.setFillParent(true);


        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingVideoAdsToday), dialogSkin, "video_ads_counter_button");
        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9);

        counterTable.add(videoAdsCounter).right().top();

        playVideoButton.add(counterTable);

        videoReadyTable.add(playVideoButton);

        watchVideoRewardTable.add(textReceive).pad(0, 40, 0, 30);
        watchVideoRewardTable.add(diamond).padRight(10);
        watchVideoRewardTable.add(xText).padRight(10);
        watchVideoRewardTable.add(rewardValue);
        watchVideoRewardTable.add(videoReadyTable).expandX().right().pad(0, 0, 10, 30);

        // On iOS the row is left out, but its actors, including videoAdsCounter, are still built,
        // so rewardUserForCompletedVideo finds a non-null counter.
        if(Gdx.app.getType() != Application.ApplicationType.iOS) {
            onlyDialogTable.row();
            onlyDialogTable.add(watchVideoRewardTable).padTop(20).width(880);
        }

        dialogBaseTable.addActor(onlyDialogTable);
        // With Touchable.enabled the full-screen base table itself takes hits, so taps outside the
        // panel stop there instead of reaching actors behind it.
        dialogBaseTable.setTouchable(Touchable.enabled);

        // After a 0.2 s delay the panel moves to y 30 over 0.4 s with a swing-out overshoot.
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(0, 30f, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        })));

        return dialogBaseTable;
    }

    /**
     * Refills the count only once it has reached zero. The cooldown ends TIME_BETWEEN_MAX_VIDEOS
     * hours after the stored last-reward time T; at the exact instant T plus those hours after()
     * is still false, so the refill waits for a later check. A refill is saved at once.
     */
    private void checkForVideoAdCounterReset() {
        if (prefs.numRemainingVideoAdsToday == 0){
            final Calendar c = Calendar.getInstance();
            // Epoch milliseconds, written by rewardUserForCompletedVideo when the count drops to
            // zero.
            c.setTime(new Date(prefs.lastVideoAdRewardDate));
            c.add(Calendar.HOUR_OF_DAY, Constants.TIME_BETWEEN_MAX_VIDEOS);
            Date videoAdAvailableDate = c.getTime();

            Date now = new Date();
            if (now.after(videoAdAvailableDate)){
                prefs.numRemainingVideoAdsToday = Constants.MAX_VIDEO_ADS_PER_DAY;
                prefs.save();
            }
        }
    }

    /**
     * Listeners are notified before the count changes. The count is clamped at zero, and the
     * timestamp is stored only when it reaches zero, which starts the cooldown: 1 becomes 0 and
     * records now, while 3 becomes 2 and leaves the old timestamp in place.
     */
    @Override
    public void rewardUserForCompletedVideo() {
        videoRewardComplete();
        prefs.numRemainingVideoAdsToday--;
        if (prefs.numRemainingVideoAdsToday < 0) prefs.numRemainingVideoAdsToday = 0;
        if ( prefs.numRemainingVideoAdsToday == 0 )
            prefs.lastVideoAdRewardDate = new Date().getTime();

        videoAdsCounter.setText(Integer.toString(prefs.numRemainingVideoAdsToday));
        prefs.save();
    }

    /**
     * buttonPlayOn is created in createDialog, so this must be called after show().
     */
    public void setBuyTimeListener(ClickListener clickListener) {
        buttonPlayOn.addListener(clickListener);
    }

    /**
     * Same precondition as setBuyTimeListener: closeButton exists only after show().
     */
    public void setCloseDialogListener(ClickListener clickListener) {
        closeButton.addListener(clickListener);
    }

    /**
     * Both buttons are disabled at once, so a second tap during the 0.6 s exit cannot fire their
     * listeners again. The back handler stays active until the animation ends.
     */
    public void hideDialog() {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);
        buttonPlayOn.setTouchable(Touchable.disabled);
        closeButton.setTouchable(Touchable.disabled);

        // The panel slides to y -1550 over 0.4 s after a 0.2 s delay. The final step then notifies
        // listeners while the tree is still attached, clears and removes it, marks the dialog
        // hidden and restores input, in that order.
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(0, -1550f, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                dialogComplete();
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
                Gdx.input.setInputProcessor(screenInputProcessor);
            }
        })));

    }

    /**
     * Each call builds a new multiplexer with the stage first, so UI actors get events before the
     * back-key handler.
     */
    public InputProcessor getInputProcessor() {
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public interface VideoRewardCompleteListener {
        void onVideoRewardComplete();
    }

    /**
     * The count is only refreshed in createDialog, so a cooldown that ends while the dialog is
     * open is not seen until it is shown again.
     */
    class onRewardVideoClickListener extends ClickListener{

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (prefs.numRemainingVideoAdsToday > 0)
                game.rewardedVideoAd.showVideoAd(DialogOutOfTime.this);
            else {
                // With no videos left, a transient message is shown on the same stage instead.
                new TransitionMessage(bundle.get("dialog.out.come.later"), stage).show();
            }

        }
    }

}
