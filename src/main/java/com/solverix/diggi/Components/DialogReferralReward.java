/*
 * Shows a modal notice that a referral reward of diamondsToReward diamonds was granted. show()
 * builds a shadowed full-screen root holding a panel that slides down from above, and hands global
 * input to a multiplexer of the stage and a back-key handler. When the panel lands, a diamond
 * purchase sound plays. The Great button, the close button, ESC and BACK all lead to hideDialog(),
 * which slides the panel away, notifies complete listeners, removes the actors and restores the
 * screen's input processor. Once the exit has begun, the isShowing flag turns any later close
 * request into a no-op.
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

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogReferralReward {

    public static final Integer DIALOG_WIDTH = 700;

    /**
     * Notified in registration order after the exit animation finishes; duplicates are called once
     * per registration.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();

    private TextButtonCustom buttonGreat;
    private ImageButton closeButton;

    Skin dialogSkin;
    Skin newItemsSkin;

    /**
     * True from show() until hideDialog() starts the exit; guards against a second exit animation.
     */
    boolean isShowing;
    /**
     * Only formatted into the message text; nothing in this class credits the diamonds.
     */
    int diamondsToReward;

    Stage stage;

    /**
     * dialogTable is the full-screen root removed after the exit; onlyDialogTable is the panel
     * that slides in and out.
     */
    Table dialogTable;
    Table onlyDialogTable;

    /**
     * Sits after the stage in the multiplexer, so it gets a key only when no stage actor consumed
     * it.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            // Back button or ESC closes the dialog
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                hideDialog();
                return false;
            }

            return false;
        }
    };

    /**
     * Restored as the global processor once the exit animation completes.
     */
    private InputProcessor screenInputProcessor;
    I18NBundle bundle;

    public DialogReferralReward(Stage stage, InputProcessor screenInputProcessor, I18NBundle bundle, int diamondsToReward) {
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.diamondsToReward = diamondsToReward;
        this.bundle = bundle;
    }

    /**
     * Must be called before hideDialog or the close handler, since createDialog sets the fields
     * they use.
     */
    public void show() {
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the global processor, so the screen underneath gets no input while the dialog
        // is up.
        Gdx.input.setInputProcessor(getInputProcessor());

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogIn, 0.6f, 0.1f);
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
     * Builds a new tree on each call and overwrites the button and table fields, so it pairs with
     * one show().
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;
        newItemsSkin = Assets.instance.skinNewItems;

        Table rootTable = new Table();
        rootTable.setFillParent(true);

        rootTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts above its resting place at y=1600 so the entry action can slide it down to y=30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.referral.title"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.8f);

        closeButton = new ImageButton(dialogSkin, "close_button");

        Image headerDecoration = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);
        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table decorationTable = new Table();
        decorationTable.setFillParent(true);
        // Fill-parent overlay on the header that keeps the decoration in its top-left corner.
        decorationTable.add(headerDecoration).expand().top().left().padLeft(20);

        headerTable.addActor(decorationTable);

        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));

        // The amount is passed as a string, so the bundle inserts its digits unchanged.
        Label messageLabel = new Label(bundle.format("dialog.referral.message", Integer.toString(diamondsToReward)), dialogSkin, "brown-40");
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);

        Image diamondImage = new Image(dialogSkin, "item_gem1");

        buttonGreat = new TextButtonCustom(bundle.get("dialog.great"), dialogSkin, "green_button");

        // The Great button and the close button share one close behaviour, each through its own
        // listener instance.
        buttonGreat.addListener(new onCloseClick());
        closeButton.addListener(new onCloseClick());

        Table buttonTable = new Table();
        buttonTable.add(buttonGreat).width(270);

        contentTable.add(messageLabel).padTop(50).center().width(800);
        contentTable.row();
        contentTable.add(diamondImage).pad(40, 0, 60, 0).center();
        contentTable.row();
        contentTable.add(buttonTable).padBottom(40);

        // Later actors in the stack draw on top, so the header overlays the content background.
        onlyDialogTable.stack(contentTable, headerTable);

        rootTable.addActor(onlyDialogTable);
        // Lets the shadowed root take touches itself, so they do not reach actors behind it.
        rootTable.setTouchable(Touchable.enabled);


        // After the 0.2 s delay and 0.4 s swing-out slide to y=30, plays the diamond purchase
        // sound as the panel lands.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, 30, 0.4f, Interpolation.swingOut), run(new Runnable() {

                    @Override
                    public void run() {
                        AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds, 0.8f);

                    }
                })));

        return rootTable;
    }

    /**
     * Returns unless showing, so a click followed by ESC starts only one exit; the flag drops
     * before the animation runs.
     */
    public void hideDialog() {
        if (!isShowing) return;
        setShowing(false);

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);

        // Once the panel reaches y=-1550, notifies complete listeners, detaches the root and
        // returns input to the screen.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, -1550, 0.4f, Interpolation.swingIn), run(new Runnable() {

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
     * New multiplexer per call; the stage is consulted before the back-key handler.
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
     * Also disables both buttons so clicks during the 0.6 s slide-out do nothing more.
     */
    class onCloseClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
            buttonGreat.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);
        }
    }
}
