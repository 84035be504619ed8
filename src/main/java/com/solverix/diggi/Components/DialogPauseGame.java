/*
 * Builds and animates the pause panel: a header with a title and close button, a row for choosing
 * the mounted robot hand (built by SelectHandTable), home, retry and shop buttons, and a resume
 * button. show() builds the tree, points input at the stage plus a back-key handler and resets the
 * outcome to CLOSE. The close, resume, home and retry buttons record their BUTTON_CLICKED value
 * and call hideDialog, whose animation end hands that value to complete listeners and restores the
 * screen's input processor. Hand changes and shop requests, from the hand row or the shop button,
 * are passed on to listeners registered here and leave the dialog open.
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
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.GameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when the game is paused
 */
public class DialogPauseGame {
    /**
     * Width of the title cell in the header row.
     */
    public static final Integer DIALOG_WIDTH = 700;
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    /**
     * Receives the hand changes this dialog relays from each SelectHandTable it builds.
     */
    private List<SelectHandTable.HandMountedListener> handMountedListeners = new ArrayList<>();
    private List<OpenShopListener> openShopDialogListeners = new ArrayList<>();

    /**
     * Reset to CLOSE in show() and overwritten by a button just before hiding; the back key sets
     * nothing, so it reports CLOSE.
     */
    private BUTTON_CLICKED currentButtonClicked;

    /**
     * Container that createHandsTable clears and refills.
     */
    Table handsTable;
    Skin dialogSkin;
    Skin transitionsSkin;
    Table dialogTable;
    Table onlyDialogTable;
    boolean isShowing;
    private ImageButtonCustom retryButton;
    private ImageButtonCustom homeButton;
    private ImageButtonCustom shopButton;
    private ImageButton closeButton;
    private TextButtonCustom buttonResume;

    /**
     * Escape or back closes the dialog directly through hideDialog with the current outcome, CLOSE
     * unless a button set another; back listeners are not notified from here.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {

        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK)
                hideDialog();
            return false;
        }
    };
    Stage stage;
    private InputProcessor screenInputProcessor;
    private GameData gameData;
    private DefaultLevelsData.DefaultLevelData defaultLevelData;
    private ArrayList<DefaultGameData.HandShopData> robotHandsShopData;
    I18NBundle bundle;

    /**
     * Only stores references; gameData, the level data and the shop data go to a new
     * SelectHandTable each time the hand row is built.
     */
    public DialogPauseGame(Stage stage, InputProcessor screenInputProcessor, GameData gameData,DefaultLevelsData.DefaultLevelData defaultLevelData, ArrayList<DefaultGameData.HandShopData> robotHandsShopData, I18NBundle bundle) {
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.gameData = gameData;
        this.defaultLevelData = defaultLevelData;
        this.robotHandsShopData = robotHandsShopData;
        this.bundle = bundle;
    }

    public void show() {
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Resetting on each show keeps an outcome such as RETRY from a previous pause from leaking
        // into this one.
        currentButtonClicked = BUTTON_CLICKED.CLOSE;
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn,0.6f);
        isShowing = true;
    }

    public void addCompleteListener(DialogCompleteListener dialogCompleteListener) {
        completeListeners.add(dialogCompleteListener);
    }

    /**
     * Every listener receives the same outcome recorded before hiding began.
     */
    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete(currentButtonClicked);
        }
    }

    public void addBackButtonPressedListener(DialogBackButtonListener backButtonPressedListener) {
        backButtonListeners.add(backButtonPressedListener);
    }

    public void addHandMountedListener(SelectHandTable.HandMountedListener listener) {
        handMountedListeners.add(listener);
    }


    /**
     * Relays a hand change from the hand row to every registered listener, in order.
     */
    public void handChanged(RobotHand.TYPE type) {
        for (SelectHandTable.HandMountedListener listener : handMountedListeners) {
            listener.onHandChanged(type);
        }
    }


    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }

    /**
     * Builds a full-screen shadow table holding onlyDialogTable, which stacks the header over the
     * content: hand row, menu buttons and resume button. The panel starts off screen and slides
     * in.
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;
        transitionsSkin = Assets.instance.skinTransitionsUI;

        Table dialogBaseTable = new Table();
        dialogBaseTable.setFillParent(true);
        dialogBaseTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts at y 1600, above the visible area; the action added at the end moves it to y 30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.pause.pause"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);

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
        // Added as a plain child rather than a cell, so the decoration overlaps the title row,
        // pinned top left.
        headerTable.addActor(headerDecorationTable);

        Table mainContentTable = new Table();
        mainContentTable.setBackground(dialogSkin.getDrawable("bacground"));

        handsTable = new Table();
        handsTable.pad(10,20,10,0);

        // handsTable must exist first, since createHandsTable clears and fills it.
        createHandsTable();

        Table menuTable = new Table();
        menuTable.pad(30, 0, 30, 0);
        menuTable.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));

        homeButton = new ImageButtonCustom(dialogSkin, "home_button", ImageButtonCustom.Animation.NONE);
        retryButton = new ImageButtonCustom(dialogSkin, "retry_button", ImageButtonCustom.Animation.NONE);
        shopButton = new ImageButtonCustom(dialogSkin, "shop_button", ImageButtonCustom.Animation.NONE);

        menuTable.add(homeButton).padLeft(80);
        // 130 pixels on each side of retry spaces the three buttons evenly, with 80-pixel outer
        // margins.
        menuTable.add(retryButton).pad(10, 130, 10, 130);
        menuTable.add(shopButton).padRight(80);

        buttonResume = new TextButtonCustom(bundle.get("dialog.pause.resume"), dialogSkin, "green_button");

        // Asks listeners to open the diamonds tab; the dialog stays open and the outcome is
        // unchanged.
        shopButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openShop(DialogShop.SHOP_TAB.DIAMONDS);
            }
        });

        // Each button gets its own listener holding a fixed outcome, read when it is clicked.
        buttonResume.addListener(new onHideDialogListener(BUTTON_CLICKED.RESUME));
        closeButton.addListener(new onHideDialogListener(BUTTON_CLICKED.CLOSE));
        homeButton.addListener(new onHideDialogListener(BUTTON_CLICKED.HOME));
        retryButton.addListener(new onHideDialogListener(BUTTON_CLICKED.RETRY));

        mainContentTable.add(new Label(bundle.get("dialog.pause.mount.hand"), dialogSkin, "brown-40")).center().padTop(40);
        mainContentTable.row();
        mainContentTable.add(handsTable).center();
        mainContentTable.row();
        mainContentTable.add(menuTable).pad(0, 0, 70, 0).center();
        mainContentTable.row();
        // The resume button has a fixed size of 370 by 100.
        mainContentTable.add(buttonResume).center().width(370).align(Align.center).height(100).pad(0, 0, 40, 0);

        onlyDialogTable.stack(mainContentTable, headerTable);

        dialogBaseTable.addActor(onlyDialogTable);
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
     * Rebuilds the hand row from scratch. Its events are wired to this dialog's relays before the
     * table is built, then the built table goes into handsTable. Needs handsTable, so it cannot
     * run before createDialog.
     */
    public void createHandsTable() {
        handsTable.clear();
        SelectHandTable selectHandTable = new SelectHandTable(handsTable, gameData, defaultLevelData, robotHandsShopData);
        selectHandTable.addHandMountedListener(new SelectHandTable.HandMountedListener() {
            @Override
            public void onHandChanged(RobotHand.TYPE type) {
                handChanged(type);
            }
        });

        // Shop requests from the hand row go to the same listeners as the shop button, with the
        // tab chosen by the hand row.
        selectHandTable.addOpenShopDialogListener(new SelectHandTable.OpenShopDialogListener() {
            @Override
            public void onOpenShopDialog(DialogShop.SHOP_TAB shopTab) {
                openShop(shopTab);
            }
        });
        selectHandTable.createHandsTable();
        handsTable.add(selectHandTable.createHandsTable());
    }

    /**
     * isShowing becomes false at once, so during the 0.6 s slide-out the dialog already reports as
     * hidden and a further tap or back press does nothing. Listeners and input restore wait for the
     * animation to end.
     */
    public void hideDialog() {
        if (!isShowing) return;
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);
        isShowing = false;
        // The final step notifies listeners while the tree is still on the stage, then clears and
        // removes it and restores the screen's input processor.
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

    /**
     * Relays the requested tab to every listener in registration order; the pause dialog is not
     * hidden.
     */
    public void openShop(DialogShop.SHOP_TAB shopTab) {
        for(OpenShopListener listener : openShopDialogListeners){
            listener.onOpenShopDialog(shopTab);
        }
    }

    public void addOpenShopListener(OpenShopListener openShopListener) {
        openShopDialogListeners.add(openShopListener);
    }

    public interface OpenShopListener{
        void onOpenShopDialog(DialogShop.SHOP_TAB shopTab);
    }


    /**
     * The outcome handed to complete listeners when the dialog closes.
     */
    public enum BUTTON_CLICKED {
        CLOSE,
        RESUME,
        HOME,
        RETRY,
        SHOP
    }

    /**
     * Inside this class this nested type takes precedence over any same-named type in the package;
     * its callback receives the recorded outcome.
     */
    public interface DialogCompleteListener {
        void onDialogComplete(BUTTON_CLICKED buttonClicked);
    }

    /**
     * Stores its button before calling hideDialog, so the value is in place when dialogComplete
     * runs at the end of the animation. A tap during the slide-out changes nothing.
     */
    class onHideDialogListener extends ClickListener {

        /**
         * The fixed outcome this listener records when its button is clicked.
         */
        BUTTON_CLICKED btnClicked;

        public onHideDialogListener(BUTTON_CLICKED btnClicked) {
            this.btnClicked = btnClicked;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!isShowing) return;
            currentButtonClicked = btnClicked;
            hideDialog();
        }
    }


}
