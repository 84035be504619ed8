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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Modal quit prompt built from scene2d tables. While it is shown, the global input processor is
 * this dialog's multiplexer. The screen processor passed to the constructor comes back only when
 * the hide animation ends.
 */
public class DialogQuitGame {

    /// show the DialogQuitGame is already open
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

    ///TextButton for Quit Click Listener
    private TextButtonCustom buttonQuit;

    ///TextButton for Resume Click Listener
    private TextButtonCustom buttonResume;

    ///Width of the dialog title
    public static final Integer DIALOG_WIDTH = 800;

    /**
     * Method to create DialogQuitGame
     *
     * @param stage                - stage to put dialog actors
     * @param screenInputProcessor - main input processor for enabling it after disabling
     * @param bundle               - localisation bundle for dialog
     */
    public DialogQuitGame(Stage stage, InputProcessor screenInputProcessor,
                          I18NBundle bundle) {
        this.completeListeners = new ArrayList<>();
        this.backButtonListeners = new ArrayList<>();
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.bundle = bundle;
    }

    /**
     * Method for showing DialogQuit game
     */
    public void show() {
        // Every call builds new tables and buttons and reassigns the fields. Listeners added
        // through setLeftClickListener or setRightClickListener must be added again after each
        // show.
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // This replaces the current processor rather than adding to it, so screen input stays cut
        // off until hideDialog finishes.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * This method adds listener for dialog complete actions
     *
     * @param listener - listener DialogCompleteListener
     */
    public void addCompleteListener(DialogCompleteListener listener) {
        completeListeners.add(listener);
    }

    /**
     * this method call listeners method
     */
    public void dialogComplete() {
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
        Table dialogOutLinedTable = new Table();

        dialogOutLinedTable.setFillParent(true);
        dialogOutLinedTable.setBackground(dialogSkin.getDrawable("shadow"));
        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // The panel starts 1600 units above its resting place so the entry action can slide it
        // down to y = 30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.quit.game.title"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        Image headerIcon = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);


        Table headerTable = new Table();
        headerTable.padTop(25);
        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.align(Align.top);


        Table headerIconTable = new Table();
        headerIconTable.setFillParent(true);

        // Added with addActor rather than as a cell, so the icon overlays the header's top-left
        // corner instead of taking a column beside the title.
        headerIconTable.add(headerIcon).expand().top().left().padLeft(20);
        headerTable.addActor(headerIconTable);


        Table bodyTable = new Table();
        bodyTable.setBackground(dialogSkin.getDrawable("bacground"));

        Label bodyLabel = new Label(bundle.get("dialog.quit.game.text"), dialogSkin, "brown-40");
        bodyLabel.setAlignment(Align.center);
        bodyLabel.setWrap(true);

        // buttonQuit has the red style. The left and right listener setters attach to buttonQuit
        // and buttonResume in that order.
        buttonQuit = new TextButtonCustom(bundle.get("dialog.quit.game.button.quit"), dialogSkin, "red_button");
        buttonQuit.getLabel().setFontScale(0.66f);
        buttonQuit.pad(20,0,30,0);
        buttonResume = new TextButtonCustom(bundle.get("dialog.quit.game.button.resume"), dialogSkin, "green_button");


        Table customButtonTable = new Table();
        customButtonTable.add(buttonQuit).padRight(100).width(290);
        customButtonTable.add(buttonResume).width(290);

        bodyTable.add(bodyLabel).width(760).center().pad(60,0,60,0);
        bodyTable.row();
        bodyTable.add(customButtonTable).padBottom(40);


        // Stack draws later children on top, so the header overlaps the body background.
        onlyDialogTable.stack(bodyTable,headerTable);
        dialogOutLinedTable.addActor(onlyDialogTable);
        // Tables default to childrenOnly. Enabling touch lets the full-screen shadow table take
        // hits itself, so touches outside the panel do not reach actors underneath.
        dialogOutLinedTable.setTouchable(Touchable.enabled);
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, 30, 0.4f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    public void run() {
                    }
                })
        ));
        return dialogOutLinedTable;
    }

    class onCloseClick extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
        }
    }

    /**
     * Needs show to have run first, since buttonQuit is null until createDialog builds it.
     */
    public void setLeftClickListener(ClickListener listener) {
        buttonQuit.addListener(listener);
    }

    public void setRightClickListener(ClickListener listener) {
        buttonResume.addListener(listener);
    }

    public void hideDialog() {
        if (!isShowing) return;
        setShowing(false);
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);

        // The end block runs about 0.6 s after this call: a 0.2 s delay plus the 0.4 s slide to y
        // = -1550. The sound above uses the same 0.2 s delay.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, -1550, 0.4f, Interpolation.swingIn),
                Actions.run(new Runnable() {
                    public void run() {
                        // Listeners run before the screen processor is restored. Any input
                        // processor they set is replaced by the last step of this block.
                        dialogComplete();
                        dialogTable.clear();
                        dialogTable.remove();
                        setShowing(false);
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
        // The stage comes first, so dialog buttons see every event before dialogBackProcessor. A
        // new multiplexer is built on each call.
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
