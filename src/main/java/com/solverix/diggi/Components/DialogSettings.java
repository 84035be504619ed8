/*
 * Shows a settings dialog on a scene2d stage, with language flags, music and sound toggles, a
 * tutorial button and a support button. show() builds the widget tree through createDialog, adds
 * it to the stage and sends input through the stage plus a back-key handler. Closing slides the
 * panel off-screen and then removes it. The close and back path restores the previous input
 * processor. The support path can open DialogReport and notifies the complete listeners. A flag
 * click rebuilds only the flag grid and notifies the language listeners, while updateTextLanguage
 * re-styles and re-texts the widgets that createDialog made, so it needs createDialog to have run
 * first.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Helpers.LanguageManager;
import com.solverix.diggi.data.DefaultGameData;
import com.solverix.diggi.data.DefaultLevelsData;

import java.util.ArrayList;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogSettings {

    Stage stage;
    Table onlyDialogTable, dialogTable;
    /**
     * Used as the title label's cell width; the label also gets 100 of left padding, so its row is
     * wider than this value.
     */
    public static final Integer DIALOG_WIDTH = 700;

    Skin dialogSkin, transitionsSkin;

    private GamePreferences prefs;

    Label dialogTitleLabel, tutorialLabel, soundLabel, musicLabel, languageLabel;
    private TextButtonCustom musicButton, soundButton, startTutorialButton, buttonSupport;

    /**
     * Set by the support button and reset on each show; read only at the end of the slide in
     * playHideDialogAction.
     */
    private boolean isReportOpenAfterHide;
    /**
     * Starts as the locale passed to the constructor and changes on each flag click; it decides
     * which flag gets the selected overlay and no click listener.
     */
    private LanguageManager.LOCALE activeLocale;
    I18NBundle bundle;
    DefaultLevelsData.DefaultLevelData defaultLevelData;

    private ArrayList<DefaultGameData.SettingsLanguageData> settingsLanguagesData;

    int totalTreasuresOnStage, levelNumber;
    Table languageTable;

    /**
     * True from show until a hide begins. Both hide paths return early when it is false, so a
     * second close or back press during the slide does not queue another animation.
     */
    boolean isShowing;

    /**
     * Only stores references. No widget exists until show runs, so updateTextLanguage and
     * setStartTutorialClickListener fail before that.
     */
    public DialogSettings(LanguageManager.LOCALE activeLocale, ArrayList<DefaultGameData.SettingsLanguageData> settingsLanguagesData, Stage stage, InputProcessor previousInputProcessor, I18NBundle bundle) {
        this.activeLocale = activeLocale;
        this.stage = stage;
        this.settingsLanguagesData = settingsLanguagesData;
        this.previousInputProcessor = previousInputProcessor;
        this.bundle = bundle;
    }

    /**
     * Clears the report flag left from an earlier opening, then builds and attaches a fresh dialog
     * each time.
     */
    public void show() {
        isReportOpenAfterHide = false;
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the input processor as a whole; the one passed to the constructor is what
        // hideDialog puts back.
        Gdx.input.setInputProcessor(getInputProcessor());
        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    /**
     * Called only at the end of playHideDialogAction, so closing with the close button or the back
     * key does not notify these listeners.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();

    public void addCompleteListener(DialogCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void dialogComplete() {
        for (DialogCompleteListener listener : completeListeners) {
            listener.onDialogComplete();
        }
    }

    /**
     * Reloads preferences first so the on/off texts match stored values. Returns a full-screen
     * shadow table holding the panel, which starts at y 1600 and after 0.2 s slides to y 100 over
     * 0.4 s with a swingOut overshoot.
     */
    public Table createDialog() {
        prefs = GamePreferences.instance;
        prefs.load();
        dialogSkin = Assets.instance.skinDialogsUI;
        transitionsSkin = Assets.instance.skinTransitionsUI;

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);
        backgroundTable.setBackground(dialogSkin.getDrawable("shadow"));

        onlyDialogTable = new Table();
        onlyDialogTable.setFillParent(true);
        onlyDialogTable.setPosition(0, 1600);

        dialogTitleLabel = new Label(bundle.get("dialog.settings.settings"), dialogSkin, "white-72");
        dialogTitleLabel.setAlignment(Align.center);

        ImageButton closeButton = new ImageButton(dialogSkin, "close_button");
        closeButton.addListener(new onCloseClick());

        Image headerDecorationImage = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table dialogTitleTable = new Table();
        dialogTitleTable.padTop(25);
        dialogTitleTable.add(dialogTitleLabel).center().width(DIALOG_WIDTH).padLeft(100);
        dialogTitleTable.add(closeButton).right().padRight(20f);
        dialogTitleTable.align(Align.top);

        Table headerDecorationImageTable = new Table();
        headerDecorationImageTable.setFillParent(true);
        headerDecorationImageTable.add(headerDecorationImage).expand().top().left().padLeft(20);

        // Added as a fill-parent child rather than a cell, so the decoration overlays the title
        // row without changing its layout.
        dialogTitleTable.addActor(headerDecorationImageTable);

        Table dialogContentTable = new Table();
        dialogContentTable.setBackground(dialogSkin.getDrawable("bacground"));

        languageLabel = new Label(bundle.get("dialog.settings.language"), dialogSkin, "brown-48");
        buttonSupport = new TextButtonCustom(bundle.get("dialog.settings.support"), dialogSkin, "green_button");
        buttonSupport.getLabel().setFontScale(0.9f);
        buttonSupport.right();
        buttonSupport.addListener(new onSupportClick());


        languageTable = new Table();
        languageTable.pad(30f, 0f, 60f, 0f);

        // languageTable only holds the flag grid, so a flag click can clear and refill it without
        // rebuilding the rest of the dialog.
        languageTable.add(createLanguageTable()).width(800);

        Table tutorialTable = new Table();

        tutorialLabel = new Label(bundle.get("dialog.settings.tutorial"), dialogSkin, "brown-48");
        startTutorialButton = new TextButtonCustom(bundle.get("dialog.go"), dialogSkin, "green_button");
        startTutorialButton.getLabel().setFontScale(0.9f);
        tutorialTable.add(tutorialLabel).align(Align.left).width(500);
        tutorialTable.add(startTutorialButton).right().width(260);

        Table settingsTable = new Table();

        soundLabel = new Label(bundle.get("dialog.settings.sound"), dialogSkin, "brown-48");
        musicLabel = new Label(bundle.get("dialog.settings.music"), dialogSkin, "brown-48");

        // The same on/off choice is made again in updateTextLanguage and flipped by the toggle
        // listeners, which keeps each button's text in step with its preference.
        String onOfText = prefs.music ? bundle.get("dialog.settings.on") : bundle.get("dialog.settings.off");

        musicButton = new TextButtonCustom(onOfText, dialogSkin, "green_button");
        musicButton.getLabel().setFontScale(0.9f);
        musicButton.addListener(new onMusicClick());

        onOfText = prefs.sound ? bundle.get("dialog.settings.on") : bundle.get("dialog.settings.off");

        soundButton = new TextButtonCustom(onOfText, dialogSkin, "green_button");
        soundButton.getLabel().setFontScale(0.9f);
        soundButton.addListener(new onSoundClick());

        settingsTable.add(musicLabel).align(Align.left).width(500);
        settingsTable.add(musicButton).right().width(260).padBottom(50);
        settingsTable.row();
        settingsTable.add(soundLabel).align(Align.left).width(500);
        settingsTable.add(soundButton).right().width(260);

        dialogContentTable.add(languageLabel).left().pad(50f, 30f, 0f, 0f);
        dialogContentTable.row();
        dialogContentTable.add(languageTable).center();
        dialogContentTable.row();
        dialogContentTable.add(settingsTable).padBottom(50f);
        dialogContentTable.row();
        dialogContentTable.add(tutorialTable);
        dialogContentTable.row();
        dialogContentTable.add(buttonSupport).center().width(400).align(Align.center).height(100f).pad(70f, 0f, 40f, 0f);

        // Both tables share one cell, with the title table drawn over the content background.
        onlyDialogTable.stack(dialogContentTable, dialogTitleTable);
        backgroundTable.addActor(onlyDialogTable);
        // Making the full-screen shadow a touch target lets it take touches outside the panel, so
        // they don't reach actors behind the dialog.
        backgroundTable.setTouchable(Touchable.enabled);

        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, 100, 0.4f, Interpolation.swingOut)));

        return backgroundTable;
    }

    /**
     * Makes one flag button per language entry. The active locale's flag gets an overlay and no
     * listener, so clicking it does nothing. A row break comes only before the entry at index 3:
     * with five languages, three flags go on the first row and two on the second, and any later
     * entries stay on the second row.
     */
    public Table createLanguageTable() {
        Table flagsTable = new Table();
        flagsTable.setBackground(transitionsSkin.getDrawable("mission_light_bgr"));
        flagsTable.pad(40, 120, 40, 0);

        int index = 0;
        ImageButtonCustom languageButton;
        for (final DefaultGameData.SettingsLanguageData settingsLanguageData : settingsLanguagesData) {
            languageButton = new ImageButtonCustom(dialogSkin.getDrawable(settingsLanguageData.getImage()));
            if (settingsLanguageData.getLocale() == activeLocale) {
                languageButton.addActor(new Image(dialogSkin.getDrawable("flag_selected"), Scaling.none));
            } else {
                languageButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Updated before the rebuild so the new grid marks the clicked flag as
                        // selected.
                        activeLocale = settingsLanguageData.getLocale();
                        // Throws away the grid that holds the clicked button and puts a fresh one
                        // in the same holder.
                        languageTable.clear();
                        languageTable.add(createLanguageTable()).width(800);
                        // Fires after the grid is rebuilt. This class does not swap its bundle
                        // here; the texts change only when updateTextLanguage is called.
                        languageChanged(settingsLanguageData.getLocale());
                        AudioManager.instance.play(Assets.instance.sounds.buttonClick, 0.6f);
                    }
                });
            }
            if(index == 3) {
                flagsTable.row().padTop(30f);
            }
            flagsTable.add(languageButton).padRight(120f);
            index++;
        }

        return flagsTable;
    }

    /**
     * Builds new styles from filesSkin's fonts and drawables and puts them in place of the skin
     * styles set in createDialog. It then re-reads every text from the given bundle, with the
     * on/off texts taken from the preferences loaded by the last createDialog.
     */
    public void updateTextLanguage(I18NBundle bundle, Skin filesSkin) {

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = filesSkin.getFont("white-72-font");
        dialogTitleLabel.setStyle(labelStyle);

        // One style object is shared by all four brown labels.
        labelStyle = new Label.LabelStyle();
        labelStyle.font = filesSkin.getFont("brown-48-font");
        tutorialLabel.setStyle(labelStyle);
        soundLabel.setStyle(labelStyle);
        musicLabel.setStyle(labelStyle);
        languageLabel.setStyle(labelStyle);

        // Up and down use the same drawable, so these buttons show no pressed look after a
        // language change.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = filesSkin.getFont("brown-44-font");
        buttonStyle.up = filesSkin.getDrawable("button_green");
        buttonStyle.down = filesSkin.getDrawable("button_green");
        buttonSupport.setStyle(buttonStyle);
        startTutorialButton.setStyle(buttonStyle);
        musicButton.setStyle(buttonStyle);
        soundButton.setStyle(buttonStyle);

        dialogTitleLabel.setText(bundle.get("dialog.settings.settings"));
        tutorialLabel.setText(bundle.get("dialog.settings.tutorial"));
        soundLabel.setText(bundle.get("dialog.settings.sound"));
        musicLabel.setText(bundle.get("dialog.settings.music"));
        languageLabel.setText(bundle.get("dialog.settings.language"));
        buttonSupport.setText(bundle.get("dialog.settings.support"));
        startTutorialButton.setText(bundle.get("dialog.go"));

        String onOfText = prefs.music ? bundle.get("dialog.settings.on") : bundle.get("dialog.settings.off");

        musicButton.setText(onOfText);

        onOfText = prefs.sound ? bundle.get("dialog.settings.on") : bundle.get("dialog.settings.off");

        soundButton.setText(onOfText);

        // Stored last so that later toggle clicks and a DialogReport opened from support use the
        // new language.
        this.bundle = bundle;
    }

    /**
     * Adds the listener to the current tutorial button only. A later show builds a new button
     * without it, so this must be called again after each show.
     */
    public void setStartTutorialClickListener(ClickListener startTutorialClickListener) {
        this.startTutorialButton.addListener(startTutorialClickListener);
    }

    /**
     * Support path: the same slide as hideDialog, but at the end it may open the report and
     * notifies the complete listeners, and it does not restore the previous input processor.
     */
    public void playHideDialogAction() {
        if (!isShowing) return;
        setShowing(false);
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // The 0.2 s delay matches the delay on the dialogOut sound. The panel moves to y -1550
        // over 0.4 s with swingIn, and the removal runs only after the move ends.
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), run(new Runnable() {
            @Override
            public void run() {
                // The report opens before this dialog is removed and is given the screen's
                // processor, which it restores when it closes.
                if(isReportOpenAfterHide) {
                    new DialogReport(stage, previousInputProcessor, bundle).show();
                }
                dialogComplete();
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
            }
        })));
    }

    /**
     * Close-button and back-key path; it gives input back to the previous processor instead of
     * notifying listeners.
     */
    private void hideDialog() {
        if (!isShowing) return;
        setShowing(false);
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), run(new Runnable() {
            @Override
            public void run() {
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
                // Restored only after the slide-out finishes, so the back key still reaches this
                // handler during the animation, where it does nothing more.
                Gdx.input.setInputProcessor(previousInputProcessor);
            }
        })));
    }

    /**
     * Received in the constructor; hideDialog restores it and DialogReport is handed it.
     */
    private InputProcessor previousInputProcessor;

    /**
     * A new multiplexer on each call. The stage comes first, so UI widgets get events before the
     * back-key handler.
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
     * Returns false so the key event is not marked as handled, letting it fall through to anything
     * after it in the multiplexer.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {

        @Override
        public boolean keyUp(int keycode) {
            //Handle back key, and Escape on desktop
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                hideDialog();
            }
            return false;
        }
    };

    class onCloseClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            AudioManager.instance.play(Assets.instance.sounds.buttonClick);
            hideDialog();
        }
    }

    /**
     * The text is chosen from the old value before the flip: with music on, the button reads off,
     * the preference turns false and is saved, and then AudioManager is told of the change.
     */
    class onMusicClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(prefs.music) {
                musicButton.setText(bundle.get("dialog.settings.off"));
            } else  {
                musicButton.setText(bundle.get("dialog.settings.on"));
            }
            prefs.music = !prefs.music;
            prefs.save();
            AudioManager.instance.onMusicSettingsUpdated();
        }
    }

    /**
     * Same flip-and-save as music, but no AudioManager call is made here.
     */
    class onSoundClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if(prefs.sound) {
                soundButton.setText(bundle.get("dialog.settings.off"));
            } else  {
                soundButton.setText(bundle.get("dialog.settings.on"));
            }
            prefs.sound = !prefs.sound;
            prefs.save();
        }
    }

    /**
     * The flag is set before hiding so the end-of-slide runnable sees it and opens the report.
     */
    class onSupportClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            isReportOpenAfterHide = true;
            playHideDialogAction();
        }
    }


    private List<LanguageChangedListener> languageChangedListeners = new ArrayList<LanguageChangedListener>();

    public void addLanguageChangedListener(LanguageChangedListener listener) {
        languageChangedListeners.add(listener);
    }

    /**
     * Notifies listeners in the order they were added; a locale is sent even if no listener acts
     * on it.
     */
    public void languageChanged(LanguageManager.LOCALE locale) {
        for (LanguageChangedListener languageChangedListener : languageChangedListeners) {
            languageChangedListener.onLanguageChanged(locale);
        }
    }

    public interface LanguageChangedListener {
        void onLanguageChanged(LanguageManager.LOCALE locale);
    }

}
