/*
 * Shows a "rate us" dialog on a given stage and hands input back to the screen when it closes.
 * show resets the star choice, builds a fresh actor tree with createDialog, adds it to the stage,
 * routes input to the stage and plays a sound. A star tap checks the first N stars and reveals the
 * rate button: red with a feedback label for 1 to 3 stars, green with a rate label for 4 or 5.
 * Tapping that button starts hideDialog. For 3 or fewer stars the report dialog opens once the
 * slide-out ends; for 4 or 5 a store page opens at once and a preference flag is saved. When the
 * slide-out ends, complete listeners run, the table is removed and the screen's input processor is
 * restored.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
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
import com.solverix.diggi.Helpers.GamePreferences;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogRateUs {

    /// show the Dialog is already open
    boolean isShowing;

    //callback listener for showing compliting actions
    private List<DialogCompleteListener> completeListeners;
    //callback listener for pressing backbutton
    private List<DialogBackButtonListener> backButtonListeners;
    // stage for putting actors
    Stage stage;
    // Input processor for disabling and enabling it
    private InputProcessor screenInputProcessor;
    // indernationalisation bundle for dialog
    private I18NBundle bundle;

    ///table with dialog
    Table dialogTable;

    ///table where it outlined
    Table onlyDialogTable;

    ///Skin for dialog
    Skin dialogSkin;

    ///bool for dinamic call Report dialog after closing this
    private boolean isReportOpenAfterHide;

    /**
     * The five star buttons are rebuilt on every createDialog, so references from an earlier show
     * point to actors that are already removed.
     */
    private ImageButtonCustom starOneButton;
    private ImageButtonCustom starTwoButton;
    private ImageButtonCustom starThreeButton;
    private ImageButtonCustom starFourButton;
    private ImageButtonCustom starFiveButton;

    /**
     * Stays invisible until a star is tapped, and showRateButton restyles it each time. In scene2d
     * an invisible actor is not hit, so no rate click can arrive before a star has been chosen.
     */
    private TextButtonCustom buttonRate;

    /**
     * Set to 0 by show and to 1 to 5 by a star tap; onRateClick reads it to pick the report path
     * or the store path.
     */
    private int currentSelectedStars;

    ///close Button
    private ImageButton closeButton;

    ///Width of the dialog title
    public static final Integer DIALOG_WIDTH = 750;

    /**
     * Method to create DialogRateUs
     *
     * @param stage                - stage to put dialog actors
     * @param screenInputProcessor - main input processor for enabling it after disabling
     * @param bundle               - localisation bundle for dialog
     */
    public DialogRateUs(Stage stage, InputProcessor screenInputProcessor,
                        I18NBundle bundle) {
        this.completeListeners = new ArrayList<>();
        this.backButtonListeners = new ArrayList<>();
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.bundle = bundle;

    }

    /**
     * Method for showing Dialog
     */
    public void show() {
        // Both are reset on every show, so a star count or report request from an earlier opening
        // cannot carry over into this one.
        currentSelectedStars = 0;
        isReportOpenAfterHide = false;
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // The screen's processor is swapped out here and put back only in the last step of
        // hideDialog's slide-out.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * This method adds listener for dialog complete actions
     *
     * @param listener - listener DialogCompleteListener
     */
    public void addCompleteListener(DialogCompleteListener listener) {
        // Listeners stay registered across repeated shows; a listener added twice is called twice,
        // because the list allows duplicates.
        completeListeners.add(listener);
    }

    /**
     * this method call listeners method
     */
    public void dialogComplete() {
        // Called from hideDialog once the slide-out finishes, in registration order.
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }

    /**
     * This method adds listener for back button pressed
     *
     * @param listener - listener DialogBackButtonListener
     */
    public void addBackButtonPressedListener(DialogBackButtonListener listener) {
        // Kept separately from the complete listeners and only notified when
        // dialogBackButtonPressed is called.
        backButtonListeners.add(listener);
    }

    /**
     * this method call listeners method
     */
    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }

    /**
     * Placed after the stage in the multiplexer. keyUp returns false, so key releases fall through
     * unhandled.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keyCode) {
            // key events are not consumed by the dialog
            return false;
        }
    };


    /**
     * Method for creating dialog. Setting base parameters.
     *
     * @return complitely finished dialog
     */

    public Table createDialog() {
        dialogSkin = Assets.instance.skinDialogsUI;
        Table dialogOutlinedTable = new Table();
        dialogOutlinedTable.setFillParent(true);
        dialogOutlinedTable.setBackground(dialogSkin.getDrawable("shadow"));
        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts the dialog 1600 units up; the intro action in createDialog drops it to y 30.
        onlyDialogTable.setPosition(0, 1600);


        Label titleLabel = new Label(bundle.get("dialog.rate.title"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.7f);
        // Built with the close style and wired to hideDialog further down, but kept invisible, so
        // it takes no taps unless it is made visible.
        closeButton = new ImageButton(dialogSkin, "close_button");
        closeButton.setVisible(false);
        Image headerIcon = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);


        Table headerTable = new Table();
        headerTable.padTop(22);
        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(50);
        // Stacked in the cell right of the title so it sits at the header's right edge.
        headerTable.stack(closeButton).right().padRight(20);
        headerTable.align(Align.top);


        Table headerIconTable = new Table();
        headerIconTable.setFillParent(true);

        // The icon table fills the header and expands its single cell, so the decoration is pinned
        // to the header's top-left corner, over the title row.
        headerIconTable.add(headerIcon).expand().top().left().padLeft(20);
        headerTable.addActor(headerIconTable);


        Table bodyTable = new Table();
        bodyTable.setBackground(dialogSkin.getDrawable("bacground"));

        Table imageBodyTable = new Table();
        // This image comes from the transitions skin, not the dialog skin, so both skins must be
        // loaded in Assets before show.
        Image diggyIcon = new Image(Assets.instance.skinTransitionsUI.getDrawable("diggi_rate_us"), Scaling.none);
        diggyIcon.setAlign(Align.top);
        imageBodyTable.add(diggyIcon);

        Table userRateTable = new Table();
        Label bodyLabel = new Label(bundle.get("dialog.rate.text"), dialogSkin, "white-72");
        bodyLabel.setFontScale(0.5f);
        bodyLabel.setAlignment(Align.center);
        bodyLabel.setWrap(true);

        starOneButton = new ImageButtonCustom(dialogSkin, "rate-us-star", ImageButtonCustom.Animation.NONE);
        starTwoButton = new ImageButtonCustom(dialogSkin, "rate-us-star", ImageButtonCustom.Animation.NONE);
        starThreeButton = new ImageButtonCustom(dialogSkin, "rate-us-star", ImageButtonCustom.Animation.NONE);
        starFourButton = new ImageButtonCustom(dialogSkin, "rate-us-star", ImageButtonCustom.Animation.NONE);
        starFiveButton = new ImageButtonCustom(dialogSkin, "rate-us-star", ImageButtonCustom.Animation.NONE);

        // Each listener carries its own star index; for example, tapping the third star sets the
        // count to 3.
        starOneButton.addListener(new onStarsSelected(1));
        starTwoButton.addListener(new onStarsSelected(2));
        starThreeButton.addListener(new onStarsSelected(3));
        starFourButton.addListener(new onStarsSelected(4));
        starFiveButton.addListener(new onStarsSelected(5));

        Table starsTable = new Table();
        starsTable.add(starOneButton).padRight(10).padLeft(10);
        starsTable.add(starTwoButton).padRight(10);
        starsTable.add(starThreeButton).padRight(10);
        starsTable.add(starFourButton).padRight(10);
        starsTable.add(starFiveButton).padRight(10);

        buttonRate = new TextButtonCustom(bundle.get("dialog.rate.us"), dialogSkin, "green_button");
        // The cell width of 450 set below is what the table layout uses.
        buttonRate.setWidth(450);
        buttonRate.pad(25, 0, 31, 0);
        buttonRate.getLabel().setFontScale(1.0f);
        buttonRate.setVisible(false);
        buttonRate.addListener(new onRateClick());

        // The label, stars and button are stacked in three rows; wrapping the label needs the
        // fixed 450 width.
        userRateTable.add(bodyLabel).top().pad(30, 0, 70, 0).width(450);
        userRateTable.row();
        userRateTable.add(starsTable).padBottom(40);
        userRateTable.row();
        userRateTable.add(buttonRate).padBottom(20).width(450);

        bodyTable.add(imageBodyTable).left().top().pad(60, 10, 40, 50);
        bodyTable.add(userRateTable).right();


        // The second actor in a stack is drawn on top, so the header overlays the body background.
        onlyDialogTable.stack(bodyTable, headerTable);
        dialogOutlinedTable.addActor(onlyDialogTable);
        // The full-screen shadow table becomes a hit target itself, which stops taps from reaching
        // actors behind the dialog.
        dialogOutlinedTable.setTouchable(Touchable.enabled);

        closeButton.addListener(new onCloseClick());
        // Waits 0.2 s, then slides down to y 30 over 0.4 s with an overshoot; the final run step
        // does nothing.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, 30, 0.4f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    public void run() {

                    }
                })
        ));
        return dialogOutlinedTable;
    }

    class onCloseClick extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
        }
    }

    /**
     * Chooses the outcome from the saved star count: 1 to 3 asks for a report, 4 or 5 opens a
     * store page.
     */
    class onRateClick extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            // A tap during the slide-out changes nothing.
            if (!isShowing) return;
            // For example, 3 stars sets the flag so the report dialog appears after the slide-out,
            // while 4 stars takes the else branch.
            if (currentSelectedStars <= 3) {
                isReportOpenAfterHide = true;
                hideDialog();
            } else {
                // hideDialog only queues the slide-out, so the URI below opens straight away,
                // before the dialog has left the screen.
                hideDialog();
                GamePreferences prefs = GamePreferences.instance;
                // Loading first refreshes the shared preferences, so the save after setting the
                // flag keeps the other stored values current.
                prefs.load();
                // Only Android, iOS and Desktop open a link and set the flag; on any other
                // platform the dialog just hides.
                switch (Gdx.app.getType()) {
                    case Android:
                        // package name for app
                        String packageName = "com.diggyadventure.maze";
                        String marketLink = "market://details?id=" + packageName;
                        Gdx.net.openURI(marketLink);
                        // yes, we clicked rate us
                        prefs.isFiveStarRatingClicked = true;
                        // don't forget to save the above shared preference changes
                        prefs.save();
                        break;
                    case iOS:
                        String link = "https://play.google.com/store/apps/details?id=com.diggyadventure.maze";
                        Gdx.net.openURI(link);
                        // yes, we clicked rate us
                        prefs.isFiveStarRatingClicked = true;
                        // don't forget to save the above shared preference changes
                        prefs.save();
                        break;
                    case Desktop:
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.diggyadventure.maze");
                        // yes, we clicked rate us
                        prefs.isFiveStarRatingClicked = true;
                        // don't forget to save the above shared preference changes
                        prefs.save();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Binds one star index to a listener so that all five stars can share this class.
     */
    class onStarsSelected extends ClickListener {
        int starsSelected;

        public onStarsSelected(int starsSelected) {
            this.starsSelected = starsSelected;
        }

        public void clicked(InputEvent event, float x, float y) {
            // The count is stored before the visuals change, so a rate tap always reads the last
            // star tapped.
            currentSelectedStars = starsSelected;
            setStarsSelected(starsSelected);

        }
    }

    /**
     * Checks stars 1..N and unchecks the rest; for example, 3 checks stars one to three and clears
     * four and five. Values outside 1 to 5 leave the stars as they are but still show the button,
     * red for 0 or less. It does not update currentSelectedStars.
     */
    public void setStarsSelected(int starsSelected) {
        switch (starsSelected) {
            case 1:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(false);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                break;
            case 2:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(false);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                break;
            case 3:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(false);
                starFiveButton.setChecked(false);
                break;
            case 4:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(false);
                break;
            case 5:
                starOneButton.setChecked(true);
                starTwoButton.setChecked(true);
                starThreeButton.setChecked(true);
                starFourButton.setChecked(true);
                starFiveButton.setChecked(true);
                break;
            default:
                break;
        }

        // The button is restyled on every star tap, so its colour follows the latest choice.
        showRateButton(starsSelected);


    }

    /**
     * Builds a new style object on each call rather than changing the skin's shared style. Red
     * with the feedback label for 3 or fewer stars, green with the rate label otherwise; padding
     * and font scale differ to fit the two fonts.
     */
    private void showRateButton(int starsSelected) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        if (starsSelected <= 3) {
            style.up = dialogSkin.getDrawable("button_red");
            style.down = dialogSkin.getDrawable("button_red");
            style.font = dialogSkin.getFont("white-72-font");
            buttonRate.setStyle(style);
            buttonRate.setText(bundle.get("dialog.referral.feedback"));
            buttonRate.pad(20, 0, 30, 0);
            buttonRate.getLabel().setFontScale(0.6f);

        } else {
            style.up = dialogSkin.getDrawable("button_green");
            style.down = dialogSkin.getDrawable("button_green");
            style.font = dialogSkin.getFont("brown-44-font");
            buttonRate.setText(bundle.get("dialog.rate.us"));
            buttonRate.setStyle(style);
            buttonRate.pad(25, 0, 31, 0);
            buttonRate.getLabel().setFontScale(1.0f);

        }
        // Revealed only after a style and text are set, so the first shown version already matches
        // the choice.
        buttonRate.setVisible(true);

    }

    /**
     * Starts the slide-out and plays the closing sound with a 0.2 s delay, timed to the
     * animation's 0.2 s start delay.
     */
    public void hideDialog() {
        // The flag is cleared at once, so a second call during the slide-out does nothing.
        if (!isShowing) return;
        setShowing(false);
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // Waits 0.2 s, then moves the dialog off-screen to y -1550 over 0.4 s; teardown runs only
        // after the move ends.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, -1550, 0.4f, Interpolation.swingIn),
                Actions.run(new Runnable() {
                    public void run() {
                        // The flag is set only by onRateClick's path for 3 or fewer stars.
                        if (isReportOpenAfterHide) {
                            // DialogReport receives this dialog's stage and bundle and the
                            // screen's processor, which it restores when it closes. It is shown
                            // before the listeners run and before this table is removed.
                            new DialogReport(stage, screenInputProcessor, bundle).show();
                        }
                        // Complete listeners run before the table is removed and before the
                        // screen's processor is restored, so any processor they set is replaced
                        // two lines later.
                        dialogComplete();
                        // The table is cleared and removed from the stage; the next show builds a
                        // fresh one.
                        dialogTable.clear();
                        dialogTable.remove();
                        setShowing(false);
                        // This processor also replaces the one the report dialog set when it
                        // opened a few lines earlier.
                        Gdx.input.setInputProcessor(screenInputProcessor);
                    }
                })
        ));
    }

    /**
     * this method sets dialog input processor
     *
     * @return - Inputmultiplexer for dialog
     */
    public InputProcessor getInputProcessor() {
        // A new multiplexer is made on every call. The stage comes first, so the dialog's buttons
        // get touches before the back processor.
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    /**
     * method to get if dialog is showing
     *
     * @return boolean - is showing
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * method to set if dialog is showing
     *
     * @param showing - boolean - is showing or no
     */
    public void setShowing(boolean showing) {
        isShowing = showing;
    }


}
