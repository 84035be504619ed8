/*
 * Shows a modal out-of-energy panel that offers to continue for DIAMONDS_COST diamonds and, except
 * on iOS, a rewarded-video row limited by a counter kept in GamePreferences. show() loads
 * preferences, builds the tree (refilling the video counter if its cooldown has passed) and routes
 * input to the stage plus a back/escape handler. Buying, closing and the video reward are all
 * handled by listeners the caller registers. The ad component calls back into
 * rewardUserForCompletedVideo, which notifies the reward listeners, then updates, displays and
 * saves the counter. hideDialog disables the buttons, slides the panel out, runs the complete
 * listeners, removes the table and finally restores the screen's input processor.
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

public class DialogOutOfEnergy implements VideoAdsCallback
{
    /**
     * Only formatted into the play-on label; nothing in this class deducts diamonds, which is left
     * to the listener given to setBuyEnergyListener.
     */
    public static final Integer DIAMONDS_COST = 5;
    public static final Integer DIALOG_WIDTH = 700;

    private TextButtonCustom buttonPlayOn;
    ImageButton closeButton;

    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    /**
     * Uses the listener interface declared in DialogOutOfTime.
     */
    private List<DialogOutOfTime.VideoRewardCompleteListener> videoRewardCompleteListeners = new ArrayList<>();

    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            // Back on Android or Escape on desktop notifies the back listeners; returning false
            // leaves the key event unconsumed.
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)
                dialogBackButtonPressed();

            return false;
        }
    };

    boolean isShowing;

    DirectedGame game;
    Stage stage;
    private InputProcessor screenInputProcessor;

    Skin dialogSkin;
    Table dialogTable;
    Table onlyDialogTable;

    I18NBundle bundle;

    // Video ads.
    private GamePreferences prefs;
    /**
     * Kept as a field so rewardUserForCompletedVideo can rewrite its number after an ad finishes.
     */
    private TextButton videoAdsCounter;

    public DialogOutOfEnergy(DirectedGame game, Stage stage, InputProcessor screenInputProcessor,
                             I18NBundle bundle)
    {
        this.game = game;
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.bundle = bundle;
    }

    public void show()
    {
        // prefs must be loaded before createDialog(), which reads and may reset the video counter.
        prefs = GamePreferences.instance;
        prefs.load();
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    public void addCompleteListener(DialogCompleteListener listener)
    {
        completeListeners.add(listener);
    }

    public void dialogComplete()
    {
        for (DialogCompleteListener listener : completeListeners)
            listener.onDialogComplete();
    }

    public void addBackButtonPressedListener(DialogBackButtonListener listener)
    {
        backButtonListeners.add(listener);
    }

    public void dialogBackButtonPressed()
    {
        for (DialogBackButtonListener listener : backButtonListeners)
            listener.onBackButtonPressed();
    }

    public void addRewardVideoCompleteListener(DialogOutOfTime.VideoRewardCompleteListener listener)
    {
        videoRewardCompleteListeners.add(listener);
    }

    public void videoRewardComplete()
    {
        for (DialogOutOfTime.VideoRewardCompleteListener listener : videoRewardCompleteListeners)
            listener.onVideoRewardComplete();
    }

    public Table createDialog()
    {
        dialogSkin = Assets.instance.skinDialogsUI;

        // Create screen table
        Table table = new Table();
        table.setFillParent(true);
        table.setBackground(dialogSkin.getDrawable("shadow"));

        // Create only dialog table
        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        onlyDialogTable.setPosition(0, 1600);

        // Create title with close button
        Label titleLabel = new Label(bundle.get("dialog.out.off.energy"), dialogSkin, "white-72");
        titleLabel.setFontScale(0.85f);
        titleLabel.setAlignment(Align.center);
        closeButton = new ImageButton(dialogSkin, "close_button");
        Image headerDecoration = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);
        Table titleTable = new Table();
        titleTable.padTop(25);
        titleTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        titleTable.add(closeButton).right().padRight(20);
        titleTable.align(Align.top);

        Table decorationTable = new Table();
        decorationTable.setFillParent(true);
        decorationTable.add(headerDecoration).expand().top().left().padLeft(20);
        titleTable.addActor(decorationTable);

        // Create content table
        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));
        Label continueLabel = new Label(bundle.get("dialog.out.continue"), dialogSkin, "brown-40");

        Image energySticker = new Image(dialogSkin.getDrawable("extra_energy_sticker"), Scaling.none);

        // bundle.format substitutes DIAMONDS_COST into the localized button text.
        buttonPlayOn = new TextButtonCustom(bundle.format("dialog.out.play.on", DIAMONDS_COST),
                dialogSkin, "green_right_gem_button");
        buttonPlayOn.getLabel().setAlignment(Align.right);
        buttonPlayOn.right();

        contentTable.add(continueLabel).padTop(50).center();

        contentTable.row();
        contentTable.add(energySticker).padTop(0).padBottom(0).center();

        contentTable.row();
        contentTable.add(buttonPlayOn).center().pad(0, 0, 40, 0);


        // Combine all
        onlyDialogTable.stack(contentTable, titleTable);


        // Create video ads panel
        Table receiveTable = new Table();
        receiveTable.setBackground(dialogSkin.getDrawable("background_video_placeholder"));
        receiveTable.align(Align.left);

        Label receiveLabel = new Label(bundle.get("dialog.out.receive"), dialogSkin, "white-72");
        receiveLabel.setFontScale(0.6f);
        Label xLabel = new Label("x", dialogSkin, "white-72");
        xLabel.setFontScale(0.66f);
        Label countLabel = new Label("1", dialogSkin, "white-72");
        Image diamondImage = new Image(dialogSkin.getDrawable("diamond"), Scaling.none);

        Table adButtonTable = new Table();

        // Must run before the counter button is built, so the button shows the refilled count
        // rather than zero.
        checkForVideoAdCounterReset();
        ImageButtonCustom videoAdsButton = new ImageButtonCustom(dialogSkin, "video_ads_button",
                ImageButtonCustom.Animation.NONE);
        videoAdsButton.addListener(new onRewardVideoClickListener());

        // Create text button above the video ads button to show how many times user
        // can receive video reward for the day.
        Table counterTable = new Table();
        counterTable.setFillParent(true);
        // counterTable fills the video button and holds this badge at its top-right corner,
        // showing the remaining count at build time.
        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingVideoAdsToday),
                dialogSkin, "video_ads_counter_button");

        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9);
        counterTable.add(videoAdsCounter).right().top();
        videoAdsButton.add(counterTable);

        adButtonTable.add(videoAdsButton);

        receiveTable.add(receiveLabel).pad(0, 40, 0, 30);
        receiveTable.add(diamondImage).padRight(10);
        receiveTable.add(xLabel).padRight(10);
        receiveTable.add(countLabel);
        receiveTable.add(adButtonTable).expandX().right().pad(0, 0, 10, 30);

        // Video ads are not shown on iOS
        if(Gdx.app.getType() != Application.ApplicationType.iOS)
        {
            onlyDialogTable.row();
            onlyDialogTable.add(receiveTable).padTop(20).width(880);
        }


        // Combine all
        table.addActor(onlyDialogTable);

        // Enable input for dialog
        table.setTouchable(Touchable.enabled);

        // Create actions for dialog
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(0, 30, 0.4f,
                Interpolation.swingOut),


                Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                })));

        return table;
    }

    /**
     * buttonPlayOn and closeButton are created in createDialog(), so both setters need show() to
     * have run first.
     */
    public void setBuyEnergyListener(ClickListener listener)
    {
        buttonPlayOn.addListener(listener);
    }

    /**
     * The close button has no listener of its own here, so the dialog stays open unless the given
     * listener hides it.
     */
    public void setCloseDialogListener(ClickListener listener)
    {
        closeButton.addListener(listener);
    }

    public void hideDialog()
    {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // Disabled at once so clicks during the 0.6 s slide-out cannot queue another hide.
        buttonPlayOn.setTouchable(Touchable.disabled);
        closeButton.setTouchable(Touchable.disabled);
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(0,
                -1550, 0.4f,
                Interpolation.swingIn),
                Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialogComplete();
                        dialogTable.clear();
                        dialogTable.remove();
                        setShowing(false);
                        // The screen's input is restored last, after the listeners have run and
                        // the table has been removed.
                        Gdx.input.setInputProcessor(screenInputProcessor);
                    }
                })));
    }

    public InputProcessor getInputProcessor()
    {
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    public void setShowing(boolean showing)
    {
        isShowing = showing;
    }

    /**
     * The counter is refilled only once it has hit zero and TIME_BETWEEN_MAX_VIDEOS hours have
     * passed since the stamp set by the last reward. For example, if the constant were 24 and the
     * last reward was stamped at 10:00, a check at 10:01 the next day refills to
     * MAX_VIDEO_ADS_PER_DAY and saves.
     */
    private void checkForVideoAdCounterReset()
    {
        if (prefs.numRemainingVideoAdsToday == 0)
        {
            Calendar nextRewardTime = Calendar.getInstance();
            nextRewardTime.setTime(new Date(prefs.lastVideoAdRewardDate));
            nextRewardTime.add(Calendar.HOUR_OF_DAY, Constants.TIME_BETWEEN_MAX_VIDEOS);
            Date nextRewardResetDate = nextRewardTime.getTime();
            Date currentDate = new Date();
            if (currentDate.after(nextRewardResetDate))
            {
                prefs.numRemainingVideoAdsToday = Constants.MAX_VIDEO_ADS_PER_DAY;
                prefs.save();
            }
        }
    }

    @Override
    public void rewardUserForCompletedVideo()
    {
        // Reward listeners run before the counter changes, so they still see the pre-reward count
        // in prefs.
        videoRewardComplete();

        prefs.numRemainingVideoAdsToday--;
        // Clamps at zero, so a reward arriving when the count is already 0 leaves it at 0 and
        // refreshes the timestamp below.
        if (prefs.numRemainingVideoAdsToday < 0)
        {
            prefs.numRemainingVideoAdsToday = 0;
        }

        if (prefs.numRemainingVideoAdsToday == 0)
        {
            // Stamps the moment the count reaches zero, which starts the cooldown that
            // checkForVideoAdCounterReset measures.
            prefs.lastVideoAdRewardDate = new Date().getTime();
        }

        videoAdsCounter.setText(Integer.toString(prefs.numRemainingVideoAdsToday));
        prefs.save();
    }

    // =================================================================================
    // LISTENER CLASSES
    // =================================================================================
    class onRewardVideoClickListener extends ClickListener
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            // Reads the count as it stood after the reset check in createDialog(). This dialog is
            // passed as the callback, so a finished ad comes back to rewardUserForCompletedVideo.
            if(prefs.numRemainingVideoAdsToday > 0)
            {
                game.rewardedVideoAd.showVideoAd(DialogOutOfEnergy.this);
            }
            else
            {
                new TransitionMessage(bundle.get("dialog.out.come.later"), stage).show();
            }
        }
    }
}
