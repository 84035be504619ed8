/*
 * Builds, slides in and dismisses a modal dialog on a scene2d Stage that offers to continue for a
 * flat diamond price or, except on iOS, to watch a rewarded video, limited by a counter that
 * refills after a waiting period. show() loads GamePreferences, builds the actor tree with
 * createDialog(), adds it to the stage and routes global input through the stage plus a back-key
 * handler. hideDialog() slides the panel away, then notifies complete listeners, removes the
 * actors and restores the screen's input processor. The video counter and the last-reward
 * timestamp live in the shared GamePreferences instance and are saved whenever they change.
 * Because the buttons only exist after createDialog(), the set*Listener methods must be called
 * after show().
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
 * Implements VideoAdsCallback, so the rewarded video service reports a finished video back to this
 * dialog through rewardUserForCompletedVideo().
 */
public class DialogOutOfGold implements VideoAdsCallback {

    /**
     * Fixed width of the header title cell; the title also gets 100 units of left padding and
     * shares the row with the close button.
     */
    public final static Integer DIALOG_WIDTH = 700;
    public final static Integer DIAMONDS_COST = 5;
    /**
     * Assigned in show(); it stays null until then, and createDialog(), the click listener and the
     * reward callback all read it.
     */
    private GamePreferences prefs;

    // Dialog
    Skin dialogSkin;

    // Buttons
    private TextButton videoAdsCounter;
    /**
     * Both buttons are created anew on every createDialog(), so listeners added before a later
     * show() are not carried over.
     */
    private ImageButton closeButton;
    private TextButtonCustom buttonPlayOn;

    // Dialog Tables
    Table onlyDialogTable;
    Table dialogTable;

    // Listeners
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    /**
     * Reuses the listener interface nested in DialogOutOfTime.
     */
    private List<DialogOutOfTime.VideoRewardCompleteListener> videoRewardCompleteListeners = new ArrayList<>();

    /**
     * Set true in show() but reset to false only when the hide animation finishes, so it stays
     * true while the panel slides out.
     */
    boolean isShowing;


    // Screen
    DirectedGame game;
    Stage stage;
    /**
     * The screen's own processor, put back as the global input processor at the end of
     * hideDialog().
     */
    private InputProcessor screenInputProcessor;

    // Localization
    I18NBundle bundle;

    public DialogOutOfGold(DirectedGame game, Stage stage, InputProcessor inputProcessor, I18NBundle bundle) {
        this.game = game;
        this.stage = stage;
        this.screenInputProcessor = inputProcessor;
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
        // From here the screen's processor gets no input until the hide animation completes.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * Reacts to key release of BACK or ESCAPE by notifying back-button listeners; it does not
     * close the dialog itself. Returning false reports the key as unhandled.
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
     * Invoked from the end of the hide animation, while the dialog actors are still on the stage.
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
     * Invoked by rewardUserForCompletedVideo() before the remaining-video counter is decremented.
     */
    public void videoRewardComplete() {
        for (DialogOutOfTime.VideoRewardCompleteListener listener : videoRewardCompleteListeners) {
            listener.onVideoRewardComplete();
        }
    }


    /**
     * Returns a full-screen shadow table that holds onlyDialogTable. Content and header share one
     * stacked cell, and a rewarded-video row sits below them on every platform except iOS. The
     * panel starts 1600 units up and is animated down into view.
     */
    public Table createDialog() {
        dialogSkin = Assets.instance.skinDialogsUI;

        // Full-screen shadow background
        Table dialogBckTable = new Table();
        dialogBckTable.setFillParent(true);
        dialogBckTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starting far above the visible area lets the slide-in action drop the panel into place.
        onlyDialogTable.setPosition(0, 1600);

        // Dialog Header
        Label dialogLabel = new Label(bundle.get("dialog.out.off.gold"), dialogSkin, "white-72");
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

        // Added as a free actor rather than a cell, so the decoration overlays the header's
        // top-left corner without changing its layout.
        headerTable.addActor(decorationTable);

        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));

        Label continueLabel = new Label(bundle.get("dialog.out.continue"), dialogSkin, "brown-40");
        Image extraDecoration = new Image(dialogSkin.getDrawable("extra_gold_sticker"), Scaling.none);
        // The bundle pattern receives DIAMONDS_COST, so the button shows the price 5.
        buttonPlayOn = new TextButtonCustom(bundle.format("dialog.out.play.on", DIAMONDS_COST), dialogSkin, "green_right_gem_button");
        buttonPlayOn.getLabel().setAlignment(Align.right);
        buttonPlayOn.right();

        contentTable.add(continueLabel).padTop(50).center();
        contentTable.row();
        contentTable.add(extraDecoration).padTop(0f).padBottom(0f).center();
        contentTable.row();
        contentTable.add(buttonPlayOn).center().pad(0f, 0f, 40f, 0f);

        // Stacking puts both tables in one cell, with the header drawn over the content.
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
        // Must run before the counter button is built, so a refill is reflected in its initial
        // text.
        checkForVideoAdCounterReset();
        ImageButtonCustom videoAdBtn = new ImageButtonCustom(dialogSkin, "video_ads_button",
                ImageButtonCustom.Animation.NONE);
        videoAdBtn.addListener(new onRewardVideoClickListener());

        Table videoAdsCounterTable = new Table();
        videoAdsCounterTable.setFillParent(true);
        // The text is read once here; after that, only rewardUserForCompletedVideo() updates it.
        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingVideoAdsToday), dialogSkin, "video_ads_counter_button");
        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9f);
        videoAdsCounterTable.add(videoAdsCounter).right().top();

        // The counter table fills the video button, which pins the counter to the button's
        // top-right corner.
        videoAdBtn.add(videoAdsCounterTable);
        videoAdButtonTable.add(videoAdBtn);

        rewardedVideoTable.add(receiveLabel).pad(0f, 40f, 0f, 30f);
        rewardedVideoTable.add(diamondImage).padRight(10f);
        rewardedVideoTable.add(xLabel).padRight(10f);
        rewardedVideoTable.add(countLabel);
        rewardedVideoTable.add(videoAdButtonTable).expandX().right().pad(0f, 0f, 10f, 30f);

        // On iOS the video row is still built, with its click listener, but never added to the
        // panel.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            onlyDialogTable.row();
            onlyDialogTable.add(rewardedVideoTable).padTop(20f).width(880f);
        }

        dialogBckTable.addActor(onlyDialogTable);
        // With the background touchable, touches outside the panel land on the shadow and not on
        // actors beneath it.
        dialogBckTable.setTouchable(Touchable.enabled);

        // After 0.2 s the panel moves to y 30 over 0.4 s with a swingOut overshoot; the final run
        // action does nothing.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0f, 30f, 0.4f, Interpolation.swingOut),
                run(new Runnable() {
                    @Override
                    public void run() {

                    }
                })));


        return dialogBckTable;
    }

    public void setBuyGoldListener(ClickListener listener) {
        buttonPlayOn.addListener(listener);
    }

    public void setCloseDialogListener(ClickListener listener) {
        closeButton.addListener(listener);
    }


    /**
     * Both buttons are disabled before the animation so they cannot be tapped while the panel
     * leaves. The sound is delayed 0.2 s to line up with the delay before the slide.
     */
    public void hideDialog() {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        buttonPlayOn.setTouchable(Touchable.disabled);
        closeButton.setTouchable(Touchable.disabled);

        // After sliding to y -1550, the steps run in order: complete listeners are called while
        // the actors still exist, the shadow table is cleared and removed, isShowing is reset, and
        // the screen's input processor is restored.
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
     * Builds a new multiplexer on each call; the stage receives each event before the back-key
     * handler.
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
     * Acts only once the counter has reached zero. The reset time is the last reward timestamp
     * plus TIME_BETWEEN_MAX_VIDEOS hours. For example, with a last reward at 09:00 and an interval
     * of N hours, the first build after 09:00 + N refills the counter to MAX_VIDEO_ADS_PER_DAY and
     * saves it.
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
     * Listeners are notified first. Then the counter drops by one and is clamped at zero. Reaching
     * zero stamps the current time, which starts the waiting period checked in
     * checkForVideoAdCounterReset(). Example: 1 remaining becomes 0, the timestamp is set, the
     * label shows "0", and the preferences are saved.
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
            // A refill only happens when the dialog is built, so a counter of zero here stays zero
            // until the next show().
            if (prefs.numRemainingVideoAdsToday > 0) {
                game.rewardedVideoAd.showVideoAd(DialogOutOfGold.this);
            } else {
                new TransitionMessage(bundle.get("dialog.out.come.later"), stage).show();
            }

        }
    }

}
