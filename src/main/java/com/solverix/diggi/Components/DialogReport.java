/*
 * Runs a modal support-report dialog on a scene2d stage. show() builds the widget tree, adds it to
 * the stage, marks it showing and sends input to the stage plus a key adapter. The user picks a
 * reason and types a comment. Send base64-encodes the comment and sends it with the reason index
 * in an HTTP request, then shows a thanks or error message. Close, Cancel and a received response
 * call hideDialog(), which slides the window out, notifies complete listeners, removes the tables
 * and restores the screen's input processor; the isShowing flag keeps a second hide from running.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class DialogReport {
    /**
     * Width in pixels of the header label cell; the form cells below use the same 700 as a
     * literal, so change both together.
     */
    public static final Integer DIALOG_WIDTH = 700;
    Skin dialogSkin;
    Table dialogTable;
    Table onlyDialogTable;
    private ImageButton closeButton;
    private TextButtonCustom buttonSend;
    private TextButtonCustom buttonCancel;
    boolean isShowing;
    Stage stage;
    /**
     * Fired in registration order from the end action of hideDialog(); a listener added twice
     * fires twice.
     */
    private List<DialogCompleteListener> completeListeners = new ArrayList<DialogCompleteListener>();
    /**
     * Fired in registration order by dialogBackButtonPressed().
     */
    private List<DialogBackButtonListener> backButtonListeners = new ArrayList<DialogBackButtonListener>();
    /**
     * Second processor in the multiplexer, so the stage sees every event first; returning false
     * means it never consumes a key release.
     */
    InputProcessor dialogBackProcessor = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            return false;
        }
    };
    /**
     * Captured at construction and put back as the global input processor once the dialog has
     * finished hiding.
     */
    private InputProcessor screenInputProcessor;
    /**
     * Both widgets are created in createDialog(), so they stay null until show() has run and are
     * replaced on each show.
     */
    public  SelectBox<String> selectBox;
    public TextArea textArea;
    private I18NBundle bundle;

    /**
     * Only stores references; no widgets exist until show() calls createDialog().
     */
    public DialogReport(Stage stage,InputProcessor screenInputProcessor,I18NBundle bundle) {
        this.stage=stage;
        this.screenInputProcessor=screenInputProcessor;
        this.bundle=bundle;
    }

    /**
     * SHOW DIALOG
     */
    public void show() {
        // createDialog() also reassigns onlyDialogTable, and the hide animation's end action works
        // on these same fields.
        dialogTable = createDialog();
        stage.addActor(dialogTable);
        setShowing(true);
        // Replaces the screen's processor outright; hideDialog() restores it from
        // screenInputProcessor.
        Gdx.input.setInputProcessor(getInputProcessor());

        AudioManager.instance.play(Assets.instance.sounds.dialogIn, 0.6f);
    }

    public void addCompleteListener(DialogCompleteListener listener) {
        completeListeners.add(listener);
    }

    /**
     * Runs every complete listener, in order, on the caller's thread.
     */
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
        // The returned full-screen table is only a shadow; the window itself is onlyDialogTable,
        // which starts off-screen at y=1600 and slides down to y=30.
        dialogSkin = Assets.instance.skinDialogsUI;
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
        Label labelHeader = new Label(bundle.get("dialog.settings.support"), dialogSkin, "white-72");
        labelHeader.setAlignment(Align.center);


        closeButton = new ImageButton(dialogSkin, "close_button");
        Image imageDecorationLine = new Image(dialogSkin.getDrawable("dialog_header_decoration"), Scaling.none);

        Table headerTable = new Table();
        headerTable.padTop(25);
        // The 100-pixel left pad roughly balances the close button cell on the right, keeping the
        // title centred over the window.
        headerTable.add(labelHeader).center().width(DIALOG_WIDTH).padLeft(100);
        headerTable.add(closeButton).right().padRight(20);
        headerTable.align(Align.top);

        Table headerFillTable = new Table();
        headerFillTable.setFillParent(true);

        // The decoration line sits in a fill-parent table added as a plain actor, so it overlays
        // the header without taking a layout cell.
        headerFillTable.add(imageDecorationLine).expand().top().left().padLeft(20);

        headerTable.addActor(headerFillTable);

        Table contentTable = new Table();
        contentTable.setBackground(dialogSkin.getDrawable("bacground"));
        Table form = new Table();
        Label reasonLabel = new Label(bundle.get("dialog.report.reason"), dialogSkin, "brown-40");
        Label suggestionLabel=new Label(bundle.get("dialog.report.provide.suggestion"), dialogSkin, "brown-40");
        suggestionLabel.setAlignment(Align.left);
        suggestionLabel.setWrap(true);

        selectBox = new SelectBox<String>(dialogSkin);
        // Index 0 is a placeholder that sendSuggestionToServer() rejects. The request carries the
        // index, not the text, so reordering this array changes what each sent reason means.
        String[] selectOptions = {"select","levels are easy","levels are hard","too much ads",
                "bad graphic", "run very slow", "bad performances","items are to expensive",
                "not interesting","the translation is poor","suggestion","report bug"};
        selectBox.setItems(selectOptions);
        selectBox.setSelected(selectOptions[0]);

        final TextField.TextFieldStyle textFieldStyle=new TextField.TextFieldStyle();
        textFieldStyle.font = dialogSkin.getFont("white-72-font");
        // The scale is set on the data of the font object returned by the skin, not on this style
        // alone, so it applies wherever that font object is drawn.
        textFieldStyle.font.getData().setScale(0.75f);
        textFieldStyle.fontColor = Color.WHITE;
        textFieldStyle.background = dialogSkin.getDrawable("drop_down_txt_bgr");
        textArea=new TextArea("",textFieldStyle);
        // The limit counts typed characters before encoding: 500 ASCII characters become 500 bytes
        // and 4*ceil(500/3) = 668 base64 characters.
        textArea.setMaxLength(500);

        form.add(reasonLabel).left().padTop(30).padBottom(10);
        form.row();
        form.add(selectBox).left().width(700).height(80).padTop(5).padBottom(50);
        form.row();
        form.add(suggestionLabel).left().padTop(5).padBottom(10).width(700);
        form.row();
        form.add(textArea).width(700).height(150).padTop(5);
        form.padBottom(10);


        buttonCancel = new TextButtonCustom(bundle.get("dialog.report.cancel"), dialogSkin, "red_button");
        buttonCancel.getLabel().setFontScale(0.66f);
        buttonCancel.pad(20,0,30,0);
        buttonSend = new TextButtonCustom(bundle.get("dialog.report.send"), dialogSkin, "green_button");

        // Close and Cancel share one listener class, so both only hide the dialog and send
        // nothing.
        closeButton.addListener(new onCloseClick());
        buttonSend.addListener(new onSendClick());
        buttonCancel.addListener(new onCloseClick());


        Table buttons = new Table();
        buttons.add(buttonCancel).padRight(160).width(250);
        buttons.add(buttonSend).width(250);

        contentTable.add(form).padBottom(40).expandX().fillX().left();
        contentTable.row();
        contentTable.add(buttons).padBottom(40);

        // CREATE DIALOG WINDOW WITH ALL DATA
        onlyDialogTable.stack(contentTable, headerTable);
        dialogTable.addActor(onlyDialogTable);


        // With touch enabled on the fill-parent shadow, taps outside the window hit this table
        // instead of the actors underneath.
        dialogTable.setTouchable(Touchable.enabled);


        // ---------------------
        // OPEN WINDOW ANIATION
        // ---------------------
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, 30, 0.4f, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {

            }
        })));




        return dialogTable;
    }


    /**
     * Runs hideDialog() for both the close button and the Cancel button.
     */
    class onCloseClick extends ClickListener {
        public void clicked(InputEvent event, float x, float y) {
            hideDialog();
        }
    }

    /**
     * Starts the send flow; validation happens inside sendSuggestionToServer().
     */
    class onSendClick extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            sendSuggestionToServer();
        }
    }

    /**
     * Encodes the comment, rejects the placeholder reason, disables Send and fires the request;
     * the callbacks decide whether the dialog closes.
     */
    private void sendSuggestionToServer(){
        String comment=textArea.getText();
        try {
            // UTF-8 is always available in Java, so the catch is not reached in practice; the text
            // "hi" becomes the bytes 0x68 0x69 and then "aGk=".
            comment= new String(Base64Coder.encode(comment.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        comment=comment.replaceAll("[\\n\\t ]", "");
        // The placeholder "select" is still chosen: a message is shown, nothing is sent, and Send
        // stays enabled.
        if(selectBox.getSelectedIndex()==0){
            new TransitionMessage("please select option", stage).show();
            return;
        }
        // Send stays disabled until one of the three callbacks re-enables it, so a second request
        // can't start while one is pending.
        buttonSend.setTouchable(Touchable.disabled);
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("method","report");
    parameters.put("level","0");
    // The reason is sent as the index string; for example "levels are hard" is sent as "2".
    parameters.put("reason",selectBox.getSelectedIndex()+"");
    parameters.put("user_comment",comment);
    Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
    httpRequest.setUrl("http://reports.example/service/diggi/service_diggi.php");
    // The parameters are joined as URL-encoded key=value pairs with '&', in HashMap iteration
    // order.
    httpRequest.setContent(HttpParametersUtils.convertHttpParameters(parameters));

    // The callbacks come on a network thread, so each hands its stage work to the render thread.
    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
        // Runs for any response that arrives, whatever its status code: it shows the thanks
        // message, re-enables Send and hides the dialog.
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    new TransitionMessage(bundle.get("dialog.report.thanks"),stage).show();
                    buttonSend.setTouchable(Touchable.enabled);
                    hideDialog();
                }
            });
        }

        // On a network failure the dialog stays open with the text kept, so the user can press
        // Send again.
        public void failed(Throwable t) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    new TransitionMessage(bundle.get("dialog.report.error"),stage).show();
                    buttonSend.setTouchable(Touchable.enabled);
                }
            });
        }

        // Only re-enables Send; no message is shown and the dialog stays open.
        public void cancelled() {
            // we did not cancel the request :(
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    buttonSend.setTouchable(Touchable.enabled);
                }
            });
        }
    });
    }
    // -------------------------------------
    // HIDE WINDOW  ANIATION
    // -------------------------------------
    public void hideDialog() {
        // The flag is cleared at once, so a second tap or a late response during or after the
        // slide-out does nothing.
        if (!isShowing) return;
        setShowing(false);
        // The closing sound is delayed 0.2 s so that it starts with the slide.
        AudioManager.instance.playWithDelay(Assets.instance.sounds.dialogOut, 0.6f, 0.2f);
        // After 0.2 s the window drops to y=-1550 over 0.4 s with swingIn, so the end action runs
        // about 0.6 s after the call.
        onlyDialogTable.addAction(sequence(delay(0.2f), moveTo(0, -1550, 0.4f, Interpolation.swingIn), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Listeners run before the dialog is removed, but isShowing() already returns
                // false.
                dialogComplete();
                // clear() drops all children and remove() detaches the shadow table from the
                // stage, so the next show() builds everything again.
                dialogTable.clear();
                dialogTable.remove();
                setShowing(false);
                // Restoring the screen's processor ends the input routing that show() set up.
                Gdx.input.setInputProcessor(screenInputProcessor);
            }
        })));
    }

    /**
     * Builds a new multiplexer on each call; the stage comes first so UI widgets handle events
     * before the key adapter.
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
}
