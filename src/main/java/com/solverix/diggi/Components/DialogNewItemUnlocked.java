/*
 * Builds and animates a modal "new item unlocked" panel on a scene2d Stage. show() builds the
 * widget tree with createDialog(), adds it over a full-screen shadow, and routes input to the
 * stage through a multiplexer, so the screen's own processor gets nothing while the panel is up.
 * The panel slides in from above and then plays an unlock sound. The Great and close buttons call
 * hideDialog(), which slides the panel out, hands input back to the screen's processor, runs the
 * complete listeners and removes the table. The button fields exist only after createDialog() has
 * run, and isShowing stays true until the slide-out ends.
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class DialogNewItemUnlocked
{
    /**
     * Width of the title label cell in the header row; the message and bottom-text labels use a
     * fixed 760 instead.
     */
    public static final Integer DIALOG_WIDTH = 700;

    private TextButtonCustom buttonGreat;
    private ImageButton closeButton;
    private TextButtonCustom buttonShop;

    /**
     * Plain lists with no duplicate check, so adding the same listener twice makes it run twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();

    // Back key is ignored while this dialog is showing
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            return false;
        }
    };

    /**
     * Set true in show() and false only at the end of the slide-out, so it stays true while the
     * panel animates away.
     */
    boolean isShowing;

    Stage stage;
    /**
     * Kept so the end of hideDialog can hand input back to it.
     */
    private InputProcessor screenInputProcessor;

    Skin dialogSkin;
    Skin newItemsSkin;

    Table dialogTable;
    Table onlyDialogTable;
    String title;
    String image;
    String textDown;
    boolean showShop;

    private I18NBundle bundle;

    public boolean shopButtonClicked;

    /**
     * Only stores its arguments, and nothing is built until show(). The image argument is a
     * drawable name looked up in the new-items skin, while title and textDown are displayed as
     * given.
     */
    public DialogNewItemUnlocked(Stage stage, InputProcessor screenInputProcessor, String title,
                                 String image, String textDown, boolean showShop, I18NBundle bundle)
    {
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.title = title;
        this.image = image;
        this.textDown = textDown;
        this.showShop = showShop;
        this.bundle = bundle;

        shopButtonClicked = false;
    }

    public void show()
    {
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // From here on the stage and the back-key adapter are the only receivers of input until
        // hideDialog's final step restores the saved processor.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    public void addCompleteListener(DialogCompleteListener listener)
    {
        completeListeners.add(listener);
    }

    /**
     * Listeners run in the order they were added. hideDialog calls this after the slide-out ends,
     * once screen input is restored and before the table is removed.
     */
    public void dialogComplete()
    {
        for (DialogCompleteListener listener : completeListeners)
            listener.onDialogComplete();
    }

    public void addBackButtonPressedListener(DialogBackButtonListener listener)
    {
        backButtonListeners.add(listener);
    }

    /**
     * Runs each back-button listener in the order it was added.
     */
    public void dialogBackButtonPressed()
    {
        for (DialogBackButtonListener listener : backButtonListeners)
            listener.onBackButtonPressed();
    }

    public Table createDialog()
    {
        dialogSkin = Assets.instance.skinDialogsUI;
        newItemsSkin = Assets.instance.skinNewItems;

        // Create screen table
        Table table = new Table();
        table.setFillParent(true);
        // The shadow drawable on the full-screen table dims everything behind the panel.
        table.setBackground(dialogSkin.getDrawable("shadow"));

        // Create only dialog table
        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts 1600 units up, out of view, so the slide-in action queued below has somewhere to
        // move it from.
        onlyDialogTable.setPosition(0, 1600);

        // Create title with close button
        Label titleLabel = new Label(title, dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.9f);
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
        Label messageLabel = new Label(bundle.get("dialog.new.item.unlocked"), dialogSkin, "brown-40");
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        Label textDownLabel = new Label(textDown, dialogSkin, "brown-40");
        textDownLabel.setAlignment(Align.center);
        textDownLabel.setWrap(true);
        Image itemImage = new Image(newItemsSkin, image);

        buttonShop = new TextButtonCustom(bundle.get("dialog.shop"), dialogSkin, "red_button");
        buttonShop.getLabel().setFontScale(0.66f);
        buttonShop.pad(20, 0, 30, 0);

        buttonGreat = new TextButtonCustom(bundle.get("dialog.great"), dialogSkin, "green_button");
        // The Great and close buttons get separate onCloseClick instances, but both run the same
        // hide-and-disable steps.
        buttonGreat.addListener(new onCloseClick());
        closeButton.addListener(new onCloseClick());

        Table buttonsTable = new Table();
        // The shop button is always created, so setShopButtonClickListener still works when
        // showShop is false; it is just never added to the layout.
        if (showShop)
            buttonsTable.add(buttonShop).padRight(110).width(280);
        buttonsTable.add(buttonGreat).width(280);


        contentTable.add(messageLabel).padTop(50).width(760).center();

        contentTable.row();
        contentTable.add(itemImage).pad(40, 0, 60, 0).center();

        contentTable.row();
        contentTable.add(textDownLabel).center().width(760).padBottom(60);

        contentTable.row();
        contentTable.add(buttonsTable).padBottom(40);


        // Combine all
        onlyDialogTable.stack(contentTable, titleTable);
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
                        // Runs after the 0.2 s delay and the 0.4 s swing-out move, about 0.6 s
                        // after show().
                        AudioManager.instance.play(Assets.instance.sounds.newItemUnlocked, 0.8f);
                    }
                })));

        return table;
    }

    public void setShopButtonClickListener(ClickListener listener)
    {
        // The listener is only added, so hiding the dialog after a shop click is up to it;
        // buttonShop is null until createDialog() has run.
        buttonShop.addListener(listener);
    }

    public void hideDialog()
    {
        // The out sound is delayed 0.2 s to match the action delay below, so it starts as the
        // panel begins to move.
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // Slides the panel to y = -1550, below view, over 0.4 s, then runs the teardown.
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveTo(0,
                -1550, 0.4f,
                Interpolation.swingIn),
                Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    // Input goes back first, so a dialog a listener opens keeps its own.
                    Gdx.input.setInputProcessor(screenInputProcessor);
                    dialogComplete();
                    // Children are cleared before the table is detached from the stage.
                    dialogTable.clear();
                    dialogTable.remove();
                    setShowing(false);
                }
            })));
    }

    public InputProcessor getInputProcessor()
    {
        // A new multiplexer is built on each call. The stage comes first so UI widgets get events
        // before the back-key adapter.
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

    class onCloseClick extends ClickListener
    {
        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            hideDialog();
            // Disabling both buttons stops a second click from queuing another slide-out and
            // running the complete listeners twice.
            buttonGreat.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);
        }
    }
}
