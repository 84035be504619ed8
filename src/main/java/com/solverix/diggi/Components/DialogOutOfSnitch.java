/*
 * Builds, slides in and dismisses a modal dialog on a scene2d Stage, shown when the player lacks a
 * given number of snitch items. It offers to buy them with diamonds or, except on iOS, to watch a
 * rewarded video limited by a counter that refills after a waiting period. show() loads
 * GamePreferences, builds the actor tree, adds it to the stage and routes global input through the
 * stage plus a back-key handler. hideDialog() slides the panel away, then notifies complete
 * listeners, removes the actors and restores the screen's processor. The counter and the
 * last-reward timestamp are shared through GamePreferences and saved on change. The buttons exist
 * only after show(), so listeners must be attached after it.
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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * As a VideoAdsCallback, this receives the completion report from the rewarded video service
 * through rewardUserForCompletedVideo().
 */
public class DialogOutOfSnitch implements VideoAdsCallback {

    public final static Integer DIALOG_WIDTH = 700;
    /**
     * Price per missing snitch; the total on the button is snitchMissing times this value.
     */
    public final static Integer DIAMONDS_COST = 5;
    /**
     * Number of missing snitch items, fixed at construction; it drives both the "+ n" label and
     * the price.
     */
    private int snitchMissing;
    /**
     * Set in show() and null before it; createDialog(), the reward callback and the click listener
     * all depend on it.
     */
    private GamePreferences prefs;

    // Dialog
    Skin dialogSkin;

    // Dialog Tables
    Table onlyDialogTable;
    Table dialogTable;

    // Buttons
    private TextButton videoAdsCounter;
    /**
     * Recreated on each createDialog(), so listeners added before a repeated show() are lost.
     */
    private ImageButton closeButton;
    private TextButtonCustom buttonPlayOn;

    // Listeners
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    /**
     * Uses the listener interface declared inside DialogOutOfTime.
     */
    private List<DialogOutOfTime.VideoRewardCompleteListener> videoRewardCompleteListeners = new ArrayList<>();
    /**
     * True from show() until the very end of the hide animation, including the slide-out itself.
     */
    boolean isShowing;

    // Screen
    DirectedGame game;
    Stage stage;
    /**
     * Restored as the global input processor once the dialog has fully hidden.
     */
    private InputProcessor screenInputProcessor;

    // Localization
    I18NBundle bundle;

    public DialogOutOfSnitch(DirectedGame game, Stage stage, InputProcessor inputProcessor, int snitchMissingAmount, I18NBundle bundle) {
        this.game = game;
        this.stage = stage;
        this.screenInputProcessor = inputProcessor;
        this.snitchMissing = snitchMissingAmount;
        this.bundle = bundle;
    }

    public void show() {
        // Load Game Prefs
        prefs = GamePreferences.instance;
        prefs.load();

        // Show Dialog On Stage
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Input for the screen is cut off until hideDialog()'s animation restores the saved
        // processor.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * Key releases of BACK or ESCAPE notify back-button listeners, who decide what to do; the
     * handler reports every key as unhandled.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        public boolean keyUp (int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                // Back button pressed.
                dialogBackButtonPressed();
            }
            return false;
        }
    };

    public void addCompleteListener(DialogCompleteListener completeListener) {
        this.completeListeners.add(completeListener);
    }

    /**
     * Called from hideDialog()'s final action, before the dialog actors are removed.
     */
    public void dialogComplete() {
        for (DialogCompleteListener completeListener : completeListeners) {
            completeListener.onDialogComplete();
        }
    }

    public void addBackButtonPressedListener(DialogBackButtonListener listener) {
        this.backButtonListeners.add(listener);
    }

    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener backButtonListener : backButtonListeners) {
            backButtonListener.onBackButtonPressed();
        }
    }

    public void addRewardVideoCompleteListener(DialogOutOfTime.VideoRewardCompleteListener listener) {
        this.videoRewardCompleteListeners.add(listener);
    }

    /**
     * Called at the start of rewardUserForCompletedVideo(), ahead of the counter change.
     */
    public void videoRewardComplete() {
        for (DialogOutOfTime.VideoRewardCompleteListener listener : videoRewardCompleteListeners) {
            listener.onVideoRewardComplete();
        }
    }


    /**
     * Returns a full-screen shadow table holding onlyDialogTable. Header and content are stacked
     * in one cell, and a rewarded-video row is placed below them except on iOS. The panel begins
     * 1600 units above its resting place and is animated in.
     */
    public Table createDialog() {
        dialogSkin = Assets.instance.skinDialogsUI;

        // Full-screen shadow background
        Table dialogBckTable = new Table();
        dialogBckTable.setFillParent(true);
        dialogBckTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // The offset keeps the panel out of view until the slide-in action moves it to y 30.
        onlyDialogTable.setPosition(0, 1600);

        // Dialog Header
        Label dialogLabel = new Label(bundle.get("dialog.out.off.snitch"), dialogSkin, "white-72");
        dialogLabel.setFontScale(0.85f);
        dialogLabel.setAlignment(Align.center);
        closeButton = new ImageButton(dialogSkin, "close_button");
        Image dialogDecoration = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25f);
        headerTable.add(dialogLabel).center().width(DIALOG_WIDTH).padLeft(100f);
        headerTable.add(closeButton).right().padRight(20f);
        headerTable.align(Align.top);

        Table decorationTable = new Table();
        decorationTable.setFillParent(true);
        decorationTable.add(dialogDecoration).expand().top().left().padLeft(20f);

        // The decoration is a loose actor, so it overlays the top-left of the header without
        // occupying a cell.
        headerTable.addActor(decorationTable);

        // Content
        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));

        Label continueLabel = new Label(bundle.get("dialog.out.continue"), dialogSkin, "brown-40");

        Table missingLabelTable = new Table();
        missingLabelTable.align(Align.topRight);
        // Aligned top-right with padding, so "+ n" (for example "+ 3") sits over the upper-right
        // part of the snitch image.
        missingLabelTable.add(new Label("+ " + Integer.toString(snitchMissing), dialogSkin, "white-130")).padTop(110f).padRight(100f);

        Image extraDecoration = new Image(dialogSkin.getDrawable("extra_snitch"), Scaling.none);
        Table extraSnitchTable = new Table();
        // The stack draws the count label on top of the image in a single cell.
        extraSnitchTable.stack(extraDecoration, missingLabelTable);

        // The price is the product of the missing count and the unit cost. Example: 3 missing × 5
        // gives 15, which is formatted into the play-on text.
        buttonPlayOn = new TextButtonCustom(bundle.format("dialog.out.play.on", snitchMissing * DIAMONDS_COST), dialogSkin, "green_right_gem_button");
        buttonPlayOn.getLabel().setAlignment(Align.right);
        buttonPlayOn.right();

        contentTable.add(continueLabel).padTop(50).center();
        contentTable.row();
        contentTable.add(extraSnitchTable).padTop(0f).padBottom(0f).center();
        contentTable.row();
        contentTable.add(buttonPlayOn).center().pad(0f, 0f, 40f, 0f);

        onlyDialogTable.stack(contentTable, headerTable);

        //Rewarded video
        Table rewardedVideoTable = new Table();
        rewardedVideoTable.setBackground(dialogSkin.getDrawable("background_video_placeholder"));
        rewardedVideoTable.align(Align.left);

        Label receiveLabel = new Label(bundle.get("dialog.out.receive"), dialogSkin, "white-72");
        receiveLabel.setFontScale(0.6f);
        Label xLabel = new Label("x", dialogSkin, "white-72");
        xLabel.setFontScale(0.66f);
        Label countLabel = new Label("1", dialogSkin, "white-72");
        Image diamondImage = new Image(dialogSkin.getDrawable("diamond"), Scaling.none);

        Table videoAdButtonTable = new Table();
        // Runs before the counter button is made, so any refill shows in its first text.
        checkForVideoAdCounterReset();
        ImageButtonCustom videoAdBtn = new ImageButtonCustom(dialogSkin, "video_ads_button",
                ImageButtonCustom.Animation.NONE);
        videoAdBtn.addListener(new onRewardVideoClickListener());

        Table videoAdsCounterTable = new Table();
        videoAdsCounterTable.setFillParent(true);
        // The label is set from the counter once here; later changes come only from
        // rewardUserForCompletedVideo().
        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingVideoAdsToday), dialogSkin, "video_ads_counter_button");
        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9f);
        videoAdsCounterTable.add(videoAdsCounter).right().top();

        // Filling the video button with this table places the counter at the button's top-right.
        videoAdBtn.add(videoAdsCounterTable);
        videoAdButtonTable.add(videoAdBtn);

        rewardedVideoTable.add(receiveLabel).pad(0f, 40f, 0f, 30f);
        rewardedVideoTable.add(diamondImage).padRight(10f);
        rewardedVideoTable.add(xLabel).padRight(10f);
        rewardedVideoTable.add(countLabel);
        rewardedVideoTable.add(videoAdButtonTable).expandX().right().pad(0f, 0f, 10f, 30f);

        // On iOS the video row and its listener are built but left out of the panel.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            onlyDialogTable.row();
            onlyDialogTable.add(rewardedVideoTable).padTop(20f).width(880f);
        }

        dialogBckTable.addActor(onlyDialogTable);
        // Making the shadow touchable means taps outside the panel hit it rather than whatever
        // lies underneath.
        dialogBckTable.setTouchable(Touchable.enabled);

        // After a 0.2 s wait the panel moves to y 30 over 0.4 s with swingOut overshoot; the
        // trailing run action is empty.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0f, 30f, 0.4f, Interpolation.swingOut),
                run(new Runnable() {
                    @Override
                    public void run() {

                    }
                })));


        return dialogBckTable;
    }

    public void setBuySnitchListener(ClickListener listener) {
        buttonPlayOn.addListener(listener);
    }

    public void setCloseDialogListener(ClickListener listener) {
        closeButton.addListener(listener);
    }

    /**
     * Disabling the buttons first stops repeated taps during the exit. The sound's 0.2 s delay
     * matches the wait before the slide.
     */
    public void hideDialog() {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        buttonPlayOn.setTouchable(Touchable.disabled);
        closeButton.setTouchable(Touchable.disabled);

        // Once the panel reaches y -1550: listeners run with the actors still present, the shadow
        // table is cleared and detached, the flag is reset, and screen input is restored.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0f, -1550f, 0.4f, Interpolation.swingIn),
                run(new Runnable() {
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
     * Creates a new multiplexer each time; the stage handles events before the back-key processor.
     */
    public InputProcessor getInputProcessor() {
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * Only a counter of zero is checked. Reset time = last reward timestamp +
     * TIME_BETWEEN_MAX_VIDEOS hours. With a last reward at 09:00 and an interval of N hours, the
     * first build after 09:00 + N refills the counter to MAX_VIDEO_ADS_PER_DAY and saves it.
     */
    private void checkForVideoAdCounterReset() {
        if (prefs.numRemainingVideoAdsToday == 0) {
            Calendar cal = Calendar.getInstance();
            Date rewardDate = new Date(prefs.lastVideoAdRewardDate);
            cal.setTime(rewardDate);
            cal.add(Calendar.HOUR_OF_DAY, Constants.TIME_BETWEEN_MAX_VIDEOS);
            Date resetTime = cal.getTime();
            Date now = new Date();
            if (now.after(resetTime)) {
                prefs.numRemainingVideoAdsToday = Constants.MAX_VIDEO_ADS_PER_DAY;
                prefs.save();
            }
        }
    }

    /**
     * Notifies listeners, then lowers the counter by one, clamped at zero. Hitting zero records
     * the current time, which opens the waiting period used by checkForVideoAdCounterReset().
     * Example: 2 remaining becomes 1 with no timestamp, and the label and preferences are updated.
     */
    @Override
    public void rewardUserForCompletedVideo() {
        videoRewardComplete();
        prefs.numRemainingVideoAdsToday = prefs.numRemainingVideoAdsToday - 1;
        if (prefs.numRemainingVideoAdsToday < 0) {
            prefs.numRemainingVideoAdsToday = 0;
        }
        if (prefs.numRemainingVideoAdsToday == 0) {
            prefs.lastVideoAdRewardDate = new Date().getTime();
        }
        videoAdsCounter.setText(Integer.toString(prefs.numRemainingVideoAdsToday));
        prefs.save();
    }

    class onRewardVideoClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The counter is not refreshed here, so once it is zero the player sees the come-later
            // message until the dialog is built again.
            if (prefs.numRemainingVideoAdsToday > 0) {
                game.rewardedVideoAd.showVideoAd(DialogOutOfSnitch.this);
            } else {
                new TransitionMessage(bundle.get("dialog.out.come.later"), stage).show();
            }

        }
    }

}
