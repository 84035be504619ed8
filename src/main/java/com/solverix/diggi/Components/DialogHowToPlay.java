/*
 * Shows a slide-in dialog that presents item descriptions, starting with the first info-dialog
 * entry and then, on each next-button press, moving to the entry tied to the next passed level
 * that has one. The constructor reads the passed-levels list and picks the first button state.
 * show() builds the widget tree with createDialog(), adds it to the stage and routes input through
 * the stage plus a back-key handler. hideDialog() slides the panel out, then notifies complete
 * listeners, detaches the tree and hands input back to the screen's processor. hideDialog() does
 * nothing until show() has set isShowing.
 */
package com.solverix.diggi.Components;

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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * dialog howToPlay
 *
 */

public class DialogHowToPlay {


    /**
     * Width in pixels of the title cell in the header, which also gets 100 of left padding.
     */
    public static final Integer DIALOG_WIDTH = 700;
    /**
     * Notified in registration order by dialogComplete(), which runs at the end of the slide-out;
     * a listener added twice runs twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    /**
     * Fired only through dialogBackButtonPressed(); the back-key handler below calls hideDialog()
     * instead, so these do not run on ESCAPE or BACK.
     */
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    Skin dialogSkin;
    Skin newItemsSkin;
    /**
     * The panel that slides in and out; dialogTable is the fill-parent root that is added to the
     * stage and removed on hide.
     */
    Table onlyDialogTable;
    Table dialogTable;

    //  texts
    Label infoTitleLabel;
    Label infoTextLabel;
    Image infoImage;
    /**
     * Runs hideDialog() when ESCAPE or BACK is released and returns false, leaving the event
     * unconsumed; it sits after the stage in the multiplexer, so it only sees keys the stage did
     * not handle.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                hideDialog();
            }
            return false;
        }
    };
    Stage stage;
    private ImageButton closeButton;
    // "next" button;
    private TextButtonCustom buttonNext;
    private InputProcessor screenInputProcessor;
    /**
     * Entry 0 fills the dialog first; the other entries are matched to passed levels through
     * getShowOnLevelId().
     */
    ArrayList<DefaultGameData.InfoDialogData> infoDialogsData;
    /**
     * Guards hideDialog() so a second close request (key, X or OK) during the slide-out does
     * nothing.
     */
    boolean isShowing;
    I18NBundle bundle;
    /**
     * Position in the passed-levels list where the next scan for a new item starts; each shown
     * match moves it one past that level.
     */
    private int nextPassedLevelIndex;
    private LevelsData levelsData;


    /**
     * NEXT keeps stepping through items and OK makes the next click close the dialog; after the
     * constructor it only ever changes from NEXT to OK.
     */
    BUTTON_STATE buttonState;

    /**
     * Enum to define Dialog button state
     */
    public enum BUTTON_STATE {
        NEXT("dialog.next"),
        OK("dialog.ok");

        public final String value;

        BUTTON_STATE(String value) {
            this.value = value;
        }
    }

    public DialogHowToPlay(Stage stage, InputProcessor screenInputProcessor, ArrayList<DefaultGameData.InfoDialogData> infoDialogsData, I18NBundle bundle) {

        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.infoDialogsData = infoDialogsData;
        this.bundle = bundle;
        // start at 1 - skip initial info dialog
        nextPassedLevelIndex = 1;
        // The passed-levels list is read once, here. nextPassedLevelIndex is an index into that
        // list, not into infoDialogsData, and the next-button scan starts from it.
        levelsData = JsonGameData.instance.readLevelsDataFromFile();

        // show OK button if at most one level was passed and NEXT - all other
        if (levelsData.getPassedLevelsData().size() <=1 ){
            buttonState = BUTTON_STATE.OK;
        } else {
            buttonState = BUTTON_STATE.NEXT;
        }
    }

    /**
     * Show the dialog
     */
    public void show() {
        
        // A fresh widget tree is built on every show(), replacing the widget fields that the click
        // handlers use.
        dialogTable = createDialog();

        stage.addActor(dialogTable);
        setShowing(true);
        // The stage and back-key handler receive input until the final action of hideDialog()
        // restores screenInputProcessor.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    public void addCompleteListener(DialogCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }

    public void addBackButtonPressedListener(DialogBackButtonListener listener) {
        backButtonListeners.add(listener);
    }

    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }

    /**
     * Create the dialog with description for new items
     * @return a Table with dialog content
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;

        newItemsSkin = Assets.instance.skinNewItems;

        Table dialogTable = new Table();
        dialogTable.setFillParent(true);

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);

        // Starts at y 1600, above the view; the action added at the end of this method slides it
        // down.
        onlyDialogTable.setPosition(0, 1600);

        //header
        infoTitleLabel = new Label(bundle.get(infoDialogsData.get(0).getTitle()), dialogSkin, "white-72");
        infoTitleLabel.setAlignment(Align.center);
        infoTitleLabel.setFontScale(0.8f);

        // close button
        closeButton = new ImageButton(dialogSkin, "close_button");
        Image headerDecorationImage = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);

        headerTable.add(infoTitleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table headerDecorationTable = new Table();
        headerDecorationTable.setFillParent(true);
        headerDecorationTable.add(headerDecorationImage).expand().top().left().padLeft(20);

        headerTable.addActor(headerDecorationTable);

        //work table
        Table innerTable = new Table();
        innerTable.setBackground(dialogSkin.getDrawable("bacground"));

        // Entry 0 supplies the first title, text and image, so infoDialogsData must be non-empty;
        // each string is a bundle key, and I18NBundle.get throws MissingResourceException for an
        // absent key.
        infoTextLabel = new Label(bundle.get(infoDialogsData.get(0).getDialogText()), dialogSkin, "brown-40");
        infoTextLabel.setAlignment(Align.center);
        infoTextLabel.setWrap(true);

        infoImage = new Image(newItemsSkin, infoDialogsData.get(0).getImage());

        // The label follows the constructor's state, so a player with at most one passed level
        // sees OK from the start.
        buttonNext = new TextButtonCustom(bundle.get(buttonState.value), dialogSkin, "green_button");
        buttonNext.addListener(new onNextButtonClick());
        closeButton.addListener(new onCloseClick());

        Table buttonTable = new Table();
        buttonTable.add(buttonNext).width(270f);


        innerTable.add(infoTextLabel).padTop(50).center().width(800);
        innerTable.row();
        innerTable.add(infoImage).pad(40,0,60,0).center();
        innerTable.row();
        innerTable.add(buttonTable).padBottom(40);



        // stack() overlays the header on the content table, so the title, X button and decoration
        // draw over the top of the background panel.
        onlyDialogTable.stack(innerTable, headerTable);

        dialogTable.addActor(onlyDialogTable);
        // Touchable so that taps outside the panel hit this full-screen root rather than actors
        // added to the stage earlier.
        dialogTable.setTouchable(Touchable.enabled);

        // After 0.6 s the panel moves from y 1600 to y 30 over 0.4 s with a swing-out overshoot.
        onlyDialogTable.addAction(sequence(delay(0.6f), moveTo(0, 30, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        })));

        return dialogTable;
    }

    /**
     * Update the dialog info label/image
     * @param infoDialogData
     */
    private void updateInfoDialogContent(DefaultGameData.InfoDialogData infoDialogData, boolean isNewItem) {
        // Swaps title, text and image in place, so the existing layout and buttons are kept.
        infoTitleLabel.setText(bundle.get(infoDialogData.getTitle()));
        infoTextLabel.setText(bundle.get(infoDialogData.getDialogText()));
        infoImage.setDrawable(newItemsSkin, infoDialogData.getImage());
    }

    /**
     * looking for new item on the current level
     * @param levelId level for checking
     * @return infoDialogData with new Item or null
     */
    private DefaultGameData.InfoDialogData newItemOnStage(int levelId){
        // Linear search that returns the first entry whose showOnLevelId equals levelId, or null;
        // if two entries share a level, only the earlier one can be shown.
        DefaultGameData.InfoDialogData infoDialogData =  null;
        for (DefaultGameData.InfoDialogData dialogData: infoDialogsData) {
            if (dialogData.getShowOnLevelId() == levelId){
                infoDialogData =  dialogData;
                Gdx.app.log("infoDialogData.getShowOnLevelId()", Integer.toString(dialogData.getShowOnLevelId()));
                break;
            }
        }
        return  infoDialogData;
    }

    /**
     * Handler for next button
     */
    class onNextButtonClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // OK button closes the dialog
            if ( buttonState == BUTTON_STATE.OK) {
                hideDialog();
                // Disabling both buttons stops further taps during the slide-out.
                buttonNext.setTouchable(Touchable.disabled);
                closeButton.setTouchable(Touchable.disabled);
            }

            // if there are more new items
            for (int i = nextPassedLevelIndex; i <= levelsData.getPassedLevelsData().size() - 1 ; i++) {

                // The first match from nextPassedLevelIndex is shown. The index then moves past
                // it, so the next click resumes after that level.
                int levelId = levelsData.getPassedLevelsData().get(i).getLevelId();
                // Example: passed level ids [1, 3, 5, 7], entries for levels 3 and 7, index 1. The
                // first click matches id 3 at i 1 and sets the index to 2. The second click skips
                // id 5, matches id 7 at i 3 and sets it to 4.
                DefaultGameData.InfoDialogData levelInfoDialogData = newItemOnStage(levelId);
                if (levelInfoDialogData != null) {
                    updateInfoDialogContent(levelInfoDialogData, true);
                    nextPassedLevelIndex = i+1;
                    break;
                }
            }
            // if all items were show
            boolean anotherNewItemsExists = false;
            // Looks ahead from the updated index without changing it. In the example, after the
            // first click it finds id 7 and keeps NEXT; after the second it finds nothing and
            // switches to OK.
            for (int i = nextPassedLevelIndex; i <= levelsData.getPassedLevelsData().size() - 1; i++) {
                int levelId = levelsData.getPassedLevelsData().get(i).getLevelId();
                if (newItemOnStage(levelId) != null) {
                    anotherNewItemsExists = true;
                    break;
                }
            }
            if (!anotherNewItemsExists){
                buttonState = BUTTON_STATE.OK;
                // Relabels in place so that the following click takes the OK branch and closes.
                buttonNext.setText(bundle.get(buttonState.value));
            }
        }

    }

    /**
     * Handler for X button
     */
    class onCloseClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
            // Same close path as the OK branch of the next button.
            buttonNext.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);
        }
    }

    public void hideDialog() {
        // Returns early when already hidden, so the sound, slide-out and listeners run once per
        // show.
        if (!isShowing) return;
        setShowing(false);

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // After 0.2 s the panel drops to y -1550 over 0.4 s; the run action fires only when that
        // move ends.
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {

                // Listeners run while the table is still attached. The screen input processor
                // changes only after removal.
                dialogComplete();

                // hide the dialog
                dialogTable.clear();
                // clear() empties the root of its children and remove() detaches it from the
                // stage.
                dialogTable.remove();
                setShowing(false);
                // Restores input only now, so keys and taps during the slide-out still go to the
                // dialog's multiplexer.
                Gdx.input.setInputProcessor(screenInputProcessor);
            }
        })));
    }

    public InputProcessor getInputProcessor() {
        // The stage comes first, so its widgets get events before the back-key handler; each call
        // builds a new multiplexer.
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    /**
     * True from show() until hideDialog() starts the slide-out.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
