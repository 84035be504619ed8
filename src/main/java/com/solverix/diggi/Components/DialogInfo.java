/*
 * Shows a slide-in dialog that describes one item, taking the title, text and image from the
 * single info-dialog entry passed to the constructor and looking them up as bundle keys. show()
 * builds the widget tree with createDialog(), adds it to the stage and switches input to the stage
 * plus a back-key handler. The try button, the X button, and ESCAPE or BACK all lead to
 * hideDialog(). That method slides the panel out, then notifies complete listeners, detaches the
 * tree and restores the screen's input processor; before show() it does nothing.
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

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * dialog with the info about a new item
 */

public class DialogInfo {


    /**
     * Width of the title cell in the header, which also gets 100 of left padding.
     */
    public static final Integer DIALOG_WIDTH = 700;

    /**
     * Notified in registration order when the slide-out ends.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    /**
     * Fired only through dialogBackButtonPressed(); the back key calls hideDialog() instead.
     */
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    Skin dialogSkin;
    Skin newItemsSkin;
    Table onlyDialogTable;
    Table dialogTable;
    /**
     * Supplies the bundle keys for title and text and the image name in the new-items skin; it
     * must be non-null when show() runs.
     */
    private DefaultGameData.InfoDialogData currentInfoDialogData;

    /**
     * Hides on ESCAPE or BACK release and returns false, so the event stays unconsumed.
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
    // button for close dialog
    private TextButtonCustom buttonTry;
    private InputProcessor screenInputProcessor;

    /**
     * Set by show() and cleared at the start of hideDialog(), so repeated close requests during
     * the slide-out are ignored.
     */
    boolean isShowing;
    I18NBundle bundle;

    public DialogInfo(Stage stage, InputProcessor screenInputProcessor, DefaultGameData.InfoDialogData currentInfoDialogData, I18NBundle bundle) {

        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.currentInfoDialogData = currentInfoDialogData;
        this.bundle = bundle;

    }

    /**
     * Show the dialog
     */
    public void show() {

        dialogTable = createDialog();

        stage.addActor(dialogTable);
        setShowing(true);
        Gdx.input.setInputProcessor(getInputProcessor());
        // The sound waits 0.7 s, close to the 0.8 s delay before the panel starts sliding in.
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogIn, 0.6f, 0.7f);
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
     * Create the dialog with description for a new item
     *
     * @return a Table with dialog content
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;

        newItemsSkin = Assets.instance.skinNewItems;

        Table dialogTable = new Table();
        dialogTable.setFillParent(true);
        // Full-screen shadow drawn behind the panel.
        dialogTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // onlyDialogTable is outside of a visible screen Y axis
        onlyDialogTable.setPosition(0, 1600);

        //header
        Label infoTitleLabel = new Label(bundle.get(currentInfoDialogData.getTitle()), dialogSkin, "white-72");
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

        Label infoTextLabel = new Label(bundle.get(currentInfoDialogData.getDialogText()), dialogSkin, "brown-40");
        infoTextLabel.setAlignment(Align.center);
        infoTextLabel.setWrap(true);

        Image infoImage = new Image(newItemsSkin, currentInfoDialogData.getImage());

        // The try button and the X share one handler, so either one closes the dialog; the label
        // key is fixed and not taken from the entry.
        buttonTry = new TextButtonCustom(bundle.get("dialog.try"), dialogSkin, "green_button");
        buttonTry.addListener(new onCloseClick());
        closeButton.addListener(new onCloseClick());
        Table buttonTable = new Table();

        buttonTable.add(buttonTry).width(270f);

        innerTable.add(infoTextLabel).padTop(50).center().width(800);
        innerTable.row();
        innerTable.add(infoImage).pad(40, 0, 60, 0).center();
        innerTable.row();
        innerTable.add(buttonTable).padBottom(40);

        // The header overlays the top of the background panel.
        onlyDialogTable.stack(innerTable, headerTable);

        dialogTable.addActor(onlyDialogTable);
        // Touchable so that taps outside the panel hit this root rather than actors added to the
        // stage earlier.
        dialogTable.setTouchable(Touchable.enabled);

        // After 0.8 s the panel moves from y 1600 to y 30 over 0.4 s with a swing-out overshoot.
        onlyDialogTable.addAction(sequence(delay(0.8f), moveTo(0, 30, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        })));

        return dialogTable;
    }

    /**
     * handler for close button
     */
    class onCloseClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
            // Disables both buttons so taps during the slide-out do nothing more.
            buttonTry.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);
        }
    }

    public void hideDialog() {
        // The early return keeps the sound, slide-out and listener calls to one per show.
        if (!isShowing) return;
        setShowing(false);

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // After 0.2 s, matching the sound delay, the panel drops to y -1550 over 0.4 s; the run
        // action fires only when that move ends.
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {

                // Listeners run while the table is still attached. The screen input processor
                // changes only after removal.
                dialogComplete();

                // hide the dialog
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
                // Input returns to the screen only after the panel is gone, so keys during the
                // slide-out still reach this dialog's multiplexer.
                Gdx.input.setInputProcessor(screenInputProcessor);
            }
        })));
    }

    public InputProcessor getInputProcessor() {
        // The stage comes first, so widgets see events before the back-key handler; each call
        // builds a new multiplexer.
        return new InputMultiplexer(stage, dialogBackProcessor);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
