/*
 * Builds and runs a modal yes/no dialog on the stage given to the constructor. show() builds the
 * actor tree with createDialog(), adds it to the stage, sets the showing flag and replaces the
 * global input processor with a multiplexer of the stage and a key processor. The panel slides
 * from y=1600 down to y=30. hideDialog() slides it out, then fires the complete listeners, removes
 * the tree and restores the screen's input processor. Yes and No click listeners can only be
 * attached once createDialog() has built the buttons.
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

public class DialogYesNo {
    public static final Integer DIALOG_WIDTH = 700;
    private TextButtonCustom buttonYes;
    private TextButtonCustom buttonNo;

    Table onlyDialogTable;
    boolean isShowing;
    Table dialogTable;
    /**
     * Called in insertion order by dialogComplete(). Duplicates are kept, and each runs once per
     * add.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();
    Skin dialogSkin;
    /**
     * This processor is second in the multiplexer, so it only sees keys the stage leaves
     * unhandled. keyUp returns false for every key, so it reports nothing as handled.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {


            return false;
        }
    };
    Stage stage;

    /**
     * Each call builds a new tree, so listeners set on the buttons of an earlier show() are not
     * carried over to the new buttons.
     */
    public void show() {
       dialogTable = createDialog();
       stage.addActor(dialogTable);
       setShowing(true);
       // This replaces the processor rather than adding to it, so the screen gets no input while
       // the dialog is up. hideDialog() puts screenInputProcessor back.
       Gdx.input.setInputProcessor(getInputProcessor());
       AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    //complete listener
    public void addCompleteListener(DialogCompleteListener listener){
        completeListeners.add(listener);
    }

    /**
     * Listeners run in the order they were added. hideDialog() calls this before the dialog is
     * removed, but isShowing() already returns false inside them.
     */
    public void dialogComplete(){
        for(DialogCompleteListener listener:completeListeners)
            listener.onDialogComplete();
    }

    //back listener
    public void addBackButtonPressedListener(DialogBackButtonListener listener){
        backButtonListeners.add(listener);
    }

    /**
     * Runs each back listener in insertion order.
     */
    public void dialogBackButtonPressed(){
        for(DialogBackButtonListener listener:backButtonListeners){
            listener.onBackButtonPressed();
        }
    }

    /**
     * The close button goes through hideDialog(), so its isShowing guard also stops repeated taps
     * from closing twice.
     */
    class onCloseClick extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
        }
    }


   private ImageButton closeButton;

   String title;
   String text;
   private I18NBundle bundle;



    /**
     * Only stores its arguments; nothing is built until show(). screenInputProcessor is the
     * processor that hideDialog() restores.
     */
    public DialogYesNo(Stage stage,InputProcessor screenInputProcessor, String title,String text,I18NBundle bundle){
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        this.title = title;
        this.text = text;
        this.bundle = bundle;
    }
     /**
      * Overwrites the onlyDialogTable, closeButton, buttonYes and buttonNo fields on every call,
      * so hideDialog() and the listener setters act on the most recent tree.
      */
     public Table createDialog(){

            dialogSkin = Assets.instance.skinDialogsUI;

           Table dialogRoot = new Table();
           // Fills the stage, so the shadow drawable covers the whole screen behind the panel.
           dialogRoot.setFillParent(true);
           dialogRoot.setBackground(dialogSkin.getDrawable("shadow"));

           onlyDialogTable = new Table();
           onlyDialogTable.setFillParent(true);
           // Starts the panel 1600 units up, off screen, as the starting point for the slide-in
           // below.
           onlyDialogTable.setPosition(0,1600);

           Label titleLabel = new Label(this.title,dialogSkin,"white-72");

           titleLabel.setAlignment(Align.center);


           closeButton = new ImageButton(dialogSkin,"close_button");

           Image headerDecoration = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

           Table headerTable = new Table();
           headerTable.padTop(25);
           headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
           headerTable.add(closeButton).right().padRight(20);
           headerTable.align(Align.top);


           Table decorationTable = new Table();
           decorationTable.setFillParent(true);
           decorationTable.add(headerDecoration).expand().top().left().padLeft(20);
           // Added as a plain child, not a cell, so the fill-parent decoration overlays the header
           // without changing its layout. The image stays pinned top-left, 20 in.
           headerTable.addActor(decorationTable);


           Table contentTable = new Table();
           contentTable.setBackground(dialogSkin.getDrawable("bacground"));

            Label messageLabel = new Label(text,dialogSkin,"brown-40");

           buttonNo = new TextButtonCustom(bundle.get("dialog.no"),dialogSkin,"red_button");

           buttonNo.getLabel().setFontScale(0.66f);
           buttonNo.pad(20,0,30,0);

           buttonYes = new TextButtonCustom(bundle.get("dialog.yes"),dialogSkin,"green_button");

            closeButton.addListener(new onCloseClick());

           Table buttonTable = new Table();
           // Both buttons are 250 wide with 160 between them, No on the left.
           buttonTable.add(buttonNo).padRight(160).width(250);
           buttonTable.add(buttonYes).width(250);

           contentTable.add(messageLabel).center().pad(60,0,60,0);
            contentTable.row();
            contentTable.add(buttonTable).padBottom(40);

           // stack() puts both tables in one cell, with headerTable drawn on top of contentTable.
           onlyDialogTable.stack(contentTable,headerTable);

           dialogRoot.addActor(onlyDialogTable);

           // With touch enabled on the root itself, touches on the shadow hit the root instead of
           // passing to actors behind the dialog.
           dialogRoot.setTouchable(Touchable.enabled);

           // After 0.2s the panel moves from y=1600 to y=30 over 0.4s. swingOut overshoots past
           // the target before settling.
           onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f),Actions.moveTo(0, 30,0.4f,Interpolation.swingOut),Actions.run(new Runnable() {
               @Override
               public void run() {
                   //intro animation end
               }
           })));

            return dialogRoot;
    }


    /**
     * Must follow show() or createDialog(), since buttonNo is null before then. The listener is
     * added next to any already on the button and does not replace them.
     */
    public void setNoClickListener(ClickListener noClickListener){
        buttonNo.addListener(noClickListener);
    }

    /**
     * Same precondition as the No button: buttonYes exists only after createDialog().
     */
    public void setYesClickListener(ClickListener yesClickListener){
        buttonYes.addListener(yesClickListener);
    }

    private InputProcessor screenInputProcessor;

    /**
     * The flag is cleared at once, so a second call during the slide-out does nothing. The sound
     * delay of 0.2s matches the slide delay. After 0.6s the panel is at y=-1550, and only then are
     * listeners notified, the dialog removed and input restored.
     */
    public void hideDialog(){
          if (!isShowing) return;
          setShowing(false);

          AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut,0.6f,0.2f);

          onlyDialogTable.addAction(Actions.sequence(Actions.delay(0.2f),Actions.moveTo(0,-1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
              @Override
              public void run() {
                  dialogComplete();
                  // clear() drops the tree's children, listeners and actions before remove()
                  // detaches it from the stage.
                  dialogTable.clear();
                  dialogTable.remove();
                  setShowing(false);
                  Gdx.input.setInputProcessor(screenInputProcessor);
              }

          })));

    }


    /**
     * Builds a new multiplexer on each call. The stage gets each event first, and
     * dialogBackProcessor gets it only when the stage does not handle it.
     */
    public InputProcessor getInputProcessor(){
        return new InputMultiplexer(stage, dialogBackProcessor);
    }


    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }
}
