/*
 * Plays the end-of-stage bonus overlay. A ribbon and a star counter slide in, then uncollected
 * treasures are cashed in at double score and each leftover energy unit adds a fixed score, with
 * the running total shown on a score panel. The constructor counts the uncollected treasures
 * before show() builds the actors, because createTransition picks the ribbon and the counter's
 * start value from that count. Two libGDX Timer tasks drive the count-up and share totalScores,
 * numRemainTreasures and numEnergyRemain with the actor callbacks, and the treasure phase hands
 * over to the energy phase through hideTreasureTransition. Energy listeners hear each energy
 * award, and complete listeners are notified after the overlay has faded and been removed, either
 * at the end of the count or after a tap that skips it.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.GameObjects.Treasure;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.ParticleManager;

import java.util.ArrayList;
import java.util.List;

public class TransitionStageBonus {

    Skin transitionsSkin;
    /**
     * Each registration is kept, so a listener added twice is notified twice, and both lists
     * notify in the order listeners were added.
     */
    private List<TransitionCompleteListener> completeListeners = new ArrayList<TransitionCompleteListener>();
    private List<EnergyBonusListener> energyBonusListeners = new ArrayList<EnergyBonusListener>();

    Stage stage;
    InputProcessor inputMultiplexer;

    Table bonusCounterMainTable;
    Label bonusCountLabel;
    Label totalStageScoresLabel;

    Image glowImage;
    Image ribbonBonusImage;

    MoveToAction topToBottomAnimation;
    MoveToAction bottomToCenterAnimation;

    /**
     * Read in array order. Treasures are only marked through startBonus as they are cashed in.
     */
    Array<Treasure> remainingTreasures;

    Skin dialogSkin;

    I18NBundle bundle;

    /**
     * Both timers are kept in fields so hideTreasureTransition and the tap handler can cancel
     * them. Each stays null until its phase starts.
     */
    TreasureBonusTimer treasureBonusTimer;
    Timer.Task energyBonusTimer;

    /**
     * Running total shown on the score panel. The treasure task and the energy task both add to
     * it.
     */
    int totalScores;
    /**
     * The star label shows this value before each decrement, so it reads the number still to
     * award, counting the one being awarded now.
     */
    int numEnergyRemain;
    int numRemainTreasures;
    Table transitionTable;

    public interface EnergyBonusListener{
        void onEnergyBonusComplete();
    }

    public void addEnergyBonusListener(EnergyBonusListener listener){
        energyBonusListeners.add(listener);
    }
    /**
     * Called from energyBonusEffect once per energy unit awarded, before the bonus sound plays.
     */
    public void energyBonusAwarded(){
        for(EnergyBonusListener listener : energyBonusListeners){
            listener.onEnergyBonusComplete();
        }
    }


    public TransitionStageBonus(int totalScores , int numEnergyRemain, Array<Treasure> remainingTreasures,Stage stage, InputProcessor inputMultiplexer,I18NBundle bundle) {

        this.stage = stage;
        this.inputMultiplexer = inputMultiplexer;
        this.numEnergyRemain = numEnergyRemain;
        this.remainingTreasures = remainingTreasures;
        this.totalScores = totalScores;
        // Only the uncollected treasures count: the array may still hold collected ones whose
        // collect animation plays. The count chooses the treasure ribbon and sets the starting
        // counter.
        for(Treasure treasure : this.remainingTreasures){
            if(!treasure.collected){
                numRemainTreasures++;
            }
        }
        this.bundle = bundle;

        Gdx.app.log("----------------","----------------------------");
        Gdx.app.log("numRemainTreasures",Integer.toString(numRemainTreasures));
        Gdx.app.log("totalScoresInGame",Integer.toString(totalScores));
    }

    /**
     * Builds a new overlay and overwrites the actor fields. The slide-in actions start once the
     * table is on the stage.
     */
    public void show(){
        transitionTable = createTransition();
        stage.addActor(transitionTable);
        // The listener sits on the full-screen table, so a tap anywhere on the overlay skips the
        // count-up.
        transitionTable.addListener(new onTransitionClick());
    }

    /**
     * Skips the rest of the count-up. A running energy timer is cancelled and the ribbon's pending
     * landing, which would start a bonus timer, is dropped. The panels slide out without restarting
     * the energy timer, and the overlay fades over 0.8 s before it is removed and listeners are
     * notified.
     */
    class onTransitionClick extends ClickListener{
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // Touch is disabled first so that a second tap cannot queue another fade and another
            // completion notice.
            transitionTable.setTouchable(Touchable.disabled);
            if(energyBonusTimer != null){
                energyBonusTimer.cancel();
            }
            ribbonBonusImage.clearActions();
            // Passing false keeps the slide-back from starting the energy timer. The call also
            // cancels a running treasure timer.
            hideTreasureTransition(false);

            transitionTable.addAction(Actions.sequence(Actions.fadeOut(0.8f, Interpolation.fade), Actions.run(new Runnable() {
                @Override
                public void run() {

                    transitionTable.clear();
                    transitionTable.remove();

                    transitionComplete();
                    // Inside this Runnable, cancel() resolves to ClickListener.cancel of the
                    // enclosing listener, not to either timer.
                    cancel();
                }
            })));

        }
    }


    public void addCompleteListener(TransitionCompleteListener listener){
        completeListeners.add(listener);
    }

    public void transitionComplete(){
        for(TransitionCompleteListener listener : completeListeners){
            listener.onTransitionComplete();
        }
    }


/**
 * treasuresbonus adds up the doubled treasure scores, and kolkuTreasuresSePresmetani counts the
 * treasures cashed in. Neither value feeds a label.
 */
int treasuresbonus = 0;
int kolkuTreasuresSePresmetani = 0;

    public Table createTransition(){

        transitionsSkin = Assets.instance.skinTransitionsUI;
        dialogSkin = Assets.instance.skinDialogsUI;

        Table transitionTable = new Table();
        transitionTable.setFillParent(true);

        glowImage = new Image(transitionsSkin.getDrawable("completed_stripes"), Scaling.none);

        // scaleBy(1) takes the glow from scale 1 to 2. With the origin set to center below, the
        // rotation spins it in place.
        glowImage.scaleBy(1);


        // Any uncollected treasure selects the treasure ribbon; none goes straight to the energy
        // bonus.
        if(numRemainTreasures > 0) {
            ribbonBonusImage = new Image(transitionsSkin.getDrawable("ribon_bonus_treasures"), Scaling.none);
        }else{
            ribbonBonusImage = new Image(transitionsSkin.getDrawable("ribon_bonus_energy"), Scaling.none);
        }

        bonusCounterMainTable = new Table();

        Table starCounterTable = new Table();
        // In the energy-only case this shows 0 until the first energy tick, which fires
        // immediately, replaces it.
        bonusCountLabel = new Label(Integer.toString(numRemainTreasures),transitionsSkin,"white-130");
        starCounterTable.stack(new Image(transitionsSkin.getDrawable("bonus_star"), Scaling.none), bonusCountLabel);

        bonusCounterMainTable.add(starCounterTable).center();

        final Table stageScoresTable = new Table();

        Table scoresBackgroundTable = new Table();
        scoresBackgroundTable.setBackground(dialogSkin.getDrawable("background_placeholder"));
        Label scoreTitleLabel = new Label(bundle.get("dialog.summary.score"),dialogSkin,"brown-40");
        totalStageScoresLabel = new Label(Integer.toString(totalScores),dialogSkin,"white-72");
        scoresBackgroundTable.add(scoreTitleLabel).padRight(40).padLeft(40).padBottom(5).padTop(10);
        scoresBackgroundTable.row();
        scoresBackgroundTable.add(totalStageScoresLabel).padRight(40).padLeft(40).padBottom(5);

        stageScoresTable.add(scoresBackgroundTable).center();
        // The score panel waits at a fixed y of 1400, hidden until the ribbon lands.
        stageScoresTable.setPosition(Constants.SCREEN_WIDTH / 2 - stageScoresTable.getWidth() / 2, 1400);
        stageScoresTable.setVisible(false);

        // The counter starts 150 px above the top edge. The ribbon starts with only its top 250 px
        // showing, so a 400 px ribbon starts at y -150.
        bonusCounterMainTable.setPosition(Constants.SCREEN_WIDTH / 2 - bonusCounterMainTable.getWidth() / 2, Constants.SCREEN_HEIGHT + 150);
        ribbonBonusImage.setPosition(Constants.SCREEN_WIDTH / 2 - ribbonBonusImage.getWidth() / 2, -ribbonBonusImage.getHeight() + 250);
        glowImage.setPosition(Constants.SCREEN_WIDTH / 2 - glowImage.getWidth() / 2 + 10, Constants.SCREEN_HEIGHT / 2 - glowImage.getHeight() / 2 - 50);
        glowImage.setOrigin(Align.center);
        glowImage.setVisible(false);

        // The target is centered 180 px below the screen middle, and swingOut overshoots before it
        // settles within 0.5 s.
        bottomToCenterAnimation = Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribbonBonusImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - ribbonBonusImage.getHeight() / 2 - 180 , 0.5f, Interpolation.swingOut);

        // The ribbon's landing, not the counter's, starts the glow, the score panel and the first
        // bonus phase.
        ribbonBonusImage.addAction(Actions.sequence(bottomToCenterAnimation,Actions.run(new Runnable() {
            @Override
            public void run() {

                // One full turn every 15 s.
                RepeatAction action = Actions.repeat(RepeatAction.FOREVER,Actions.rotateBy(360, 15));

                glowImage.addAction(action);

                glowImage.setVisible(true);
                stageScoresTable.setVisible(true);

                // The phase matches the ribbon chosen above: treasures first if any remain,
                // otherwise straight to energy.
                if(numRemainTreasures > 0){

                    setTreasuresBonusTimer();

                }else {

                    setEnergyBonusTimer();
                }

            }
        })));


        // The counter lands 70 px above the middle. It runs in parallel with the ribbon and takes
        // the same 0.5 s.
        topToBottomAnimation = Actions.moveTo(Constants.SCREEN_WIDTH / 2 - bonusCounterMainTable.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - bonusCounterMainTable.getHeight() / 2  + 70  , 0.5f, Interpolation.swingOut);

        bonusCounterMainTable.addAction(topToBottomAnimation);

        // The order of addActor sets the draw order: the glow sits at the back and the score panel
        // in front.
        transitionTable.addActor(glowImage);
        transitionTable.addActor(bonusCounterMainTable);
        transitionTable.addActor(ribbonBonusImage);
        transitionTable.addActor(stageScoresTable);


        return transitionTable;
    }

    private void setTreasuresBonusTimer(){

        treasureBonusTimer = new TreasureBonusTimer();
        // The first tick fires at once, then every 0.5 s, until getTreasureForBonus returns null.
        Timer.schedule(treasureBonusTimer,0,0.5f);
    }

    // Awards double score for each uncollected treasure, then moves on to the energy bonus.
    class TreasureBonusTimer extends Timer.Task{
        @Override
        public void run() {
            // Takes the first uncollected treasure in array order.
            Treasure treasure = getTreasureForBonus();
            if(treasure != null){

                bonusCountLabel.setText(Integer.toString(numRemainTreasures));

                // Both totals grow by double the treasure score. For example, a treasure worth 50
                // adds 100.
                treasuresbonus += treasure.getScore() * 2;
                totalScores += treasure.getScore() * 2;

                totalStageScoresLabel.setText(Integer.toString(totalScores));

                treasure.startBonus();
                numRemainTreasures--;
                kolkuTreasuresSePresmetani++;
                Gdx.app.log(treasure.getType().name(), Integer.toString(treasure.getScore() * 2));

            }else{
                // Hand-over to the energy phase. hideTreasureTransition also cancels this task, so
                // no further ticks run.
                hideTreasureTransition(true);
            }

        }
    }

    /**
     * The counter and ribbon slide out over 0.5 s. Once the ribbon is gone, the label switches to
     * the energy count, the ribbon switches to the energy drawable, and both slide back in after a
     * 0.5 s delay, landing about 1.5 s after the call.
     */
    private void hideTreasureTransition(boolean showEnergyBonus){

        glowImage.setVisible(false);

        bonusCounterMainTable.addAction(Actions.moveTo(Constants.SCREEN_WIDTH / 2 - bonusCounterMainTable.getWidth() / 2 , Constants.SCREEN_HEIGHT + 250  , 0.5f, Interpolation.swingIn));
        ribbonBonusImage.addAction( Actions.sequence( Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribbonBonusImage.getWidth() / 2 , -ribbonBonusImage.getHeight() , 0.5f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                bonusCountLabel.setText(Integer.toString(numEnergyRemain));
                // Uses the same landing target as createTransition, so the counter ends where it
                // first stood.
                topToBottomAnimation = Actions.moveTo(Constants.SCREEN_WIDTH / 2 - bonusCounterMainTable.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - bonusCounterMainTable.getHeight() / 2  + 70  , 0.5f, Interpolation.swingOut);

                bonusCounterMainTable.addAction(Actions.sequence(Actions.delay(0.5f),topToBottomAnimation));

                ribbonBonusImage.setDrawable(transitionsSkin.getDrawable("ribon_bonus_energy"));

                bottomToCenterAnimation = Actions.moveTo(Constants.SCREEN_WIDTH / 2 - ribbonBonusImage.getWidth() / 2 , Constants.SCREEN_HEIGHT / 2 - ribbonBonusImage.getHeight() / 2 - 180 , 0.5f, Interpolation.swingOut);

                ribbonBonusImage.addAction(Actions.sequence(Actions.delay(0.5f),bottomToCenterAnimation, Actions.run(new Runnable() {
                        @Override
                        public void run() {

                        RepeatAction action = Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 15));

                        glowImage.addAction(action);

                        glowImage.setVisible(true);

                            // Only the treasure timer passes true. The tap path lands the ribbon
                            // without starting a count.
                            if(showEnergyBonus) {
                                setEnergyBonusTimer();
                            }
                    }
                })));

            }
        })));

        // The cancel runs as soon as the method is called, while the slide actions are still
        // queued on the actors.
        if(treasureBonusTimer != null){
            treasureBonusTimer.cancel();
        }
    }

    private void setEnergyBonusTimer(){

        // Ticks at once, then every 1 s. Example: with 2 energy, awards come at 0 s and 1 s and
        // the fade starts at 2 s. A click on the overlay cancels it.
        energyBonusTimer = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                // Each tick awards one unit until the count reaches zero, and the next tick then
                // starts the fade.
                if(numEnergyRemain > 0) {

                    // Shown before the decrement, so with 2 energy the label reads 2, then 1.
                    bonusCountLabel.setText(Integer.toString(numEnergyRemain));

                    // Each energy unit adds the same fixed amount, whatever the stage score.
                    totalScores += Constants.SCORES_FOR_ONE_LIFE;

                    totalStageScoresLabel.setText(Integer.toString(totalScores));

                    energyBonusEffect();

                    numEnergyRemain--;
                }else{

                    // cancel() runs when the 0.8 s fade ends. That is before the next 1 s tick, so
                    // this branch adds the fade only once.
                    transitionTable.addAction(Actions.sequence(Actions.fadeOut(0.8f, Interpolation.fade),Actions.run(new Runnable() {
                        @Override
                        public void run() {

                            transitionTable.clear();
                            transitionTable.remove();

                            transitionComplete();
                            // Here cancel() resolves to Timer.Task.cancel of the energy task.
                            cancel();
                        }
                    })));
                }

            }
        }, 0, 1);


    }

    /**
     * Returns the first uncollected treasure, or null when all are collected or the array is
     * empty.
     */
    private Treasure getTreasureForBonus(){

        for(Treasure treasure : remainingTreasures){
            if(!treasure.collected){

                return treasure;

            }
        }

        return null;
    }

    private void energyBonusEffect(){

        // The particle is placed at the fixed stage point (900, 1670), not at the counter's
        // position.
        ParticleManager.instance().newEnergyBonusEffect().setPosition(900,1670);

        energyBonusAwarded();

        AudioManager.instance.play(Assets.instance.sounds.bonusEnergy);
    }
}
