/*
 * Builds a time-limited offer badge: a cloud image with a robot or hand picture, a pulsing ribbon
 * and a countdown label, layered in one full-parent table anchored top-center. Each
 * createOfferTable overload stores the start date, loads the two skins, builds the layers and then
 * starts the countdown, so the date is set before the timer reads it. The countdown task rewrites
 * the shared timerLabel every second and empties the whole table once one calendar day has passed
 * since the start date. Click listeners are kept in a list and called only when notifyOfferClicked
 * is invoked; no code here wires a touch to it.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.GameObjects.Robot;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.Helpers.Assets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class OfferIcon
{
    /**
     * Returned by createOfferTable and cleared by the countdown task when the offer runs out.
     */
    private Table offerTable;
    private Skin levelsUISkin;
    private Skin dialogSkin;
    /**
     * Replaced on every createOfferTable call; the running task reads this field on each tick, so
     * it always writes into the newest label.
     */
    private Label timerLabel;
    private Date offerStartDate;
    /**
     * Held so that a later startOfferTimer call can cancel the previous countdown before
     * scheduling another.
     */
    private Timer.Task offerTimer;
    private List<OfferClickedListener> offerClickedListeners = new ArrayList<OfferClickedListener>();

    public OfferIcon(){}

    /**
     * Stacks four tables in one centered cell, cloud first and timer last, so later layers draw
     * over earlier ones; calling it again discards the old table reference and restarts the
     * countdown.
     */
    public Table createOfferTable(Robot.TYPE type, Date startOfferDate)
    {
        this.offerStartDate = startOfferDate;
        dialogSkin = Assets.instance.skinDialogsUI;
        levelsUISkin =  Assets.instance.skinLevelsUI;

        offerTable = new Table();
        offerTable.setFillParent(true);
        offerTable.align(Align.center | Align.top);

        //create cloud
        Table cloudTable = new Table();
        Image cloudImg = new Image(levelsUISkin.getDrawable("offer_cloud"));
        cloudTable.align(Align.center);
        cloudTable.setOrigin(Align.center);
        cloudTable.add(cloudImg);

        //create robot in cloud
        Table robotTable = new Table();
        robotTable.align(Align.center);
        Image robotImg = new Image(dialogSkin.getDrawable(type.value));
        robotImg.setOrigin(Align.center);
        // scaleBy subtracts from the default scale of 1, so the robot is drawn at 0.8, shrinking
        // about the center origin set just above.
        robotImg.scaleBy(-0.2f);
        robotTable.add(robotImg).padBottom(80f);

        //create ribbon on cloud
        Table ribbonTable = new Table();
        ribbonTable.align(Align.center | Align.bottom);
        Image ribbonImg =  new Image(dialogSkin.getDrawable("offer_ribon"));
        ribbonImg.setOrigin(Align.center);
        // The ribbon starts at 0.3 scale. It then pulses between 0.35 and 0.32, 0.6 s each way,
        // forever.
        ribbonImg.scaleBy(-0.7f);
        ribbonTable.add(ribbonImg).padBottom(25f);
        ribbonImg.addAction(repeat(RepeatAction.FOREVER,sequence(scaleTo(0.35f,0.35f, 0.6f),scaleTo(0.32f,0.32f, 0.6f))));

        //create timer label on cloud
        Table timerTable = new Table();
        timerTable.align(Align.center | Align.bottom);
        // The placeholder text is shown only until the first task run, which is scheduled with no
        // delay.
        timerLabel = new Label("00:00:00", dialogSkin, "brown-44");
        timerLabel.setFontScale(0.75f);
        timerLabel.setAlignment(Align.center);
        timerTable.setOrigin(Align.center);
        timerTable.add(timerLabel).padBottom(70f);

        offerTable.stack(cloudTable, robotTable, ribbonTable, timerTable).center();
        startOfferTimer();

        return offerTable;
    }

    /**
     * Same layout as the robot overload except the hand image is drawn at 0.6 scale (1 - 0.4) and
     * padded 70 instead of 80 from the bottom.
     */
    public Table createOfferTable(RobotHand.TYPE type, Date startOfferDate)
    {
        this.offerStartDate = startOfferDate;
        dialogSkin = Assets.instance.skinDialogsUI;
        levelsUISkin =  Assets.instance.skinLevelsUI;

        offerTable = new Table();
        offerTable.setFillParent(true);
        offerTable.align(Align.center | Align.top);

        //create cloud
        Table cloudTable = new Table();
        Image cloudImg = new Image(levelsUISkin.getDrawable("offer_cloud"));
        cloudTable.align(Align.center);
        cloudTable.setOrigin(Align.center);
        cloudTable.add(cloudImg);

        //create hand in cloud
        Table handTable = new Table();
        handTable.align(Align.center);
        Image handImg = new Image(dialogSkin.getDrawable(type.value));
        handImg.setOrigin(Align.center);
        handImg.scaleBy(-0.4f);
        handTable.add(handImg).padBottom(70f);

        //create ribbon on cloud
        Table ribbonTable = new Table();
        ribbonTable.align(Align.center | Align.bottom);
        Image ribbonImg =  new Image(dialogSkin.getDrawable("offer_ribon"));
        ribbonImg.setOrigin(Align.center);
        // Starts the ribbon at 0.3 scale, the same as the robot badge, before the endless pulse
        // below takes over.
        ribbonImg.scaleBy(-0.7f);
        ribbonTable.add(ribbonImg).padBottom(25f);
        ribbonImg.addAction(repeat(RepeatAction.FOREVER,sequence(scaleTo(0.35f,0.35f, 0.6f),scaleTo(0.32f,0.32f, 0.6f))));

        //create timer label on cloud
        Table timerTable = new Table();
        timerTable.align(Align.center | Align.bottom);
        timerLabel = new Label("00:00:00", dialogSkin, "brown-44");
        timerLabel.setFontScale(0.75f);
        timerLabel.setAlignment(Align.center);
        timerTable.setOrigin(Align.center);
        timerTable.add(timerLabel).padBottom(70f);

        offerTable.stack(cloudTable, handTable, ribbonTable, timerTable).center();
        startOfferTimer();

        return offerTable;
    }

    /**
     * Schedules a task that runs at once and then every second, counting down to exactly one
     * calendar day after offerStartDate. offerStartDate must be set before this is called. The
     * task of an earlier call is cancelled first, so only the newest badge is counted down.
     */
    public void startOfferTimer()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(offerStartDate);
        // Adding one calendar day keeps the wall-clock time, so across a daylight-saving change
        // the offer lasts 23 or 25 hours rather than exactly 24.
        cal.add(Calendar.DATE, 1);

        // Final so the anonymous task can capture the deadline, which is fixed at scheduling time.
        final Date dayAfterOffer = cal.getTime();

        if(offerTimer != null)
        {
            offerTimer.cancel();
        }
        offerTimer = Timer.schedule(new Timer.Task()
        {
            @Override
            public void run()
            {
                Date currentTime = new Date();
                // Remaining milliseconds until the deadline; the breakdown below splits them into
                // clock fields.
                long duration  =dayAfterOffer.getTime() - currentTime.getTime();

                // Example: 3,723,000 ms is 3723 s, giving 3 seconds, 62 % 60 = 2 minutes and 1
                // hour, shown as "01:02:03".
                long diffInSeconds = (duration / 1000) % 60;
                long diffInMinutes = (duration / (60 * 1000)) % 60;
                long diffInHours   = (duration / (60 * 60 * 1000)) % 24;
                timerLabel.setText(String.format("%02d",diffInHours)+":"+String.format("%02d",diffInMinutes)+":"+String.format("%02d",diffInSeconds));

                // Once the deadline is reached the table loses all its layers, and the task
                // cancels itself so it is not run again.
                if(duration<=0)
                {
                    offerTable.clear();
                    this.cancel();
                }
            }
        }, 0, 1);
    }

    /**
     * Listeners are appended without a duplicate check, so one added twice is called twice.
     */
    public void addOfferClickedListener(OfferClickedListener listener)
    {
        offerClickedListeners.add(listener);
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread.
     */
    public void notifyOfferClicked()
    {
        for (OfferClickedListener listener: offerClickedListeners)
        {
            listener.onOfferClicked();
        }
    }

    public interface OfferClickedListener
    {
        void onOfferClicked();
    }
}
