/*
 * Shows a modal referral invitation panel on a stage. show() builds the widget tree, adds it over
 * a shadowed full-screen root, and hands global input to a multiplexer of the stage and a back-key
 * handler. The panel slides down from above and shows how much reward the user's completed
 * referrals have earned. Its invite button asks the game to create and share a reward link. The
 * close button, ESC and BACK all go through hideDialog(), which slides the panel away, notifies
 * complete listeners, removes the actors and restores the screen's input processor, with the
 * isShowing flag stopping a second close request from starting another exit.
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
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Screens.DirectedGame;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogReferralInfo {

    /**
     * Width given to the header title cell; the content cells use their own fixed widths of 800
     * and 700.
     */
    public static final Integer DIALOG_WIDTH = 700;

    /**
     * Notified in registration order each time the exit animation finishes; a listener added twice
     * is called twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<>();
    /**
     * Notified only when dialogBackButtonPressed is called; the back key itself is routed to
     * hideDialog instead.
     */
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<>();

    private TextButtonCustom buttonInviteFriends;
    private ImageButton closeButton;

    Skin dialogSkin;
    Skin newItemsSkin;

    /**
     * True from show() until hideDialog() starts the exit; hideDialog checks it so repeated close
     * requests are ignored.
     */
    boolean isShowing;
    int numReferralCompleted;

    Stage stage;

    /**
     * dialogTable is the full-screen root returned by createDialog and removed at the end of
     * hideDialog; onlyDialogTable is the sliding panel inside it that both animations move.
     */
    Table dialogTable;
    Table onlyDialogTable;


    /**
     * Chained after the stage in getInputProcessor, so it sees a key only when no stage actor has
     * consumed it.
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
     * Processor to put back when the dialog finishes closing; while the dialog is shown, the one
     * from getInputProcessor() replaces it.
     */
    private InputProcessor screenInputProcessor;
    private DirectedGame game;
    I18NBundle bundle;

    public DialogReferralInfo(Stage stage, DirectedGame game, InputProcessor screenInputProcessor, I18NBundle bundle, int numRemainingReferrals) {
        this.stage = stage;
        this.screenInputProcessor = screenInputProcessor;
        // Holds the referrals done, not the ones still available. With a maximum of 10 and 3
        // remaining, it stores 7.
        this.numReferralCompleted = Constants.MAX_REFERRALS_PER_USER - numRemainingReferrals;
        this.bundle = bundle;
        this.game = game;
    }

    /**
     * Must run before hideDialog or any close handler, since createDialog is what sets the tables
     * and buttons they use.
     */
    public void show() {
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the global input processor rather than adding to it, so the underlying screen
        // gets no input until hideDialog restores it.
        Gdx.input.setInputProcessor(getInputProcessor());

        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogIn, 0.6f, 0.7f);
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
     * Builds a fresh widget tree on each call and overwrites the skin, table and button fields, so
     * it pairs with a single show() call.
     */
    public Table createDialog() {

        dialogSkin = Assets.instance.skinDialogsUI;
        newItemsSkin = Assets.instance.skinNewItems;

        Table rootTable = new Table();
        rootTable.setFillParent(true);

        rootTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        // Starts the panel at y=1600, above its resting place, so the action below can slide it
        // down to y=30.
        onlyDialogTable.setPosition(0, 1600);

        Label titleLabel = new Label(bundle.get("dialog.referral.invite.friends"), dialogSkin, "white-72");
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
        // Fill-parent table added as a plain actor, so it overlays the whole header and pins the
        // decoration to its top-left corner.
        decorationTable.add(headerDecoration).expand().top().left().padLeft(20);

        headerTable.addActor(decorationTable);

        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));

        // Total obtainable reward, MAX_REFERRALS_PER_USER times 5; with a maximum of 10 the
        // argument is 50.
        Label upToLabel = new Label(bundle.format("dialog.referral.up.to", Constants.MAX_REFERRALS_PER_USER * 5),
                dialogSkin, "white-72");
        upToLabel.setFontScale(0.66f);
        upToLabel.setAlignment(Align.center);
        Table diamondsTable = new Table();
        // Shows collected value over total. For example, 3 referrals left of 10 reads "35/50".
        Label progressLabel = new Label(Integer.toString(numReferralCompleted * 5) + "/" +
                Integer.toString(Constants.MAX_REFERRALS_PER_USER * 5), dialogSkin, "brown-40");
        Image diamondImage = new Image(dialogSkin.getDrawable("video_diamond"), Scaling.none);
        progressLabel.setAlignment(Align.center);
        progressLabel.setWrap(true);
        diamondsTable.add(progressLabel).padRight(80);
        diamondsTable.add(diamondImage);

        Image tutorialImage = new Image(newItemsSkin, "referral_tutorial");

        Label inviteMessageLabel = new Label(bundle.format("dialog.referral.invite.message", 5), dialogSkin, "brown-40");
        inviteMessageLabel.setWrap(true);
        inviteMessageLabel.setAlignment(Align.center);

        buttonInviteFriends = new TextButtonCustom(bundle.get("dialog.referral.invite.friends"), dialogSkin, "green_button");

        // The invite button leaves the dialog open, while the close button starts the exit.
        buttonInviteFriends.addListener(new onInviteFriendsClick());
        closeButton.addListener(new onCloseClick());

        Table buttonTable = new Table();
        buttonTable.add(buttonInviteFriends).width(500);

        contentTable.add(upToLabel).padTop(40).center().width(800);
        contentTable.row();
        contentTable.add(diamondsTable).padTop(10).expandX().fillX().center();
        contentTable.row();
        contentTable.add(tutorialImage).pad(40, 0, 40, 0).center();
        contentTable.row();
        contentTable.add(inviteMessageLabel).pad(40, 0, 60, 0).center().width(700);
        contentTable.row();
        contentTable.add(buttonTable).padBottom(40);

        // stack() layers its actors in order, so the header is drawn over the content background.
        onlyDialogTable.stack(contentTable, headerTable);

        rootTable.addActor(onlyDialogTable);
        // Makes the root itself hittable, so touches on the shadow land on it instead of reaching
        // other actors on the stage.
        rootTable.setTouchable(Touchable.enabled);


        // Waits 0.2 s, then moves the panel from y=1600 to y=30 over 0.4 s with a swing-out ease;
        // the trailing run action does nothing.
        onlyDialogTable.addAction(sequence(delay(0.2f),
                moveTo(0, 30, 0.4f, Interpolation.swingOut), run(new Runnable() {

                    @Override
                    public void run() {

                    }
                })));

        return rootTable;
    }

    /**
     * Returns at once unless showing, so ESC after a close click, or two quick clicks, start only
     * one exit; the flag is cleared before the animation, not after it.
     */
    public void hideDialog() {
        if (!isShowing) return;
        setShowing(false);
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);

        // Slides the panel to y=-1550 after the same 0.2 s delay, and only once it is off screen
        // notifies complete listeners, detaches the root and hands input back to the screen.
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
     * Builds a new multiplexer on each call with the stage first, so UI widgets receive events
     * before the back-key handler.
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
     * Besides starting the exit, disables both buttons so clicks during the 0.6 s slide-out (0.2 s
     * delay plus 0.4 s move) have no further effect.
     */
    class onCloseClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
            buttonInviteFriends.setTouchable(Touchable.disabled);
            closeButton.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Only forwards the request to the game's branchRequests object; the dialog stays open.
     */
    class onInviteFriendsClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            game.branchRequests.onCreteAndShareRewardLink();
        }
    }
}
