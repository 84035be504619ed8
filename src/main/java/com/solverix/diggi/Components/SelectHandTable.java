/*
 * Builds a row of hand buttons for starting a level, one per HandShopData entry, with each
 * button's look and click behavior picked from the state DialogShop reports for that hand.
 * Mounting a hand notifies hand-mounted listeners, updates and saves the game data, then rebuilds
 * the row inside handsTable, the parent table given to the constructor. Buy buttons only forward a
 * request to open-shop listeners. Hands that the level data lists as suggested get an extra
 * overlay. The no-argument constructor leaves game data, level data, shop data and skin null, so
 * createHandsTable needs the four-argument constructor.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;
import com.solverix.diggi.data.GameData;
import com.solverix.diggi.data.JsonGameData;

import java.util.ArrayList;
import java.util.List;

public class SelectHandTable {
    private List<HandMountedListener> handMountedListeners = new ArrayList<HandMountedListener>();
    private List<OpenShopDialogListener> openShopDialogListeners = new ArrayList<OpenShopDialogListener>();
    /**
     * The parent container, not the row createHandsTable returns; a mount click clears it and adds
     * a freshly built row.
     */
    public Table handsTable;
    private Skin dialogSkin;

    private GameData gameData;
    private DefaultLevelsData.DefaultLevelData defaultLevelData;
    /**
     * Drives the row: one button per entry, in list order.
     */
    private ArrayList<DefaultGameData.HandShopData> robotHandsShopData;

    public SelectHandTable()
    {
    }

    public SelectHandTable(Table parentTable, GameData gameData, DefaultLevelsData.DefaultLevelData defaultLevelData, ArrayList<DefaultGameData.HandShopData> robotHandsShopData)
    {
        this.gameData = gameData;
        this.defaultLevelData = defaultLevelData;
        this.robotHandsShopData = robotHandsShopData;
        this.dialogSkin = Assets.instance.skinDialogsUI;
        this.handsTable = parentTable;
    }

    /**
     * Returns a new table on every call with 30 top and 40 bottom padding; each button, including
     * the last, gets 30 right padding.
     */
    public Table createHandsTable()
    {
        Table table = new Table();
        table.pad(30f,0,40f,0);

        for (final DefaultGameData.HandShopData handShopData : robotHandsShopData)
        {
            // The owned-hand info is looked up per hand and handed to getHandItemState, which
            // picks the case below.
            GameData.OwnedHandInfo ownedHandInfo = DialogShop.getHandShopInfoByType(gameData, handShopData.getHandType());
            ImageButtonCustom button;

            switch (DialogShop.getHandItemState(gameData,ownedHandInfo))
            {
                // The mounted hand gets no click listener, only a selected-background image
                // stacked into the button.
                case MOUNTED:
                    button = new ImageButtonCustom(dialogSkin, getHandButtonImageStyle(handShopData.getHandType()), ImageButtonCustom.Animation.NONE);
                    Image selectedBgImg = new Image(dialogSkin.getDrawable("start_game_hand_selected"), Scaling.none);
                    button.stack(selectedBgImg);
                    break;
                case BUY:
                    // Every hand in the buy state shares one shop style regardless of type; a
                    // click asks listeners to open the shop on the hands tab.
                    button = new ImageButtonCustom(dialogSkin,"small_hand_shop", ImageButtonCustom.Animation.NONE);
                    button.addListener(new ClickListener()
                    {
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                            openShopDialog(DialogShop.SHOP_TAB.HANDS);
                        }
                    });

                    break;
                case LOCKED:
                    button = new ImageButtonCustom(dialogSkin,"small_hand_locked", ImageButtonCustom.Animation.NONE);
                    button.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                        }
                    });
                    break;
                case MOUNT:
                    button = new ImageButtonCustom(dialogSkin, getHandButtonImageStyle(handShopData.getHandType()),  ImageButtonCustom.Animation.NONE);
                    button.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                            // Listeners are told before gameData changes, so a listener reading
                            // gameData still sees the previous active hand.
                            AudioManager.instance.play(Assets.instance.sounds.mountHand);
                            handChanged(handShopData.getHandType());
                            gameData.setActiveHand(handShopData.getHandType());
                            // Switching hands always resets the power progress to zero before the
                            // data is saved.
                            gameData.setHandPowerProgress(0);
                            JsonGameData.instance.writeGameDataToFile(gameData);
                            // Rebuilding after gameData is updated lets getHandItemState see the
                            // new active hand; clearing also removes the button being clicked.
                            handsTable.clear();
                            handsTable.add(createHandsTable());
                        }
                    });
                    break;
                default:
                    // Any state other than the four handled falls back to the locked look with no
                    // listener.
                    button = new ImageButtonCustom(dialogSkin,"small_hand_locked" , ImageButtonCustom.Animation.NONE);
            }

            // Checked after the switch so the suggested overlay is added as a child on top of the
            // button in every state.
            if(isHandTypeSuggested(handShopData.getHandType()))
            {
                Image image =new Image(dialogSkin.getDrawable("start_game_hand_suggested"), Scaling.none);
                button.addActor(image);
            }

            table.add(button).padRight(30f);
        }

        return table;
    }

    /**
     * Maps each hand type to its small-button style; a type not listed falls back to the basic
     * style.
     */
    private String getHandButtonImageStyle(RobotHand.TYPE type)
    {
        switch (type)
        {
            case BASIC:
                return "small_hand_basic";
            case FREEZE:
                return "small_hand_freeze";
            case HEAT:
                return "small_hand_heatwave";
            case ANTIDOTE:
                return "small_hand_antidote";
            case POLICE:
                return "small_hand_police";
        }

        return "small_hand_basic";
    }

    /**
     * Linear scan of the level's suggested hands; a null or empty list yields false.
     */
    private boolean isHandTypeSuggested(RobotHand.TYPE type)
    {
        if (defaultLevelData.getSuggestedHands() !=null && defaultLevelData.getSuggestedHands().size()>0)
        {
            for (RobotHand.TYPE handType : defaultLevelData.getSuggestedHands() )
            {
                if(handType == type)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void addHandMountedListener (HandMountedListener listener)
    {
        handMountedListeners.add(listener);
    }

    /**
     * Calls each hand-mounted listener in the order added.
     */
    public void handChanged(RobotHand.TYPE type)
    {
        for (HandMountedListener listener : handMountedListeners)
        {
            listener.onHandChanged(type);
        }
    }

    public interface HandMountedListener
    {
        void onHandChanged(RobotHand.TYPE type);
    }

    /**
     * Forwards the requested tab to every open-shop listener; nothing here opens the shop itself.
     */
    public void openShopDialog(DialogShop.SHOP_TAB shopTab)
    {
        for (OpenShopDialogListener listener : openShopDialogListeners)
        {
            listener.onOpenShopDialog(shopTab);
        }
    }

    public void addOpenShopDialogListener(OpenShopDialogListener listener)
    {
        openShopDialogListeners.add(listener);
    }

    public interface OpenShopDialogListener
    {
        void onOpenShopDialog(DialogShop.SHOP_TAB shopTab);
    }
}
