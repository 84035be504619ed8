/*
 * Builds and runs a four-tab shop dialog on a scene2d Stage. The tabs sell coins for diamonds,
 * diamonds through in-app purchase, and robot hands and robots, which are bought and then mounted
 * or selected. show() builds a full-screen overlay, slides the tab header and content in, and
 * routes input through the stage plus a back-key handler; hideDialog() slides it out and gives
 * input back to the screen's processor. Each tab click, and each buy or mount, throws away the
 * content table and rebuilds it from DefaultGameData and the current GameData, so button states
 * and prices follow GameData at each rebuild. Purchases change GameData, write it to file and
 * notify ShopDialogOrders. The diamonds tab also holds a referral panel and a daily-limited
 * rewarded video panel, whose counts live in GamePreferences.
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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.InAppPurchaseSystem;
import com.solverix.diggi.Helpers.LanguageManager;
import com.solverix.diggi.Helpers.ShopDialogOrders;
import com.solverix.diggi.Helpers.VideoAdsCallback;
import com.solverix.diggi.Screens.DirectedGame;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultGameData.CoinsShopData;
import com.solverix.diggi.data.DefaultGameData.DiamondsShopData;
import com.solverix.diggi.data.DefaultGameData.HandShopData;
import com.solverix.diggi.data.DefaultGameData.RobotShopData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.GameData.HandRobotOffer;
import com.solverix.diggi.data.GameData.OwnedHandInfo;
import com.solverix.diggi.data.GameData.OwnedRobotInfo;
import com.solverix.diggi.data.JsonGameData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The dialog is also the VideoAdsCallback passed to showVideoAd, so the ad system reports back
 * through rewardUserForCompletedVideo on this instance.
 */
public class DialogShop implements VideoAdsCallback {

    /**
     * Width and height given to the content cell of every tab; the header stack uses the same
     * width with DIALOG_HEDER_HEIGHT as its height.
     */
    public static final float DIALOG_HEIGHT = 1220.0f;
    public static final float DIALOG_WIDTH = 1000.0f;
    public static final float DIALOG_HEDER_HEIGHT = 162.0f;

    /**
     * State of one hand or robot card, derived from its owned-info entry and the active hand or
     * robot: LOCKED when there is no entry or it is not unlocked, BUY when unlocked but not
     * purchased, MOUNT when purchased but not active, MOUNTED when active. The state picks the
     * button style, the button text and what a click does.
     */
    public enum ROBOT_HAND_ITEM_STATE {
        LOCKED,
        BUY,
        MOUNT,
        MOUNTED
    }

    /**
     * NONE is never built as a tab here; it only seeds previousTab, so that the first tab click
     * always counts as a change.
     */
    public enum SHOP_TAB {
        COINS,
        DIAMONDS,
        HANDS,
        ROBOTS,
        NONE
    }

    /**
     * Observers are called in registration order; the list keeps duplicates, so a listener added
     * twice is called twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<DialogBackButtonListener>();
    private List<DialogOutOfTime.VideoRewardCompleteListener> videoRewardCompleteListeners = new ArrayList<DialogOutOfTime.VideoRewardCompleteListener>();
    /**
     * Shared by the dialog, every TransitionMessage and DialogReferralInfo; it is also the first
     * processor in the input multiplexer.
     */
    Stage stage;
    /**
     * The tab being built or last chosen; tab handlers set it before comparing it with
     * previousTab, and the buy and mount handlers reset it to their own tab before rebuilding.
     */
    private SHOP_TAB activeTab;
    /**
     * The last tab a tab click switched to. show() leaves it alone, so the first click on the tab
     * that show() opened still rebuilds it.
     */
    private SHOP_TAB previousTab;
    private boolean showShadow;
    /**
     * Restored as the global input processor when the slide-out finishes.
     */
    private InputProcessor screenInputProcessor;
    private GameData gameData;
    private DefaultGameData defaultGameData;
    private DirectedGame game;
    private I18NBundle bundle;
    /**
     * Public mirror of whether the dialog is up, read by PurchaseListened to drop purchases while
     * hidden. It turns true in show() before the slide-in and false both on the close click and
     * again when the slide-out ends.
     */
    public Boolean isShowing;
    private ImageButton buttonTabHands;
    private ImageButton buttonTabRobots;
    private ImageButton buttonTabDiamonds;
    private ImageButton buttonTabCoins;
    private ImageButton closeButton;
    /**
     * Badge of whichever counter button was built last, referral or video. On the diamonds tab the
     * video panel is built after the referral panel, so the field ends on the video badge when the
     * play button is shown, and stays on the referral badge when the countdown is shown instead or
     * the video panel is left out.
     */
    private TextButton videoAdsCounter;

    /**
     * Reacts to the Android back key and desktop Escape on key release and only notifies
     * back-button listeners; closing is left to them. It returns false, so the key is not marked
     * as handled.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            // Escape is the desktop's back key
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                dialogBackButtonPressed();
            }
            return false;
        }
    };

    /**
     * Full-screen overlay created by show(). It must exist before generateOnlyDialogTable runs,
     * because that method adds its table to it.
     */
    Table dialogTable;
    /**
     * Header plus the current tab's content; replaced on each tab switch or rebuild, and moved by
     * the show and hide animations.
     */
    Table onlyDialogTable;
    Skin dialogSkin;
    /**
     * The countdown button; the timer task rewrites its text every second.
     */
    TextButtonCustom playAdsCounterButton;
    /**
     * Receives a callback after each completed coins, diamonds, hand or robot order and after each
     * mount or select.
     */
    ShopDialogOrders shopDialogOrders;
    /**
     * Right-hand holder of the video panel; it holds either the play button or the countdown
     * button, swapped by startVideoAdTimer and by the timer task.
     */
    Table playAdsTable;
    /**
     * Repeating countdown task. It is cancelled before a new one is scheduled and when the dialog
     * closes.
     */
    Timer.Task videoAdTimer;
    /**
     * Assigned from GamePreferences.instance when the referral or video panel is built. The video
     * and referral click handlers and rewardUserForCompletedVideo read it, and they can only run
     * once those panels exist, so it is set by then.
     */
    private GamePreferences prefs;
    /**
     * Holds the referral button at the right side of the referral panel.
     */
    Table sendReferralTable;

    public void addCompleteListener(DialogCompleteListener listener) {
        completeListeners.add(listener);
    }

    /**
     * hideDialog calls this at the end of the slide-out, before the overlay is cleared and
     * removed.
     */
    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }

    public void addBackButtonPressedListener(DialogBackButtonListener listener) {
        backButtonListeners.add(listener);
    }

    /**
     * Fired by dialogBackProcessor on back or Escape. It does not hide the dialog by itself.
     */
    public void dialogBackButtonPressed() {
        for (DialogBackButtonListener listener : backButtonListeners) {
            listener.onBackButtonPressed();
        }
    }

    /**
     * Stores the collaborators and registers a purchase listener with the game; nothing is built
     * or drawn until show(). Each new DialogShop registers its own listener.
     */
    public DialogShop(DirectedGame game, ShopDialogOrders shopDialogOrders, SHOP_TAB activeTab, GameData gameData, DefaultGameData defaultGameData, Stage stage, InputProcessor screenInputProcessor, boolean showShadow, I18NBundle bundle) {
        this.stage = stage;
        this.activeTab = activeTab;
        this.screenInputProcessor = screenInputProcessor;
        this.showShadow = showShadow;
        this.shopDialogOrders = shopDialogOrders;
        this.gameData = gameData;
        this.game = game;
        this.defaultGameData = defaultGameData;
        this.bundle = bundle;
        initialize();
    }

    /**
     * previousTab starts at NONE, so no first tab click is taken for a repeat. The skin comes from
     * the shared Assets instance.
     */
    private void initialize() {
        isShowing = false;
        previousTab = SHOP_TAB.NONE;
        dialogSkin = Assets.instance.skinDialogsUI;
        game.addPurchaseListener(new PurchaseListened());
    }

    /**
     * Order matters here: createDialog must assign dialogTable before generateOnlyDialogTable
     * runs, since that method adds its table to it. The content starts at y 1700, and after a 0.2
     * s pause it moves to y -50 over 0.4 s with a swing-out curve. Tab switches and rebuilds place
     * new content straight at -50, so it does not jump.
     */
    public void show() {
        dialogTable = createDialog();
        onlyDialogTable = generateOnlyDialogTable(activeTab);
        onlyDialogTable.setPosition(0.0f, 1700);

        // Frame holding the umbrella image; expand() on its cell lets the frame fill the overlay,
        // so top() pins the image to the overlay's top edge.
        Table frame = new Table();

        Image shadowImage = new Image(dialogSkin.getDrawable("shop_umbrella"), Scaling.stretch);
        frame.add(shadowImage).top().colspan(2);
        frame.row();
        dialogTable.add(frame).top().expand();

        // Added as a direct child, outside the table layout, so setPosition and moveTo place it
        // freely. generateOnlyDialogTable has already added it; adding it again removes it first,
        // so it keeps a single parent.
        dialogTable.addActor(onlyDialogTable);

        // A Table only passes touches to its children by default. Enabling touch makes the whole
        // overlay a hit target, so touches on the shadow land on the overlay and not on actors
        // under it.
        dialogTable.setTouchable(Touchable.enabled);
        stage.addActor(dialogTable);
        setShowing(true);
        // Switches input to a new multiplexer of the stage and the back-key handler; hideDialog
        // restores the screen's own processor.
        Gdx.input.setInputProcessor(getInputProcessor());
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f),
                Actions.moveTo(0.0f, -50.0f, 0.4f, Interpolation.swingOut)));
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * Transparent full-screen table, or one drawn with the skin's shadow drawable when showShadow
     * is set.
     */
    public Table createDialog() {
        Table overlayTable = new Table();
        overlayTable.setFillParent(true);

        if (showShadow) {
            overlayTable.setBackground(dialogSkin.getDrawable("shadow"));
        }
        return overlayTable;
    }

    /**
     * Builds the header stack (background under the tab buttons) and one content cell of
     * DIALOG_WIDTH by DIALOG_HEIGHT for the given tab. fillParent sizes the result to the overlay.
     * Adding it to dialogTable here is a side effect, so dialogTable must already be set.
     */
    public Table generateOnlyDialogTable(SHOP_TAB activeTab) {
        Table mainTable = new Table();
        final Image headerBackground = new Image(dialogSkin.getDrawable("shop_header_background"), Scaling.stretch);
        mainTable.setFillParent(true);
        mainTable.stack(headerBackground, generateTabsTable(activeTab)).width(DIALOG_WIDTH).height(DIALOG_HEDER_HEIGHT).top();
        mainTable.row();

        switch (activeTab) {
            case COINS:
                mainTable.add(generateCoinsTabContentTable()).width(DIALOG_WIDTH).height(DIALOG_HEIGHT);
                break;
            case DIAMONDS:
                mainTable.add(generateDiamondsTabContentTable()).width(DIALOG_WIDTH).height(DIALOG_HEIGHT);
                break;
            case HANDS:
                mainTable.add(generateHandTabContentTable()).width(DIALOG_WIDTH).height(DIALOG_HEIGHT);
                break;
            case ROBOTS:
                mainTable.add(generateRobotTabContentTable()).width(DIALOG_WIDTH).height(DIALOG_HEIGHT);

                break;
        }

        dialogTable.addActor(mainTable);
        return mainTable;
    }

    /**
     * Builds all five buttons again on each call, with the active style for the chosen tab and the
     * inactive style for the others. The fields are overwritten, so they refer to the latest
     * header only. From left to right the order is diamonds, robots, hands and coins, then the
     * close button after a wider 40 px gap.
     */
    private Table generateTabsTable(SHOP_TAB activeTab) {
        Table tabsTable = new Table();
        closeButton = new ImageButton(dialogSkin, "close_button");
        closeButton.addListener(new onCloseClick());

        switch (activeTab) {
            case COINS:
                buttonTabCoins = new ImageButton(dialogSkin, "button_tab_coin_active");
                buttonTabDiamonds = new ImageButton(dialogSkin, "button_tab_diamond_inactive");
                buttonTabRobots = new ImageButton(dialogSkin, "button_tab_robots_inactive");
                buttonTabHands = new ImageButton(dialogSkin, "button_tab_hands_inactive");
                break;
            case DIAMONDS:
                buttonTabCoins = new ImageButton(dialogSkin, "button_tab_coin_inactive");
                buttonTabDiamonds = new ImageButton(dialogSkin, "button_tab_diamond_active");
                buttonTabRobots = new ImageButton(dialogSkin, "button_tab_robots_inactive");
                buttonTabHands = new ImageButton(dialogSkin, "button_tab_hands_inactive");
                break;
            case HANDS:
                buttonTabCoins = new ImageButton(dialogSkin, "button_tab_coin_inactive");
                buttonTabDiamonds = new ImageButton(dialogSkin, "button_tab_diamond_inactive");
                buttonTabRobots = new ImageButton(dialogSkin, "button_tab_robots_inactive");
                buttonTabHands = new ImageButton(dialogSkin, "button_tab_hands_active");
                break;
            case ROBOTS:
                buttonTabCoins = new ImageButton(dialogSkin, "button_tab_coin_inactive");
                buttonTabDiamonds = new ImageButton(dialogSkin, "button_tab_diamond_inactive");
                buttonTabRobots = new ImageButton(dialogSkin, "button_tab_robots_active");
                buttonTabHands = new ImageButton(dialogSkin, "button_tab_hands_inactive");
                break;
        }
        // Every tab button gets a fresh listener, because the buttons themselves are new on each
        // rebuild.
        buttonTabCoins.addListener(new onCoinsTabClick());

        buttonTabDiamonds.addListener(new onDiamondsTabClick());
        buttonTabHands.addListener(new onHandsTabClick());
        buttonTabRobots.addListener(new onRobotsTabClick());

        tabsTable.align(Align.bottomLeft);
        tabsTable.add(buttonTabDiamonds).padRight(10).padLeft(15);
        tabsTable.add(buttonTabRobots).padRight(10);
        tabsTable.add(buttonTabHands).padRight(10);
        tabsTable.add(buttonTabCoins).padRight(40);
        tabsTable.add(closeButton);

        return tabsTable;
    }


    /**
     * Content of the coins tab: a padded background with a scrolling two-column grid of items.
     */
    private Table generateCoinsTabContentTable() {
        Table dialogContentTable = new Table();
        dialogContentTable.setBackground(dialogSkin.getDrawable("shop_content_background"));
        dialogContentTable.align(Align.top).top();
        dialogContentTable.pad(20, 20, 50, 20);

        Table itemsTable = new Table();
        itemsTable.defaults().pad(0, 20, 0, 20);

        // Items go two per row. Odd positions (1, 3, 5...) get 20 px of right padding and stay on
        // the row; even positions end it. With five entries the rows hold 2, 2 and 1 items. Each
        // cell's own pad overrides the defaults pad set above.
        int counter = 1;
        for (CoinsShopData coinsShopData : defaultGameData.getCoinsShopData()) {
            if (counter % 2 == 0) {
                itemsTable.add(createCoinsItem(coinsShopData)).width(450).pad(15, 0, 15, 0);
                itemsTable.row();
            } else {
                itemsTable.add(createCoinsItem(coinsShopData)).width(450).pad(15, 0, 15, 20);
            }
            counter++;
        }

        // Lets a grid taller than the content cell scroll inside it.
        ScrollPane scrollPane = new ScrollPane(itemsTable, dialogSkin);

        dialogContentTable.add(scrollPane);

        return dialogContentTable;
    }

    /**
     * The wrapper image carries the amount label, and an optional ribbon, as fill-parent overlay
     * tables, so they draw on top of the wrapper without taking table cells. The price button
     * below shows the cost in diamonds, right-aligned, with 95 px of right padding.
     */
    private Table createCoinsItem(CoinsShopData coinsShopData) {
        Table mainTable = new Table();

        Table imageTable = new Table();
        imageTable.setBackground(dialogSkin.getDrawable("shop_wrapper"));

        final Image shopItemImage = new Image(dialogSkin.getDrawable(coinsShopData.getImageTexture()), Scaling.none);
        // Shows the coin amount, e.g. a value of 500 gives "x 500".
        final Label shopItemText = new Label("x " + Integer.toString(coinsShopData.getValueCoins()), dialogSkin, "white-72");
        shopItemText.setAlignment(Align.center);

        final TextButtonCustom purchaseButton = new TextButtonCustom(Integer.toString(coinsShopData.getCostDiamonds()), dialogSkin, "shop_buy_diamond_button");
        purchaseButton.getLabel().setFontScale(0.66f);
        purchaseButton.padBottom(10.0f);
        purchaseButton.right();
        Label labelButton = purchaseButton.getLabel();
        labelButton.setAlignment(Align.right);
        purchaseButton.padRight(95);

        // Each button gets its own listener, which holds this item's data.
        purchaseButton.addListener(new onCoinsBuyClick(coinsShopData));

        // Only items with a ribbon drawable name get the corner ribbon, anchored top-right over
        // the wrapper.
        if (coinsShopData.getImageRibbon() != null) {
            Table ribbonTable = new Table();
            ribbonTable.setFillParent(true);
            ribbonTable.align(Align.topRight);
            final Image ribbonImage = new Image(dialogSkin.getDrawable(coinsShopData.getImageRibbon()), Scaling.none);
            ribbonTable.add(ribbonImage);
            imageTable.addActor(ribbonTable);
        }

        Table textTable = new Table();
        textTable.setFillParent(true);
        textTable.align(Align.top | Align.center);
        textTable.add(shopItemText).padTop(35).padRight(20);
        imageTable.addActor(textTable);

        // The row() places the item image in the wrapper's own layout, below the overlays that
        // were added as free actors.
        imageTable.row();
        imageTable.add(shopItemImage).expandX().align(Align.center).center();

        mainTable.add(imageTable);
        mainTable.row();
        mainTable.add(purchaseButton);

        return mainTable;
    }

    /**
     * Same two-column grid as the coins tab, without the defaults pad. It is followed by
     * full-width rows that span both columns: the referral panel, then, except on iOS, the
     * rewarded video panel.
     */
    private Table generateDiamondsTabContentTable() {
        Table dialogContentTable = new Table();
        dialogContentTable.setBackground(dialogSkin.getDrawable("shop_content_background"));
        dialogContentTable.align(Align.top).top();
        dialogContentTable.pad(20, 20, 50, 20);

        Table itemsTable = new Table();
        int counter = 1;
        for (DiamondsShopData diamondsShopData : defaultGameData.getDiamondsShopData()) {
            if (counter % 2 == 0) {
                itemsTable.add(createDiamondItem(diamondsShopData)).width(450).pad(15, 0, 15, 0);
                itemsTable.row();
            } else {
                itemsTable.add(createDiamondItem(diamondsShopData)).width(450).pad(15, 0, 15, 20);
            }
            counter++;
        }

        itemsTable.row();
        itemsTable.add(createReferralTable()).expandX().fillX().colspan(2).padBottom(20);

        // On iOS the video panel is not built, so playAdsTable and the video badge are never
        // created there.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            itemsTable.row();
            itemsTable.add(createVideoAdTable()).expandX().fillX().colspan(2);
        }

        ScrollPane scrollPane = new ScrollPane(itemsTable, dialogSkin);

        dialogContentTable.add(scrollPane);

        return dialogContentTable;
    }

    /**
     * Reloads preferences before reading the referral count. The progress text counts five per
     * used referral: if MAX_REFERRALS_PER_USER were 4 with 1 remaining, it would read "15/20". The
     * explanatory label formats the same total, 4 * 5 = 20, into its bundle text.
     */
    private Table createReferralTable() {
        prefs = GamePreferences.instance;
        prefs.load();
        Table mainTable = new Table();
        mainTable.setBackground(dialogSkin.getDrawable("background_video_bonus"));
        mainTable.align(Align.left);

        Label progressLabel = new Label((Constants.MAX_REFERRALS_PER_USER - prefs.numRemainingReferrals) * 5 +
                "/" + Integer.toString(Constants.MAX_REFERRALS_PER_USER * 5), dialogSkin, "white-72");
        progressLabel.setFontScale(0.6f);
        Label collectAllLabel = new Label(bundle.format("dialog.referral.collect.all", Constants.MAX_REFERRALS_PER_USER * 5), dialogSkin, "brown-44");
        collectAllLabel.setAlignment(Align.center);
        collectAllLabel.setWrap(true);
        collectAllLabel.setFontScale(0.75f);

        Label referralsLeftLabel = new Label(bundle.get("dialog.referral.left"), dialogSkin, "white-72");
        referralsLeftLabel.setFontScale(0.6f);
        Image diamondImage = new Image(dialogSkin.getDrawable("video_diamond"), Scaling.none);

        Image giftImage = new Image(dialogSkin.getDrawable("referral_gift"), Scaling.none);

        sendReferralTable = new Table();
        // Run here as well, so the shared prefs hold a refilled video count before either panel
        // reads it.
        checkForVideoAdCounterReset();

        sendReferralTable.add(createReferralButton());

        Table infoTable = new Table();
        infoTable.add(progressLabel).pad(0, 20, 0, 20).left();
        infoTable.add(diamondImage).padRight(10).left();
        infoTable.add(referralsLeftLabel).padRight(10).left();
        infoTable.row();
        infoTable.add(collectAllLabel).colspan(3).center().width(570);

        mainTable.add(giftImage).pad(0, 0, 0, 20);
        mainTable.add(infoTable).left();
        mainTable.add(sendReferralTable).expandX().right().pad(0, 0, 10, 30);

        return mainTable;
    }

    /**
     * The referral count sits in a badge at the button's top-right corner. The badge is stored in
     * videoAdsCounter, which the video button overwrites when it is built later.
     */
    private ImageButtonCustom createReferralButton() {
        ImageButtonCustom referralButton = new ImageButtonCustom(dialogSkin, "referral_button", ImageButtonCustom.Animation.NONE);
        Table videoAdsCounterTable = new Table();
        videoAdsCounterTable.setFillParent(true);

        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingReferrals), dialogSkin, "video_ads_counter_button");
        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9.0f);
        videoAdsCounterTable.add(videoAdsCounter).right().top();
        referralButton.add(videoAdsCounterTable);

        referralButton.addListener(new onCreateReferralClicked());

        return referralButton;
    }

    /**
     * Reloads preferences, then shows the play button while today's count is above zero, and the
     * countdown otherwise. checkForVideoAdCounterReset runs first, so a wait that has already
     * passed refills the count and the button shows instead.
     */
    private Table createVideoAdTable() {
        prefs = GamePreferences.instance;
        prefs.load();
        Table mainTable = new Table();
        mainTable.setBackground(dialogSkin.getDrawable("background_video_bonus"));
        mainTable.align(Align.left);

        Label receiveLabel = new Label(bundle.get("dialog.out.receive"), dialogSkin, "white-72");
        receiveLabel.setFontScale(0.6f);
        Label xLabel = new Label("x", dialogSkin, "white-72");
        xLabel.setFontScale(0.66f);
        Label oneLabel = new Label("1", dialogSkin, "white-72");
        Image videoImage = new Image(dialogSkin.getDrawable("video_diamond"), Scaling.none);

        Image videoIconImage = new Image(dialogSkin.getDrawable("video_gift"), Scaling.none);

        playAdsTable = new Table();
        checkForVideoAdCounterReset();

        // A count of 0 whose wait has not passed leaves the holder to startVideoAdTimer, which
        // also cancels any countdown from an earlier build.
        if (prefs.numRemainingVideoAdsToday != 0) {
            playAdsTable.add(createPlayVideoAdButton());
        } else {
            startVideoAdTimer();
        }

        mainTable.add(videoIconImage).pad(0, 0, 0, 20);

        Label timesLabel = new Label("watch video ad and receive x1 diamond", dialogSkin, "brown-44");
        timesLabel.setAlignment(Align.center);
        timesLabel.setWrap(true);
        timesLabel.setFontScale(0.75f);

        Table infoTable = new Table();
        infoTable.add(receiveLabel).pad(0, 20, 0, 20).left();
        infoTable.add(videoImage).padRight(15).left();
        infoTable.add(xLabel).padRight(10).left();
        infoTable.add(oneLabel).left();
        infoTable.row();
        // Spans all four columns of the row above, so the text sits centered under the receive
        // line.
        infoTable.add(timesLabel).colspan(4).center().width(540);
        mainTable.add(infoTable);
        mainTable.add(playAdsTable).expandX().right().pad(0, 0, 10, 30);

        return mainTable;
    }

    /**
     * The badge shows the count at build time; rewardUserForCompletedVideo later updates it
     * through videoAdsCounter.
     */
    private ImageButtonCustom createPlayVideoAdButton() {
        ImageButtonCustom playVideoAdButton = new ImageButtonCustom(dialogSkin, "video_ads_button", ImageButtonCustom.Animation.NONE);

        playVideoAdButton.addListener(new onRewardVideoClickListener());
        Table videoAdsCounterTable = new Table();
        videoAdsCounterTable.setFillParent(true);

        videoAdsCounter = new TextButton(Integer.toString(prefs.numRemainingVideoAdsToday), dialogSkin, "video_ads_counter_button");
        videoAdsCounter.getLabel().setFontScale(0.66f);
        videoAdsCounter.padBottom(9.0f);
        videoAdsCounterTable.add(videoAdsCounter).right().top();
        playVideoAdButton.add(videoAdsCounterTable);

        return playVideoAdButton;
    }

    /**
     * Kept in playAdsCounterButton so the countdown task can rewrite its text. The placeholder is
     * replaced on the first tick, which runs at once.
     */
    private TextButtonCustom createVideoAdCounterButton() {
        playAdsCounterButton = new TextButtonCustom("00:00:00", dialogSkin, "video_counter_button");
        playAdsCounterButton.getLabel().setFontScale(0.66f);
        playAdsCounterButton.pad(0, 10, 0, 10);

        return playAdsCounterButton;
    }

    /**
     * Same layout as a coins item, but the price button shows the real-money cost. Float.toString
     * builds the text, so a cost of 1.99f shows "1.99 $" and 2.0f shows "2.0 $".
     */
    private Table createDiamondItem(DiamondsShopData diamondsShopData) {
        Table mainTable = new Table();

        Table imageTable = new Table();
        imageTable.setBackground(dialogSkin.getDrawable("shop_wrapper"));

        final Image shopItemImage = new Image(dialogSkin.getDrawable(diamondsShopData.getImageTexture()), Scaling.none);
        final Label shopItemText = new Label("x " + Integer.toString(diamondsShopData.getValueDiamonds()), dialogSkin, "white-72");
        shopItemText.setAlignment(Align.center);

        final TextButtonCustom purchaseButton = new TextButtonCustom(Float.toString(diamondsShopData.getCostMoney()) + " $", dialogSkin, "shop_buy_button");
        purchaseButton.padBottom(10.0f);
        purchaseButton.getLabel().setFontScale(0.66f);
        Label labelButton = purchaseButton.getLabel();
        labelButton.setAlignment(Align.right);
        purchaseButton.padRight(60);

        // The click only starts a store request; the diamonds are credited later by
        // PurchaseListened.
        purchaseButton.addListener(new onDiamondsBuyClick(diamondsShopData));

        Table content = new Table();
        content.setFillParent(true);
        content.align(Align.top | Align.center);
        content.add(shopItemText).padTop(35).padRight(20);
        imageTable.addActor(content);

        imageTable.row();
        imageTable.add(shopItemImage).expandX().align(Align.center).center();
        mainTable.add(imageTable);
        mainTable.row();
        mainTable.add(purchaseButton);

        return mainTable;
    }

    /**
     * Refills only when the count is used up and the wait has passed. With lastVideoAdRewardDate
     * at 10:00 and TIME_BETWEEN_MAX_VIDEOS at 6, the first check after 16:00 sets the count back
     * to MAX_VIDEO_ADS_PER_DAY and saves it at once. A non-zero count is left unchanged, and so is
     * a zero count checked before the reset time.
     */
    private void checkForVideoAdCounterReset() {
        if (prefs.numRemainingVideoAdsToday == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(prefs.lastVideoAdRewardDate));
            c.add(Calendar.HOUR_OF_DAY, Constants.TIME_BETWEEN_MAX_VIDEOS);
            Date resetTime = c.getTime();
            Date currentTime = new Date();
            if (currentTime.after(resetTime)) {
                prefs.numRemainingVideoAdsToday = Constants.MAX_VIDEO_ADS_PER_DAY;
                prefs.save();
            }
        }
    }

    /**
     * Listeners are told first, then the count drops by one, clamped at 0 so it cannot go
     * negative. Reaching 0 stamps the start of the wait and swaps in the countdown; otherwise only
     * the badge text changes. Both paths end with a save.
     */
    @Override
    public void rewardUserForCompletedVideo() {
        videoRewardComplete();
        prefs.numRemainingVideoAdsToday--;
        if (prefs.numRemainingVideoAdsToday < 0) {
            prefs.numRemainingVideoAdsToday = 0;
        }

        // The time stamp must be written before startVideoAdTimer, which computes its end time
        // from lastVideoAdRewardDate.
        if (prefs.numRemainingVideoAdsToday == 0) {
            prefs.lastVideoAdRewardDate = new Date().getTime();
            startVideoAdTimer();
        } else {
            videoAdsCounter.setText(Integer.toString(prefs.numRemainingVideoAdsToday));
        }
        prefs.save();
    }

    /**
     * Replaces whatever playAdsTable holds with a countdown button. playAdsTable must already be
     * assigned, as createVideoAdTable does before calling this. The target time is
     * lastVideoAdRewardDate plus TIME_BETWEEN_MAX_VIDEOS hours. The countdown of an earlier call
     * is cancelled first, and closing the dialog cancels this one.
     */
    public void startVideoAdTimer() {
        if (videoAdTimer != null) {
            videoAdTimer.cancel();
        }
        playAdsTable.clear();
        playAdsTable.add(createVideoAdCounterButton());
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(prefs.lastVideoAdRewardDate));
        c.add(Calendar.HOUR_OF_DAY, Constants.TIME_BETWEEN_MAX_VIDEOS);
        final Date resetTime = c.getTime();

        // Timer.schedule with delay 0 and interval 1 runs the task at once and then every second,
        // until the task cancels itself or is cancelled. The end time is computed once, before
        // scheduling, so later changes to lastVideoAdRewardDate do not move this countdown.
        videoAdTimer = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Date currentTime = new Date();
                String textToShow = "";
                // Worked example: 3,723,000 ms left is 1 h 2 min 3 s, shown as "01:02:03". Hours
                // wrap at 24, so a wait longer than a day shows only the remainder.
                long millisLeft = resetTime.getTime() - currentTime.getTime();
                long secondsInMilli = 1000;
                long minutesInMilli = secondsInMilli * 60;
                long hoursInMilli = minutesInMilli * 60;

                long remainingSeconds = millisLeft / secondsInMilli % 60;
                long remainingMinutes = millisLeft / minutesInMilli % 60;
                long remainingHours = millisLeft / hoursInMilli % 24;

                textToShow += String.format("%02d", remainingHours) + ":" +
                        String.format("%02d", remainingMinutes) + ":" +
                        String.format("%02d", remainingSeconds);

                playAdsCounterButton.setText(textToShow);

                // Once the wait is over, the allowance is refilled, the countdown is swapped back
                // for the play button and the task stops. The text set just above on this last
                // tick is removed together with the countdown button.
                if (millisLeft <= 0) {
                    // The refill check runs before the play button is built, so the new badge
                    // shows the count it leaves behind.
                    checkForVideoAdCounterReset();
                    playAdsTable.clear();
                    playAdsTable.add(createPlayVideoAdButton());
                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Same two-column grid as the coins tab, built from the hand entries.
     */
    private Table generateHandTabContentTable() {
        Table dialogContentTable = new Table();
        dialogContentTable.setBackground(dialogSkin.getDrawable("shop_content_background"));
        dialogContentTable.align(Align.top).top();
        dialogContentTable.pad(20, 20, 50, 20);

        Table itemsTable = new Table();
        itemsTable.defaults().pad(0, 20, 0, 20);

        int counter = 1;
        for (HandShopData handShopData : defaultGameData.getHandsShopData()) {
            if (counter % 2 == 0) {
                itemsTable.add(createHandItem(handShopData)).width(450).pad(15, 0, 15, 0);
                itemsTable.row();
            } else {
                itemsTable.add(createHandItem(handShopData)).width(450).pad(15, 0, 15, 20);
            }
            counter++;
        }

        ScrollPane scrollPane = new ScrollPane(itemsTable, dialogSkin);

        dialogContentTable.add(scrollPane);

        return dialogContentTable;
    }

    /**
     * The state comes from the first owned-hand entry of this type, and a missing entry counts as
     * LOCKED. Locked hands show the disabled image and all other states the enabled one. The info
     * button shows the hand's localized info text as a transient message.
     */
    private Table createHandItem(final HandShopData handShopData) {
        OwnedHandInfo ownedHandInfo = getHandShopInfoByType(gameData, handShopData.getHandType());

        ROBOT_HAND_ITEM_STATE handItemState = getHandItemState(gameData, ownedHandInfo);

        Table mainTable = new Table();

        Table rightTable = new Table();
        rightTable.setBackground(dialogSkin.getDrawable("shop_wrapper_robots"));

        final Image shopItemImage = handItemState == ROBOT_HAND_ITEM_STATE.LOCKED ? new Image(dialogSkin.getDrawable(handShopData.getDisabledImage()), Scaling.none) : new Image(dialogSkin.getDrawable(handShopData.getEnabledImage()), Scaling.none);
        Image handShopActionImage = new Image(dialogSkin.getDrawable(handShopData.getPowerImage()), Scaling.none);
        ImageButtonCustom infoButton = new ImageButtonCustom(dialogSkin, "shop_info_button", ImageButtonCustom.Animation.NONE);

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new TransitionMessage(bundle.get(handShopData.getInfoButtonText()), stage).show();
            }
        });

        final Label handPowerLabel = new Label(bundle.get("dialog.shop.power"), dialogSkin, "brown-48");

        // German text gets a smaller scale than every other locale, here 0.7 against 0.9.
        if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
            handPowerLabel.setFontScale(0.9f);
        } else {
            handPowerLabel.setFontScale(0.7f);
        }
        handPowerLabel.setAlignment(Align.center);
        Table textAndImageTable = new Table();
        textAndImageTable.add(handPowerLabel).pad(30, 0, 15, 20);
        textAndImageTable.row();
        textAndImageTable.add(handShopActionImage).pad(5, 10, 10, 10);
        textAndImageTable.row();

        textAndImageTable.add(infoButton).right().pad(15, 0, 0, 0);
        rightTable.add(shopItemImage).expandX().align(Align.left).left().pad(10, 15, 10, 0);
        rightTable.add(textAndImageTable).expandX().top().padBottom(10);
        mainTable.add(rightTable).width(450);
        mainTable.row();

        // The switch has a case for each of the four states, so purchaseButton is set before it is
        // used below.
        TextButtonCustom purchaseButton = null;
        int discountPercentage = 0;

        switch (handItemState) {
            case LOCKED:
                // Locked cards show the level that unlocks them, formatted into the bundle text,
                // in place of a price.
                purchaseButton = new TextButtonCustom(bundle.format("dialog.shop.open.on", handShopData.getUnlockOnLevelId()), dialogSkin, "shop_locked_item_button");
                Label lockedButtonLabel = purchaseButton.getLabel();
                lockedButtonLabel.setAlignment(Align.center);
                if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
                    lockedButtonLabel.setFontScale(0.53f);
                } else {
                    lockedButtonLabel.setFontScale(0.4f);
                }
                break;
            case BUY:
                // Hands are priced in coins; the diamond-priced buy style is used for robots and
                // coin packs.
                purchaseButton = new TextButtonCustom(Integer.toString(handShopData.getCostCoins()), dialogSkin, "shop_buy_coin_button");
                purchaseButton.getLabel().setFontScale(0.66f);
                Label buyButtonLabel = purchaseButton.getLabel();
                buyButtonLabel.setAlignment(Align.right);
                purchaseButton.padRight(95);
                break;
            case MOUNT:
                purchaseButton = new TextButtonCustom(bundle.get("dialog.shop.mount"), dialogSkin, "shop_mount_button");
                Label mountButtonLabel = purchaseButton.getLabel();
                mountButtonLabel.setAlignment(Align.center);
                purchaseButton.getLabel().setFontScale(0.9f);
                break;
            case MOUNTED:
                purchaseButton = new TextButtonCustom(bundle.get("dialog.shop.mounted"), dialogSkin, "shop_mounted_button");
                Label mountedButtonLabel = purchaseButton.getLabel();
                mountedButtonLabel.setAlignment(Align.center);
                purchaseButton.getLabel().setFontScale(0.9f);
                break;
        }

        mainTable.add(purchaseButton);

        // An active offer for this hand type adds a corner badge and replaces the button text with
        // the reduced price, truncated by integer division: 250 coins at 10 % off is 250 * 90 /
        // 100 = 225, and 15 coins at 10 % is 1350 / 100 = 13. The badge is offer_corner10 for a 10
        // % discount and offer_corner for any other.
        RobotHand.TYPE offerHandType = getValidHandTypeOffer();
        if (offerHandType != null && offerHandType == handShopData.getHandType()) {

            Table imageTable = new Table();
            imageTable.setFillParent(true);
            Image offerImage = gameData.getHandRobotOffer().getDiscount() == 10 ? new Image(dialogSkin.getDrawable("offer_corner10")) : new Image(dialogSkin.getDrawable("offer_corner"));
            imageTable.add(offerImage);
            mainTable.addActor(imageTable.top().left());
            discountPercentage = gameData.getHandRobotOffer().getDiscount();
            purchaseButton.setText(Integer.toString(handShopData.getCostCoins() * (100 - discountPercentage) / 100));
        }

        // The listener keeps the state and discount fixed when the card was built. After any
        // change the tab is rebuilt, so new listeners carry the new values.
        purchaseButton.addListener(new onHandClick(handShopData, handItemState, discountPercentage));

        return mainTable;
    }

    /**
     * Linear search of the owned hands; returns the first entry of the type, or null when the type
     * is not listed.
     */
    public static OwnedHandInfo getHandShopInfoByType(GameData gameData, RobotHand.TYPE handType) {

        for (OwnedHandInfo item : gameData.getOwnedHands()) {
            if (item.getType() == handType)
                return item;
        }

        return null;
    }

    /**
     * Null or locked info gives LOCKED before anything else is checked; MOUNTED also needs the
     * type to equal the game's active hand.
     */
    public static ROBOT_HAND_ITEM_STATE getHandItemState(GameData gameData, OwnedHandInfo info) {

        if (info != null && info.isUnlocked()) {
            if (info.isPurchased()) {
                if (gameData.getActiveHand() == info.getType()) {
                    return ROBOT_HAND_ITEM_STATE.MOUNTED;
                } else {
                    return ROBOT_HAND_ITEM_STATE.MOUNT;
                }
            } else {
                return ROBOT_HAND_ITEM_STATE.BUY;
            }
        } else {
            return ROBOT_HAND_ITEM_STATE.LOCKED;
        }
    }

    /**
     * Same two-column grid as the coins tab, built from the robot entries.
     */
    private Table generateRobotTabContentTable() {
        Table dialogContentTable = new Table();
        dialogContentTable.setBackground(dialogSkin.getDrawable("shop_content_background"));
        dialogContentTable.align(Align.top).top();
        dialogContentTable.pad(20, 20, 50, 20);

        Table itemsTable = new Table();
        itemsTable.defaults().pad(0, 20, 0, 20);

        int counter = 1;
        for (RobotShopData robotShopData : defaultGameData.getRobotsShopData()) {
            if (counter % 2 == 0) {
                itemsTable.add(createRobotItem(robotShopData)).width(450).pad(15, 0, 15, 0);
                itemsTable.row();
            } else {
                itemsTable.add(createRobotItem(robotShopData)).width(450).pad(15, 0, 15, 20);
            }
            counter++;
        }

        ScrollPane scrollPane = new ScrollPane(itemsTable, dialogSkin);

        dialogContentTable.add(scrollPane);

        return dialogContentTable;
    }

    /**
     * Robot cards show three bars (forward, backward and panic). Each bar is a colored image
     * stacked under an overlay image and scaled across by one of the robot's speed values. The
     * price is in diamonds. State and offer handling match the hand cards.
     */
    private Table createRobotItem(final RobotShopData robotShopData) {
        OwnedRobotInfo ownedRobotInfo = getRobotShopInfoByType(robotShopData.getRobotType());

        ROBOT_HAND_ITEM_STATE robotItemState = getRobotItemState(ownedRobotInfo);

        Table mainTable = new Table();

        Table rightTable = new Table();
        rightTable.setBackground(dialogSkin.getDrawable("shop_wrapper_robots"));
        final Image shopItemImage = robotItemState == ROBOT_HAND_ITEM_STATE.LOCKED ? new Image(dialogSkin.getDrawable(robotShopData.getDisabledImage()), Scaling.none) : new Image(dialogSkin.getDrawable(robotShopData.getEnabledImage()), Scaling.none);

        Image forwardOverlayImage = new Image(dialogSkin.getDrawable("shop_power_down"), Scaling.none);
        Image forwardBarImage = new Image(dialogSkin.getDrawable("shop_power_green"), Scaling.none);

        Image backwardOverlayImage = new Image(dialogSkin.getDrawable("shop_power_up"), Scaling.none);
        Image backwardBarImage = new Image(dialogSkin.getDrawable("shop_power_orange"), Scaling.none);
        Image panicOverlayImage = new Image(dialogSkin.getDrawable("shop_panic"), Scaling.none);
        Image panicBarImage = new Image(dialogSkin.getDrawable("shop_power_red"), Scaling.none);

        final Label forwardLabel = new Label(bundle.get("dialog.shop.forward"), dialogSkin, "brown-44");
        forwardLabel.setAlignment(Align.center);
        forwardLabel.setFontScale(0.65f);

        final Label backwardLabel = new Label(bundle.get("dialog.shop.backward"), dialogSkin, "brown-44");
        backwardLabel.setAlignment(Align.center);
        backwardLabel.setFontScale(0.65f);

        final Label panicLabel = new Label(bundle.get("dialog.shop.panic"), dialogSkin, "brown-44");
        panicLabel.setAlignment(Align.center);
        panicLabel.setFontScale(0.65f);

        final Label robotSpeedLabel = new Label(bundle.get("dialog.shop.speed"), dialogSkin, "brown-48");
        robotSpeedLabel.setAlignment(Align.center);
        // German text gets a 0.6 scale, every other locale 0.9.
        if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
            robotSpeedLabel.setFontScale(0.9f);
        } else {
            robotSpeedLabel.setFontScale(0.6f);
        }


        Table textAndImageTable = new Table();
        textAndImageTable.add(robotSpeedLabel).pad(15, 0, 15, 0);
        textAndImageTable.row();
        Table powerImageTable = new Table();
        powerImageTable.setBackground(dialogSkin.getDrawable("shop_power_background"));
        powerImageTable.add(forwardLabel).center().pad(10, 0, 5, 0);
        powerImageTable.row();
        // Each bar sits left-aligned with 40 px of left padding in its own table, stacked under
        // its overlay image so the overlay draws on top.
        Table forwardStack = new Table();
        Table greenStack = new Table();
        greenStack.align(Align.center | Align.left);
        greenStack.add(forwardBarImage).padLeft(40);
        forwardStack.align(Align.left).left();
        forwardStack.stack(greenStack, forwardOverlayImage);
        powerImageTable.add(forwardStack).padBottom(20);
        powerImageTable.row();
        powerImageTable.add(backwardLabel).center().padBottom(5);
        powerImageTable.row();
        Table backwardStack = new Table();
        Table orangeStack = new Table();
        orangeStack.align(Align.center | Align.left);
        orangeStack.add(backwardBarImage).padLeft(40);
        backwardStack.align(Align.left).left();
        backwardStack.stack(orangeStack, backwardOverlayImage);
        powerImageTable.add(backwardStack).padBottom(15);
        powerImageTable.row();
        powerImageTable.add(panicLabel).center().padBottom(5);
        powerImageTable.row();
        Table panicStack = new Table();
        Table redStack = new Table();
        redStack.align(Align.center | Align.left);
        redStack.add(panicBarImage).padLeft(40);
        panicStack.align(Align.left).left();
        panicStack.stack(redStack, panicOverlayImage);
        powerImageTable.add(panicStack);

        textAndImageTable.add(powerImageTable).pad(5, 5, 10, 10);

        rightTable.add(shopItemImage).expandX().align(Align.left).left().pad(10, 15, 10, 0);
        rightTable.add(textAndImageTable).expandX().top().padBottom(10);

        // scaleBy adds to the starting scale of 1, so each bar's width factor is 1 + speed * 1.4;
        // a speed of 0.5 gives 1.7. With no duration, the action applies on the next act and
        // leaves the y scale at 1. The origin is at the left edge, so bars grow to the right.
        float speedBarScale = 1.4f;
        forwardBarImage.addAction(Actions.scaleBy(robotShopData.getNormalSpeed() * speedBarScale, 0));
        backwardBarImage.addAction(Actions.scaleBy(robotShopData.getNormalEraseSpeed() * speedBarScale, 0));
        panicBarImage.addAction(Actions.scaleBy(robotShopData.getPanicEraseSpeed() * speedBarScale, 0));

        mainTable.add(rightTable).width(450);
        mainTable.row();

        TextButtonCustom purchaseButton = null;

        switch (robotItemState) {
            case LOCKED:
                // German text gets a smaller scale (0.4) than every other locale (0.53) to fit the
                // level text in the locked button.
                purchaseButton = new TextButtonCustom(bundle.format("dialog.shop.open.on", robotShopData.getUnlockOnLevelId()), dialogSkin, "shop_locked_item_button");
                Label lockedButtonLabel = purchaseButton.getLabel();
                lockedButtonLabel.setAlignment(Align.center);
                if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
                    purchaseButton.getLabel().setFontScale(0.53f);
                } else {
                    purchaseButton.getLabel().setFontScale(0.4f);
                }
                break;
            case BUY:
                // Robots are priced in diamonds, unlike hands.
                purchaseButton = new TextButtonCustom(Integer.toString(robotShopData.getCostDiamonds()), dialogSkin, "shop_buy_diamond_button");
                purchaseButton.getLabel().setFontScale(0.66f);
                Label buyButtonLabel = purchaseButton.getLabel();
                buyButtonLabel.setAlignment(Align.right);
                purchaseButton.padRight(95);
                break;
            case MOUNT:
                purchaseButton = new TextButtonCustom(bundle.get("dialog.shop.select"), dialogSkin, "shop_mount_button");
                Label mountButtonLabel = purchaseButton.getLabel();
                mountButtonLabel.setAlignment(Align.center);
                if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
                    purchaseButton.getLabel().setFontScale(0.78f);
                } else {
                    purchaseButton.getLabel().setFontScale(0.64f);
                }
                break;
            case MOUNTED:
                purchaseButton = new TextButtonCustom(bundle.get("dialog.shop.selected"), dialogSkin, "shop_mounted_button");
                Label mountedButtonLabel = purchaseButton.getLabel();
                mountedButtonLabel.setAlignment(Align.center);
                if (gameData.getActiveLocale() != LanguageManager.LOCALE.GERMANY) {
                    purchaseButton.getLabel().setFontScale(0.78f);
                } else {
                    purchaseButton.getLabel().setFontScale(0.64f);
                }
                break;
        }

        // Every state gets the same bottom padding, set here once after the switch.
        purchaseButton.padBottom(10.0f);
        mainTable.add(purchaseButton);

        // Same offer handling as on hand cards, applied to the diamond price: 40 diamonds at 25 %
        // off gives 40 * 75 / 100 = 30.
        Robot.TYPE offerRobotType = getValidRobotTypeOffer();
        int discountPercentage = 0;

        if (offerRobotType != null && offerRobotType == robotShopData.getRobotType()) {
            Table imageTable = new Table();
            imageTable.setFillParent(true);
            Image offerImage = gameData.getHandRobotOffer().getDiscount() == 10 ? new Image(dialogSkin.getDrawable("offer_corner10")) : new Image(dialogSkin.getDrawable("offer_corner"));
            imageTable.add(offerImage);
            mainTable.addActor(imageTable.top().left());
            discountPercentage = gameData.getHandRobotOffer().getDiscount();
            purchaseButton.setText(Integer.toString(robotShopData.getCostDiamonds() * (100 - discountPercentage) / 100));
        }

        purchaseButton.addListener(new onRobotClick(robotShopData, robotItemState, discountPercentage));

        return mainTable;

    }

    /**
     * Same rules as getHandItemState, but compares with the active robot and reads the gameData
     * field.
     */
    private ROBOT_HAND_ITEM_STATE getRobotItemState(OwnedRobotInfo info) {

        if (info != null && info.isUnlocked()) {
            if (info.isPurchased()) {
                if (gameData.getActiveRobot() == info.getType()) {
                    return ROBOT_HAND_ITEM_STATE.MOUNTED;
                } else {
                    return ROBOT_HAND_ITEM_STATE.MOUNT;
                }
            } else {
                return ROBOT_HAND_ITEM_STATE.BUY;
            }
        } else {
            return ROBOT_HAND_ITEM_STATE.LOCKED;
        }

    }

    /**
     * Linear search of the owned robots; returns the first entry of the type, or null when it is
     * absent.
     */
    private OwnedRobotInfo getRobotShopInfoByType(Robot.TYPE robotType) {
        for (OwnedRobotInfo item : gameData.getOwnedRobots()) {
            if (item.getType() == robotType)
                return item;
        }

        return null;
    }

    /**
     * Returns the offered robot type only when an offer exists, has a non-zero start time, is
     * still inside its one-day window and names a robot; otherwise it returns null. A start time
     * of 0 marks a cleared offer, as the purchase handlers write it.
     */
    private Robot.TYPE getValidRobotTypeOffer() {
        Robot.TYPE ret = null;
        HandRobotOffer robotHandOffer = gameData.getHandRobotOffer();
        if (robotHandOffer != null) {
            if (gameData.getHandRobotOffer().getOfferStarDate() != 0) {
                if (isOfferTimeValid() && gameData.getHandRobotOffer().getRobotType() != null) {
                    ret = gameData.getHandRobotOffer().getRobotType();
                }
            }
        }
        return ret;
    }

    /**
     * Same checks as getValidRobotTypeOffer, but for the hand type. An offer that names only a
     * robot returns null here.
     */
    private RobotHand.TYPE getValidHandTypeOffer() {
        RobotHand.TYPE ret = null;
        HandRobotOffer robotHandOffer = gameData.getHandRobotOffer();
        if (robotHandOffer != null) {
            if (gameData.getHandRobotOffer().getOfferStarDate() != 0) {
                if (isOfferTimeValid() && gameData.getHandRobotOffer().getHandType() != null) {
                    ret = gameData.getHandRobotOffer().getHandType();
                }
            }
        }
        return ret;
    }


    /**
     * Valid while the current time is before the start time plus one calendar day. Callers must
     * first check that getHandRobotOffer is non-null, since this method reads it straight away.
     */
    private boolean isOfferTimeValid() {
        Date offerStartDate = new Date(gameData.getHandRobotOffer().getOfferStarDate());
        if (offerStartDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(offerStartDate);
            c.add(Calendar.DATE, 1);
            Date auxTime = c.getTime();
            Date currentTime = new Date();
            if (currentTime.before(auxTime)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Plays a click, starts the slide-out and clears isShowing at once, so purchase callbacks are
     * dropped during the 0.6 s slide-out as well.
     */
    class onCloseClick extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            hideDialog();
            isShowing = false;
        }
    }

    /**
     * Asks for an ad only while the count is above zero, passing this dialog as the callback; at
     * zero it shows a come-later message.
     */
    class onRewardVideoClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (prefs.numRemainingVideoAdsToday > 0) {
                game.rewardedVideoAd.showVideoAd(DialogShop.this);
            } else {
                new TransitionMessage(bundle.get("dialog.out.come.later"), stage).show();
            }
        }
    }

    /**
     * Opens the referral info dialog with the remaining count and a new multiplexer for this
     * dialog's input, or shows a limit message when none remain.
     */
    class onCreateReferralClicked extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (prefs.numRemainingReferrals > 0) {
                new DialogReferralInfo(stage, game, getInputProcessor(), bundle, prefs.numRemainingReferrals).show();
            } else {
                new TransitionMessage(bundle.get("dialog.referral.limit"), stage).show();
            }
        }
    }


    /**
     * activeTab is set before the comparison, so a repeated click on the shown tab returns early,
     * after activeTab has already been reassigned to the same value. Otherwise the old content is
     * cleared and a new header and content are built at the resting y of -50, without animation.
     */
    class onCoinsTabClick extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            activeTab = SHOP_TAB.COINS;
            if (previousTab == activeTab) {
                return;
            }
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            // clear() removes the old table's children and actions; the emptied table stays
            // attached to dialogTable.
            onlyDialogTable.clear();
            previousTab = activeTab;
            onlyDialogTable = generateOnlyDialogTable(activeTab);
            onlyDialogTable.setPosition(0, -50);
            dialogTable.addActor(onlyDialogTable);
        }
    }

    /**
     * Same steps as the coins tab click, for the diamonds tab; the rebuilt panels read prefs
     * again.
     */
    class onDiamondsTabClick extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            activeTab = SHOP_TAB.DIAMONDS;
            if (previousTab == activeTab) {
                return;
            }
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            onlyDialogTable.clear();
            previousTab = activeTab;
            onlyDialogTable = generateOnlyDialogTable(activeTab);
            onlyDialogTable.setPosition(0, -50);
            dialogTable.addActor(onlyDialogTable);
        }
    }

    /**
     * Same steps as the coins tab click, for the robots tab.
     */
    class onRobotsTabClick extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            activeTab = SHOP_TAB.ROBOTS;
            if (previousTab == activeTab) {
                return;
            }
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            onlyDialogTable.clear();
            previousTab = activeTab;
            onlyDialogTable = generateOnlyDialogTable(activeTab);
            onlyDialogTable.setPosition(0, -50);
            dialogTable.addActor(onlyDialogTable);
        }
    }

    /**
     * Same steps as the coins tab click, for the hands tab.
     */
    class onHandsTabClick extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            activeTab = SHOP_TAB.HANDS;
            if (previousTab == activeTab) {
                return;
            }
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            onlyDialogTable.clear();
            previousTab = activeTab;
            onlyDialogTable = generateOnlyDialogTable(activeTab);
            onlyDialogTable.setPosition(0, -50);
            dialogTable.addActor(onlyDialogTable);
        }
    }

    /**
     * Spends diamonds on a coin pack held by this listener.
     */
    class onCoinsBuyClick extends ClickListener {

        CoinsShopData coinsShopData;

        public onCoinsBuyClick(CoinsShopData coinsShopData) {
            this.coinsShopData = coinsShopData;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            // A balance equal to the cost is enough, since only a smaller balance is refused.
            // Example: 20 diamonds and a pack costing 15 for 1000 coins leave 5 diamonds and add
            // 1000 coins.
            if (gameData.getTotalDiamonds() < coinsShopData.getCostDiamonds()) {
                //Not enough diamonds, ignore purchase
                new TransitionMessage(bundle.get("dialog.shop.missing.diamonds"), stage).show();

            } else {
                int remainingDiamonds = gameData.getTotalDiamonds() - coinsShopData.getCostDiamonds();
                gameData.setTotalDiamonds(remainingDiamonds);

                int wonCoins = gameData.getTotalCoins() + coinsShopData.getValueCoins();
                gameData.setTotalCoins(wonCoins);

                // The whole GameData is written to file before the message, the order callback and
                // the sound.
                JsonGameData.instance.writeGameDataToFile(gameData);

                new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                shopDialogOrders.onCoinsOrderCompleted(coinsShopData);
                AudioManager.instance.play(Assets.instance.sounds.purchaseCoins);

            }
        }
    }

    /**
     * Only starts the store request. The diamond amount picks the SKU (10, 53, 110 and 230 map to
     * SKU 1 to 4), and any other amount does nothing. Diamonds are credited later, when the game
     * reports the purchase to PurchaseListened.
     */
    class onDiamondsBuyClick extends ClickListener {

        DiamondsShopData diamondsShopData;

        public onDiamondsBuyClick(DiamondsShopData diamondsShopData) {
            this.diamondsShopData = diamondsShopData;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            switch (diamondsShopData.getValueDiamonds()) {
                case 10:
                    game.getInAppPurchaseSystem().requestPurchase(InAppPurchaseSystem.PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_1.value);
                    break;
                case 53:
                    game.getInAppPurchaseSystem().requestPurchase(InAppPurchaseSystem.PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_2.value);
                    break;
                case 110:
                    game.getInAppPurchaseSystem().requestPurchase(InAppPurchaseSystem.PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_3.value);
                    break;
                case 230:
                    game.getInAppPurchaseSystem().requestPurchase(InAppPurchaseSystem.PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_4.value);
                    break;
            }

        }
    }

    /**
     * Click handler for a hand card; the state and discount are fixed when the card is built.
     */
    class onHandClick extends ClickListener {

        DefaultGameData.HandShopData handShopData;
        ROBOT_HAND_ITEM_STATE robotItemStateState;
        int discountPercentage;

        public onHandClick(DefaultGameData.HandShopData handShopData, ROBOT_HAND_ITEM_STATE robotItemStateState, int discountPercentage) {
            this.handShopData = handShopData;
            this.robotItemStateState = robotItemStateState;
            this.discountPercentage = discountPercentage;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            switch (robotItemStateState) {
                case LOCKED:
                    new TransitionMessage(bundle.format("dialog.shop.complete.to.hand", handShopData.getUnlockOnLevelId()), stage).show();
                    break;
                case BUY:
                    // Recomputes the discounted price the same way the card did, so the charge
                    // matches the label: 250 coins at 10 % off is 225.
                    int handCoinPurchaseCostAux = handShopData.getCostCoins() * (100 - discountPercentage) / 100;
                    if (gameData.getTotalCoins() < handCoinPurchaseCostAux) {
                        //Not enough coins, ignore purchase
                        new TransitionMessage(bundle.get("dialog.shop.missing.diamonds"), stage).show();

                    } else {
                        // A discounted purchase uses up the offer by replacing it with an empty
                        // one (no types, start 0, discount 0), which both offer getters then treat
                        // as absent. This also ends a robot offer, because a single offer object
                        // holds both types.
                        if (discountPercentage > 0) {
                            HandRobotOffer newOffer = new HandRobotOffer();
                            newOffer.setHandType(null);
                            newOffer.setRobotType(null);
                            newOffer.setOfferStarDate(0);
                            newOffer.setDiscount(0);
                            gameData.setHandRobotOffer(newOffer);
                        }

                        int remainingCoins = gameData.getTotalCoins() - handCoinPurchaseCostAux;
                        gameData.setTotalCoins(remainingCoins);
                        // Sets purchased on every owned entry of this type; the rebuild below then
                        // shows the card as MOUNT.
                        markHandAsPurchased(handShopData.getHandType());

                        JsonGameData.instance.writeGameDataToFile(gameData);
                        new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                        shopDialogOrders.onHandOrderCompleted(handShopData);
                        AudioManager.instance.play(Assets.instance.sounds.purchaseCoins);
                        // Rebuilds the hands tab so every card shows its new state and price.
                        // previousTab is left as it was.
                        activeTab = SHOP_TAB.HANDS;
                        onlyDialogTable.clear();
                        onlyDialogTable = generateOnlyDialogTable(activeTab);
                        onlyDialogTable.setPosition(0, -50);
                        dialogTable.addActor(onlyDialogTable);
                    }
                    break;
                // Makes this hand active and saves. After the rebuild this card shows MOUNTED and
                // the previously active hand shows MOUNT.
                case MOUNT:
                    gameData.setActiveHand(handShopData.getHandType());
                    JsonGameData.instance.writeGameDataToFile(gameData);
                    shopDialogOrders.onHandMounted(handShopData);
                    AudioManager.instance.play(Assets.instance.sounds.mountHand);
                    activeTab = SHOP_TAB.HANDS;
                    onlyDialogTable.clear();
                    onlyDialogTable = generateOnlyDialogTable(activeTab);
                    onlyDialogTable.setPosition(0, -50);
                    dialogTable.addActor(onlyDialogTable);
                    break;
                case MOUNTED:
                    // The type check repeats what the MOUNTED state already meant when the card
                    // was built.
                    if (handShopData.getHandType() == gameData.getActiveHand()) {
                        new TransitionMessage(bundle.get("dialog.shop.hand.mounted"), stage).show();
                    }
                    break;
            }
        }
    }

    /**
     * Click handler for a robot card; the state and discount are fixed when the card is built.
     */
    class onRobotClick extends ClickListener {

        DefaultGameData.RobotShopData robotShopData;
        ROBOT_HAND_ITEM_STATE robotItemStateState;
        int discountPercentage;


        public onRobotClick(DefaultGameData.RobotShopData robotShopData, ROBOT_HAND_ITEM_STATE robotItemStateState, int discountPercentage) {
            this.robotShopData = robotShopData;
            this.robotItemStateState = robotItemStateState;
            this.discountPercentage = discountPercentage;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            switch (robotItemStateState) {
                case LOCKED:
                    new TransitionMessage(bundle.format("dialog.shop.complete.to.robot", robotShopData.getUnlockOnLevelId()), stage).show();
                    break;
                case BUY:
                    // Same discount rule as hands, on the diamond price: 40 diamonds at 25 % off
                    // is 40 * 75 / 100 = 30.
                    int robotDiamondPurchaseCostAux = robotShopData.getCostDiamonds() * (100 - discountPercentage) / 100;
                    if (gameData.getTotalDiamonds() < robotDiamondPurchaseCostAux) {
                        //Not enough diamonds, ignore purchase
                        new TransitionMessage(bundle.get("dialog.shop.missing.diamonds"), stage).show();

                    } else {

                        // Clears the offer as the hand handler does, so discounted prices
                        // disappear on the rebuild.
                        if (discountPercentage > 0) {
                            HandRobotOffer newOffer = new HandRobotOffer();
                            newOffer.setHandType(null);
                            newOffer.setRobotType(null);
                            newOffer.setOfferStarDate(0);
                            newOffer.setDiscount(0);
                            gameData.setHandRobotOffer(newOffer);
                        }

                        int remainingDiamonds = gameData.getTotalDiamonds() - robotDiamondPurchaseCostAux;
                        gameData.setTotalDiamonds(remainingDiamonds);
                        // Sets purchased on every owned entry of this type; the rebuild shows the
                        // card as MOUNT.
                        markRobotAsPurchased(robotShopData.getRobotType());

                        JsonGameData.instance.writeGameDataToFile(gameData);
                        new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                        shopDialogOrders.onRobotOrderCompleted(robotShopData);
                        activeTab = SHOP_TAB.ROBOTS;
                        onlyDialogTable.clear();
                        onlyDialogTable = generateOnlyDialogTable(activeTab);
                        onlyDialogTable.setPosition(0, -50);
                        dialogTable.addActor(onlyDialogTable);
                        AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);

                    }
                    break;
                // Makes this robot the active one and saves. After the rebuild this card shows
                // MOUNTED and the previous robot shows MOUNT.
                case MOUNT:
                    gameData.setActiveRobot(robotShopData.getRobotType());
                    JsonGameData.instance.writeGameDataToFile(gameData);
                    AudioManager.instance.play(Assets.instance.sounds.selectRobot);
                    shopDialogOrders.onRobotMounted(robotShopData);
                    activeTab = SHOP_TAB.ROBOTS;
                    onlyDialogTable.clear();
                    onlyDialogTable = generateOnlyDialogTable(activeTab);
                    onlyDialogTable.setPosition(0, -50);
                    dialogTable.addActor(onlyDialogTable);
                    break;
                case MOUNTED:
                    // The type check repeats what the MOUNTED state already meant when the card
                    // was built.
                    if (robotShopData.getRobotType() == gameData.getActiveRobot()) {
                        new TransitionMessage(bundle.get("dialog.shop.robot.selected"), stage).show();
                    }
                    break;
            }
        }
    }

    /**
     * Registered once per DialogShop in initialize and kept by the game while the screen lasts, so
     * only the shop that is showing answers. Each SKU credits the same amount that
     * onDiamondsBuyClick maps to it. ERROR only shows a message, leaving wonDiamonds at 0 so
     * nothing is credited or saved. Other purchase types are ignored.
     */
    class PurchaseListened implements DirectedGame.PurchaseListener {

        @Override
        public void onPurchase(InAppPurchaseSystem.PURCHASE_TYPE purchaseType) {
            if (!isShowing) {
                return;
            }
            int wonDiamonds = 0;
            switch (purchaseType) {
                case SKU_DIGGI_DIAMONDS_1:
                    wonDiamonds = 10;
                    break;
                case SKU_DIGGI_DIAMONDS_2:
                    wonDiamonds = 53;
                    break;
                case SKU_DIGGI_DIAMONDS_3:
                    wonDiamonds = 110;
                    break;
                case SKU_DIGGI_DIAMONDS_4:
                    wonDiamonds = 230;
                    break;
                case ERROR:
                    new TransitionMessage(bundle.get("dialog.shop.transaction.error"), stage).show();
                    break;
            }

            // Credits, saves and announces only for the four SKUs: 20 diamonds plus SKU 3 gives
            // 130.
            if (wonDiamonds != 0) {
                int totalDiamonds = gameData.getTotalDiamonds() + wonDiamonds;
                gameData.setTotalDiamonds(totalDiamonds);
                JsonGameData.instance.writeGameDataToFile(gameData);
                new TransitionMessage(bundle.get("dialog.shop.order.completed"), stage).show();
                shopDialogOrders.onDiamondsOrderCompleted();
                AudioManager.instance.play(Assets.instance.sounds.purchaseDiamonds);
            }

        }
    }

    /**
     * The out sound is delayed 0.2 s to match the delay before the slide-out. The order in the
     * finishing runnable is: notify completion listeners, clear and detach the overlay, stop the
     * video countdown, mark as hidden, and hand input back to the screen.
     */
    public void hideDialog() {

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);

        // After a 0.2 s delay the content moves to y -1550 over 0.4 s with a swing-in curve. The
        // runnable runs only after the move ends.
        onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f),
                Actions.moveTo(0, -1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dialogComplete();
                        dialogTable.clear();
                        dialogTable.remove();
                        // Stops the countdown so it no longer updates a button that has left the
                        // stage.
                        if (videoAdTimer != null) {
                            videoAdTimer.cancel();
                        }
                        setShowing(false);
                        // Gives input back to the screen's processor stored by the constructor.
                        Gdx.input.setInputProcessor(screenInputProcessor);
                    }
                })));

    }

    /**
     * Flags every entry of the type, not just the first; a type absent from the list changes
     * nothing.
     */
    private void markRobotAsPurchased(Robot.TYPE robotType) {
        for (OwnedRobotInfo item : gameData.getOwnedRobots()) {
            if (item.getType() == robotType)
                item.setPurchased(true);
        }
    }

    /**
     * Flags every entry of the hand type; a type absent from the list changes nothing.
     */
    private void markHandAsPurchased(RobotHand.TYPE handType) {
        for (OwnedHandInfo item : gameData.getOwnedHands()) {
            if (item.getType() == handType)
                item.setPurchased(true);
        }
    }


    public void addRewardVideoCompleteListener(DialogOutOfTime.VideoRewardCompleteListener listener) {
        videoRewardCompleteListeners.add(listener);
    }

    /**
     * Called by rewardUserForCompletedVideo before the video count is reduced.
     */
    public void videoRewardComplete() {
        for (DialogOutOfTime.VideoRewardCompleteListener listener : videoRewardCompleteListeners) {
            listener.onVideoRewardComplete();
        }
    }

    /**
     * Unboxes the public Boolean field. initialize sets it to false, so it holds a value from
     * construction on.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * Returns a new multiplexer on each call. The stage comes first, so the dialog's buttons get
     * events before the back-key handler does.
     */
    public InputProcessor getInputProcessor() {
        return new InputMultiplexer(stage, dialogBackProcessor);
    }
}
