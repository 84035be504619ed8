/*
 * Builds the in-game mission panel: a level-themed background with one cell per collectible goal
 * plus optional clear-stage and timer cells, under a strip of five letter slots for d, i, g, g, i.
 * createMissionBoard() fills missionItems, diggiLetters and the clear-stage and timer fields that
 * the update methods act on, so updates made before it change no images. ownedDiggiLetters is the
 * caller's list, stored without copying, and addLetter() and resetAllLetters() change it in place.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.GameWorld.Level;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants;
import com.solverix.diggi.Helpers.Methods;
import com.solverix.diggi.data.Mission;

import java.util.ArrayList;

public class MissionBoard {

    Level.TYPE levelType;
    Skin gameUISkin;
    Stage stage;
    Mission mission;

    /**
     * levelType must not be null, since createMissionBoard() switches on it.
     */
    public MissionBoard(Stage stage,Mission mission, Level.TYPE levelType,ArrayList<Character> ownedDiggiLetters){
        this.mission = mission;
        this.levelType = levelType;
        this.stage = stage;
        this.ownedDiggiLetters = ownedDiggiLetters;
        gameUISkin = Assets.instance.skinGameUI;
        missionItems = new ArrayList<>();

        // The word holds two g and two i, so addLetter() accepts at most two of each and one d.
        allDiggiLetters.add('d');
        allDiggiLetters.add('i');
        allDiggiLetters.add('g');
        allDiggiLetters.add('g');
        allDiggiLetters.add('i');
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor fills it.
     */
    private ArrayList<Character> allDiggiLetters = new ArrayList<>();
    public ArrayList<Character> ownedDiggiLetters;
    private ArrayList<MissionItem> missionItems;

    /**
     * Keeps the widgets of one collectible cell together with its type, so updateCollectibleText()
     * can find them by type.
     */
    public static class MissionItem{
        public MissionItem(Label missionItemLabel,Image missionItemImage,Image missionCompletedImage,Constants.COLLECTIBLE_TYPE type){
            this.missionItemLabel = missionItemLabel;
            this.type =  type;
            this.missionItemImage = missionItemImage;
            this.missionCompletedImage = missionCompletedImage;
        }
        Label missionItemLabel;
        Constants.COLLECTIBLE_TYPE type;
        Image missionItemImage;
        Image missionCompletedImage;

    }

    public Table createMissionBoard(){
      Table boardTable = new Table();
      Table letterWrapperTable = new Table();
      Table letterBackgroundTable = new Table();

      Table stackTable = new Table();

      Table missionTable = new Table();

      //set backgrounds
        switch (levelType){
            case DAY:
                missionTable.setBackground(gameUISkin.getDrawable("mission_background"));
                letterBackgroundTable.setBackground(gameUISkin.getDrawable("letter_background"));
                break;

            case NIGHT:
                missionTable.setBackground(gameUISkin.getDrawable("mission_night_background"));
                letterBackgroundTable.setBackground(gameUISkin.getDrawable("letter_background_night"));
                break;

            case SNOW:
                missionTable.setBackground(gameUISkin.getDrawable("mission_snow_background"));
                letterBackgroundTable.setBackground(gameUISkin.getDrawable("letter_background_snow"));
                break;

            case DESERT:
                missionTable.setBackground(gameUISkin.getDrawable("mission_desert_background"));
                letterBackgroundTable.setBackground(gameUISkin.getDrawable("letter_background_desert"));
                break;
        }

        letterBackgroundTable.add(createLetterTable()).pad(0,5,0,5).align(Align.top);



      letterWrapperTable.add(letterBackgroundTable).top().align(Align.top);
      letterWrapperTable.align(Align.top);

      missionTable.padLeft(10);

      Table itemsTable = new Table();
       //MISSION ITEM
            if(mission.getCollectibleMissions() != null)
            for(Mission.Collectible collectible:mission.getCollectibleMissions()) {

                //ITEM TABLE
                Table itemTable = new Table();

                //set background
                itemTable.setBackground(gameUISkin.getDrawable("bgr_mision_play"));

                //ITEM IMAGE
                Image itemImage = new Image(gameUISkin.getDrawable(getItemImageByType(collectible.getType())), Scaling.none);
                itemImage.setOrigin(itemImage.getWidth() / 2, itemImage.getHeight() / 2);

                //COMPLETED iMAGE
                Image completedImage = new Image(gameUISkin.getDrawable("mission_done"), Scaling.none);

                //LABEL
                Label itemLabel = new Label(Integer.toString(collectible.getCount()), gameUISkin, "brown-40");
                //label table
                Table labelTable = new Table();
                // Stacks the count and the done mark in one spot; only one of them is made visible
                // at a time.
                labelTable.stack(itemLabel, completedImage)
                        .center().padLeft(10).padBottom(0);

                completedImage.setVisible(false);

                itemTable.add(itemImage);

                itemTable.row();
                itemTable.add(labelTable).padTop(10).padBottom(0);


                itemsTable.add(itemTable).height(90).width(75).padRight(10);
                missionItems.add(new MissionItem(itemLabel,itemImage,completedImage,collectible.getType()));
            }

        // Only the exact value 1 adds the clear-stage cell.
        if(mission.getClearStage() == 1) {
            itemsTable.add(clearStageItemTable()).height(90).width(75).padRight(10);
        }

        // The timer cell is 160 wide, against 75 for the others, to fit the time text.
        if(mission.getStageTimer() > 0) {
            itemsTable.add(timerItemTable()).height(90).width(160).padRight(10);
        }

      missionTable.add(itemsTable).pad(10,15,0,0);

      Table missionWrapperTable = new Table();
      // The 30 padding lowers the mission panel inside the stack, while letterWrapperTable aligns
      // its strip to the top of that stack.
      missionWrapperTable.add(missionTable).padTop(30).expand().fill();


      stackTable.stack(missionWrapperTable,letterWrapperTable);
      stackTable.padTop(20);

        boardTable.add(stackTable);
      return boardTable;
    }


    /**
     * One entry per slot in word order, filled by createLetterTable().
     */
    private ArrayList<DiggiLetter> diggiLetters = new ArrayList<>();
    private Table createLetterTable(){
       Table table = new Table();

        // A shallow copy, so crossing off matched letters does not change ownedDiggiLetters.
        // Example: owned [g, i] gives d empty, i filled, g filled, second g empty and last i
        // empty.
        ArrayList<Character> ownedLettersLeft = (ArrayList<Character>) ownedDiggiLetters.clone();
        for(Character character:allDiggiLetters) {

            Image letterImage;
            boolean isOwned;

          if(letterExist(character,ownedLettersLeft)){
              // character is a Character, so remove(Object) runs and removes one equal letter, not
              // an index.
              ownedLettersLeft.remove(character);
              letterImage = new Image(gameUISkin.getDrawable("letter_" + character));
              isOwned = true;
          }
          else{
              letterImage = new Image(gameUISkin.getDrawable("letter_" + character + "_empty"));
              isOwned = false;
          }
            letterImage.setOrigin(Align.center);

            diggiLetters.add(new DiggiLetter(character, letterImage, isOwned));

            table.add(letterImage);
        }
       return table;
    }

    /**
     * Works like contains(), comparing with equals().
     */
    private boolean letterExist(Character searchCharacter, ArrayList<Character> characterArrayList){
        for(Character character:characterArrayList){
            if(character.equals(searchCharacter))
                return true;
        }
        return false;
    }

    public void addLetter(Character character){
     // Only adds while fewer copies are owned than the word has: one owned g allows a second, and
     // two block a third. The first unowned slot for that letter is filled, and its image bounces
     // from scale 1 to 2 and back, 0.15s each way.
     if(countLetterInArray(character,ownedDiggiLetters) < countLetterInArray(character,allDiggiLetters)) {
          ownedDiggiLetters.add(character);
          for (DiggiLetter _letter : diggiLetters) {
              if (_letter.letter.equals(character) && !_letter.isOwned) {
                  _letter.image.setDrawable(gameUISkin.getDrawable("letter_" + character));
                  _letter.image.addAction(Actions.sequence(Actions.scaleBy(1, 1, 0.15f, Interpolation.bounceIn),
                          Actions.scaleBy(-1, -1, 0.15f, Interpolation.bounceOut)));
                  _letter.isOwned = true;
                  break;
              }
          }
      }
    }

    /**
     * Shows every slot as empty and marks each one unowned; ownedDiggiLetters is cleared within
     * the loop.
     */
    public void resetAllLetters(){
       for(DiggiLetter _letter:diggiLetters){
           _letter.image.setDrawable(gameUISkin.getDrawable("letter_" + _letter.letter + "_empty"));
           _letter.isOwned = false;
           ownedDiggiLetters.clear();
       }
    }


    private class DiggiLetter{
      public DiggiLetter(Character letter,Image image,boolean isOwned){
          this.image = image;
          this.isOwned = isOwned;
          this.letter = letter;
      }

      Image image;
      boolean isOwned;
      Character letter;
    }

    /**
     * Counts entries equal to the search letter by equals(), giving 0 when there are none.
     */
    private int countLetterInArray(Character searchCharacter,ArrayList<Character> characterArrayList){
        int count = 0;

        for (Character character : characterArrayList){
            if(character.equals(searchCharacter))
                count++;
        }
        return count;
    }

    Label clearStageItemLabel;
    Image clearStageCompletedImage;
    /**
     * The label and done image are kept in fields so markStageCleared() and
     * updateClearStageLabelText() can reach them. The label starts at "1".
     */
    private Table clearStageItemTable(){
         Table clearStageItemTable = new Table();

        //set background
        clearStageItemTable.setBackground(gameUISkin.getDrawable("bgr_mision_play"));

        //ITEM IMAGE
        Image itemImage = new Image(gameUISkin.getDrawable("clearstage"), Scaling.none);
        itemImage.setOrigin(itemImage.getWidth() / 2, clearStageItemTable.getHeight() / 2);


        //COMPLETED iMAGE
        clearStageCompletedImage = new Image(gameUISkin.getDrawable("mission_done"), Scaling.none);

        //LABEL
        clearStageItemLabel = new Label("1", gameUISkin, "brown-40");
        //label table
        Table labelTable = new Table();
        labelTable.stack(clearStageItemLabel, clearStageCompletedImage)
                .center().padLeft(10);

        clearStageCompletedImage.setVisible(false);

        clearStageItemTable.add(itemImage);

        clearStageItemTable.row();
        clearStageItemTable.add(labelTable).padTop(10);

        return clearStageItemTable;
    }

    //clear stage counter
    public void markStageCleared(){
        // Swaps the count label for the done mark.
        if(clearStageItemLabel != null || clearStageCompletedImage != null) {
            clearStageItemLabel.setVisible(false);
            clearStageCompletedImage.setVisible(true);
        }
    }

    /**
     * Only sets the text. If markStageCleared() has already hidden the label, the new text stays
     * hidden.
     */
    public void updateClearStageLabelText(String text){
        if(clearStageItemLabel != null){
            clearStageItemLabel.setText(text);
        }
    }

    //timer counter
    Label timerItemLabel;
    Image timerCompletedImage;
    /**
     * The label and done image are kept in fields so updateTimerLabelText() can change the text.
     * The starting text is mission.getStageTimer() passed through Methods.convertSecondsToTime().
     */
    private Table timerItemTable(){
        final Table timerItemTable = new Table();

        timerItemTable.setBackground(gameUISkin.getDrawable("bgr_mision_play"));

        //ITEM IMAGE
        Image itemImage = new Image(gameUISkin.getDrawable("timer"), Scaling.none);

        itemImage.setOrigin(itemImage.getWidth() / 2, timerItemTable.getHeight() / 2);


        //COMPLETED iMAGE
        timerCompletedImage = new Image(gameUISkin.getDrawable("mission_done"), Scaling.none);

        //LABEL
        timerItemLabel = new Label(Methods.convertSecondsToTime(mission.getStageTimer()), gameUISkin, "brown-40");
        //label table
        Table labelTable = new Table();
        labelTable.stack(timerItemLabel, timerCompletedImage)
                .center().padLeft(10);

        timerCompletedImage.setVisible(false);

        timerItemTable.add(itemImage);

        timerItemTable.row();
        timerItemTable.add(labelTable).padTop(10);

        return timerItemTable;
    }

    /**
     * Has no effect when no timer cell was built, which happens when the stage timer is 0 or less
     * or before createMissionBoard() runs.
     */
    public void updateTimerLabelText(String text){
        if(timerItemLabel != null){
            timerItemLabel.setText(text);
        }
    }

    /**
     * Maps a collectible type to the name of its drawable in the game UI skin. A null type throws,
     * as any switch on a null enum does.
     */
    public static String getItemImageByType(Constants.COLLECTIBLE_TYPE type){
       switch (type){
           case GOLD_COIN:
               return "emerald";
           case AMETHYST:
               return "amethyst";
           case RUBY:
               return  "ruby";
           case SAPPHIRE:
               return "sapphire";
           case EMERALD:
               return "emerald";
           case DIAMOND:
               return "diamond";
           case SWITCH:
               return "switch_on";
           case BULB:
               return "bulb";
           case GOLDEN_SNITCH:
               return "golden_snitch";
           case MOLE:
               return "mole";
           case FROZEN_COIN:
               return "ice_cube";
           case POISONED_COIN:
               return "slime";
           case JAILED_COIN:
               return "jail_cadge";
       }
       return "";
    }

    /**
     * Applies to every cell of that type, since the loop does not stop at the first match. A count
     * of 0 swaps the label for the done mark and plays the sound, again on every such call. Any
     * other count shows the label again if it was swapped, sets the number and bounces the image:
     * count 3 shows "3" while the image scales to 2 and back, 0.15s each way.
     */
    public void updateCollectibleText(int count, Constants.COLLECTIBLE_TYPE type){
       for(MissionItem missionItem:missionItems)
           if(missionItem.type == type) {
                   if (count == 0) {
                       missionItem.missionItemLabel.setVisible(false);
                       missionItem.missionCompletedImage.setVisible(true);

                       //play sound
                       AudioManager.instance.play(Assets.instance.sounds.missionChecked);
                   } else {
                       //check if hidden
                       if (missionItem.missionCompletedImage.isVisible()) {
                           missionItem.missionCompletedImage.setVisible(false);
                           missionItem.missionItemLabel.setVisible(true);
                       }

                       missionItem.missionItemLabel.setText(Integer.toString(count));

                       missionItem.missionItemImage.addAction(Actions.sequence(Actions.scaleBy(1, 1, 0.15f, Interpolation.bounceIn),
                               Actions.scaleBy(-1, -1, 0.15f, Interpolation.bounceOut)));
                   }
           }
    }
}
