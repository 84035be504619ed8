/*
 * Builds and runs the end-of-level summary overlay. It has a shadowed full-screen root holding a
 * panel that slides down, then reveals the earned stars one after another and, for a new high
 * score, pops in a ribbon. The constructor only stores the results. show() calls createDialog(),
 * adds the root to the stage, marks the dialog as showing and routes input through the stage plus
 * a Back/Escape handler. Either button or the back key calls hideDialog(), which slides the panel
 * out, notifies the registered DialogCompleteListeners and removes the root. createDialog() sets
 * the skins that createStageResultsTable() and createDiamondTable() read, so those helpers rely on
 * it running first.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.math.Interpolation.swingIn;
import static com.badlogic.gdx.math.Interpolation.swingOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogGameSummary {
    private int levelNumber;
    /**
     * Width of the title cell in the header; the title also gets 100 px of left padding on top of
     * this.
     */
    public final static Integer DIALOG_WIDTH = 700;
    /**
     * Notified in registration order by dialogComplete(), which hideDialog() reaches only after
     * the slide-out animation has finished.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    Table dialogTable;
    Table onlyDialogTable;
    /**
     * Guards hideDialog() against running twice: show() sets it true and hideDialog() sets it
     * false as soon as hiding starts.
     */
    boolean isShowing;
    Stage stage;
    /**
     * Only the values 2 and 3 animate a second star, and only 3 animates a third; any other value
     * animates star1 alone.
     */
    private int stars;
    private int coins;
    private int scores;
    /**
     * When above zero, a diamond row is added under the results and the stars start 150 px higher
     * (458 instead of 308).
     */
    private int diamonds;
    private boolean isNewHighScore;
    private I18NBundle bundle;
    /**
     * This button and buttonNext each get their own onNextCloseClick listener, so both close the
     * dialog the same way.
     */
    ImageButton buttonClose;
    private TextButtonCustom buttonNext;
    /**
     * Created anew on each createDialog() call and read later by the chained animation callbacks.
     */
    Image star1;
    Image star2;
    Image star3;
    /**
     * Assigned in createStageResultsTable(); stays hidden until checkForNewScoreBadge() runs at
     * the end of the star animation.
     */
    Image highScoreRibbonImage;

    /**
     * Second processor in the multiplexer from getInputProcessor(), so it sees a key only when the
     * stage did not handle it. Back or Escape hide the dialog; returning false leaves the event
     * unconsumed.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {

            if ((keycode == Input.Keys.BACK) || (keycode == Input.Keys.ESCAPE)) {
                hideDialog();
            }
            return false;
        }
    };

    Skin transitionsSkin, dialogSkin;

    /**
     * Only stores the values; no actors exist until show() or createDialog() runs, so the buttons
     * and images are null before then.
     */
    public DialogGameSummary(int stars, int scores, int coins, int diamonds, boolean isNewHighScore, int levelNumber, Stage stage, I18NBundle bundle) {
        this.stage = stage;
        this.levelNumber = levelNumber;
        this.stars = stars;
        this.coins = coins;
        this.diamonds = diamonds;
        this.scores = scores;
        this.isNewHighScore=isNewHighScore;
        this.bundle = bundle;


    }



    public void show() {

        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the global input processor with a new multiplexer on each call.
        Gdx.input.setInputProcessor(getInputProcessor());
    }

    public void addCompleteListener(DialogCompleteListener listener) {

        completeListeners.add(listener);
    }

    /**
     * Calls every registered listener in registration order; with none registered it does nothing.
     */
    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }


    /**
     * Sets the shared skins first because the helper tables built below read transitionsSkin and
     * dialogSkin. Calling it again replaces the star, ribbon and button fields with new actors.
     */
    public Table createDialog() {
        dialogSkin = Assets.instance.skinDialogsUI;
        transitionsSkin = Assets.instance.skinTransitionsUI;


        Table dialogTableRoot = new Table();
        dialogTableRoot.setFillParent(true);
        dialogTableRoot.setBackground(dialogSkin.getDrawable("shadow"));


        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Fill-parent sizes the panel to the root, and this offset starts it 1600 px up; the entry
        // animation moves it to y 100.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.summary.stage.complete"), dialogSkin, "white-72");
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.9f);
        buttonClose = new ImageButton(dialogSkin, "close_button");


        Image dialogHeader = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);

        // The title cell is DIALOG_WIDTH wide and pushed 100 px right, so the close button in the
        // next cell sits at the right edge.
        headerTable.add(titleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(buttonClose).right().padRight(20);
        headerTable.align(Align.top);

        Table decorationHeaderTable = new Table();
        decorationHeaderTable.setFillParent(true);
        decorationHeaderTable.add(dialogHeader).expand().top().left().padLeft(20);

        // The decoration table fills the header and is added as a plain actor, so it overlays the
        // cells without taking part in their layout.
        headerTable.addActor(decorationHeaderTable);


        Table dialogContentTable = new Table();

        dialogContentTable.setBackground(dialogSkin.getDrawable("bacground"));


        star1 = new Image(dialogSkin.getDrawable("summary_star"), Scaling.none);
        star2 = new Image(dialogSkin.getDrawable("summary_star"), Scaling.none);
        star3 = new Image(dialogSkin.getDrawable("summary_star"), Scaling.none);

        Image stripesImage = new Image(dialogSkin.getDrawable("summary_stripes"), Scaling.none);
        Image emptyStarImage = new Image(dialogSkin.getDrawable("summary_emptystar"), Scaling.none);


        buttonNext = new TextButtonCustom(bundle.get("dialog.next"), dialogSkin, "green_button");

        buttonNext.right();


        //Listeners:
        buttonNext.addListener(new onNextCloseClick());
        buttonClose.addListener(new onNextCloseClick());


        dialogContentTable.addActor(stripesImage);
        // Placed by hand inside the content table instead of in a cell, so its spot does not
        // follow the layout.
        stripesImage.setPosition(0, 500);


        // The empty-star artwork is the first cell; the filled stars are loose actors drawn over
        // the content so they can fly out from a shared start point.
        dialogContentTable.add(emptyStarImage).padTop(50).padBottom(100).center();

        dialogContentTable.addActor(star1);
        
        // Stars start higher when the diamond row is shown
        int y = (diamonds>0)?458:308;

        // All three stars start stacked at x 330. star2 and star3 are added after star1, so they
        // draw above it until they move.
        star1.setPosition(330, y);
        star3.setPosition(330, y);
        star2.setPosition(330, y);

        dialogContentTable.addActor(star2);
        dialogContentTable.addActor(star3);


        dialogContentTable.row();

        // Also creates highScoreRibbonImage, which the last callback of the star animation needs.
        Table tableResult = createStageResultsTable();
        dialogContentTable.add(tableResult).expandX().fillX().pad(5, 30, 50, 30);

        dialogContentTable.row();

        Table diamondTable=null;

        if(diamonds>0) {
            diamondTable = createDiamondTable();
            dialogContentTable.add(diamondTable).expandX().fillX().pad(5, 30, 20, 30);
            dialogContentTable.row();

        }

        dialogContentTable.add(buttonNext).center().width(400).align(Align.center).height(100).pad(50,0,40,0);


        // Stacking puts the header over the content panel so both share the same area.
        onlyDialogTable.stack(dialogContentTable, headerTable);

        dialogTableRoot.addActor(onlyDialogTable);
        // Being touchable and fill-parent, the shadowed root catches touches anywhere on screen,
        // so actors behind the dialog do not get them.
        dialogTableRoot.setTouchable(Touchable.enabled);

        // Entry chain: after 0.2 s the panel drops to y 100 over 0.4 s, then star1 flies out. Its
        // end point is its start plus the moveBy offset; with no diamonds that is (330, 308) +
        // (-215, 330) = (115, 638).
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, 100, 0.4f, swingOut), Actions.run(new Runnable() {
            public void run() {

                AudioManager.instance.play(Assets.instance.sounds.summaryStar1);

                star1.addAction(sequence(moveBy(-215, 330, 0.5f, Interpolation.swingOut),
                        Actions.run(new Runnable() {
                            public void run() {


                                // Whichever branch is taken, the chain ends in exactly one
                                // checkForNewScoreBadge() call: after star1 for 0 or 1 star (star1
                                // animates even then), after star2 for 2, and after star3 for 3.
                                if((stars==2) || (stars==3)) {
                                    AudioManager.instance.play(Assets.instance.sounds.summaryStar2);
                                    // star2 rises higher than the side stars: (330, 308) + (17,
                                    // 400) = (347, 708) when there are no diamonds.
                                    star2.addAction(sequence(moveBy(17, 400, 0.5f, Interpolation.swingOut),
                                            Actions.run(new Runnable() {
                                                public void run() {

                                                    if(stars==3) {
                                                        AudioManager.instance.play(Assets.instance.sounds.summaryStar3);
                                                        // star3 mirrors star1 on the right: (330, 308) +
                                                        // (240, 330) = (570, 638) when there are no
                                                        // diamonds.
                                                        star3.addAction(sequence(moveBy(240, 330, 0.5f, Interpolation.swingOut),
                                                                Actions.run(new Runnable() {
                                                                    public void run() {

                                                                        checkForNewScoreBadge();
                                                                    }
                                                                })));
                                                    }
                                                    else {

                                                        checkForNewScoreBadge();
                                                    }
                                                }
                                            })));
                                }
                                else
                                {
                                    checkForNewScoreBadge();
                                }

                            }
                        })));

            }
        })));

        return dialogTableRoot;
    }

    /**
     * Runs once, at the end of the star chain; without a new high score the ribbon stays hidden.
     */
    private void checkForNewScoreBadge() {
        if(isNewHighScore) {
            highScoreRibbonImage.setOrigin(highScoreRibbonImage.getWidth() / 2, highScoreRibbonImage.getHeight() / 2);
            // Both scale actions start together. The zero-length one jumps the ribbon to scale 7
            // on its first frame, and the timed one shrinks it by 6 back to 1 over 0.2 s, about
            // the centre set just above.
            highScoreRibbonImage.addAction(scaleBy(6, 6));

            highScoreRibbonImage.setVisible(true);
            highScoreRibbonImage.addAction(scaleBy(-6, -6, 0.2f));
            AudioManager.instance.play(Assets.instance.sounds.newHighScoreBadge);
        }
    }

    private Table createStageResultsTable() {

        Table resultsTable = new Table();
        resultsTable.pad(30, 0, 30, 0);
        resultsTable.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));

        Label scoreLabel = new Label(bundle.get("dialog.summary.score"),transitionsSkin,"brown-44");
        Label scoreValueLabel = new Label(Integer.toString(scores),transitionsSkin,"white-border-72");

        Label coinsLabel = new Label(bundle.get("dialog.summary.coins"),transitionsSkin,"brown-44");
        Label coinsValueLabel = new Label(Integer.toString(coins),transitionsSkin,"white-border-72");

        Image lineDotImage = new Image(dialogSkin.getDrawable("line_dot"), Scaling.stretchX);
        highScoreRibbonImage = new Image(dialogSkin.getDrawable("heightscore_badge"), Scaling.none);
        Image coinsImage = new Image(dialogSkin.getDrawable("coins_badge"), Scaling.none);
        // The ribbon keeps its cell while invisible, so the row's size does not change when it
        // appears.
        highScoreRibbonImage.setVisible(false);

        // The table has five columns: the label spans three, then the ribbon or coin badge, then
        // the value.
        resultsTable.add(scoreLabel).left().padLeft(40).expandX().colspan(3);
        resultsTable.add(highScoreRibbonImage).right().padRight(30);

        resultsTable.add(scoreValueLabel).right().align(Align.center).padRight(40).padBottom(10);
        resultsTable.row();

        // Spans all five columns so the dotted line runs the full width between the score and coin
        // rows.
        resultsTable.add(lineDotImage).expandX().fillX().height(5).left().pad(20).colspan(5);
        resultsTable.row();

        resultsTable.add(coinsLabel).left().padLeft(40).expandX().colspan(3);
        resultsTable.add(coinsImage).right().padRight(30);
        resultsTable.add(coinsValueLabel).right().align(Align.center).padRight(40).padBottom(10);

        return resultsTable;
    }

    private Table createDiamondTable() {
        Table diamondTable = new Table();
        diamondTable.pad(30, 0, 30, 0);
        diamondTable.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));

        Label diamondLabel = new Label(bundle.get("dialog.summary.diamonds"),transitionsSkin,"brown-44");
        Label diamondValueLabel = new Label(Integer.toString(diamonds),transitionsSkin,"white-border-72");

        Image diamondImage= new Image(dialogSkin.getDrawable("diamond"), Scaling.none);

        diamondTable.add(diamondLabel).left().padLeft(40).expandX().colspan(3);
        diamondTable.add(diamondImage).right().padRight(30);
        diamondTable.add(diamondValueLabel).right().align(Align.center).padRight(40).padBottom(10);

        diamondImage.setOrigin(Align.center);
        // Pulses forever between scale 1 and 1.3, 0.5 s each way, about its centre.
        diamondImage.addAction(Actions.repeat(RepeatAction.FOREVER, sequence(scaleTo(1,1,0.5f),scaleTo(1.3f,1.3f,0.5f))));


        return diamondTable;
    }

    /**
     * Waits 0.2 s, then slides below the screen to y -1550. Listeners run before the table is
     * cleared and removed. isShowing turns false at once, so a second call does nothing.
     */
    public void hideDialog() {
        if (!isShowing) return;
        setShowing(false);
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, swingIn), Actions.run(new Runnable() {
            public void run() {

                dialogComplete();
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
            }
        })));
    }

    /**
     * A new multiplexer on each call; the stage gets events first, then the back-key handler.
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
     * An inner class so it can reach hideDialog() and both buttons.
     */
    class onNextCloseClick extends InputListener {

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            // Returning true claims the touch; scene2d delivers touchUp only to a listener that
            // accepted the touchDown.
            return true;
        }
        /**
         * Disabling both buttons stops later taps from reaching this listener while the panel
         * slides out.
         */
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            hideDialog();
            buttonNext.setTouchable(Touchable.disabled);
            buttonClose.setTouchable(Touchable.disabled);


        }


    }






}
