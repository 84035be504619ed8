/*
 * Runs a modal dialog offering one robot type at a discount. createDialog() looks up the robot's
 * diamond price in DefaultGameData, derives the discounted price and lays out the text, the
 * pulsing robot image with badge and ribbon, the regular price and two buttons. show() builds it,
 * adds it to the stage and routes input there. The buy button notifies BuyClickedListeners with
 * the robot type and discounted price, while callers attach retry and close behaviour through
 * setter methods, which need show() to have run first because they use buttons that createDialog()
 * creates. hideDialog() slides the window out, fires complete listeners, removes the tables and
 * restores the screen's input processor.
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
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.data.DefaultGameData;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogRobotOffer{
    /**
     * Width in pixels of the header label cell.
     */
    public static final Integer DIALOG_WIDTH = 700;
    Skin newItemsSkin;
    Skin dialogSkin;
    Table dialogTable;
    Table onlyDialogTable;
    boolean isShowing;
    public ImageButton closeButton;
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<DialogBackButtonListener>();

    /**
     * Second processor in the multiplexer; returning false means it never consumes a key release,
     * so events pass on untouched.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            return false;
        }
    };

    Stage stage;

    private InputProcessor screenInputProcessor;
    private Robot.TYPE robotType;
    private DefaultGameData defaultGameData;
    I18NBundle bundle;


    /**
     * Whole-number percent off the regular price; the value 10 also selects a dedicated corner
     * badge.
     */
    private int discountPercentage;

    /**
     * Both buttons are created in createDialog(), so they are null until show() has run.
     */
    public TextButtonCustom buttonBuyNow;
    public TextButtonCustom buttonRetry;

    /**
     * Only stores the arguments; the price lookup and all widgets wait until createDialog().
     */
    public DialogRobotOffer(Robot.TYPE robotType, DefaultGameData defaultGameData, int discountPercentage, Stage stage, InputProcessor screenInputProcessor,I18NBundle bundle) {
        this.robotType = robotType;
        this.defaultGameData = defaultGameData;
        this.stage = stage;
        this.discountPercentage = discountPercentage;
        this.screenInputProcessor=screenInputProcessor;
        this.bundle=bundle;
    }

    /**
     * SHOW DIALOG
     */
    public void show() {
        // Also reassigns onlyDialogTable, which hideDialog() animates and the end action clears.
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        Gdx.input.setInputProcessor(getInputProcessor());

        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }


    // ------------------------------------
    // HANDLERS
    // ------------------------------------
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
     * CREATE DIALOG
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;
        newItemsSkin = Assets.instance.skinNewItems;
        // A robot type with no shop entry gives 0, which makes the discounted price 0 as well.
        final int regularPrice=getRobotPrice(robotType);
        // Integer arithmetic truncates: 250 at 30% gives 70*250/100 = 175, and 99 at 15% gives
        // 8415/100 = 84. A discount of 0 keeps the full price.
        final int discountPrice=(100-discountPercentage)*regularPrice/100;

        Table dialogTable = new Table();
        dialogTable.setFillParent(true);

        dialogTable.setBackground(dialogSkin.getDrawable("shadow"));

        // ======================================================
        // this Dialog Window Table
        // ======================================================
        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        onlyDialogTable.setPosition(0, 1600); // <<< set invisible


        // -----------------
        // set Header Table
        // -----------------
        Label labelHeader = new Label(bundle.get("dialog.offer.title"), dialogSkin, "white-72");
        labelHeader.setAlignment(Align.center);
        labelHeader.setFontScale(0.9f);


        closeButton = new ImageButton(dialogSkin, "close_button");
        Image imageDecorationLine = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);
        headerTable.add(labelHeader).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table headerFillTable = new Table();
        headerFillTable.setFillParent(true);

        headerFillTable.add(imageDecorationLine).expand().top().left().padLeft(20);

        headerTable.addActor(headerFillTable);


        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));


        Label labelText = new Label(bundle.get("dialog.offer.robot.text"), dialogSkin, "brown-40");
        labelText.setAlignment(Align.center);
        labelText.setWrap(true);


        Table cornerTable = new Table();
        cornerTable.align(Align.topLeft);
        final Image cornerImage;
        // Only exactly 10 gets the dedicated badge; every other percentage uses the generic one.
        if(discountPercentage==10){
            cornerImage = new Image(dialogSkin.getDrawable("offer_corner10"), Scaling.none);
        }else {
            cornerImage = new Image(dialogSkin.getDrawable("offer_corner"), Scaling.none);
        }


        // With a centred origin the scale pulse shrinks toward the middle instead of the
        // bottom-left corner.
        cornerImage.setOrigin(Align.center);

        // RepeatAction.FOREVER loops: shrink to 93% over 0.6 s, then back over 0.6 s, a 1.2 s cycle.
        cornerImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.93f, 0.93f, 0.6f), Actions.scaleTo(1, 1, 0.6f))));
        cornerTable.add(cornerImage);

        // ----------------------
        // Set Robot Ribbon
        // ---------------------

        Table robotTable = new Table();

        robotTable.align(Align.center);
        // The drawable is looked up by robotType.value in the new-items skin; the bottom pad lifts
        // the robot clear of the ribbon.
        robotTable.add(new Image(newItemsSkin.getDrawable(robotType.value), Scaling.none)).padBottom(90);

        Table ribbonTable = new Table();
        ribbonTable.align(Align.bottom | Align.center);
        final Image ribbonImage = new Image(dialogSkin.getDrawable("offer_ribon"), Scaling.none);

        ribbonImage.setOrigin(Align.center);

        // Same 1.2 s pulse as the badge; both actions start in the same frame and advance by the
        // same delta, so they stay in step.
        ribbonImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(0.93f, 0.93f, 0.6f), Actions.scaleTo(1, 1, 0.6f))));
        ribbonTable.add(ribbonImage);

        // Stack order is back to front: the robot, then the corner badge over it, then the
        // ribbon on top.
        Table robotCornerStack = new Table();
        robotCornerStack.stack(robotTable, cornerTable);

        Table offerImageStack = new Table();
        offerImageStack.stack(robotCornerStack, ribbonTable);

        // The label shows only the discounted price as a number, not the regular one.
        buttonBuyNow = new TextButtonCustom(Integer.toString(discountPrice), dialogSkin, "green_gem_button");
        buttonBuyNow.getLabel().setAlignment(Align.right);
        buttonBuyNow.right();

        buttonRetry = new TextButtonCustom(bundle.get("dialog.failed.retry"), dialogSkin, "red_button");
        buttonRetry.getLabel().setFontScale(0.53f);

        // Fills the localized message with the undiscounted price for comparison.
        Label labelPrice = new Label(bundle.format("dialog.offer.regular",regularPrice), dialogSkin, "brown-40");
        labelPrice.setAlignment(Align.center);
        labelPrice.setFontScale(1.1f);

        Table tableButtons=new Table();
        tableButtons.add(buttonRetry).width(290).height(100).padRight(90);
        tableButtons.add(buttonBuyNow).width(270).height(100);

        // --------------------------------------
        // CREATE DIALOG WINDOW WITH ALL DATA
        // --------------------------------------

        contentTable.add(labelText).padTop(50).center().width(680);
        contentTable.row();
        contentTable.add(offerImageStack).padTop(0).pad(80, 0, 40, 0).center();
        contentTable.row();
        contentTable.add(labelPrice).pad(10, 0, 50, 0).expandX().fillX().align(Align.center).width(680);
        contentTable.row();
        contentTable.add(tableButtons).padBottom(40).expandX().fillX().align(Align.left);

        onlyDialogTable.stack(contentTable, headerTable);
        dialogTable.addActor(onlyDialogTable);

        dialogTable.setTouchable(Touchable.enabled);
        // This listener is attached first, so listeners added later through setBuyHandListener()
        // run after it on the same click.
        buttonBuyNow.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reports the captured discounted price, not the regular one.
                notifyBuyClickedChanged(robotType,discountPrice);
            }
        });


        // ---------------------
        // OPEN WINDOW ANIATION
        // ---------------------
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, 30, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
            // The open slide waits 0.2 s, then reaches y=30 over 0.4 s; this run action does
            // nothing.
            @Override
            public void run() {

            }
        })));


        return dialogTable;
    }

    /**
     * Returns the diamond cost of the first shop entry whose type matches, or 0 when none does.
     */
    private int getRobotPrice(Robot.TYPE robotType) {
        for(DefaultGameData.RobotShopData robotShopData:defaultGameData.getRobotsShopData()){
            if(robotShopData.getRobotType()==robotType){
                return robotShopData.getCostDiamonds();
            }
        }
        return 0;
    }

    /**
     * Adds a listener to the buy button, which must already exist, so call this only after show().
     */
    public void setBuyHandListener(ClickListener listener) {
        buttonBuyNow.addListener(listener);
    }
    /**
     * The retry button has no behaviour of its own; whatever this listener does is all a tap
     * triggers.
     */
    public void setRetryListener(ClickListener listener){
        buttonRetry.addListener(listener);
    }
    /**
     * The close button does not hide the dialog by itself; the caller's listener has to call
     * hideDialog() if that is wanted.
     */
    public void setCloseDialogListener(ClickListener listener){
        closeButton.addListener(listener);
    }



    /**
     * isShowing is cleared only in the end action, so isShowing() keeps returning true during the
     * 0.6 s slide-out.
     */
    public void hideDialog() {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Complete listeners run while the tables are still on the stage.
                dialogComplete();
                // Clearing and removing the shadow table means the next show() rebuilds the whole
                // tree.
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
                // Puts back the processor captured at construction, ending the routing that show()
                // set up.
                Gdx.input.setInputProcessor(screenInputProcessor);
            }
        })));
    }


    /**
     * A new multiplexer on each call; the stage comes before the key adapter.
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

    // ------------------------------
    // HANDLERS
    // ------------------------------

    private List<BuyClickedListener> buyClickedListeners=new ArrayList<BuyClickedListener>();
    /**
     * Receives the robot type and the discounted price that the buy button shows.
     */
    public interface  BuyClickedListener{
        void onBuyClicked(Robot.TYPE robotType, int price);
    }
    public void addBuyHandClickedListener(BuyClickedListener listener){
        buyClickedListeners.add(listener);
    }
    /**
     * Calls each buy listener in registration order; with none registered, a tap on the buy button
     * changes nothing here.
     */
    public void notifyBuyClickedChanged(Robot.TYPE robotType, int price){
        for(BuyClickedListener listener: buyClickedListeners){
            listener.onBuyClicked(robotType,price);
        }
    }

}
