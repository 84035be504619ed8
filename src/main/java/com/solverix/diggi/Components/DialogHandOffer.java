/*
 * Builds and runs a modal offer to buy a robot hand at a discount. It is a shadowed full-screen
 * root with a panel that slides in and shows the item, pulsing corner and ribbon art, the regular
 * price and two buttons. show() builds the actors through createDialog(), adds them to the stage
 * and routes input through the stage. hideDialog() slides the panel out, notifies the
 * DialogCompleteListeners, removes the root and hands input back to the screen processor given at
 * construction. The buy button reports the hand type and the discounted price to every
 * BuyClickedListener. Callers attach further handlers to the buttons through the set...Listener
 * methods, which need createDialog() to have run first.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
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
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.data.DefaultGameData;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.math.Interpolation.swingIn;
import static com.badlogic.gdx.math.Interpolation.swingOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogHandOffer {
    public final static Integer DIALOG_WIDTH = 700;
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<DialogBackButtonListener>();
    private List<BuyClickedListener> buyClickedListeners = new ArrayList<BuyClickedListener>();
    Table dialogTable;
    Table onlyDialogTable;
    boolean isShowing;
    Stage stage;
    private int discountPercentage;
    /**
     * Public, and assigned only in createDialog(), so these are null until then.
     */
    public TextButtonCustom buttonBuyNow, buttonRetry;
    public ImageButton closeButton;
    private RobotHand.TYPE handType;
    /**
     * Put back as the global input processor at the end of hideDialog().
     */
    private InputProcessor screenInputProcessor;
    private DefaultGameData defaultGameData;



    /**
     * Returns false for every key, so no key does anything here and each stays unconsumed.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            return false;
        }
    };

    Skin newItemsSkin, dialogSkin;
    I18NBundle bundle;

    /**
     * Only stores the inputs; the price is looked up later, in createDialog().
     */
    public DialogHandOffer(RobotHand.TYPE hand, DefaultGameData defaultGameData, int discountPercentage, Stage stage, InputProcessor screenInputProcessor, I18NBundle bundle) {

        this.handType =hand;
        this.defaultGameData =defaultGameData;
        this.stage = stage;
        this.discountPercentage = discountPercentage;

        this.screenInputProcessor = screenInputProcessor;
        this.bundle = bundle;

    }



    public void show() {

        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the global input processor with a new stage-first multiplexer; the stored
        // screen processor is restored only by hideDialog().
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

    /**
     * Calls each registered back-button listener in registration order.
     */
    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }


    /**
     * The price comes first because both the buy button's text and its click callback capture
     * discountedPrice.
     */
    public Table createDialog() {
        dialogSkin = Assets.instance.skinDialogsUI;
        newItemsSkin = Assets.instance.skinNewItems;


        final int price = getHandPrice(handType);
        // Integer math truncates. A price of 250 at 10% off gives 90 * 250 / 100 = 225, and 99 at
        // 10% gives 8910 / 100 = 89. A hand with no shop entry costs 0 either way.
        final int discountedPrice = ((100-discountPercentage) * price / 100);



        Table dialogTableRoot = new Table();
        dialogTableRoot.setFillParent(true);
        dialogTableRoot.setBackground(dialogSkin.getDrawable("shadow"));


        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Fill-parent sizes the panel, and this offset starts it 1600 px up; the entry animation
        // lowers it to y 30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.offer.title"), dialogSkin, "white-72");
        titleLabel.setFontScale(0.9f);
        titleLabel.setAlignment(Align.center);

        closeButton = new ImageButton(dialogSkin, "close_button");


        Image dialogHeader = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);

        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table decorationHeaderTable = new Table();
        decorationHeaderTable.setFillParent(true);
        decorationHeaderTable.add(dialogHeader).expand().top().left().padLeft(20);

        headerTable.addActor(decorationHeaderTable);


        Table dialogContentTable = new Table();

        dialogContentTable.setBackground(dialogSkin.getDrawable("bacground"));



        Label bodyText = new Label(bundle.get("dialog.offer.hand.text"),dialogSkin,"brown-40");

        bodyText.setAlignment(Align.center);
        bodyText.setWrap(true);


        Table mainStackTable = new Table();

        Table cornerStackTable = new Table();
        cornerStackTable.align(Align.topLeft);

        Image cornerImage;
        // Only a discount of exactly 10 gets the dedicated corner art; every other value uses the
        // generic corner.
        if(discountPercentage == 10) {
            cornerImage = new Image(dialogSkin.getDrawable("offer_corner10"), Scaling.none);

        }
        else  {
            cornerImage = new Image(dialogSkin.getDrawable("offer_corner"), Scaling.none);

        }
        cornerImage.setOrigin(Align.center);
        // Pulses forever between scale 0.93 and 1, 0.6 s each way, about the centre set just
        // above; the ribbon uses the same timing.
        cornerImage.addAction(Actions.repeat(RepeatAction.FOREVER, sequence(scaleTo(0.93f,0.93f,0.6f),scaleTo(1,1,0.6f))));
        cornerStackTable.add(cornerImage);

        Table robotHandItemTable = new Table();
        robotHandItemTable.align(Align.center);
        // The hand type's value string names the drawable in the new-items skin.
        robotHandItemTable.add(new Image(newItemsSkin.getDrawable(handType.value), Scaling.none)).padBottom(100);

        Table ribbonStackTable = new Table();

        ribbonStackTable.align(Align.center | Align.bottom);

        Image ribbonImage = new Image(dialogSkin.getDrawable("offer_ribon"), Scaling.none);

        ribbonImage.setOrigin(Align.center);

        ribbonImage.addAction(Actions.repeat(RepeatAction.FOREVER, sequence(scaleTo(0.93f,0.93f,0.6f),scaleTo(1,1,0.6f))));

        ribbonStackTable.add(ribbonImage);



        Table buyItemImageTable = new Table();

        // Stacking overlays the corner badge on the hand image, and then the ribbon on both,
        // within one cell.
        buyItemImageTable.stack(robotHandItemTable, cornerStackTable);

        mainStackTable.stack(buyItemImageTable, ribbonStackTable);

        // The button's text is the discounted price only; the label is right-aligned inside it.
        buttonBuyNow = new TextButtonCustom(Integer.toString(discountedPrice), dialogSkin, "coin_left_button");
        buttonBuyNow.getLabel().setAlignment(Align.right);

        buttonBuyNow.right();


        buttonRetry = new TextButtonCustom(bundle.get("dialog.failed.retry"), dialogSkin, "red_button");
        buttonRetry.getLabel().setFontScale(0.53f);

        // Formats the undiscounted price into the localized regular-price text, so the player sees
        // both prices.
        Label regularPrice = new Label(bundle.format("dialog.offer.regular", price),dialogSkin,"brown-40");
        regularPrice.setAlignment(Align.center);
        regularPrice.setFontScale(1.1f);

        Table buttonsTable = new Table();

        buttonsTable.add(buttonRetry).width(290).height(100).padRight(90);
        buttonsTable.add(buttonBuyNow).width(270).height(100);



        dialogContentTable.add(bodyText).padTop(50).center().width(680);
        dialogContentTable.row();


        dialogContentTable.add(mainStackTable).padTop(0).pad(80, 0, 40, 0).center();
        dialogContentTable.row();

        dialogContentTable.add(regularPrice).pad(10, 0, 50, 0).expandX().fillX().align(Align.center).width(680);
        dialogContentTable.row();

        dialogContentTable.add(buttonsTable).padBottom(40).expandX().fillX().align(Align.left);


        onlyDialogTable.stack(dialogContentTable, headerTable);

        dialogTableRoot.addActor(onlyDialogTable);
        dialogTableRoot.setTouchable(Touchable.enabled);

        // Added here, so it runs before any listener added later through setBuyHandListener(); it
        // sends the discounted price, not the regular one.
        buttonBuyNow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                notifyBuyClickedChanged(handType, discountedPrice);
            }
        });

        // Lowers the panel to y 30 over 0.4 s after a 0.2 s delay; the final run action does
        // nothing.
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, 30, 0.4f, swingOut), Actions.run(new Runnable() {
            public void run() {
            }
        })));

        return dialogTableRoot;
    }

    /**
     * Returns the coin cost of the first shop entry whose type matches, or 0 when none does.
     */
    private int getHandPrice(RobotHand.TYPE hand) {

        for (DefaultGameData.HandShopData handData : defaultGameData.getRobotHandsShopData()) {
            if(handData.getHandType() == hand){

                return handData.getCostCoins();
            }

        }
        return 0;
    }

    /**
     * Adds to the button's listeners without removing others; the button is null until
     * createDialog() runs.
     */
    public void setBuyHandListener (ClickListener buyNowListener){

        buttonBuyNow.addListener(buyNowListener);
    }
    public void setRetryListener (ClickListener retryListener){

        buttonRetry.addListener(retryListener);
    }
    public void setCloseDialogListener (ClickListener closeListener){

        closeButton.addListener(closeListener);
    }

    public void addBuyHandClickedListener(BuyClickedListener listener) {

        buyClickedListeners.add(listener);
    }
    /**
     * Sends the given hand and price to each listener in registration order; with none registered
     * it does nothing.
     */
    public void notifyBuyClickedChanged(RobotHand.TYPE hand,int price) {

        if (buyClickedListeners != null) {
            for (BuyClickedListener listener : buyClickedListeners) {
                listener.onBuyClicked(hand, price);
            }

        }
    }

    /**
     * Each call queues a new slide-out sequence on the panel: a 0.2 s wait, then a 0.4 s move down
     * to y -1550.
     */
    public void hideDialog() {
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, swingIn), Actions.run(new Runnable() {
            public void run() {

                // Listeners run while the root is still on the stage; then it is emptied and
                // removed, and only after that is the screen's processor put back.
                dialogComplete();
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);

                Gdx.input.setInputProcessor(screenInputProcessor);

            }
        })));
    }

    /**
     * Builds a new multiplexer on each call: the stage first, then the key handler.
     */
    public InputProcessor getInputProcessor() {
        return new InputMultiplexer(stage,dialogBackProcessor);

    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }


    /**
     * Receives the hand type and the coin price to charge, which is the discounted price when sent
     * from the buy button.
     */
    public interface BuyClickedListener {
        void onBuyClicked(RobotHand.TYPE type, int coins);
    }
}
